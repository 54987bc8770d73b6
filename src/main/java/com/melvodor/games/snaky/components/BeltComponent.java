package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;

/**
 * The belt marker component.
 */
public class BeltComponent implements Component {
}
