/*
 * Describes periodic movement along one axis, vertical or horizontal, with min and max values
 * stored as given and their order unchecked.
 */
package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;

/**
 * The periodic movement component.
 */
public class PeriodicMovementComponent implements Component {
    public static enum ORIENTATION {
        VERTICAL, HORIZONTAL
    }

    public ORIENTATION orientation;
    public float min;
    public float max;

    public PeriodicMovementComponent(ORIENTATION orientation, float min, float max) {
        this.orientation = orientation;
        this.min = min;
        this.max = max;
    }
}
