/*
 * Sets each animated entity's texture region to the animation's key frame at its stored frameTime.
 * frameTime is only read here, never advanced.
 */
package com.melvodor.games.snaky.systems;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.systems.IteratingSystem;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.melvodor.games.snaky.components.AnimationComponent;
import com.melvodor.games.snaky.components.TextureComponent;

public class WorldMapAnimationSystem extends IteratingSystem {
	ComponentMapper<TextureComponent> tm;
	ComponentMapper<AnimationComponent> am;

	@SuppressWarnings("unchecked")
	public WorldMapAnimationSystem() {
		super(Family.all(TextureComponent.class, AnimationComponent.class).get());

		tm = ComponentMapper.getFor(TextureComponent.class);
		am = ComponentMapper.getFor(AnimationComponent.class);
	}

	@Override
	protected void processEntity(Entity entity, float deltaTime) {
		// The region is overwritten every time this system runs, so any other region assigned to
		// an animated entity does not last past this update.
		tm.get(entity).region = (TextureRegion) am.get(entity).animation.getKeyFrame(am.get(entity).frameTime);
	}
}
