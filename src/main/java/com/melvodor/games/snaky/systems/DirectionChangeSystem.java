/*
 * Turns moving entities at queued turning points. Each tick it reads the head of the entity's
 * change queue. A change that matches the current direction is dropped. Otherwise the entity's
 * left or top edge is compared with the turning point along the axis it is moving on. Once the
 * point is passed, or a force-change marker is present, changeDir replaces velocity and direction
 * and pops that change. When the queue becomes empty it adds a LastDirectionCompletedComponent,
 * which PositionAdjustmentSystem then handles.
 */
package com.melvodor.games.snaky.systems;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.systems.IteratingSystem;
import com.badlogic.gdx.math.Vector2;
import com.melvodor.games.snaky.components.BoundsComponent;
import com.melvodor.games.snaky.components.DirectionChangeComponent;
import com.melvodor.games.snaky.components.DirectionComponent;
import com.melvodor.games.snaky.components.EatableComponent;
import com.melvodor.games.snaky.components.ForceDirectionChangeComponent;
import com.melvodor.games.snaky.components.LastDirectionCompletedComponent;
import com.melvodor.games.snaky.components.MotionComponent;
import com.melvodor.games.snaky.components.VelocityComponent;

public class DirectionChangeSystem extends IteratingSystem {
	
	ComponentMapper<EatableComponent> ebm;
	ComponentMapper<BoundsComponent> pm;
	ComponentMapper<DirectionComponent> dm;
	ComponentMapper<DirectionChangeComponent> direchangem;
	/**
	 * Used only as a presence check: a force marker makes the turn happen whatever the turning
	 * point says.
	 */
	ComponentMapper<ForceDirectionChangeComponent> fdcm;
	
	@SuppressWarnings("unchecked")
	public DirectionChangeSystem() {
		// EatableComponent and ForceDirectionChangeComponent are not required by this family, so
		// their mappers can return null here.
		super(Family.all(VelocityComponent.class, DirectionComponent.class, DirectionChangeComponent.class, BoundsComponent.class, MotionComponent.class).get());
		
		this.ebm = ComponentMapper.getFor(EatableComponent.class);
		this.pm = ComponentMapper.getFor(BoundsComponent.class);
		this.dm = ComponentMapper.getFor(DirectionComponent.class);
		this.direchangem = ComponentMapper.getFor(DirectionChangeComponent.class);
		this.fdcm = ComponentMapper.getFor(ForceDirectionChangeComponent.class);
	}

	@Override
	protected void processEntity(Entity entity, float deltaTime) {

		Vector2 turningPoint;
		// On an empty change queue, get(0) throws IndexOutOfBoundsException, and the catch below
		// skips the entity for this tick.
		try {
			//remover si no se debe hacer el cambio
			if (direchangem.get(entity).changes.get(0).direction == dm.get(entity).direction) {
				// Dropping a change that would not turn the entity and returning means the next
				// queued change is only examined on the following tick.
				direchangem.get(entity).changes.removeIndex(0);
				return;
			}
			//si no se ha definido turningPoint, podria ser -1
			turningPoint = direchangem.get(entity).changes.get(0).turningPoint;
		} catch (IndexOutOfBoundsException e) {
			return;
		}
		
		// Only the coordinate on the axis of motion is tested. Example: moving RIGHT with
		// turningPoint.x = 120, nothing happens while left is 118, and the turn fires once left
		// reaches 120.4. A negative coordinate, such as the -1 queued by
		// RandomDirectionChangeSystem, turns the position test off, so only the force marker can
		// trigger that change.
		switch(dm.get(entity).direction) {
			case RIGHT:
				if( (turningPoint.x >= 0 && pm.get(entity).left >= turningPoint.x) || fdcm.get(entity) != null) {
					changeDir(entity, direchangem.get(entity).changes.get(0).direction);
					// Removing the marker after the turn makes later queued changes wait for their
					// own turning points. It also lets RandomDirectionChangeSystem, whose family
					// excludes the marker, process this entity again.
					entity.remove(ForceDirectionChangeComponent.class);
				}
				break;
			case LEFT:
				if( (turningPoint.x >= 0 && pm.get(entity).left <= turningPoint.x) || fdcm.get(entity) != null) {
					changeDir(entity, direchangem.get(entity).changes.get(0).direction);
					entity.remove(ForceDirectionChangeComponent.class);
				}
				break;
			case UP:
				if( (turningPoint.y >= 0 && pm.get(entity).top >= turningPoint.y) || fdcm.get(entity) != null) {
					changeDir(entity, direchangem.get(entity).changes.get(0).direction);
					entity.remove(ForceDirectionChangeComponent.class);
				}
				break;
			case DOWN:
				if( (turningPoint.y >= 0 && pm.get(entity).top <= turningPoint.y) || fdcm.get(entity) != null) {
					changeDir(entity, direchangem.get(entity).changes.get(0).direction);
					entity.remove(ForceDirectionChangeComponent.class);
				}
				break;
		}
	}
	
	/**
	 * Adding a component of a class the entity already has replaces the old one in Ashley, so the
	 * entity keeps a single velocity and direction. The new direction is read from the queue head,
	 * which is the same change the caller passed in.
	 */
	private void changeDir(Entity entity, DirectionComponent.DIRECTION direction) {
		float v;
		if (ebm.get(entity) != null) {
			v = ebm.get(entity).speed;
		} else {
			// Entities that are not eatable turn at 75, the same value DragSystem uses as normal
			// speed.
			v = 75.0f;
		}
		
		switch(direction) {
			case RIGHT:
				entity.add(new VelocityComponent(v, 0));
				break;
			case LEFT:
				entity.add(new VelocityComponent(-v, 0));
				break;
			case UP:
				entity.add(new VelocityComponent(0, v));
				break;
			case DOWN:
				entity.add(new VelocityComponent(0, -v));
				break;
		}
		
		// add the new direction and remove the last change
		entity.add(new DirectionComponent(direchangem.get(entity).changes.get(0).direction));
		// The change is popped only after its direction has been applied, so the head still holds
		// it while the new DirectionComponent is built.
		direchangem.get(entity).changes.removeIndex(0);
		
		// this flag is used to adjust the position (essentially when a ball should go behind instead before others when changing directions)
		if (direchangem.get(entity).changes.size == 0) entity.add(new LastDirectionCompletedComponent());
	}
}
