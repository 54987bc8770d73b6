/*
 * Makes eatable entities wander at random. Each tick, an eatable without a pending force marker
 * rolls against directionChangeProbability. If the roll succeeds and more than
 * waitBeforeDirectionChange seconds have passed since its last recorded change, it queues a change
 * to a random direction. It also adds the force marker, so DirectionChangeSystem applies the
 * change without a turning point, and stamps the current time.
 */
package com.melvodor.games.snaky.systems;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.systems.IteratingSystem;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.TimeUtils;
import com.melvodor.games.snaky.Utilities;
import com.melvodor.games.snaky.components.DirectionChangeComponent;
import com.melvodor.games.snaky.components.DirectionComponent;
import com.melvodor.games.snaky.components.EatableComponent;
import com.melvodor.games.snaky.components.ForceDirectionChangeComponent;
import com.melvodor.games.snaky.components.LastRandomDirectionChangeTimeComponent;

public class RandomDirectionChangeSystem extends IteratingSystem {
	
	ComponentMapper<DirectionChangeComponent> dirchangem;
	ComponentMapper<DirectionComponent> dm;
	ComponentMapper<LastRandomDirectionChangeTimeComponent> lm; 
	
	float directionChangeProbability;
	float waitBeforeDirectionChange;
	
	@SuppressWarnings("unchecked")
	public RandomDirectionChangeSystem(float directionChangeProbability, float waitBeforeDirectionChange) {
		super(Family.all(EatableComponent.class).exclude(ForceDirectionChangeComponent.class).get());
		
		this.dirchangem = ComponentMapper.getFor(DirectionChangeComponent.class);
		this.dm = ComponentMapper.getFor(DirectionComponent.class);
		this.lm = ComponentMapper.getFor(LastRandomDirectionChangeTimeComponent.class);
		
		this.directionChangeProbability = directionChangeProbability;
		this.waitBeforeDirectionChange = waitBeforeDirectionChange;
	}
	
	@Override
	protected void processEntity(Entity entity, float deltaTime) {
		// The roll happens every tick. Example: at 60 ticks per second, a probability of 0.02
		// gives about 1.2 attempts per second.
		if(MathUtils.randomBoolean(directionChangeProbability)) {
			float secondsSinceLastChange = -1; 

			if (lm.get(entity) != null) {
				// nanoseconds to seconds
				secondsSinceLastChange = MathUtils.nanoToSec * (TimeUtils.nanoTime()-lm.get(entity).changeTime);
			}
			if (secondsSinceLastChange > waitBeforeDirectionChange) {
				DirectionComponent.DIRECTION newDirection = Utilities.getRandomDirection(dm.get(entity).direction);
				// The two -1 values disable DirectionChangeSystem's position test, so this change
				// is applied only through the force marker.
				dirchangem.get(entity).changes.add( new DirectionChangeComponent.DirectionChange(-1, -1, newDirection) );
				// While the marker is present the entity is excluded from this family, so no
				// further change is queued until DirectionChangeSystem applies this one and
				// removes the marker.
				entity.add(new ForceDirectionChangeComponent());
				// Adding the component again replaces the previous stamp, and the wait is measured
				// from this moment.
				entity.add(new LastRandomDirectionChangeTimeComponent(TimeUtils.nanoTime()));
			}
		}
	}

}
