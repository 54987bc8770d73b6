/*
 * Gives an entity an integer position, set once at construction.
 */
package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;

/**
 * The snaky part component.
 */
public class SnakyPartComponent implements Component {

    public int position;

    public SnakyPartComponent(int position) {
        this.position = position;
    }
}
