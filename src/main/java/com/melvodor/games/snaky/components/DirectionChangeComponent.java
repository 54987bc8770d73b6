/*
 * Keeps an ordered, growable list of pending turns, each a point paired with the direction to take
 * there; the list starts empty.
 */
package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * The direction change component.
 */
public class DirectionChangeComponent implements Component {

    /**
     * One turn: the direction to switch to once the given point is reached.
     */
    public static class DirectionChange {
        public Vector2 turningPoint;
        public DirectionComponent.DIRECTION direction;

        public DirectionChange(float x, float y, DirectionComponent.DIRECTION direction) {
            // Each change gets its own Vector2 built from the coordinates.
            this.turningPoint = new Vector2(x, y);
            this.direction = direction;
        }
    }

    public Array<DirectionChange> changes;

    public DirectionChangeComponent() {
        changes = new Array<DirectionChange>();
    }
}
