/*
 * Stores an eatable item's life time, creation time and speed as given, plus a flag for whether
 * its disappearance has begun, which starts false.
 */
package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;

/**
 * The eatable item component.
 */
public class EatableComponent implements Component {

    public float lifeTime;
    public float createdTime;
    public float speed;
    public boolean startedDisappear;
    
    public EatableComponent(float lifeTime, float createdTime, float speed) {
        this.lifeTime = lifeTime;
        this.createdTime = createdTime;
        this.speed = speed;
        this.startedDisappear = false;
    }
}
