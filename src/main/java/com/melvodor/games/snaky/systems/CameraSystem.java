/*
 * Moves the camera horizontally to follow the entity that carries a camera component, clamping the
 * x position to a margin near each end of the scene width. The vertical position is never changed,
 * and the camera does not move while the manager reports tutorial mode.
 */
package com.melvodor.games.snaky.systems;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.systems.IteratingSystem;
import com.badlogic.gdx.graphics.Camera;
import com.melvodor.games.snaky.components.BoundsComponent;
import com.melvodor.games.snaky.components.CameraComponent;
import com.melvodor.games.snaky.components.HeroComponent;
import com.melvodor.games.snaky.managers.Manager;

public class CameraSystem extends IteratingSystem {

	ComponentMapper<BoundsComponent> posm = ComponentMapper.getFor(BoundsComponent.class);
	ComponentMapper<HeroComponent> heroMapper = ComponentMapper.getFor(HeroComponent.class);
	Camera camera;
	Manager manager;
	
    public CameraSystem(Camera camera, Manager manager) {
        super(Family.all(CameraComponent.class, BoundsComponent.class).get());
        this.camera = camera;
        this.manager = manager;
    }

    @Override
    protected void processEntity(Entity entity, float deltaTime) {
    	if (!manager.inTutorialMode()) {
        	float pos_x = posm.get(entity).left;
	        
	        // Example with scene_width 1000: left 50 becomes 109, left 950 becomes 891, and left
	        // 500 is used as is.
	        if (pos_x < 110f) {
	        	pos_x = 109f;
	        } else if (pos_x >= manager.scene_width - 110f) {
	        	pos_x = manager.scene_width - 110f + 1f;
	        }
	        camera.position.x = pos_x;
    	}
    	
    }

}
