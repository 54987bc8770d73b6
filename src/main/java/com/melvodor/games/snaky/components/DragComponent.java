/*
 * Holds one drag factor value for an entity, set at construction.
 */
package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;

public class DragComponent implements Component {

    public float dragFactor;

    public DragComponent(float dragFactor) {
        this.dragFactor = dragFactor;
    }
}
