/*
 * Makes entities oscillate between min and max along one axis by flipping the sign of their
 * velocity at the limits, so speed is kept and only direction changes.
 */
package com.melvodor.games.snaky.systems;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.systems.IteratingSystem;
import com.melvodor.games.snaky.components.BoundsComponent;
import com.melvodor.games.snaky.components.MotionComponent;
import com.melvodor.games.snaky.components.PeriodicMovementComponent;
import com.melvodor.games.snaky.components.VelocityComponent;

public class PeriodicMovementSystem extends IteratingSystem {
	ComponentMapper<PeriodicMovementComponent> pmm;
	ComponentMapper<BoundsComponent> posm;
	ComponentMapper<VelocityComponent> vm;

	@SuppressWarnings("unchecked")
	public PeriodicMovementSystem() {
		super(Family.all(VelocityComponent.class, BoundsComponent.class, PeriodicMovementComponent.class, MotionComponent.class).get());

		pmm = ComponentMapper.getFor(PeriodicMovementComponent.class);
		posm = ComponentMapper.getFor(BoundsComponent.class);
		vm = ComponentMapper.getFor(VelocityComponent.class);
	}

	@Override
	protected void processEntity(Entity entity, float deltaTime) {
		if (pmm.get(entity).orientation == PeriodicMovementComponent.ORIENTATION.HORIZONTAL) {
			// The sign checks flip the velocity only while it still points past the limit. An
			// entity that overshoots therefore turns once instead of flipping again on every tick
			// it stays beyond the bound.
			if (posm.get(entity).left <= pmm.get(entity).min) {
				if (vm.get(entity).x < 0) { vm.get(entity).x *= -1; }
			} else if (posm.get(entity).left >= pmm.get(entity).max){
				if (vm.get(entity).x > 0) { vm.get(entity).x *= -1; }
			}
		} else if (pmm.get(entity).orientation == PeriodicMovementComponent.ORIENTATION.VERTICAL) {
			// The vertical test treats min as the upper limit and max as the lower limit of
			// bottom. Example: with min 200 and max 100, reaching 200 while moving up turns the
			// entity down, and reaching 100 while moving down turns it up.
			if (posm.get(entity).bottom >= pmm.get(entity).min) {
				if (vm.get(entity).y > 0) { vm.get(entity).y *= -1; }
			} else if (posm.get(entity).bottom <= pmm.get(entity).max) {
				if (vm.get(entity).y < 0) { vm.get(entity).y *= -1; }
			}
		}
	}
}
