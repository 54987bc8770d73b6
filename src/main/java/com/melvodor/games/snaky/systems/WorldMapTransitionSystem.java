/*
 * Moves each entity that has a TransitionComponent across the world map at a fixed speed of 25 in
 * the transition's direction. Once the entity's bounds pass the transition's end coordinate, it
 * removes the movement and transition components and reports the level to the WorldMapManager.
 * While the transition lasts, a fresh VelocityComponent is added on every frame.
 */
package com.melvodor.games.snaky.systems;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.systems.IteratingSystem;
import com.melvodor.games.snaky.components.BoundsComponent;
import com.melvodor.games.snaky.components.TransitionComponent;
import com.melvodor.games.snaky.components.VelocityComponent;
import com.melvodor.games.snaky.managers.WorldMapManager;

public class WorldMapTransitionSystem extends IteratingSystem {

	ComponentMapper<TransitionComponent> tm = ComponentMapper
			.getFor(TransitionComponent.class);
	ComponentMapper<BoundsComponent> posm = ComponentMapper
			.getFor(BoundsComponent.class);

	WorldMapManager manager;

	public WorldMapTransitionSystem(WorldMapManager manager) {
		super(Family.all(TransitionComponent.class).get());

		this.manager = manager;
	}

	/**
	 * The level name is read before TransitionComponent is removed, because after removal tm.get
	 * no longer finds it for this entity.
	 */
	void finishTransition(Entity entity) {
		entity.remove(VelocityComponent.class);
		String levelName = tm.get(entity).transition.levelName;
		entity.remove(TransitionComponent.class);
		manager.completeLevel(levelName);
	}

	@Override
	protected void processEntity(Entity entity, float deltaTime) {

		// Only RIGHT, LEFT and UP are handled; any other direction adds no velocity and never
		// finishes.
		switch (tm.get(entity).transition.direction) {
		case RIGHT:
			entity.add(new VelocityComponent(25, 0));

			// The check is strict: with end 100, a left edge of exactly 100 keeps moving for
			// another frame.
			if (posm.get(entity).left > tm.get(entity).transition.end) {
				finishTransition(entity);
			}
			break;
		case LEFT:
			entity.add(new VelocityComponent(-25, 0));

			if (posm.get(entity).left < tm.get(entity).transition.end) {
				finishTransition(entity);
			}
			break;
		case UP:
			entity.add(new VelocityComponent(0, 25));

			if (posm.get(entity).bottom > tm.get(entity).transition.end) {
				finishTransition(entity);
			}
			break;
		default:

		}

	}

}
