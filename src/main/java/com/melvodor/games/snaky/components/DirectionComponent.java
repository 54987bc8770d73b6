/*
 * Holds one of four directions for an entity; the RIGHT default is always replaced by the
 * constructor argument, null included.
 */
package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;

/**
 * The direction component.
 */
public class DirectionComponent implements Component {

    public enum DIRECTION {
        UP, DOWN, LEFT, RIGHT
    }

    public DIRECTION direction = DIRECTION.RIGHT;
    
    public DirectionComponent(DIRECTION direction) {
        this.direction = direction;
    }
}
