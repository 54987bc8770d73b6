/*
 * Root libGDX Game that builds one instance of each screen in create() and switches between them
 * through goto methods, which pass the muted flag and level to a screen before showing it. Screens
 * are held as plain Screen fields and cast to their concrete types, so each field must keep the
 * type create() assigns. Ad screens are the exception, built anew per ad. A ResourcesManager is
 * created after the splash is shown, loads assets when the menu is entered, and is disposed with
 * the game.
 */
package com.melvodor.games.snaky;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.melvodor.games.snaky.screens.AdScreen;
import com.melvodor.games.snaky.screens.EndingScreen;
import com.melvodor.games.snaky.screens.GameScreen;
import com.melvodor.games.snaky.screens.Menu;
import com.melvodor.games.snaky.screens.Splash;
import com.melvodor.games.snaky.screens.TutorialScreen;
import com.melvodor.games.snaky.screens.WorldMap;
import com.melvodor.games.snaky.tuanisads.TuanisAd;

/**
 * Main entry point.
 */
public class Snaky extends Game {
    public static final String TAG = Snaky.class.getName();
	Screen ending;
	Screen game;
	Screen menu;
	Screen worldMap;
	Screen splash;
	Screen tuanisAd;
	Screen tutorial;

	ResourcesManager resourceManager;
    public IPlatformHandler platformHandler;

    public Snaky(IPlatformHandler platformHandler) {
        this.platformHandler = platformHandler;
    }
	
	/**
	 * A new ad screen is built for each ad instead of reusing one, so it always shows the ad
	 * passed in; the one it replaces is disposed.
	 */
	public void gotoTuanisAd(TuanisAd ad) {
	    if (tuanisAd != null)
	        tuanisAd.dispose();
	    tuanisAd = new AdScreen(this, ad);
	    setScreen(tuanisAd);
    }

    /**
     * Valid only after create(), which puts the GameScreen these casts rely on into game.
     */
    public void reward() {
	    ((GameScreen)game).reward();
    }

    public void cancelReward() {
        ((GameScreen)game).cancelledReward();
    }
	
	public void gotoGame(boolean muted, String currentLevel) {
	    ((GameScreen)game).setMuted(muted);
	    ((GameScreen)game).setCurrentLevel(currentLevel);
		setScreen(game);
	}

    public void gotoEnding(boolean muted) {
        ((EndingScreen)ending).setMuted(muted);
        setScreen(ending);
    }
	
	public void gotoTutorial(boolean mute) {
        ((TutorialScreen)tutorial).setMuted(mute);
		setScreen(tutorial);
	}

    public void gotoWorldMap(boolean muted, boolean advance) {
	    ((GameScreen)game).stopMusic();
        ((WorldMap)worldMap).setMuted(muted);
        if (advance)
	        ((WorldMap) worldMap).advance();
		setScreen(worldMap);
	}

	public void gotoMenu() {
        setScreen(menu);
        // Loading starts right after the menu becomes current; resourceManager exists by then
        // because create() builds it.
        resourceManager.loadAssets();
	}

	@Override
	public void create() {
        splash = new Splash(this);
        worldMap = new WorldMap(this);
        game = new GameScreen(this);
        tutorial = new TutorialScreen(this);
		ending = new EndingScreen(this);
		menu = new Menu(this);
        Gdx.input.setCatchBackKey(false);
		Gdx.input.setCatchMenuKey(false);
		setScreen(splash);
        // Built after setScreen(splash), which calls show() at once, so getResourceManager()
        // returns null during that call.
        resourceManager = new ResourcesManager(this);
    }
	
	public ResourcesManager getResourceManager() {
	    return resourceManager;
    }
	
	@Override
	public void dispose() {
	    resourceManager.dispose();
	}
}
