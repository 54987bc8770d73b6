/*
 * Lets snake parts pass through an open door. It skips all work until the door entity has door and
 * bounds components and is open. A part counts as entering only when its rectangle lies wholly
 * inside the door's rectangle. The entity held in gameManager.snaky must enter first, and that
 * sets enteredDoor on the properties of the snaky entity passed to the constructor. After that,
 * any other part inside the door qualifies. An entering part loses its velocity, texture and
 * animation, and the ball count drops; at 1 or below the level is cleared.
 */
package com.melvodor.games.snaky.systems;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.systems.IteratingSystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.melvodor.games.snaky.Snaky;
import com.melvodor.games.snaky.components.AnimationComponent;
import com.melvodor.games.snaky.components.BoundsComponent;
import com.melvodor.games.snaky.components.DoorComponent;
import com.melvodor.games.snaky.components.EatableComponent;
import com.melvodor.games.snaky.components.PlatformComponent;
import com.melvodor.games.snaky.components.PropertiesComponent;
import com.melvodor.games.snaky.components.SnakyPartComponent;
import com.melvodor.games.snaky.components.TextureComponent;
import com.melvodor.games.snaky.components.VelocityComponent;
import com.melvodor.games.snaky.managers.GameManager;

public class DoorSystem extends IteratingSystem {
	
	private ComponentMapper<PropertiesComponent> pm = ComponentMapper.getFor(PropertiesComponent.class);
	private ComponentMapper<DoorComponent> doorm = ComponentMapper.getFor(DoorComponent.class);
	private ComponentMapper<BoundsComponent> posm = ComponentMapper.getFor(BoundsComponent.class);
	
	Entity door;
	Entity snaky;
	GameManager gameManager;

	@SuppressWarnings("unchecked")
	public DoorSystem(Entity door, Entity snaky, GameManager gameManager) {
		super(Family.all(SnakyPartComponent.class, BoundsComponent.class, VelocityComponent.class)
				.exclude(PlatformComponent.class, EatableComponent.class).get());
		
		this.door = door;
		this.snaky = snaky;
		this.gameManager = gameManager;
	}

	@Override
	protected void processEntity(Entity entity, float deltaTime) {

		// Door state is read again for every entity on every tick, so opening the door takes
		// effect on the next iteration.
		if (doorm.get(door) == null || posm.get(door) == null
				|| doorm.get(door).open == false) {
			return;
		}
		
		// Rectangle.contains requires full containment, so a part straddling the door edge keeps
		// moving until it is completely inside.
		Rectangle entityBounds = new Rectangle(posm.get(entity).left, posm.get(entity).bottom, posm.get(entity).width, posm.get(entity).height);
		Rectangle doorBounds = new Rectangle(posm.get(door).left, posm.get(door).bottom, posm.get(door).width, posm.get(door).height);
		
		if (doorBounds.contains(entityBounds)) {
			if (gameManager.snaky == entity || pm.get(snaky).enteredDoor) {
				// Removing VelocityComponent takes the part out of this system's family, so each
				// part is counted only once.
				entity.remove(VelocityComponent.class);
				entity.remove(TextureComponent.class);
				entity.remove(AnimationComponent.class);
				pm.get(snaky).enteredDoor = true;
				pm.get(snaky).ballsCount--;
				// Example: with ballsCount 3, the first entering part makes it 2 and logs it, and
				// the second makes it 1 and clears the level.
				if (pm.get(snaky).ballsCount <= 1) {
					gameManager.levelCleared();
				} else {
					Gdx.app.log(Snaky.TAG, "Door System, balls count: " + pm.get(snaky).ballsCount);
				}
			}
		}
	}
}
