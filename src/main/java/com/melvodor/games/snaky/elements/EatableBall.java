/*
 * Holds two public float offsets, addX and addY, both starting at zero.
 */
package com.melvodor.games.snaky.elements;

public class EatableBall{

    public float addX = 0;
    public float addY = 0;

    public EatableBall() {
    }

}
