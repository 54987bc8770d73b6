/*
 * Groups per-entity state: door, hole and death flags all false, a ball count from zero, and a
 * turning point null until set.
 */
package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.gdx.math.Vector2;

public class PropertiesComponent implements Component {
    public boolean enteredDoor = false;
    public boolean fellOnHole = false;
    public Vector2 turningPoint = null;
    public boolean dead = false;
    public int ballsCount = 0;

    public PropertiesComponent() {}
}
