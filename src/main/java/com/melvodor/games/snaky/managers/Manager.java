/*
 * Base for game managers: a shared scene width and a tutorial-mode query.
 */
package com.melvodor.games.snaky.managers;

public abstract class Manager {
    public float scene_width;
    public abstract boolean inTutorialMode();
}
