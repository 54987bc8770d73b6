package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;

/**
 * The last direction completed marker component.
 */
public class LastDirectionCompletedComponent implements Component {
}
