/*
 * Static helpers: a blocking sleep that prints and swallows an interruption, and a random choice
 * of one of four directions.
 */
package com.melvodor.games.snaky;

import com.badlogic.gdx.math.MathUtils;
import com.melvodor.games.snaky.components.DirectionComponent.DIRECTION;

public class Utilities {
    public static void sleep(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static DIRECTION getRandomDirection(DIRECTION exclude) {
        DIRECTION newDirection;
        // Redraws until the result differs from exclude; a null exclude accepts the first draw.
        do {
            // Inclusive 1 to 100: 1-24 gives DOWN (24 values), 25-49 UP and 50-74 LEFT (25 each),
            // 75-100 RIGHT (26); e.g. 60 yields LEFT.
            int newDirectionNumber = MathUtils.random(1, 100);
            if (newDirectionNumber >=1 && newDirectionNumber < 25)
                newDirection = DIRECTION.DOWN;
            else if (newDirectionNumber >=25 && newDirectionNumber < 50)
                newDirection = DIRECTION.UP;
            else if (newDirectionNumber >=50 && newDirectionNumber < 75)
                newDirection = DIRECTION.LEFT;
            else
                newDirection = DIRECTION.RIGHT;
        } while (exclude != null && exclude.equals(newDirection));
        return newDirection;
    }
}
