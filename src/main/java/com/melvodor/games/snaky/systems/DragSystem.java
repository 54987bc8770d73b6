/*
 * Slows the whole snake while any of its parts overlaps a drag platform. It runs once for each
 * hero entity and fetches all snaky parts and all drag entities from the engine on every tick.
 * Each part's bounds are tested against each platform's collision bounds. On the first overlap,
 * every moving part's speed along its own direction is set to 26.25. With no overlap, that speed
 * is written back to 75 on every tick. Only the velocity component on the direction's axis is
 * written; the other axis is left as it was.
 */
package com.melvodor.games.snaky.systems;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.systems.IteratingSystem;
import com.badlogic.ashley.utils.ImmutableArray;
import com.badlogic.gdx.math.Rectangle;
import com.melvodor.games.snaky.components.BoundsComponent;
import com.melvodor.games.snaky.components.DirectionComponent;
import com.melvodor.games.snaky.components.DragComponent;
import com.melvodor.games.snaky.components.HeroComponent;
import com.melvodor.games.snaky.components.SnakyPartComponent;
import com.melvodor.games.snaky.components.VelocityComponent;
import com.melvodor.games.snaky.managers.GameManager;

/**
 * Validates if any part of the snaky is inside a drag platform and applies
 * a drag effect to the entities
 */
public class DragSystem extends IteratingSystem {
	
	ComponentMapper<BoundsComponent> posm = ComponentMapper.getFor(BoundsComponent.class);
	ComponentMapper<DirectionComponent> dm = ComponentMapper.getFor(DirectionComponent.class);
	ComponentMapper<VelocityComponent> vm = ComponentMapper.getFor(VelocityComponent.class);
	
	GameManager manager;

	@SuppressWarnings("unchecked")
	public DragSystem(GameManager manager) {
		super(Family.all(HeroComponent.class).get());
		
		this.manager = manager;
	}

	@Override
	protected void processEntity(Entity hero, float deltaTime) {

		ImmutableArray<Entity> parts = getEngine().getEntitiesFor(Family.all(SnakyPartComponent.class).get()); 

		ImmutableArray <Entity> muds = getEngine().getEntitiesFor(Family.all(DragComponent.class).get());
		for (Entity part : parts) {
			Rectangle partBounds = new Rectangle(posm.get(part).left, posm.get(part).bottom, posm.get(part).width, posm.get(part).height);
			
			for (Entity mud : muds) {
				Rectangle platformBounds = posm.get(mud).colisionBounds();
				if (platformBounds.overlaps(partBounds)) {
					// One overlapping part is enough, and returning here skips setNormalSpeed for
					// this tick.
					applyDrag();
					
					return;
				}
			}
		}
		// Reached only when no part overlaps a platform, so 75 is rewritten every tick while the
		// snake is clear.
		setNormalSpeed();
	}

	private void applyDrag() {
		ImmutableArray<Entity> snakyParts = getEngine().getEntitiesFor(Family.all(SnakyPartComponent.class, VelocityComponent.class).get());
		for (Entity snakyPart : snakyParts) {
			switch(dm.get(snakyPart).direction) {
				case UP:
					// 26.25 is 35% of the normal speed of 75 (75 × 0.35 = 26.25).
					vm.get(snakyPart).y = 26.25f;
					break;
				case DOWN:
					vm.get(snakyPart).y = -26.25f;
					break;
				case RIGHT:
					vm.get(snakyPart).x = 26.25f;
					break;
				case LEFT:
					vm.get(snakyPart).x = -26.25f;
					break;
			}
		}
	}

	private void setNormalSpeed() {
		ImmutableArray<Entity> snakyParts = getEngine().getEntitiesFor(Family.all(SnakyPartComponent.class, VelocityComponent.class).get());
		for (Entity snakyPart : snakyParts) {
			switch(dm.get(snakyPart).direction) {
				case UP:
					vm.get(snakyPart).y = 75.0f;
					break;
				case DOWN:
					vm.get(snakyPart).y = -75.0f;
					break;
				case RIGHT:
					vm.get(snakyPart).x = 75.0f;
					break;
				case LEFT:
					vm.get(snakyPart).x = -75.0f;
					break;
			}
		}
	}
}
