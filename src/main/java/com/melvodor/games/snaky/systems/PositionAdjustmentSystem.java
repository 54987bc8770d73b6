/*
 * Snaps a trailing ball onto the ball ahead of it once its queued turns are done. It handles
 * entities flagged with LastDirectionCompletedComponent, the flag DirectionChangeSystem adds when
 * a change queue empties, but not the hero or eatables. The ball ahead is gameManager.snaky for
 * position 0, or allBalls at position - 1 otherwise. For LEFT and RIGHT it copies the leader's
 * bottom and places the ball 14 units behind it. For UP and DOWN it only clears the flag.
 */
package com.melvodor.games.snaky.systems;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.systems.IteratingSystem;
import com.badlogic.gdx.Gdx;
import com.melvodor.games.snaky.Snaky;
import com.melvodor.games.snaky.components.BoundsComponent;
import com.melvodor.games.snaky.components.DirectionComponent;
import com.melvodor.games.snaky.components.EatableComponent;
import com.melvodor.games.snaky.components.HeroComponent;
import com.melvodor.games.snaky.components.LastDirectionCompletedComponent;
import com.melvodor.games.snaky.components.SnakyPartComponent;
import com.melvodor.games.snaky.managers.GameManager;

/**
 * Used to adjust the position of an entity when it's direction component is changed. E.g. when changing from a downward
 * direction to a right direction
 */
public class PositionAdjustmentSystem extends IteratingSystem {

	ComponentMapper<BoundsComponent> pm = ComponentMapper.getFor(BoundsComponent.class);
	ComponentMapper<DirectionComponent> dm = ComponentMapper.getFor(DirectionComponent.class);
	ComponentMapper<SnakyPartComponent> spm = ComponentMapper.getFor(SnakyPartComponent.class);

	GameManager gameManager;
	
	@SuppressWarnings("unchecked")
	public PositionAdjustmentSystem(GameManager gameManager) {
		super(Family.all(LastDirectionCompletedComponent.class, BoundsComponent.class).exclude(HeroComponent.class, EatableComponent.class).get());
		
		this.gameManager = gameManager;
	}

	@Override
	protected void processEntity(Entity entity, float deltaTime) {
		Entity priorBall;
		// Position is the ball's place in the chain; 0 means it follows gameManager.snaky
		// directly.
		if (spm.get(entity).position == 0) {
			priorBall = gameManager.snaky;
		} else {
			try {
				// Example: position 3 follows allBalls.get(2). On an out-of-range index it logs
				// and returns with the flag still set, so the entity is tried again next tick.
				priorBall = gameManager.allBalls.get(spm.get(entity).position-1);
			} catch (IndexOutOfBoundsException e) {
				Gdx.app.log(Snaky.TAG, "TODO reajustar posiciones de bolitas al ser destruidas!");
				return;
			}
		}
		
		switch(dm.get(entity).direction) {
			case LEFT:
				pm.get(entity).bottom = pm.get(priorBall).bottom;
				// Moving left, the follower sits to the leader's right. Example: a leader at left
				// 100 puts this ball at 114.
				pm.get(entity).left = pm.get(priorBall).left + 14.0f;
				
				break;
			case RIGHT:
				pm.get(entity).bottom = pm.get(priorBall).bottom;
				pm.get(entity).left = pm.get(priorBall).left - 14.0f;
				break;
		}
		// Clearing the flag takes the entity out of this family, so the snap happens once per
		// emptied queue.
		entity.remove(LastDirectionCompletedComponent.class);
	}

}
