/*
 * Moves each entity that has bounds, velocity and motion by velocity × deltaTime. All four edges
 * shift by the same amount, so width and height are preserved.
 */
package com.melvodor.games.snaky.systems;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.systems.IteratingSystem;
import com.melvodor.games.snaky.components.BoundsComponent;
import com.melvodor.games.snaky.components.MotionComponent;
import com.melvodor.games.snaky.components.VelocityComponent;

public class MovementSystem extends IteratingSystem {
	ComponentMapper<BoundsComponent> pm;
	ComponentMapper<VelocityComponent> vm;

	@SuppressWarnings("unchecked")
	public MovementSystem() {
		super(Family.all(BoundsComponent.class, VelocityComponent.class, MotionComponent.class).get());

		pm = ComponentMapper.getFor(BoundsComponent.class);
		vm = ComponentMapper.getFor(VelocityComponent.class);
	}

	@Override
	protected void processEntity(Entity entity, float deltaTime) {
		BoundsComponent position = pm.get(entity);
		VelocityComponent velocity = vm.get(entity);

		// Example: with velocity.x = 75 and deltaTime = 0.02, both left and right move 1.5 units
		// to the right.
		position.left += velocity.x * deltaTime;
		position.right += velocity.x * deltaTime;
		position.top += velocity.y * deltaTime;
		position.bottom += velocity.y * deltaTime;
	}
}
