package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;

/**
 * The blades platform marker component.
 */
public class BladePlatformComponent implements Component {
}
