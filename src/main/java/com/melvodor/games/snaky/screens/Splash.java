package com.melvodor.games.snaky.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.melvodor.games.snaky.Snaky;

/**
 * First screen. It is shown before the ResourcesManager exists, so only render() reaches it: the
 * queued sprite atlas loads a step each frame, and once it is done the menu takes over.
 */
public class Splash extends ScreenAdapter {
	Snaky main;

	public Splash(Snaky main) {
		this.main = main;
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (main.getResourceManager().update())
			main.gotoMenu();
	}
}
