package com.melvodor.games.snaky.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.melvodor.games.snaky.Snaky;

/**
 * A screen made of one scene2d stage that is also an input processor. Subclasses build the stage,
 * its viewport and the table in show(); this class draws the stage and resizes its viewport.
 */
public abstract class BaseScreen extends InputAdapter implements Screen {
	protected Snaky main;
	protected Stage stage;
	protected InputMultiplexer multiplexer;
	protected Skin skin;
	protected SpriteBatch batch;
	protected OrthographicCamera camera;
	protected Viewport viewport;
	protected Table table;

	public BaseScreen(Snaky main) {
		this.main = main;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.act(Math.min(delta, 1 / 60f));
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		viewport.update(width, height, true);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void dispose() {
	}
}
