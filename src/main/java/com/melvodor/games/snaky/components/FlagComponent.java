package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;

/**
 * The flag marker component.
 */
public class FlagComponent implements Component {
}
