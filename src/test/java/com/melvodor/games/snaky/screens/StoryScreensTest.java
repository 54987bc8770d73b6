/*
 * Plays the tutorial and the ending through the harness, waiting within time limits for each
 * scripted step. Where a player would act, the test steps in: it adds body balls to reach the
 * door's goal, places the snake inside the door, and sends touches to the input processor. The
 * tutorial test then follows the world map into level one. The ending test checks that finishing
 * removes the saved progress.
 */
package com.melvodor.games.snaky.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.ashley.core.Family;
import com.badlogic.gdx.Gdx;
import com.melvodor.games.snaky.GameHarness;
import com.melvodor.games.snaky.ResourcesManager;
import com.melvodor.games.snaky.components.BoundsComponent;
import com.melvodor.games.snaky.components.DirectionComponent;
import com.melvodor.games.snaky.components.DirectionComponent.DIRECTION;
import com.melvodor.games.snaky.components.DoorComponent;
import com.melvodor.games.snaky.components.FireworksComponent;
import com.melvodor.games.snaky.components.TextureComponent;
import com.melvodor.games.snaky.managers.GameManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The tutorial and the ending, each played from its start to the screen after it. */
class StoryScreensTest {
    @RegisterExtension
    static final GameHarness harness = new GameHarness();

    /**
     * Returns the message label's current text as a String, for comparison with texts from the
     * resource manager.
     */
    String message(TutorialScreen tutorial) {
        return tutorial.lblMessage.getText().toString();
    }

    @Test
    void tutorialRunsItsScriptThenLeadsToTheWorldMap() {
        // gotoTutorial stores played_help at once, before any script step has run.
        harness.run(() -> harness.game.gotoTutorial(false));
        TutorialScreen tutorial = (TutorialScreen) harness.get(harness.game::getScreen);
        assertTrue(harness.prefs().getBoolean("played_help"));
        GameManager level = tutorial.entityManager;

        harness.waitUntil(() -> message(tutorial).equals(harness.game.getResourceManager().getString("tutorial1")), 5000);
        // Touch is allowed only after the opening messages. By then the message is tutorial3 and
        // the snake heads down.
        harness.waitUntil(() -> tutorial.allowTouch, 20000);
        assertEquals(harness.game.getResourceManager().getString("tutorial3"), harness.get(() -> message(tutorial)));
        assertEquals(DIRECTION.DOWN, harness.get(() -> level.snaky.getComponent(DirectionComponent.class).direction));

        // Eat up to the goal: the door opens with its message.
        harness.run(() -> {
            // Three body balls reach the tutorial's goal, which opens the door and shows
            // tutorial4.
            for (int i = 0; i < 3; i++)
                level.addBodyBall();
        });
        harness.waitUntil(() -> level.door.getComponent(DoorComponent.class).open
                && message(tutorial).equals(harness.game.getResourceManager().getString("tutorial4")), 5000);

        harness.run(() -> {
            // Adding a BoundsComponent replaces the snake's existing one. This puts an 18 by 18
            // box 2 right of and 5 above the door's lower left corner, inside the door, which
            // finishes the tutorial.
            BoundsComponent door = level.door.getComponent(BoundsComponent.class);
            level.snaky.add(new BoundsComponent(door.left + 2, door.bottom + 5, 18, 18));
        });
        harness.waitUntil(() -> tutorial.tutorialDone, 8000);
        assertEquals(harness.game.getResourceManager().getString("tutorial5"), harness.get(() -> message(tutorial)));
        // The screen is checked straight after this run, so the touch must switch to the world map
        // within that call.
        harness.run(() -> Gdx.input.getInputProcessor().touchDown(10, 10, 0, 0));
        assertTrue(harness.get(harness.game::getScreen) instanceof WorldMap);

        // The map walks t1 through its door; level1 then draws its own door open, as the tutorial's closed.
        WorldMap map = (WorldMap) harness.get(harness.game::getScreen);
        // The map first walks t1 to its door. A touch after ready2Transition enters level one,
        // which counts as started once playing is true.
        harness.waitUntil(() -> map.ready2Transition, 10000);
        harness.run(() -> Gdx.input.getInputProcessor().touchDown(10, 10, 0, 0));
        harness.waitUntil(() -> harness.game.getScreen() instanceof GameScreen && ((GameScreen) harness.game.getScreen()).entityManager.playing, 15000);
        GameManager level1 = ((GameScreen) harness.get(harness.game::getScreen)).entityManager;
        harness.run(() -> {
            for (int i = 0; i < 3; i++)
                level1.addBodyBall();
        });
        // Once level one's door is opened by three balls, it shows the last key frame of the door
        // animation.
        harness.waitUntil(() -> level1.door.getComponent(DoorComponent.class).open, 10000);
        Object[] frames = ResourcesManager.platformAssets.doorAnimation.getKeyFrames();
        assertSame(frames[frames.length - 1], harness.get(() -> level1.door.getComponent(TextureComponent.class).region));
    }

    @Test
    void endingShowsFireworksAndItsMessagesThenClearsProgress() {
        // Sets up a finished game: last path t11, door d10 crossed and 4 lives. The closing touch
        // must remove all three keys.
        harness.run(() -> {
            harness.prefs().putString("currentT", "t11");
            harness.prefs().putBoolean("crossed_d10", true);
            harness.prefs().putInteger("lives", 4);
            harness.game.gotoEnding(false);
        });
        EndingScreen ending = (EndingScreen) harness.get(harness.game::getScreen);
        harness.waitUntil(() -> ending.endingDone, 3000);
        assertEquals(harness.game.getResourceManager().getString("end"), harness.get(() -> ending.lblMessage.getText().toString()));
        assertEquals(harness.game.getResourceManager().getString("end2"), harness.get(() -> ending.lblMessage2.getText().toString()));
        // Fireworks entities appear in the engine, and the snake's left edge changes over 200 ms,
        // so the snake keeps moving during the ending.
        harness.waitUntil(() -> ending.engine.getEntitiesFor(Family.all(FireworksComponent.class).get()).size() > 0, 3000);
        float x = harness.get(() -> ending.entityManager.snaky.getComponent(BoundsComponent.class).left);
        GameHarness.sleep(200);
        assertNotEquals(x, harness.get(() -> ending.entityManager.snaky.getComponent(BoundsComponent.class).left));

        // A touch after the ending returns to the menu.
        harness.run(() -> Gdx.input.getInputProcessor().touchDown(10, 10, 0, 0));
        harness.waitUntil(() -> harness.game.getScreen() instanceof Menu, 3000);
        assertFalse(harness.prefs().contains("currentT"));
        assertFalse(harness.prefs().contains("crossed_d10"));
        assertFalse(harness.prefs().contains("lives"));
    }
}
