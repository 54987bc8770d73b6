/*
 * Chooses the texture frame each animated entity shows, and ends one-shot animations by removing
 * components or whole entities. Only entities holding both a texture and an animation component
 * are visited. Each entity is handled by the first matching branch in a fixed order (respawn,
 * dead, fireworks, hero, body part, platform, eatable), so an entity with several markers gets
 * only the first. Frames come from animations held in ResourcesManager, sampled at the entity's
 * frameTime. When damage and emergence animations finish, the code calls GameManager to resume the
 * balls or to spawn an eatable ball.
 */
package com.melvodor.games.snaky.systems;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.systems.IteratingSystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.melvodor.games.snaky.ResourcesManager;
import com.melvodor.games.snaky.components.AnimationComponent;
import com.melvodor.games.snaky.components.BladePlatformComponent;
import com.melvodor.games.snaky.components.BoundsComponent;
import com.melvodor.games.snaky.components.DamageComponent;
import com.melvodor.games.snaky.components.DeadComponent;
import com.melvodor.games.snaky.components.DirectionComponent;
import com.melvodor.games.snaky.components.DoorComponent;
import com.melvodor.games.snaky.components.DragComponent;
import com.melvodor.games.snaky.components.EatableComponent;
import com.melvodor.games.snaky.components.EmergenceComponent;
import com.melvodor.games.snaky.components.FireworksComponent;
import com.melvodor.games.snaky.components.FlagComponent;
import com.melvodor.games.snaky.components.FlamePlatformComponent;
import com.melvodor.games.snaky.components.HeroComponent;
import com.melvodor.games.snaky.components.PlatformComponent;
import com.melvodor.games.snaky.components.RespawnComponent;
import com.melvodor.games.snaky.components.SnakyPartComponent;
import com.melvodor.games.snaky.components.TextureComponent;
import com.melvodor.games.snaky.managers.GameManager;

public class AnimationSystem extends IteratingSystem {

	/**
	 * Ashley mappers return null when the entity lacks the component, which is how every branch
	 * below tests for a marker component.
	 */
	ComponentMapper<AnimationComponent> animationMapper = ComponentMapper.getFor(AnimationComponent.class);
	ComponentMapper<DirectionComponent> directionMapper = ComponentMapper.getFor(DirectionComponent.class);
	
	ComponentMapper<DamageComponent> damm = ComponentMapper.getFor(DamageComponent.class);

	ComponentMapper<TextureComponent> tm = ComponentMapper.getFor(TextureComponent.class);
	
	ComponentMapper<SnakyPartComponent> spm = ComponentMapper.getFor(SnakyPartComponent.class);
	ComponentMapper<BoundsComponent> bm = ComponentMapper.getFor(BoundsComponent.class);
	
	ComponentMapper<HeroComponent> heroMapper = ComponentMapper.getFor(HeroComponent.class);
	ComponentMapper<DoorComponent> doorm = ComponentMapper.getFor(DoorComponent.class);
	ComponentMapper<PlatformComponent> platm = ComponentMapper.getFor(PlatformComponent.class);
	ComponentMapper<FlamePlatformComponent> firem = ComponentMapper.getFor(FlamePlatformComponent.class);
	ComponentMapper<BladePlatformComponent> bladem = ComponentMapper.getFor(BladePlatformComponent.class);
	ComponentMapper<EmergenceComponent> emergenceMapper = ComponentMapper.getFor(EmergenceComponent.class);
	ComponentMapper<FireworksComponent> fwm = ComponentMapper.getFor(FireworksComponent.class);
	
	ComponentMapper<EatableComponent> eatm = ComponentMapper.getFor(EatableComponent.class);
	ComponentMapper<DragComponent> mudm = ComponentMapper.getFor(DragComponent.class);
	ComponentMapper<DeadComponent> deadM = ComponentMapper.getFor(DeadComponent.class);
	ComponentMapper<RespawnComponent> respm = ComponentMapper.getFor(RespawnComponent.class);
	ComponentMapper<FlagComponent> flagm = ComponentMapper.getFor(FlagComponent.class);
	
	/**
	 * Receives the resumeBalls and addEatableBall calls made when damage and emergence animations
	 * end.
	 */
	GameManager gameManager;
	
    public AnimationSystem(GameManager gameManager) {
        // Family.all requires both components, so removing either one from an entity takes it out
        // of this system; the door branch relies on this once the door is open.
        super(Family.all(TextureComponent.class, AnimationComponent.class).get());
        this.gameManager = gameManager;
    }

    @Override
    protected void processEntity(Entity entity, float deltaTime) {
    	// Respawn, dead and fireworks animations play once. Their frameTime is advanced here by
    	// the graphics delta, not the deltaTime argument. Once the animation reports finished, the
    	// marker is dropped and the entity is removed from the engine.
    	if (respm.get(entity) != null) {
    		tm.get(entity).region = (TextureRegion) ResourcesManager.snakyAssets.respawnAnimation.getKeyFrame(animationMapper.get(entity).frameTime);
        	if (ResourcesManager.snakyAssets.respawnAnimation.isAnimationFinished(animationMapper.get(entity).frameTime)) {
        		entity.remove(RespawnComponent.class);
        		getEngine().removeEntity(entity);
        	} else {
        		animationMapper.get(entity).frameTime += Gdx.graphics.getDeltaTime();
        	}
    	} else if (deadM.get(entity) != null) {
    		tm.get(entity).region = (TextureRegion) ResourcesManager.snakyAssets.deadAnimation.getKeyFrame(animationMapper.get(entity).frameTime);
        	if (ResourcesManager.snakyAssets.deadAnimation.isAnimationFinished(animationMapper.get(entity).frameTime)) {
        		entity.remove(DeadComponent.class);
        		getEngine().removeEntity(entity);
        	} else {
        		animationMapper.get(entity).frameTime += Gdx.graphics.getDeltaTime();
        	}
    	} else  if (fwm.get(entity) != null) {
    		// Fireworks sample the animation stored on the entity's own component rather than a
    		// shared asset.
    		tm.get(entity).region = (TextureRegion) animationMapper.get(entity).animation.getKeyFrame(animationMapper.get(entity).frameTime);
        	if (animationMapper.get(entity).animation.isAnimationFinished(animationMapper.get(entity).frameTime)) {
        		entity.remove(AnimationComponent.class);
        		getEngine().removeEntity(entity);
        	} else {
            	animationMapper.get(entity).frameTime += Gdx.graphics.getDeltaTime();
        	}
    	} else if (heroMapper.get(entity) != null) {
    		// This method does not advance the hero's frameTime; the direction switch only picks
    		// which movement animation to sample.
    		if (damm.get(entity) == null) {
    			switch (directionMapper.get(entity).direction) {
				case RIGHT:
					tm.get(entity).region = (TextureRegion) ResourcesManager.snakyAssets.movingRightAnimation.getKeyFrame(animationMapper.get(entity).frameTime);
					break;
				case LEFT:
					tm.get(entity).region = (TextureRegion) ResourcesManager.snakyAssets.movingLeftAnimation.getKeyFrame(animationMapper.get(entity).frameTime);
					break;
				case UP:
					tm.get(entity).region = (TextureRegion) ResourcesManager.snakyAssets.movingUpAnimation.getKeyFrame(animationMapper.get(entity).frameTime);
					break;
				case DOWN:
					tm.get(entity).region = (TextureRegion) ResourcesManager.snakyAssets.movingDownAnimation.getKeyFrame(animationMapper.get(entity).frameTime);
					break;
				// Any other direction leaves the previously set region unchanged.
				default:
					break;
				}
    		} else {
    			// While a DamageComponent is present, the damage animation replaces the movement
    			// frames; CollisionsSystem adds that component on a hit and skips further damage
    			// while it remains.
    			tm.get(entity).region = (TextureRegion) ResourcesManager.snakyAssets.damageAnimation.getKeyFrame(animationMapper.get(entity).frameTime);
    			if (ResourcesManager.snakyAssets.damageAnimation.isAnimationFinished(animationMapper.get(entity).frameTime)) {
    				// Dropping DamageComponent lets CollisionsSystem apply damage again, and
    				// resumeBalls pairs with the stopBalls call made when the hit was registered.
    				entity.remove(DamageComponent.class);
    				gameManager.resumeBalls();
    			}
    		}
    	} else if (spm.get(entity) != null) {
    		// Body parts use the same direction-based choice with body-ball animations; frameTime
    		// is only read here.
    		switch (directionMapper.get(entity).direction) {
			case RIGHT:
				tm.get(entity).region = (TextureRegion) ResourcesManager.snakyAssets.movingBodyBallRightAnimation.getKeyFrame(animationMapper.get(entity).frameTime);
				break;
			case LEFT:
				tm.get(entity).region = (TextureRegion) ResourcesManager.snakyAssets.movingBodyBallLeftAnimation.getKeyFrame(animationMapper.get(entity).frameTime);
				break;
			case UP:
				tm.get(entity).region = (TextureRegion) ResourcesManager.snakyAssets.movingBodyBallUpAnimation.getKeyFrame(animationMapper.get(entity).frameTime);
				break;
			case DOWN:
				tm.get(entity).region = (TextureRegion) ResourcesManager.snakyAssets.movingBodyBallDownAnimation.getKeyFrame(animationMapper.get(entity).frameTime);
				break;
			default:
				break; 
    		}
    	} else if (platm.get(entity) != null) {
    		if (firem.get(entity) != null) {
    			tm.get(entity).region = (TextureRegion) ResourcesManager.platformAssets.flameAnimation.getKeyFrame(animationMapper.get(entity).frameTime);
    		} else if (bladem.get(entity) != null) {
    			tm.get(entity).region = (TextureRegion) ResourcesManager.platformAssets.bladeAnimation.getKeyFrame(animationMapper.get(entity).frameTime);
    		} else if (flagm.get(entity) != null) {
    			// The flag animation is fetched by name, so that key must exist in animationsMap.
    			tm.get(entity).region = (TextureRegion) ResourcesManager.worldAssets.animationsMap.get("animacion-flag-goal").getKeyFrame(animationMapper.get(entity).frameTime);
    		} else if (mudm.get(entity) != null) {
        		tm.get(entity).region = (TextureRegion) ResourcesManager.worldAssets.mudAnimation.getKeyFrame(animationMapper.get(entity).frameTime);
        	} else if (doorm.get(entity) != null) {
        		tm.get(entity).region = (TextureRegion) ResourcesManager.platformAssets.doorAnimation.getKeyFrame(animationMapper.get(entity).frameTime);
            	if (ResourcesManager.platformAssets.doorAnimation.isAnimationFinished(animationMapper.get(entity).frameTime)) {
            		// Removing the animation takes the door out of this system's family, so it
            		// keeps its last frame with open set.
            		entity.remove(AnimationComponent.class);
            		doorm.get(entity).open = true;
            	}
        	} else if (emergenceMapper.get(entity) != null) {
        		tm.get(entity).region = (TextureRegion) ResourcesManager.worldAssets.ballEmergeAnimation.getKeyFrame(animationMapper.get(entity).frameTime);
            	if (ResourcesManager.worldAssets.ballEmergeAnimation.isAnimationFinished(animationMapper.get(entity).frameTime)) {
            		entity.remove(AnimationComponent.class);
            		entity.remove(TextureComponent.class);
            		// The new ball is placed at offsets of 21 and 30 from the emergence bounds;
            		// for left 100 and bottom 50 it appears at (121, 80). The emergence entity is
            		// then removed.
            		gameManager.addEatableBall(bm.get(entity).left + 21, bm.get(entity).bottom + 30);
            		getEngine().removeEntity(entity);
            	}
        	}
    	} else if (eatm.get(entity) != null) {
    		// The ball shows its idle animation until startedDisappear is set or more than
    		// lifeTime has passed since createdTime on the frameTime clock. For example, with
    		// createdTime 2 and lifeTime 5, frameTime 7 still shows idle and 7.1 switches to
    		// disappearing.
    		if (!eatm.get(entity).startedDisappear && !(animationMapper.get(entity).frameTime - eatm.get(entity).createdTime > eatm.get(entity).lifeTime)) {        		
    			tm.get(entity).region = (TextureRegion) ResourcesManager.worldAssets.eatableAnimation.getKeyFrame(animationMapper.get(entity).frameTime);
        	} else {
        		// This runs once. The flag keeps later frames in this branch even after frameTime
        		// is reset, and the reset starts the disappear animation at its first frame.
        		if (!eatm.get(entity).startedDisappear) {
        			eatm.get(entity).startedDisappear = true;
        			animationMapper.get(entity).frameTime = 0;
        		}
        		tm.get(entity).region = (TextureRegion) ResourcesManager.worldAssets.disapearAnimation.getKeyFrame(animationMapper.get(entity).frameTime);
            	if (ResourcesManager.worldAssets.disapearAnimation.isAnimationFinished(animationMapper.get(entity).frameTime)) {
            		// The ball is stripped and removed only after the disappear animation
            		// completes, so it stays visible while that animation plays.
            		entity.remove(AnimationComponent.class);
            		entity.remove(TextureComponent.class);
            		entity.remove(EatableComponent.class);
            		getEngine().removeEntity(entity);
            	}
        	}
    	}
    }

}
