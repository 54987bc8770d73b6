/*
 * Marker component carrying no data, so only its presence can be tested.
 */
package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;

public class RespawnComponent implements Component {
}
