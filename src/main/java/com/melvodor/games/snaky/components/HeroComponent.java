package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;

/**
 * The hero marker component.
 */
public class HeroComponent implements Component {
}
