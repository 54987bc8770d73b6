/*
 * Holds an animation and its frame time; only the frame time is set here, so animation starts null
 * until assigned.
 */
package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.gdx.graphics.g2d.Animation;

/**
 * The animation component.
 */
public class AnimationComponent implements Component {
   public Animation animation;
   public float frameTime;
   
   public AnimationComponent(float frameTime) {
       this.frameTime = frameTime;
   }
}
