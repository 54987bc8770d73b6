/*
 * Holds one texture region for an entity, stored as the constructor receives it.
 */
package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * The texture component 
 */
public class TextureComponent implements Component {
    public TextureRegion region;

    public TextureComponent (TextureRegion region) {
        this.region = region;
    }
}
