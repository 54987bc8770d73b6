package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;

/**
 * The platform marker component.
 */
public class PlatformComponent implements Component {
}
