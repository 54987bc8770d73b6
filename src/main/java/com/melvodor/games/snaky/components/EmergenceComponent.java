package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;

/**
 * Flagging component to indicate an emergent element.
 */
public class EmergenceComponent implements Component {
    /**
     * Starts at zero when the component is created.
     */
    public float emergenceElapsedTime = 0;

    public EmergenceComponent() {}
}
