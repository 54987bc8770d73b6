package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;

/**
 * The camera marker component.
 */
public class CameraComponent implements Component {
}
