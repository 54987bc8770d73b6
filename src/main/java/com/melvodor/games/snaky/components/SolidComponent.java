package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;

/**
 * The solid component marker.
 */
public class SolidComponent implements Component {
}
