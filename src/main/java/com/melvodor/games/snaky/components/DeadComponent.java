package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;

/**
 * The dead marker component.
 */
public class DeadComponent implements Component {
}
