package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;

/**
 * The flame platform marker component.
 */
public class FlamePlatformComponent implements Component {
}
