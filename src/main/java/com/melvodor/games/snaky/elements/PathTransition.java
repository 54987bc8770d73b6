/*
 * Carries one world-map path's settings, which WorldMapManager.loadMap fills from custom variables
 * and executeTransition reads.
 */
package com.melvodor.games.snaky.elements;

import com.melvodor.games.snaky.components.DirectionComponent;

public class PathTransition {
    public float start;
    public float end;
    public DirectionComponent.DIRECTION direction;
    public DirectionComponent.DIRECTION orientation;
    public String levelName;
    public String next;
    public String door;
    public float x;
    public float y;
}
