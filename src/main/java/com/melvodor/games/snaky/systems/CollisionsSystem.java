/*
 * Resolves contacts between moving, non-platform entities and holes, solid platforms and eatable
 * balls. For each visited entity it queries the hole and solid-platform families again and builds
 * rectangles from BoundsComponent. It then runs three passes in order: holes swallow entities they
 * fully contain, solid platforms either reverse the mover or apply damage, and the hero eats any
 * ball it overlaps. Reversals are not applied directly but queued as DirectionChange entries on
 * the entity's DirectionChangeComponent. Falling, damage, death and growth are delegated to
 * GameManager.
 */
package com.melvodor.games.snaky.systems;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.systems.IteratingSystem;
import com.badlogic.ashley.utils.ImmutableArray;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.melvodor.games.snaky.Snaky;
import com.melvodor.games.snaky.components.AnimationComponent;
import com.melvodor.games.snaky.components.BoundsComponent;
import com.melvodor.games.snaky.components.DamageComponent;
import com.melvodor.games.snaky.components.DeadComponent;
import com.melvodor.games.snaky.components.DirectionChangeComponent;
import com.melvodor.games.snaky.components.DirectionComponent;
import com.melvodor.games.snaky.components.DragComponent;
import com.melvodor.games.snaky.components.EatableComponent;
import com.melvodor.games.snaky.components.ForceDirectionChangeComponent;
import com.melvodor.games.snaky.components.HeroComponent;
import com.melvodor.games.snaky.components.HoleComponent;
import com.melvodor.games.snaky.components.InvisibleComponent;
import com.melvodor.games.snaky.components.MotionComponent;
import com.melvodor.games.snaky.components.PeriodicMovementComponent;
import com.melvodor.games.snaky.components.PlatformComponent;
import com.melvodor.games.snaky.components.PropertiesComponent;
import com.melvodor.games.snaky.components.SnakyPartComponent;
import com.melvodor.games.snaky.components.SolidComponent;
import com.melvodor.games.snaky.components.TextureComponent;
import com.melvodor.games.snaky.components.VelocityComponent;
import com.melvodor.games.snaky.managers.GameManager;

public class CollisionsSystem extends IteratingSystem {

	/**
	 * These arrays are refilled from the engine on every processEntity call rather than cached
	 * once.
	 */
	private ImmutableArray<Entity> platforms;
	private ImmutableArray<Entity> eatableBalls;
	private ImmutableArray<Entity> holes;
	
	ComponentMapper<EatableComponent> ebcm = ComponentMapper.getFor(EatableComponent.class);
	ComponentMapper<VelocityComponent> velocityMapper = ComponentMapper.getFor(VelocityComponent.class);
	ComponentMapper<BoundsComponent> posm = ComponentMapper.getFor(BoundsComponent.class);
	ComponentMapper<DragComponent> dragm = ComponentMapper.getFor(DragComponent.class);
	ComponentMapper<MotionComponent> motm = ComponentMapper.getFor(MotionComponent.class);
	ComponentMapper<DamageComponent> damm = ComponentMapper.getFor(DamageComponent.class);
	ComponentMapper<InvisibleComponent> invm = ComponentMapper.getFor(InvisibleComponent.class);
	ComponentMapper<DirectionComponent> directionMapper = ComponentMapper.getFor(DirectionComponent.class);
	ComponentMapper<DirectionChangeComponent> dirchangem = ComponentMapper.getFor(DirectionChangeComponent.class);
	ComponentMapper<HeroComponent> heroMapper = ComponentMapper.getFor(HeroComponent.class);
	ComponentMapper<SnakyPartComponent> spm = ComponentMapper.getFor(SnakyPartComponent.class);
	ComponentMapper<DeadComponent> deadm = ComponentMapper.getFor(DeadComponent.class);
	ComponentMapper<PeriodicMovementComponent> pmm = ComponentMapper.getFor(PeriodicMovementComponent.class);
	/**
	 * Holds ballsCount and fellOnHole; it is read from manager.snaky, which this code expects to
	 * carry one.
	 */
	private ComponentMapper<PropertiesComponent> pm = ComponentMapper.getFor(PropertiesComponent.class);
	
	
	GameManager manager;
	
    public CollisionsSystem(GameManager manager) {
        // Platforms are excluded, so they are never tested against each other; only entities with
        // both a velocity and a direction are checked.
        super(Family.all(VelocityComponent.class, DirectionComponent.class).exclude(PlatformComponent.class).get());
        this.manager = manager;
    }

    @Override
    protected void processEntity(Entity entity, float deltaTime) {
        // Drag platforms are left out of the solid set, so they never block or damage anything
        // here.
        platforms = getEngine().getEntitiesFor(Family.all(PlatformComponent.class, SolidComponent.class).exclude(DragComponent.class).get());
        holes = getEngine().getEntitiesFor(Family.all(PlatformComponent.class, HoleComponent.class).get());
        
        Rectangle entityBounds;
        // For an entity without BoundsComponent, posm.get returns null and the field read throws,
        // so the entity is skipped for this tick.
        try {
        	entityBounds = new Rectangle(posm.get(entity).left, posm.get(entity).bottom, posm.get(entity).width, posm.get(entity).height);
        } catch (NullPointerException e) {
        	return;
        }
        
        for(Entity platform : holes) {
            Rectangle platformBounds = new Rectangle(posm.get(platform).left, posm.get(platform).bottom,posm.get(platform).width, posm.get(platform).height);
            // contains requires the whole entity rectangle to lie inside the hole; a partial
            // overlap does nothing.
            if (platformBounds.contains(entityBounds)) {
            	// Entities other than the head or an eatable ball only fall once the head has set
            	// fellOnHole, so body parts passing over a hole stay until the head goes in.
            	if ((manager.snaky == entity || pm.get(manager.snaky).fellOnHole || ebcm.get(entity) != null)) {
	            	// Removing velocity drops the entity out of this system's family, so it is not
	            	// tested again.
	            	entity.remove(VelocityComponent.class);
	            	entity.remove(TextureComponent.class);
	            	entity.remove(AnimationComponent.class);
            	
	            	if (manager.snaky == entity) {
	            		pm.get(manager.snaky).fellOnHole = true;
	            		manager.fall();
	            	}
	            	
	            	// A fallen eatable ball is gone, so nothing can eat it afterwards.
	            	if (ebcm.get(entity) != null) {
	            		getEngine().removeEntity(entity);
	            	}
	            	
	            	if (spm.get(entity) != null) {
	            		if (manager.snaky != entity) {
	            			pm.get(manager.snaky).ballsCount = pm.get(manager.snaky).ballsCount - 1;
	            			getEngine().removeEntity(entity);
	            			Gdx.app.log(Snaky.TAG, "Cae body ball, remaining: " + pm.get(manager.snaky).ballsCount);
	            		}
	            		
	            		// Example: with ballsCount 1, a falling body part brings the count to 0
	            		// and died is called; when the head falls, the count is checked without
	            		// being changed.
	            		if (pm.get(manager.snaky).ballsCount <= 0) {
	            			manager.died(true);
	            		}
	            	}
            	}
            }
        }
        
        
        for(Entity platform : platforms) {
            Rectangle platformBounds = new Rectangle(posm.get(platform).left, posm.get(platform).bottom,posm.get(platform).width, posm.get(platform).height);          
	        
	        // An eatable ball lying wholly inside a harmless solid platform is removed, and the
	        // remaining checks for this platform are skipped.
	        if (ebcm.get(entity) != null && platformBounds.contains(entityBounds) && damm.get(platform) == null) {
	            getEngine().removeEntity(entity);
	            continue;
	        }
	        
            if (entityBounds.overlaps(platformBounds)) {
            	if (spm.get(entity) != null) {
            		// A harmless platform only reverses the head, and that reversal is queued for
            		// the whole snake; other parts touching it are ignored.
            		if (damm.get(platform) == null) {
            			if (heroMapper.get(entity) != null) {
            				initInvertDirection(entity);
            			}
            			continue;
            		}
            		
		        	// colisionBounds narrows the hit test for damaging platforms. An entity that
		        	// already carries DamageComponent takes no more damage until AnimationSystem
		        	// removes it.
		        	if (posm.get(platform).colisionBounds().overlaps(entityBounds) && damm.get(entity) == null) {            
						if (heroMapper.get(entity) != null && pmm.get(platform) == null) {
							initInvertDirection(entity);
							manager.applyDirectDamage(damm.get(platform).damage);
						} else {
			        		// For a position below zero, the index is 1 if the entity has more
			        		// than one ball, else 0. For example, position -1 with ballsCount 3
			        		// gives 1, and position 4 gives 4.
			        		manager.applyIndirectDamage(spm.get(entity).position < 0 ? (pm.get(entity) != null && pm.get(entity).ballsCount > 1 ? 1 : 0) : spm.get(entity).position,
			        				(damm.get(platform).damage));
						}
				        // Stopping the balls and adding the damage, animation and invisible
				        // markers starts the hero's damage animation and blocks repeat hits;
				        // AnimationSystem later drops the damage marker and resumes the balls.
				        if (heroMapper.get(entity) != null && invm.get(entity) == null && pm.get(entity).ballsCount >= 1) {
					        manager.stopBalls();
					        
				        	entity.add(new DamageComponent(0));
				        	entity.add(new AnimationComponent(0f));
				        	entity.add(new InvisibleComponent());
				        }
		        	}
            	} else if (ebcm.get(entity) != null && pmm.get(platform) == null) {
					// Eatable balls bounce off non-periodic platforms; the turn point is passed as
					// -1, -1 rather than a position, and a ForceDirectionChangeComponent is added
					// alongside.
					invertDirection(entity, directionMapper.get(entity).direction, -1, -1);
					entity.add(new ForceDirectionChangeComponent());
				}
            }
        }
        
        if (heroMapper.get(entity) != null) {
        	eatableBalls = getEngine().getEntitiesFor(Family.all(EatableComponent.class, BoundsComponent.class).get());
            // Every overlapping ball is eaten in the same tick, and each one adds one body ball.
            for (Entity ball : eatableBalls) {
                Rectangle ballBounds = new Rectangle(posm.get(ball).left, posm.get(ball).bottom,posm.get(ball).width, posm.get(ball).height);
	        	 if (entityBounds.overlaps(ballBounds)) {
				     	manager.addBodyBall();
				     	getEngine().removeEntity(ball);
	        	}
            }
        }
    }

    /**
     * Queues a reversal for the entity and for every entity with SnakyPartComponent, all using the
     * entity's direction and its current left and top, so every part turns at the same point.
     */
    void initInvertDirection(Entity entity) {
    	invertDirection(entity, directionMapper.get(entity).direction, posm.get(entity).left, posm.get(entity).top);
		
		ImmutableArray<Entity> balls = getEngine().getEntitiesFor(Family.all(SnakyPartComponent.class).get());
		for(Entity ball : balls) {
			invertDirection(ball, directionMapper.get(entity).direction, posm.get(entity).left, posm.get(entity).top);
		}
    }
    
	/**
	 * Appends a change to the opposite direction at (turnX, turnY) without touching the current
	 * direction; the entity must carry a DirectionChangeComponent. Directions outside the four
	 * cases queue nothing.
	 */
	void invertDirection(Entity entity, DirectionComponent.DIRECTION direction, float turnX, float turnY) {
		switch (direction) {
		case DOWN:
            dirchangem.get(entity).changes.add(new DirectionChangeComponent.DirectionChange(turnX, turnY, DirectionComponent.DIRECTION.UP));
			break;
		case UP:
            dirchangem.get(entity).changes.add(new DirectionChangeComponent.DirectionChange(turnX, turnY, DirectionComponent.DIRECTION.DOWN));
			break;
		case LEFT:
            dirchangem.get(entity).changes.add(new DirectionChangeComponent.DirectionChange(turnX, turnY, DirectionComponent.DIRECTION.RIGHT));
			break;
		case RIGHT:
            dirchangem.get(entity).changes.add(new DirectionChangeComponent.DirectionChange(turnX, turnY, DirectionComponent.DIRECTION.LEFT));
			break;
		default:
			break;						
		}
	}
}
