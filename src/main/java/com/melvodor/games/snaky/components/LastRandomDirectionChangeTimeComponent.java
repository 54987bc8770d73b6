/*
 * Records the time of an entity's last random direction change, given at construction and publicly
 * updatable.
 */
package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;

/**
 * The last random direction change component.
 */
public class LastRandomDirectionChangeTimeComponent implements Component {
    public float changeTime;

    public LastRandomDirectionChangeTimeComponent(float time) {
        this.changeTime = time;
    }
}
