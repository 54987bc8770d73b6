package com.melvodor.games.snaky.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.melvodor.games.snaky.Snaky;

/**
 * Starts the game in a portrait desktop window, with the desktop stand-ins for the platform
 * services and for billing.
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		PurchaseSystem.setManager(new DesktopPurchaseManager());
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Snaky");
		config.setWindowedMode(360, 640);
		new Lwjgl3Application(new Snaky(new DesktopPlatformHandler()), config);
		// The game's timers run on threads of their own; they end with the window.
		System.exit(0);
	}
}
