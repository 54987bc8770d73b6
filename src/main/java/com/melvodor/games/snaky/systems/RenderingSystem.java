/*
 * Draws every entity that has a texture and bounds, except water, in two steps. During
 * super.update, processEntity only queues entities; the rest of update then draws the queue in
 * order and clears it. A hero that has an InvisibleComponent is drawn at half alpha and skipped on
 * about 15% of frames. From that point in the queue, later snaky parts in the same frame get the
 * same flicker. All other entities are drawn fully opaque.
 */
package com.melvodor.games.snaky.systems;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.systems.IteratingSystem;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.melvodor.games.snaky.components.BoundsComponent;
import com.melvodor.games.snaky.components.HeroComponent;
import com.melvodor.games.snaky.components.InvisibleComponent;
import com.melvodor.games.snaky.components.SnakyPartComponent;
import com.melvodor.games.snaky.components.TextureComponent;
import com.melvodor.games.snaky.components.WaterComponent;

public class RenderingSystem extends IteratingSystem {
	private ComponentMapper<TextureComponent> tm = ComponentMapper.getFor(TextureComponent.class);
	private ComponentMapper<BoundsComponent> bm = ComponentMapper.getFor(BoundsComponent.class);
	private ComponentMapper<InvisibleComponent> im = ComponentMapper.getFor(InvisibleComponent.class);
	private ComponentMapper<HeroComponent> hm = ComponentMapper.getFor(HeroComponent.class);
	private ComponentMapper<SnakyPartComponent> spm = ComponentMapper.getFor(SnakyPartComponent.class);
	
	float ellapsedTimeTotal = 0;
	
	SpriteBatch batch;

	/**
	 * Holds only the current frame's entities: it is filled during super.update and emptied at the
	 * end of update.
	 */
	private Array<Entity> renderQueue;
	
	@SuppressWarnings("unchecked")
	public RenderingSystem(SpriteBatch batch) {
		// get all the entities that have both texture and bounds components, except water
		super(Family.all(TextureComponent.class, BoundsComponent.class).exclude(WaterComponent.class).get());
		
		this.batch = batch;

		renderQueue = new Array<Entity>();
	}

	@Override
	public void update (float deltaTime) {
		
		// Must run before drawing, because this is what fills renderQueue through processEntity.
		super.update(deltaTime);
		
		ellapsedTimeTotal += deltaTime;

		// Reset every frame. Parts queued before the invisible hero are therefore drawn normally,
		// and only parts after it in the queue flicker.
		boolean snakyInvisible = false;
		
		// render each entity
		for (Entity entity : renderQueue) {

			try {
				boolean draw = true;
				if (hm.get(entity) != null && im.get(entity) != null) { //aparecer/desaparecer al azar
					// The alpha set on the batch stays in effect for every following draw, which
					// is why the last branch sets it back to 1 for ordinary entities.
					Color c = batch.getColor();
					c.set(c.r, c.g, c.b, 0.5f);
					batch.setColor(c);
					snakyInvisible = true;
					// randomBoolean(0.85f) is true about 85% of the time, so the sprite is hidden
					// on roughly 15% of frames.
					draw = MathUtils.randomBoolean(0.85f);
				} else if (snakyInvisible && spm.get(entity) != null) { //aparecer/desaparecer al azar
					Color c = batch.getColor();
					c.set(c.r, c.g, c.b, 0.5f);
					batch.setColor(c);
					draw = MathUtils.randomBoolean(0.85f);
				} else {
					Color c = batch.getColor();
					c.set(c.r, c.g, c.b, 1f);
					batch.setColor(c);
				}
				
				TextureRegion region = tm.get(entity).region;
				if (draw) {
					// Origin (0,0), scale 1, rotation 0, the full region as source rectangle and
					// no flipping: the region is drawn at its own size with its bottom-left corner
					// at the entity's left and bottom.
					batch.draw(region.getTexture(),
		    				bm.get(entity).left, bm.get(entity).bottom, //x,y
		    				0, 0, //posicion del origen realtivo al punto bl (descentrado)
		    				region.getRegionWidth(), region.getRegionHeight(), //ancho, alto
		    				1, 1, // escalas
		    				0,
		    				region.getRegionX(), region.getRegionY(),
		    				region.getRegionWidth(), region.getRegionHeight(), false, false);
				}
			} catch (NullPointerException e) {
				//si faltan componentes se arroja NullPointerException
			  }
		}
		// Emptying the queue stops entities from being drawn twice on the next frame.
		renderQueue.clear();
	}

	@Override
	protected void processEntity(Entity entity, float deltaTime) {
		renderQueue.add(entity);
	}
}
