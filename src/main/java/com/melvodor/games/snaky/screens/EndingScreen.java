/*
 * Plays the "ending" level through an Ashley engine owned by a GameManager, with a HUD stage drawn
 * on top. show() builds the batch, camera, engine, systems and stage, and starts a fade that
 * removes an opening black overlay. render() updates the entity manager, then acts and draws the
 * stage. Once showMessage has set endingDone, a tap fades to black, clears saved progress, stops
 * the music and returns to the menu. The IGameScreen callbacks do nothing here.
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
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.melvodor.games.snaky.Snaky;
import com.melvodor.games.snaky.managers.GameManager;
import com.melvodor.games.snaky.systems.AnimationSystem;
import com.melvodor.games.snaky.systems.CameraSystem;
import com.melvodor.games.snaky.systems.CollisionsSystem;
import com.melvodor.games.snaky.systems.DirectionChangeSystem;
import com.melvodor.games.snaky.systems.MovementSystem;
import com.melvodor.games.snaky.systems.RenderingSystem;

public class EndingScreen extends ScreenAdapter implements InputProcessor,
		IGameScreen {
	/**
	 * Overlay added at the start and again on the closing tap; removed once each fade finishes.
	 */
	Image black;
	OrthographicCamera hudCam;
	StretchViewport hudViewport;
	Stage stage;
	Label lblMessage, lblMessage2;
	/**
	 * Only read when show() builds the GameManager, so setMuted takes effect the next time the
	 * screen is shown.
	 */
	boolean muted = false;
	public OrthographicCamera cam;

	ExtendViewport viewport;
	SpriteBatch batch;
	Vector2 touchPos;
	float touchTime;
	/**
	 * Stays false until showMessage runs; touchDown ignores every tap until then.
	 */
	public boolean endingDone = false;

	Snaky main;
	boolean gameRunning = false;

	GameManager entityManager;

	Engine engine;
	RenderingSystem renderingSystem;
	CameraSystem cameraSystem;
	AnimationSystem animationSystem;
	MovementSystem movementSystem;
	DirectionChangeSystem directionChangeSystem;
	CollisionsSystem collisionsSystem;

	public EndingScreen(Snaky main) {
		this.main = main;
	}

	@Override
	public void show() {
		main.platformHandler.trackScreenView("ending");
		main.platformHandler.hideBanner();

		// The last visit's batch and HUD stage are freed before this one makes its own.
		if (batch != null) {
			batch.dispose();
			stage.dispose();
		}
		batch = new SpriteBatch();
		cam = new OrthographicCamera();
		viewport = new ExtendViewport(110.0f, 378.0f, cam);

		engine = new Engine();
		// The GameManager receives this screen as its IGameScreen and the same batch the
		// RenderingSystem draws with.
		entityManager = new GameManager(this, engine, batch, main, muted,
				false, true);
		entityManager.loadLevel("ending");
		renderingSystem = new RenderingSystem(batch);
		animationSystem = new AnimationSystem(entityManager);
		movementSystem = new MovementSystem();
		directionChangeSystem = new DirectionChangeSystem();
		cameraSystem = new CameraSystem(viewport.getCamera(), entityManager);
		collisionsSystem = new CollisionsSystem(entityManager);
		engine.addSystem(movementSystem);
		engine.addSystem(collisionsSystem);
		engine.addSystem(directionChangeSystem);
		engine.addSystem(animationSystem);
		engine.addSystem(renderingSystem);
		engine.addSystem(cameraSystem);
		Gdx.input.setInputProcessor(this);
		gameRunning = true;

		black = new Image(main.getResourceManager().black);

		hudCam = new OrthographicCamera();
		hudViewport = new StretchViewport(255.0f, 340.0f, hudCam);
		stage = new Stage(hudViewport);

		lblMessage = new Label("", main.getResourceManager().getGuiSkin(),
				"ending1");
		lblMessage2 = new Label("", main.getResourceManager().getGuiSkin(),
				"ending2");
		lblMessage2.setFontScale(0.65f);

		stage.addActor(black);

		// The root fades, so the black image fades with everything else over 0.25 s; it is then
		// removed and the root returns to full alpha over 0.1 s.
		SequenceAction fadeSeq = new SequenceAction();
		fadeSeq.addAction(Actions.fadeOut(0.25f));
		fadeSeq.addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				stage.getRoot().removeActor(black);
			}
		}));
		fadeSeq.addAction(Actions.fadeIn(0.1f));
		stage.getRoot().addAction(fadeSeq);

	}

	public void showMessage(String msg1, String msg2) {
		// Positions are in HUD units of the 255 x 340 stretch viewport.
		lblMessage.setPosition(70.0f, 180.0f);
		lblMessage.setText(msg1);
		stage.addActor(lblMessage);
		lblMessage2.setPosition(30.0f, 140.0f);
		lblMessage2.setText(msg2);
		stage.addActor(lblMessage2);
		SequenceAction fadeInSeq = new SequenceAction();
		// Starts from the root's current alpha, so it is a no-op if the root is already fully
		// opaque.
		fadeInSeq.addAction(Actions.fadeIn(0.5f));
		stage.getRoot().addAction(fadeInSeq);
		endingDone = true;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	@Override
	public void render(float delta) {
		viewport.apply();
		Gdx.gl.glClearColor(Color.BLACK.r, Color.BLACK.g, Color.BLACK.b,
				Color.BLACK.a);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Horizontal position is pinned to 102 world units every frame before the entity update;
		// cam is the same camera the CameraSystem was given.
		cam.position.x = 102.0f;
		cam.update();
		batch.setProjectionMatrix(cam.combined);

		entityManager.update(delta);

		stage.getViewport().apply();
		// Clamping to 1/60 s keeps a long frame from jumping the fades: a 0.1 s hitch advances the
		// actions by only about 0.017 s.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 60f));
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		// Both viewports recentre their cameras on resize.
		viewport.update(width, height, true);
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void dispose() {
		// Frees what show() creates; a later show() builds fresh objects.
		gameRunning = false;
		entityManager.dispose();
		batch.dispose();
		stage.dispose();
	}

	/**
	 * Empty IGameScreen callbacks; getLives below reports 0.
	 */
	@Override
	public void died() {
	}

	@Override
	public int getLives() {
		return 0;
	}

	@Override
	public void setProgress(int nBalls, int goalBalls) {
	}

	@Override
	public void startTimer() {
	}

	@Override
	public void gotoWorldMap(boolean advance) {
	}

	@Override
	public void gameOver() {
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
		if (endingDone) {
			stage.getRoot().removeActor(lblMessage);
			stage.getRoot().removeActor(lblMessage2);
			stage.addActor(black);
			// Root alpha drops to 0 so the re-added black image starts invisible and fades in over
			// 0.75 s to cover the scene.
			stage.getRoot().getColor().a = 0.0f;

			SequenceAction seq = new SequenceAction();
			seq.addAction(Actions.fadeIn(0.75f));

			seq.addAction(Actions.run(new Runnable() {
				@Override
				public void run() {
					// Reset saved progress before returning to the menu
					Preferences prefs = Gdx.app.getPreferences(Snaky.class
							.getName());
					// Eleven crossed flags plus lives and currentT are removed, and flush() writes
					// the change before the menu opens.
					prefs.remove("crossed_d1");
					prefs.remove("crossed_d2");
					prefs.remove("crossed_d3");
					prefs.remove("crossed_d4");
					prefs.remove("crossed_d5");
					prefs.remove("crossed_d6");
					prefs.remove("crossed_d7");
					prefs.remove("crossed_d8");
					prefs.remove("crossed_d9");
					prefs.remove("crossed_d10");
					prefs.remove("crossed_d11");
					prefs.remove("lives");
					prefs.remove("currentT");
					prefs.flush();

					main.platformHandler.hideBanner();

					stage.getRoot().removeActor(black);
					// Music is stopped before main.gotoMenu() switches screens.
					EndingScreen.this.entityManager.stopMusic();
					main.gotoMenu();
				}
			}));
			stage.getRoot().addAction(seq);
		}
		// Always returns false, so the tap is never reported as handled.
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
