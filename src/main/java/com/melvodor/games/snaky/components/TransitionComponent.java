/*
 * Wraps one PathTransition for an entity; the reference passed in is stored directly, not copied.
 */
package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;
import com.melvodor.games.snaky.elements.PathTransition;

/**
 * The transition component.
 */
public class TransitionComponent implements Component {
    public PathTransition transition;

    public TransitionComponent(PathTransition transition) {
        this.transition = transition;
    }
}
