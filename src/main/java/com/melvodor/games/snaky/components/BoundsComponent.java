package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.gdx.math.Rectangle;

/**
 * Component that defines the bounds of an element.
 */
public class BoundsComponent implements Component {   
    public float bottom;
    public float top;
    public float left;
    public float right;
    public float height;
    public float width;

    /**
     * Edges are computed once, so changing one field later does not update the others.
     */
    public BoundsComponent(float x, float y, float w, float h) {
        this.bottom = y;
        this.top = y + h;
        this.left = x;
        this.right = x + w;
        this.height = h;
        this.width = w;
    }

    /**
     * Creates a centered rectangle half the size of the bounds, used for colision detection
     */
    public Rectangle colisionBounds() {
        // Example: bounds (0,0,40,20) give a rectangle at (10,5) that is 20 wide and 10 high.
        return new Rectangle(left + width / 4f, bottom + height / 4f, width / 2f, height / 2f);
    }
}
