/*
 * Shows the world map between levels. The first show builds a sprite batch, camera, Ashley engine,
 * WorldMapManager and its systems; later shows reuse them and only rebuild the fade stage and
 * reload the map. show then reads the saved current level key, may request an interstitial, and
 * starts the manager's transition for that key. Once setUpcommingLevel supplies the next level,
 * the next touch runs switchScreen, which fades to black and asks the main game to open that level
 * or the ending. hide pauses the manager and resume resumes it.
 */
package com.melvodor.games.snaky.screens;

import com.badlogic.ashley.core.Engine;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.melvodor.games.snaky.ResourcesManager;
import com.melvodor.games.snaky.Snaky;
import com.melvodor.games.snaky.managers.WorldMapManager;
import com.melvodor.games.snaky.systems.CameraSystem;
import com.melvodor.games.snaky.systems.MovementSystem;
import com.melvodor.games.snaky.systems.RenderingSystem;
import com.melvodor.games.snaky.systems.WorldMapAnimationSystem;
import com.melvodor.games.snaky.systems.WorldMapTransitionSystem;

public class WorldMap extends ScreenAdapter implements InputProcessor {

    public OrthographicCamera cam;
    /**
     * Set through setUpcommingLevel; the value "ending" sends switchScreen to the ending instead
     * of a level.
     */
    public String upcommingLevel;
    ExtendViewport viewport;
    Engine engine;
    WorldMapManager entityManager;
    SpriteBatch batch;
    boolean muted = false;
    /**
     * Arms a single touch-triggered transition; touchDown clears it after calling switchScreen.
     */
    boolean ready2Transition = false;
    Snaky main;

    Stage stage;

    public WorldMap(Snaky main) {
        this.main = main;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void advance() {
        // Sets the door animation to play once before the manager moves to the next level.
        ResourcesManager.platformAssets.doorAnimation.setPlayMode(Animation.PlayMode.NORMAL);
        Preferences prefs = Gdx.app.getPreferences(Snaky.class.getName());
        // Flushes without writing anything first; the key is then read with "t1" as the default
        // when unset.
        prefs.flush();

        String currentT = prefs.getString("currentT", "t1");

        entityManager.moveToNextLevel(currentT);
    }

    @Override
    public void show() {

        // Banner
        main.platformHandler.showBanner();
        main.platformHandler.trackScreenView("worldmap");

        // Made on the first show only: the manager and the systems built below keep this batch
        // and camera. The stage of the last show is freed before a new one is made.
        if (entityManager == null) {
            batch = new SpriteBatch();

            cam = new OrthographicCamera();
            viewport = new ExtendViewport(250, 441, cam);
        } else {
            stage.dispose();
        }

        // The stage shares the world viewport and camera, so the black image is drawn in map units
        // and resizing this viewport also covers the stage.
        stage = new Stage(viewport);
        // A black root colour with alpha 0 keeps the black image fully transparent until
        // switchScreen fades the root in.
        stage.getRoot().setColor(Color.BLACK);
        stage.addActor(new Image(main.getResourceManager().black));
        stage.getRoot().getColor().a = 0;

        // Only if first time
        if (entityManager == null) {
            Gdx.app.log(Snaky.TAG, "First time loading WorldMap");
            engine = new Engine();
            // The manager keeps the batch made above, so that batch must outlive later shows; only
            // the stage is disposed when the map is shown again.
            entityManager = new WorldMapManager(this, engine, batch, main, muted);

            // Rendering system
            RenderingSystem renderingSystem = new RenderingSystem(batch);
            WorldMapAnimationSystem animationSystem = new WorldMapAnimationSystem();
            MovementSystem movementSystem = new MovementSystem();
            CameraSystem cameraSystem = new CameraSystem(viewport.getCamera(), entityManager);
            WorldMapTransitionSystem transitionSystem = new WorldMapTransitionSystem(entityManager);

            // Register systems
            engine.addSystem(renderingSystem);
            engine.addSystem(animationSystem);
            engine.addSystem(transitionSystem);
            engine.addSystem(movementSystem);
            engine.addSystem(cameraSystem);
        }

        // Load map
        entityManager.loadMap();

        Gdx.input.setInputProcessor(this);

        Preferences prefs = Gdx.app.getPreferences(Snaky.class.getName());
        String currentT = prefs.getString("currentT", "t1");
        Gdx.app.log(Snaky.TAG, "WORLDMAP SHOW: " + currentT);

        int times_played = prefs.getInteger("times-played", 0);
        // An interstitial is requested on every seventh play count (7, 14, 21 and so on), never at
        // zero.
        if (times_played > 0 && times_played % 7 == 0) {
            main.platformHandler.showOrLoadInterstital();
        }

        // Start animation (going to the next level)
        entityManager.executeTransition(currentT);
    }

    @Override
    public void render(float delta) {

        viewport.apply();
        Gdx.gl.glClearColor(Color.BLACK.r, Color.BLACK.g, Color.BLACK.b, Color.BLACK.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The camera position is not set here; only its matrices are refreshed before the batch
        // takes them.
        cam.update();

        batch.setProjectionMatrix(cam.combined);

        // updates engine
        entityManager.update(delta);

        stage.getViewport().apply();
        // Capped at 1/60 s so the fade cannot skip ahead after a slow frame.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 60f));
        stage.draw();
    }

    public void switchScreen() {
        // Alpha is reset to 0 so the fade always starts from fully transparent.
        stage.getRoot().getColor().a = 0;

        SequenceAction sequenceAction = new SequenceAction();
        sequenceAction.addAction(Actions.fadeIn(0.25f));

        // upcommingLevel is dereferenced here, so it must be set first; touchDown only calls this
        // after setUpcommingLevel has armed ready2Transition.
        if (!upcommingLevel.equals("ending")) {
            sequenceAction.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Runs once the 0.25 s fade to black completes.
                    main.gotoGame(muted, upcommingLevel);
                }
            }));
        } else {
            sequenceAction.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    main.gotoEnding(muted);
                }
            }));
        }

        sequenceAction.addAction(Actions.fadeOut(0.25f));
        stage.getRoot().addAction(sequenceAction);
    }

    public void setUpcommingLevel(String upcommingLevel) {
        this.upcommingLevel = upcommingLevel;
        ready2Transition = true;
    }

    @Override
    public void hide() {
        Gdx.app.log(Snaky.TAG, "WORLDMAP HIDE");
        // Pauses the manager while another screen is shown.
        entityManager.pause();
    }

    @Override
    public void pause() {
        Gdx.app.log(Snaky.TAG, "WORLDMAP PAUSE");
    }

    @Override
    public void resume() {
        Gdx.app.log(Snaky.TAG, "WORLDMAP RESUME");
        entityManager.resume();
    }

    @Override
    public void resize(int width, int height) {
        // Centres the camera; because the stage shares this viewport, it needs no separate update.
        viewport.update(width, height, true);
        Gdx.app.log(Snaky.TAG, "Viewport resized: " + width + " - " + height);
    }

    @Override
    public void dispose() {
        entityManager.dispose();
        batch.dispose();
        stage.dispose();
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Touches are ignored until the next level is known; clearing the flag stops repeated taps
        // from starting several fades.
        if (ready2Transition) {
            switchScreen();
            ready2Transition = false;
        }

        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }


}
