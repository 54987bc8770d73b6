/*
 * Checks the movement rules on a bare Ashley engine with no screen. Entities are built like the
 * game's snake parts and platforms, and the engine is stepped with fixed deltas. Positions,
 * velocities, directions and queued turns are then compared with values worked out from those
 * deltas. JUnit creates a new instance for each test method, so every test gets an empty engine of
 * its own.
 */
package com.melvodor.games.snaky.systems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.melvodor.games.snaky.components.BoundsComponent;
import com.melvodor.games.snaky.components.DirectionChangeComponent;
import com.melvodor.games.snaky.components.DirectionChangeComponent.DirectionChange;
import com.melvodor.games.snaky.components.DirectionComponent;
import com.melvodor.games.snaky.components.DirectionComponent.DIRECTION;
import com.melvodor.games.snaky.components.DragComponent;
import com.melvodor.games.snaky.components.ForceDirectionChangeComponent;
import com.melvodor.games.snaky.components.HeroComponent;
import com.melvodor.games.snaky.components.LastDirectionCompletedComponent;
import com.melvodor.games.snaky.components.MotionComponent;
import com.melvodor.games.snaky.components.PeriodicMovementComponent;
import com.melvodor.games.snaky.components.PeriodicMovementComponent.ORIENTATION;
import com.melvodor.games.snaky.components.PlatformComponent;
import com.melvodor.games.snaky.components.SnakyPartComponent;
import com.melvodor.games.snaky.components.SolidComponent;
import com.melvodor.games.snaky.components.VelocityComponent;

import org.junit.jupiter.api.Test;

/** The movement rules, with the systems in the order GameScreen registers them. */
class MotionRulesTest {
    final Engine engine = new Engine();

    MotionRulesTest() {
        engine.addSystem(new MovementSystem());
        engine.addSystem(new PeriodicMovementSystem());
        engine.addSystem(new CollisionsSystem(null));
        engine.addSystem(new DragSystem(null));
        engine.addSystem(new DirectionChangeSystem());
    }

    /** A snake part as GameManager builds the hero. */
    Entity part(float x, float y, boolean hero) {
        // Every part starts 18 by 18, moving right at 75 per second with a matching RIGHT
        // direction. SnakyPartComponent gets -1 for the hero and 0 for a body part, and only the
        // hero gets a HeroComponent.
        Entity e = new Entity().add(new BoundsComponent(x, y, 18, 18)).add(new VelocityComponent(75, 0))
                .add(new DirectionComponent(DIRECTION.RIGHT)).add(new SnakyPartComponent(hero ? -1 : 0))
                .add(new DirectionChangeComponent()).add(new MotionComponent());
        if (hero)
            e.add(new HeroComponent());
        engine.addEntity(e);
        return e;
    }

    static BoundsComponent bounds(Entity e) {
        return e.getComponent(BoundsComponent.class);
    }

    static VelocityComponent velocity(Entity e) {
        return e.getComponent(VelocityComponent.class);
    }

    @Test
    void movesByVelocityOnlyWhileInMotion() {
        // A 0.1 s step at 75 moves 7.5, so left goes from 10 to 17.5 and right to 17.5 + 18 =
        // 35.5. Without a MotionComponent, the next step leaves the part where it is.
        Entity hero = part(10, 20, true);
        engine.update(0.1f);
        assertEquals(17.5f, bounds(hero).left, 1e-4);
        assertEquals(35.5f, bounds(hero).right, 1e-4);

        hero.remove(MotionComponent.class);
        engine.update(0.1f);
        assertEquals(17.5f, bounds(hero).left, 1e-4);
    }

    @Test
    void queuedTurnWaitsForItsTurningPoint() {
        Entity hero = part(10, 20, true);
        DirectionChangeComponent queue = hero.getComponent(DirectionChangeComponent.class);
        // The turn does not fire on the first step, when left is 17.5, but on the second, when
        // left is 25. It then sets direction and velocity to up at 75, empties the queue and adds
        // LastDirectionCompletedComponent.
        queue.changes.add(new DirectionChange(20, 38, DIRECTION.UP));

        engine.update(0.1f);
        assertEquals(DIRECTION.RIGHT, hero.getComponent(DirectionComponent.class).direction);

        engine.update(0.1f);
        assertEquals(DIRECTION.UP, hero.getComponent(DirectionComponent.class).direction);
        assertEquals(0, velocity(hero).x);
        assertEquals(75, velocity(hero).y);
        assertEquals(0, queue.changes.size);
        assertNotNull(hero.getComponent(LastDirectionCompletedComponent.class));
    }

    @Test
    void turnToTheSameDirectionIsDroppedAndForcedTurnFiresAtOnce() {
        Entity hero = part(10, 20, true);
        DirectionChangeComponent queue = hero.getComponent(DirectionChangeComponent.class);
        // The first step drops the queued turn to the direction already held, with no effect. The
        // forced LEFT then fires on the next step wherever the head is, reverses the velocity and
        // removes the force marker.
        queue.changes.add(new DirectionChange(0, 0, DIRECTION.RIGHT));
        queue.changes.add(new DirectionChange(-1, -1, DIRECTION.LEFT));
        hero.add(new ForceDirectionChangeComponent());

        engine.update(0.01f);
        assertEquals(DIRECTION.RIGHT, hero.getComponent(DirectionComponent.class).direction);
        assertEquals(1, queue.changes.size);

        engine.update(0.01f);
        assertEquals(DIRECTION.LEFT, hero.getComponent(DirectionComponent.class).direction);
        assertEquals(-75, velocity(hero).x);
        assertNull(hero.getComponent(ForceDirectionChangeComponent.class));
    }

    @Test
    void wallsTurnTheHeadBackAndTheBodyTurnsWhereTheHeadDid() {
        // The head spans 20 to 38, and the wall starts at 40. Each 0.01 s step moves 0.75, so the
        // head's right edge passes 40 within five steps (38.75, 39.5, 40.25) and the head
        // reverses. The body, at 6 to 24, still moves right.
        Entity hero = part(20, 100, true);
        Entity body = part(6, 100, false);
        engine.addEntity(new Entity().add(new PlatformComponent()).add(new SolidComponent())
                .add(new BoundsComponent(40, 0, 10, 300)));

        for (int i = 0; i < 5; i++)
            engine.update(0.01f);
        assertEquals(DIRECTION.LEFT, hero.getComponent(DirectionComponent.class).direction);
        assertEquals(-75, velocity(hero).x);
        assertEquals(DIRECTION.RIGHT, body.getComponent(DirectionComponent.class).direction);

        // The body keeps going until it reaches the point where the head turned. Its left is then
        // at least 22, the head's left when its right reached 40, and still short of the wall.
        for (int i = 0; i < 100 && body.getComponent(DirectionComponent.class).direction == DIRECTION.RIGHT; i++)
            engine.update(0.01f);
        assertEquals(DIRECTION.LEFT, body.getComponent(DirectionComponent.class).direction);
        assertTrue(bounds(body).left >= 22 && bounds(body).left < 40);
    }

    Entity periodic(ORIENTATION orientation, float x, float y, float min, float max) {
        boolean horizontal = orientation == ORIENTATION.HORIZONTAL;
        // Builds a 50 by 10 platform moving at 30 per second along its orientation, bounded on
        // that axis by min and max.
        Entity e = new Entity().add(new PlatformComponent()).add(new BoundsComponent(x, y, 50, 10))
                .add(new PeriodicMovementComponent(orientation, min, max)).add(new MotionComponent())
                .add(new VelocityComponent(horizontal ? 30 : 0, horizontal ? 0 : 30));
        engine.addEntity(e);
        return e;
    }

    @Test
    void periodicPlatformsTurnAtTheirBounds() {
        Entity horizontal = periodic(ORIENTATION.HORIZONTAL, 45, 100, 0, 50);
        // Vertical platforms take min as the upper and max as the lower bound.
        Entity vertical = periodic(ORIENTATION.VERTICAL, 100, 95, 100, 50);

        // A 0.2 s step moves 6, carrying the horizontal left from 45 past its bound of 50 and the
        // vertical bottom from 95 past 100, so both platforms reverse. The next step brings them
        // back inside the bounds and keeps them reversed.
        engine.update(0.2f);
        assertEquals(-30, velocity(horizontal).x);
        assertEquals(-30, velocity(vertical).y);

        engine.update(0.2f);
        assertEquals(-30, velocity(horizontal).x);
        assertEquals(-30, velocity(vertical).y);

        // Eight more steps cover 48, bringing the left from 45 to 0 or below and the bottom from
        // 95 to 50 or below. There both platforms turn forward again.
        for (int i = 0; i < 8; i++)
            engine.update(0.2f);
        assertTrue(bounds(horizontal).left <= 0 && velocity(horizontal).x > 0);
        assertTrue(bounds(vertical).bottom <= 50 && velocity(vertical).y > 0);
    }

    @Test
    void mudSlowsTheWholeSnakeUntilItLeaves() {
        Entity hero = part(100, 100, true);
        Entity body = part(86, 100, false);
        body.getComponent(DirectionComponent.class).direction = DIRECTION.UP;
        // Mud with factor 0.35 touches both parts and sets each speed to 75 × 0.35 = 26.25 along
        // the part's own direction. The body, turned up, gets this speed on y even though its
        // velocity was built along x. Steps of 0.001 s keep the parts nearly still.
        Entity mud = new Entity().add(new PlatformComponent()).add(new DragComponent(0.35f))
                .add(new BoundsComponent(90, 90, 40, 40));
        engine.addEntity(mud);

        engine.update(0.001f);
        assertEquals(26.25f, velocity(hero).x);
        assertEquals(26.25f, velocity(body).y);

        // With its left moved to 400, the mud touches no part, and the next step restores the full
        // 75 along each part's direction.
        bounds(mud).left = 400;
        engine.update(0.001f);
        assertEquals(75, velocity(hero).x);
        assertEquals(75, velocity(body).y);
    }
}
