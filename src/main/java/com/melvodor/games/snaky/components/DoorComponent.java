/*
 * Tracks whether a door is open; a new door starts closed.
 */
package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;

/**
 * The door component.
 */
public class DoorComponent implements Component {
    public boolean open = false;
}
