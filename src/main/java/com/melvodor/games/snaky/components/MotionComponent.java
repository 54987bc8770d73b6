package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;

/**
 * The motion component marker.
 */
public class MotionComponent implements Component {
}
