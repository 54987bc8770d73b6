package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;

/**
 * The velocity component, in units per second.
 */
public class VelocityComponent implements Component {
    public float x;
    public float y;

    public VelocityComponent(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
