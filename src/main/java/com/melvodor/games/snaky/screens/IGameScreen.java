/*
 * Callbacks a screen gives game logic: lives, deaths, ball progress, timer and level exit.
 */
package com.melvodor.games.snaky.screens;

public interface IGameScreen {

	public int getLives();

	public void died();

	public void setProgress(int nBalls, int goalBalls);

	public void startTimer();

	public void gotoWorldMap(boolean levelBeaten);

	public void gameOver();
}
