package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;

/**
 * Flagging component to indicate a hole.
 */
public class HoleComponent implements Component {
}
