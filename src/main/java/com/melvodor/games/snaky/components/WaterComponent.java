package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;

/**
 * The water marker component.
 */
public class WaterComponent implements Component {
}
