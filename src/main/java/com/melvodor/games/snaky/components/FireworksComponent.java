package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;

/**
 * The fireworks marker component.
 */
public class FireworksComponent implements Component {
}
