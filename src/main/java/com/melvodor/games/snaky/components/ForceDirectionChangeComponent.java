package com.melvodor.games.snaky.components;

import com.badlogic.ashley.core.Component;

/**
 * Flagging component to indicate an element that has to change directions forcely.
 */
public class ForceDirectionChangeComponent implements Component {
    /**
     * Carries no data; being on an entity is the whole signal.
     */
    public ForceDirectionChangeComponent() {}
}
