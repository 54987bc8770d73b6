package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;

/**
 * Component used for dealing damage.
 */
public class DamageComponent implements Component {
    
    /**
     * The amount of damage dealt.
     */
    public int damage;
    public float damageElapsedTime;

    /**
     * @param damage The amount of damage to apply.
     */
    public DamageComponent(int damage) {
        this.damage = damage;
        // Each new component starts counting from zero.
        this.damageElapsedTime = 0;
    }
}
