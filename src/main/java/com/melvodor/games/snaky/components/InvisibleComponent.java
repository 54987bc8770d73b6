/*
 * Holds an elapsed time counter for invisibility, starting at zero.
 */
package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;

/**
 * The invisible component.
 */
public class InvisibleComponent implements Component {
    public float ellapsedTime = 0;

    public InvisibleComponent() {}
}
