/*
 * Runs the tutorial level as a screen. show builds a fresh sprite batch, camera, Ashley engine and
 * GameManager that loads the "tutorial" level, registers the game systems, and sets up a HUD stage
 * whose black overlay fades away. Each frame, render lets the manager update the engine under a
 * camera pinned horizontally, then draws the HUD stage on its own stretch viewport. The screen is
 * its own input processor: it turns short swipes into snake direction changes while allowTouch is
 * set, and leaves for the world map on any touch once tutorialDone is set. Of the IGameScreen
 * callbacks, only setProgress acts, opening the door once the goal ball count is reached.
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
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.melvodor.games.snaky.Snaky;
import com.melvodor.games.snaky.components.DirectionComponent;
import com.melvodor.games.snaky.managers.GameManager;
import com.melvodor.games.snaky.systems.AnimationSystem;
import com.melvodor.games.snaky.systems.CameraSystem;
import com.melvodor.games.snaky.systems.CollisionsSystem;
import com.melvodor.games.snaky.systems.DirectionChangeSystem;
import com.melvodor.games.snaky.systems.DoorSystem;
import com.melvodor.games.snaky.systems.MovementSystem;
import com.melvodor.games.snaky.systems.PositionAdjustmentSystem;
import com.melvodor.games.snaky.systems.RenderingSystem;

public class TutorialScreen extends ScreenAdapter implements InputProcessor, IGameScreen {

    public OrthographicCamera cam;
    /**
     * Public so other code can gate swipe input; while false, touchDown records no start point and
     * touchUp does not steer.
     */
    public boolean allowTouch = false;
    /**
     * Once true, the next touch ends the tutorial instead of only steering.
     */
    public boolean tutorialDone = false;
    ExtendViewport viewport;
    Engine engine;
    GameManager entityManager;
    RenderingSystem renderingSystem;
    AnimationSystem animationSystem;
    MovementSystem movementSystem;
    CollisionsSystem collisionsSystem;
    PositionAdjustmentSystem positionAdjustmentSystem;
    DirectionChangeSystem directionChangeSystem;
    CameraSystem cameraSystem;
    DoorSystem doorSystem;
    SpriteBatch batch;
    /**
     * Start point of the current press, paired with touchTime in nanoseconds; touchUp measures the
     * swipe from these and clears touchPos after steering.
     */
    Vector2 touchPos;
    long touchTime;
    boolean gameRunning = false;
    boolean muted = false;

    Stage stage;
    Image black;
    Label lblMessage;

    OrthographicCamera hudCam;
    StretchViewport hudViewport;
    Snaky main;

    public TutorialScreen(Snaky main) {
        this.main = main;
    }

    public void setMuted(boolean muted){
        this.muted = muted;
    }

    @Override
    public void show() {
        // All our 2d stuff is going here ////////////

        main.platformHandler.hideBanner();
        main.platformHandler.trackScreenView("tutorial");

        // The last visit's batch and HUD stage are freed before this one makes its own.
        if (batch != null) {
            batch.dispose();
            stage.dispose();
        }
        batch = new SpriteBatch();
        cam = new OrthographicCamera();
        // The world view keeps at least 110 by 378 units visible and extends the other axis to fit
        // the screen's aspect ratio.
        viewport = new ExtendViewport(110, 378, cam);

        // Where our entities and systems are going to live
        engine = new Engine();

        // How we manage the creation of entities
        entityManager = new GameManager(this, engine, batch, main, muted, true, false);
        // The level is loaded before the systems are built, because DoorSystem below takes the
        // manager's door and snaky as they are at construction.
        entityManager.loadLevel("tutorial");

        // The systems that are going to perform actions on our entities
        renderingSystem = new RenderingSystem(batch);
        animationSystem = new AnimationSystem(entityManager);
        movementSystem = new MovementSystem();
        directionChangeSystem = new DirectionChangeSystem();
        cameraSystem = new CameraSystem(viewport.getCamera(), entityManager);
        collisionsSystem = new CollisionsSystem(entityManager);
        positionAdjustmentSystem = new PositionAdjustmentSystem(entityManager);
        doorSystem = new DoorSystem(entityManager.door, entityManager.snaky, entityManager);

        // Register our systems in the engine
        engine.addSystem(movementSystem);
        engine.addSystem(collisionsSystem);
        engine.addSystem(directionChangeSystem);
        engine.addSystem(positionAdjustmentSystem);
        engine.addSystem(doorSystem);
        engine.addSystem(animationSystem);
        engine.addSystem(renderingSystem);
        engine.addSystem(cameraSystem);

        // From here on, touch events reach this screen's touchDown and touchUp.
        Gdx.input.setInputProcessor(this);

        gameRunning = true;

        // HUD ////////////////////////////////////////
        black = new Image(main.getResourceManager().black);

        hudCam = new OrthographicCamera();
        // The HUD uses a fixed 255 by 340 coordinate space stretched to the window, so positions
        // such as 42,110 keep their relative place on any screen.
        hudViewport = new StretchViewport(255, 340, hudCam);
        stage = new Stage(hudViewport);
        lblMessage = new Label("", main.getResourceManager().getGuiSkin(), "tutorial");
        lblMessage.setFontScale(0.65f);

        stage.addActor(black);
        // The root starts visible with the black image on top. Fading the root out over 0.25 s
        // fades everything, then the image is removed and the root fades back in over 0.1 s,
        // leaving the HUD without the overlay.
        SequenceAction sequenceAction = new SequenceAction();
        sequenceAction.addAction(Actions.fadeOut(0.25f));
        sequenceAction.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                stage.getRoot().removeActor(black);
            }
        }));
        sequenceAction.addAction(Actions.fadeIn(0.1f));
        stage.getRoot().addAction(sequenceAction);

        // Confirm we have complete tutorial
        Preferences prefs = Gdx.app.getPreferences(Snaky.class.getName());
        // The flag is written when the tutorial is shown, not when it is finished; flush persists
        // it to storage.
        prefs.putBoolean("played_help", true);
        prefs.flush();
    }

    public void showMessage(String message) {
        // Placed in HUD units of the 255 by 340 stage.
        lblMessage.setPosition(42, 110);
        lblMessage.setText(message);
        stage.addActor(lblMessage);

        SequenceAction sequenceAction = new SequenceAction();
        // The fade acts on the stage root, so every HUD actor fades in together over 0.5 s, not
        // only the label.
        sequenceAction.addAction(Actions.fadeIn(0.5f));
        stage.getRoot().addAction(sequenceAction);
    }

    public void hideMessage() {
        SequenceAction sequenceAction = new SequenceAction();
        // Fades the whole root out over one second; the label stays on the stage, so a later
        // showMessage makes it visible again by fading the root back in.
        sequenceAction.addAction(Actions.fadeOut(1.0f));
        sequenceAction.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
            }
        }));
        stage.getRoot().addAction(sequenceAction);
    }

    @Override
    public void render(float delta) {
        viewport.apply();
        Gdx.gl.glClearColor(Color.BLACK.r, Color.BLACK.g, Color.BLACK.b, Color.BLACK.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The horizontal camera position is set to 102 every frame before the update, so the view
        // never scrolls sideways here.
        cam.position.x = 102;
        cam.update();

        batch.setProjectionMatrix(cam.combined);
        // Runs the engine systems, with the batch already using this frame's camera matrix.
        entityManager.update(delta);

        stage.getViewport().apply();
        // The HUD delta is capped at 1/60 s, so after a long frame the fades advance by at most
        // that much instead of jumping.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 60f));
        stage.draw();

    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height, true);
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void dispose() {
        gameRunning = false;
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
        if (allowTouch) {
            touchPos = new Vector2(screenX, screenY);
            touchTime = TimeUtils.nanoTime();
        }

        // This check is independent of allowTouch, so a finished tutorial leaves on any touch even
        // while steering is disabled.
        if (tutorialDone) {
            entityManager.stopMusic();
            main.gotoWorldMap(muted, false);
        }

        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {

        // A release with no recorded press is only logged; this happens, for example, when
        // allowTouch was false at touchDown.
        if (touchPos == null) {
            Gdx.app.log(Snaky.TAG, "OJO NULL CRASH!!!");
        } else {

            if (allowTouch) {
                float touchTimeSeconds = MathUtils.nanoToSec * (TimeUtils.nanoTime() - touchTime);
                // Presses longer than half a second are not treated as swipes; touchPos stays set
                // in that case.
                if (touchTimeSeconds > .5f) return false;

                // Differences are start minus end, and screen Y grows downward, so a positive
                // diffY means the finger moved up. Example: down at 100,200 and up at 40,210 gives
                // diffX 60 and diffY -10, so the horizontal branch picks LEFT.
                float diffX = touchPos.x - screenX;
                float diffY = touchPos.y - screenY;

                // Ties and zero movement fall to the vertical branch, where diffY 0 gives DOWN, so
                // a still tap steers down.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (diffX > 0) {
                        entityManager.changeDirection(DirectionComponent.DIRECTION.LEFT);
                    } else {
                        entityManager.changeDirection(DirectionComponent.DIRECTION.RIGHT);
                    }
                } else {
                    if (diffY > 0) {
                        entityManager.changeDirection(DirectionComponent.DIRECTION.UP);
                    } else {
                        entityManager.changeDirection(DirectionComponent.DIRECTION.DOWN);
                    }
                }

                // Cleared so that one press steers only once.
                touchPos = null;
            }
        }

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

    @Override
    public int getLives() {
        // A fixed large count; together with the empty died, the tutorial keeps no life count.
        return 10000000;
    }

    @Override
    public void died() {
    }

    @Override
    public void setProgress(int nBalls, int goalBalls) {
        // Float division gives a percentage: 3 of 4 balls is 75, and 4 of 4 is 100, which opens
        // the door. With goalBalls 0 the result is Infinity for any positive nBalls, which opens
        // the door, and NaN for zero, which does not.
        float progress = 1.0f * nBalls * 100 / (goalBalls * 1.0f);

        if (progress >= 100) {
            entityManager.openDoor();
        }
    }

    @Override
    public void startTimer() {}

    @Override
    public void gotoWorldMap(boolean advance) {

    }

    @Override
    public void gameOver() {
    }

}
