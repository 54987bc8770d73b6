/*
 * Plays levels end to end through the running game: from the map into a level and back through its
 * door, what level items gain from their tags, holes, running out of time, damage, and the
 * game-over dialog. Every read or change of game state goes through the harness's get or run;
 * waitUntil is used where an effect needs the systems to run for some frames, plain asserts where
 * a call acts at once. level opens a level directly and waits for its HUD, and platforms gathers
 * the current level's platforms by component. All tests share one harness, and so one set of
 * preferences.
 */
package com.melvodor.games.snaky.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.verify;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.melvodor.games.snaky.GameHarness;
import com.melvodor.games.snaky.ResourcesManager;
import com.melvodor.games.snaky.components.BladePlatformComponent;
import com.melvodor.games.snaky.components.BoundsComponent;
import com.melvodor.games.snaky.components.DamageComponent;
import com.melvodor.games.snaky.components.DirectionComponent;
import com.melvodor.games.snaky.components.DirectionComponent.DIRECTION;
import com.melvodor.games.snaky.components.DoorComponent;
import com.melvodor.games.snaky.components.DragComponent;
import com.melvodor.games.snaky.components.EatableComponent;
import com.melvodor.games.snaky.components.FlagComponent;
import com.melvodor.games.snaky.components.FlamePlatformComponent;
import com.melvodor.games.snaky.components.HoleComponent;
import com.melvodor.games.snaky.components.InvisibleComponent;
import com.melvodor.games.snaky.components.MotionComponent;
import com.melvodor.games.snaky.components.PeriodicMovementComponent;
import com.melvodor.games.snaky.components.PlatformComponent;
import com.melvodor.games.snaky.components.PropertiesComponent;
import com.melvodor.games.snaky.components.SolidComponent;
import com.melvodor.games.snaky.components.TextureComponent;
import com.melvodor.games.snaky.components.VelocityComponent;
import com.melvodor.games.snaky.managers.GameManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class GameScreenTest {
    @RegisterExtension
    static final GameHarness harness = new GameHarness();

    /**
     * The cast fails if the current screen is not a level.
     */
    GameScreen screen() {
        return (GameScreen) harness.get(harness.game::getScreen);
    }

    /**
     * Returns null when the entity lacks the component, which the tests use to check that one was
     * removed.
     */
    static <T extends Component> T get(Entity entity, Class<T> type) {
        return entity.getComponent(type);
    }

    /** Opens a level straight from the game, as the map does, and waits for its HUD. */
    GameScreen level(String name) {
        // The wait reads btnPause and lblProgress, which stay null until the screen has built its
        // HUD.
        harness.run(() -> harness.game.gotoGame(false, name));
        harness.waitUntil(() -> ((GameScreen) harness.game.getScreen()).btnPause != null
                && ((GameScreen) harness.game.getScreen()).lblProgress != null, 5000);
        return screen();
    }

    /** The platforms of the level that carry the given component. */
    Array<Entity> platforms(Class<? extends Component> type) {
        // Copies the matches on the render thread, so the test iterates a snapshot rather than the
        // engine's live collection.
        return harness.get(() -> {
            Array<Entity> found = new Array<>();
            for (Entity e : ((GameScreen) harness.game.getScreen()).engine.getEntitiesFor(Family.all(PlatformComponent.class, type).get()))
                found.add(e);
            return found;
        });
    }

    @Test
    void mapLeadsToALevelThatIsPlayedThroughItsDoorBackToTheMap() {
        // Cleared preferences put play back at the start, so the map's upcoming level is level1.
        harness.run(() -> {
            harness.prefs().clear();
            harness.game.gotoWorldMap(false, false);
        });
        WorldMap map = (WorldMap) harness.get(harness.game::getScreen);
        // Once the map reports it is ready to transition, a touch anywhere enters the level.
        harness.waitUntil(() -> map.ready2Transition, 10000);
        assertEquals("level1", map.upcommingLevel);
        harness.run(() -> Gdx.input.getInputProcessor().touchDown(10, 10, 0, 0));
        // playing turns true once the level's start sequence is over and the snake moves.
        harness.waitUntil(() -> harness.game.getScreen() instanceof GameScreen && ((GameScreen) harness.game.getScreen()).entityManager.playing, 15000);
        GameScreen game = screen();
        GameManager level = game.entityManager;
        // Fresh preferences give 10 lives and 0 of 3 balls; the clock label shows three digits
        // once it has first been updated.
        assertEquals("10", game.lblLives.getText().toString());
        assertEquals("0/3", game.lblProgress.getText().toString());
        harness.waitUntil(() -> game.lblTime.getText().toString().matches("\\d{3}"), 3000);

        // The HUD row and the pause button lie wholly inside the HUD's 255x340 view.
        harness.run(() -> {
            // Both corners of each actor are mapped to stage coordinates and compared with the
            // HUD's size.
            for (Actor actor : new Actor[] {game.lblLives, game.btnPause}) {
                Vector2 low = actor.localToStageCoordinates(new Vector2(0, 0));
                Vector2 high = actor.localToStageCoordinates(new Vector2(actor.getWidth(), actor.getHeight()));
                assertTrue(low.x >= 0 && low.y >= 0 && high.x <= 255 && high.y <= 340, actor + " lies outside the HUD: " + low + " " + high);
            }
        });

        // Turns by arrow key and by swipe.
        harness.run(() -> Gdx.input.getInputProcessor().keyDown(Keys.UP));
        // The turn is applied by the systems over a frame or more, hence the wait.
        harness.waitUntil(() -> get(level.snaky, DirectionComponent.class).direction == DIRECTION.UP, 2000);
        // A drag from x 200 to x 100 at the same height, down and up in one frame, is a leftward
        // swipe of 100 pixels.
        harness.run(() -> {
            Gdx.input.getInputProcessor().touchDown(200, 300, 0, 0);
            Gdx.input.getInputProcessor().touchUp(100, 300, 0, 0);
        });
        harness.waitUntil(() -> get(level.snaky, DirectionComponent.class).direction == DIRECTION.LEFT, 2000);

        // Pause and resume.
        harness.run(() -> Gdx.input.getInputProcessor().keyDown(Keys.P));
        // Pausing acts inside the key handler: the timer stops and the head loses its
        // MotionComponent at once; tapping btnPlay undoes both.
        assertTrue(level.timerPaused);
        assertNull(get(level.snaky, MotionComponent.class));
        harness.run(() -> GameHarness.click(game.btnPlay));
        assertFalse(level.timerPaused);
        assertNotNull(get(level.snaky, MotionComponent.class));

        // Eating a ball grows the body; X adds one too; the goal opens the door.
        harness.run(() -> level.addEatableBall(get(level.snaky, BoundsComponent.class).left + 4, get(level.snaky, BoundsComponent.class).bottom + 4));
        // The ball is placed 4 units inside the head's lower-left corner so the head overlaps it;
        // eating adds it to allBalls and moves progress to 1/3.
        harness.waitUntil(() -> level.allBalls.size == 1, 2000);
        assertEquals("1/3", game.lblProgress.getText().toString());
        // X adds a body ball within the key handler, so counts are checked without waiting: 2
        // balls, then progress 3/3.
        harness.run(() -> Gdx.input.getInputProcessor().keyDown(Keys.X));
        assertEquals(2, level.allBalls.size);
        harness.run(() -> Gdx.input.getInputProcessor().keyDown(Keys.X));
        assertEquals("3/3", game.lblProgress.getText().toString());
        // Reaching 3/3 opens the door; the wait also needs the timer running again.
        harness.waitUntil(() -> get(level.door, DoorComponent.class).open && !level.timerPaused, 10000);

        // A body ball inside the door stays out until the head has gone in; then both go in in one
        // frame, and the level clears once.
        harness.run(() -> {
            // The second body ball is set 2 and 5 units inside the door's corner, given zero
            // velocity and no MotionComponent, so it rests in the door.
            BoundsComponent door = get(level.door, BoundsComponent.class);
            level.allBalls.get(1).add(new BoundsComponent(door.left + 2, door.bottom + 5, 14, 14));
            level.allBalls.get(1).add(new VelocityComponent(0, 0));
            level.allBalls.get(1).remove(MotionComponent.class);
        });
        // A frame later it still has its velocity: it has not gone in, since the head is still
        // outside.
        harness.run(() -> assertNotNull(get(level.allBalls.get(1), VelocityComponent.class)));
        harness.run(() -> {
            BoundsComponent door = get(level.door, BoundsComponent.class);
            // The head, 18 by 18, is set inside the door the same way; adding a component of a
            // class the entity already has replaces it in Ashley.
            level.snaky.add(new BoundsComponent(door.left + 2, door.bottom + 5, 18, 18));
            level.snaky.add(new VelocityComponent(0, 0));
        });
        // Entering the door clears the level, the game returns to the map, and the saved path
        // moves on to t2.
        harness.waitUntil(() -> get(level.snaky, PropertiesComponent.class).enteredDoor, 2000);
        harness.waitUntil(() -> harness.game.getScreen() instanceof WorldMap, 5000);
        assertEquals("t2", harness.prefs().getString("currentT"));

        // The door of the next path opens, and stays drawn open on the map, as t1's does.
        harness.waitUntil(() -> harness.prefs().getBoolean("crossed_d1"), 5000);
        // Managed textures before the map is shown again, compared after it has been.
        int textures = harness.get(Texture::getNumManagedTextures);
        int openDoors = harness.get(() -> {
            // gotoWorldMap runs in the same task as the count, so the count sees the entities the
            // map has just built; map is the WorldMap object taken earlier and shown again.
            harness.game.gotoWorldMap(false, false);
            // The region the test treats as an open door is looked up once and compared by
            // identity with each entity's texture.
            TextureRegion open = harness.game.getResourceManager().atlas.findRegion("door-4");
            int count = 0;
            for (Entity e : map.engine.getEntitiesFor(Family.all(TextureComponent.class).get()))
                if (get(e, TextureComponent.class).region == open)
                    count++;
            return count;
        });
        // Two open doors: t1's and the next path's.
        assertEquals(2, openDoors);

        // Shown again, the map gives its last background up and draws with the batch its camera is set on.
        assertEquals(textures, harness.get(Texture::getNumManagedTextures));
        // A rising render-call count shows the map's batch is drawing again.
        int calls = harness.get(() -> map.batch.totalRenderCalls);
        harness.waitUntil(() -> map.batch.totalRenderCalls > calls, 2000);
    }

    @Test
    void levelItemsTakeTheBehaviourOfTheirTags() {
        // level10 is opened twice; an unchanged managed-mesh status after the second visit shows
        // the first visit's meshes were released.
        level("level10");
        // Shown again, the level frees the batch and stages of its last visit.
        String meshes = harness.get(Mesh::getManagedStatus);
        level("level10");
        assertEquals(meshes, harness.get(Mesh::getManagedStatus));
        // A blade platform gets periodic movement, solidity and damage.
        Entity blade = platforms(BladePlatformComponent.class).first();
        assertNotNull(get(blade, PeriodicMovementComponent.class));
        assertNotNull(get(blade, SolidComponent.class));
        assertNotNull(get(blade, DamageComponent.class));
        // The cloud is a platform with a velocity but no periodic movement; it moves on its own,
        // so its left edge differs 300 ms later.
        Entity cloud = platforms(VelocityComponent.class).select(e -> get(e, PeriodicMovementComponent.class) == null).iterator().next();
        Entity flag = platforms(FlagComponent.class).first();
        Entity flame = platforms(FlamePlatformComponent.class).first();
        assertNotNull(get(flame, DamageComponent.class));
        // level10 holds five drag platforms and one hole.
        assertEquals(5, platforms(DragComponent.class).size);
        assertEquals(1, platforms(HoleComponent.class).size);

        float cloudStart = harness.get(() -> get(cloud, BoundsComponent.class).left);
        GameHarness.sleep(300);
        assertNotEquals(cloudStart, harness.get(() -> get(cloud, BoundsComponent.class).left));
        // The first frame is checked non-null, so the identity checks below compare against loaded
        // regions; then the flag and flame must each show one of their animation's frames.
        assertTrue(ResourcesManager.worldAssets.animationsMap.get("animacion-flag-goal").getKeyFrames()[0] != null);
        harness.waitUntil(() -> contains(ResourcesManager.worldAssets.animationsMap.get("animacion-flag-goal").getKeyFrames(), get(flag, TextureComponent.class).region)
                && contains(ResourcesManager.platformAssets.flameAnimation.getKeyFrames(), get(flame, TextureComponent.class).region), 2000);
    }

    /**
     * Compares by identity, since frames and texture regions are the same objects.
     */
    static boolean contains(Object[] frames, Object region) {
        for (Object frame : frames)
            if (frame == region)
                return true;
        return false;
    }

    @Test
    void holesKillTimeRunsOutAndDamageCutsTheTail() {
        // A fresh visit to level10, whose hole the test uses.
        GameScreen game = level("level10");
        GameManager level = game.entityManager;
        Entity hole = platforms(HoleComponent.class).first();

        // A ball that falls in the hole is gone: the head passing over the hole's edge eats nothing.
        Entity ball = harness.get(() -> {
            BoundsComponent h = get(hole, BoundsComponent.class);
            level.addEatableBall(h.left + 4, h.bottom + 4);
            return game.engine.getEntitiesFor(Family.all(EatableComponent.class).get()).first();
        });
        harness.waitUntil(() -> get(ball, VelocityComponent.class) == null, 2000);
        harness.run(() -> {
            BoundsComponent h = get(hole, BoundsComponent.class);
            // The head, 18 wide from 6 units left of the hole, covers where the ball was, yet
            // ballsCount stays 0 because the ball is gone.
            level.snaky.add(new BoundsComponent(h.left - 6, h.bottom + 2, 18, 18));
        });
        GameHarness.sleep(200);
        assertEquals(0, harness.get(() -> get(level.snaky, PropertiesComponent.class).ballsCount));

        harness.run(() -> {
            BoundsComponent h = get(hole, BoundsComponent.class);
            // Fully over the hole, the head falls: lives go from 10 to 9, shown with two digits as
            // "09".
            level.snaky.add(new BoundsComponent(h.left + 2, h.bottom + 2, 18, 18));
        });
        harness.waitUntil(() -> harness.prefs().getInteger("lives") == 9, 2000);
        assertEquals("09", game.lblLives.getText().toString());

        // Respawn at the start, then the clock runs.
        harness.waitUntil(() -> level.playing && get(level.snaky, VelocityComponent.class) != null, 8000);
        // After respawn the head is back at the level's start, left edge 30.
        assertEquals(30, get(level.snaky, BoundsComponent.class).left, 0.01);
        // levelTime counts down: at 31 the clock label turns red, and at 0 a life is lost, 9 to 8.
        level.levelTime = 31;
        harness.waitUntil(() -> Color.RED.equals(game.lblTime.getStyle().fontColor), 3000);
        harness.waitUntil(() -> level.playing, 5000);
        level.levelTime = 0;
        harness.waitUntil(() -> harness.prefs().getInteger("lives") == 8, 8000);
        harness.waitUntil(() -> level.playing && get(level.snaky, VelocityComponent.class) != null, 8000);

        // Damage cuts the tail and makes the hero blink; while it blinks, nothing hurts it.
        Entity flame = platforms(FlamePlatformComponent.class).first();
        // The head is stopped, given three body balls and centred on the flame; 9 is half the
        // head's 18-unit size.
        harness.run(() -> {
            level.snaky.remove(MotionComponent.class);
            for (int i = 0; i < 3; i++)
                level.addBodyBall();
            BoundsComponent f = get(flame, BoundsComponent.class);
            level.snaky.add(new BoundsComponent(f.left + f.width / 2 - 9, f.bottom + f.height / 2 - 9, 18, 18));
        });
        // The flame's damage cuts one ball, leaving 2, and adds InvisibleComponent for the
        // blinking.
        harness.waitUntil(() -> get(level.snaky, InvisibleComponent.class) != null, 2000);
        assertEquals(2, level.allBalls.size);
        assertEquals(2, get(level.snaky, PropertiesComponent.class).ballsCount);
        // While InvisibleComponent is present, even 5 points of direct damage remove nothing.
        harness.run(() -> level.applyDirectDamage(5));
        assertEquals(2, level.allBalls.size);

        // Past the blinking, damage beyond the body kills.
        harness.run(() -> {
            // Without it, 1 point of direct damage leaves 1 ball; indirect damage then leaves none
            // and costs a life, 8 to 7.
            level.snaky.remove(InvisibleComponent.class);
            level.applyDirectDamage(1);
        });
        assertEquals(1, level.allBalls.size);
        harness.run(() -> level.applyIndirectDamage(0, 1));
        assertEquals(0, level.allBalls.size);
        assertEquals(7, harness.prefs().getInteger("lives"));
    }

    /**
     * Opens level1, saves path t3, sets lives to 0 and calls died, which brings up the "Game Over"
     * dialog on the dialog stage.
     */
    CustomDialog gameOver() {
        GameScreen game = level("level1");
        harness.run(() -> {
            harness.prefs().putString("currentT", "t3");
            game.lives = 0;
            game.entityManager.died(false);
        });
        // ScreenTests.dialog is given the dialog stage and the title; null means no such dialog.
        CustomDialog dialog = harness.get(() -> ScreenTests.dialog(game.stageDialog, "Game Over"));
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    void gameOverOffersAnAdABuyThatStaysUnpaidAndCancel() {
        CustomDialog dialog = gameOver();
        // The button labelled with the "ver" string leads to 5 lives with path t3 kept, then back
        // to the map.
        harness.run(() -> ScreenTests.press(dialog, harness.game.getResourceManager().getString("ver")));
        harness.waitUntil(() -> harness.prefs().getInteger("lives") == 5, 3000);
        assertEquals("t3", harness.prefs().getString("currentT"));
        harness.waitUntil(() -> harness.game.getScreen() instanceof WorldMap, 5000);

        CustomDialog buy = gameOver();
        // With desktop billing the purchase ends as cancelled, which is tracked; lives reset to
        // 10, the saved path is removed and premium stays false.
        harness.run(() -> ScreenTests.press(buy, harness.game.getResourceManager().getString("buy")));
        verify(harness.platform).trackScreenView("purchase_cancel");
        assertEquals(10, harness.prefs().getInteger("lives"));
        assertFalse(harness.prefs().contains("currentT"));
        assertFalse(harness.prefs().getBoolean("premium"));
        harness.waitUntil(() -> harness.game.getScreen() instanceof WorldMap, 5000);

        CustomDialog cancel = gameOver();
        // Cancel resets lives and path the same way and returns to the map.
        harness.run(() -> ScreenTests.press(cancel, "Cancel"));
        assertEquals(10, harness.prefs().getInteger("lives"));
        assertFalse(harness.prefs().contains("currentT"));
        harness.waitUntil(() -> harness.game.getScreen() instanceof WorldMap, 5000);
    }
}
