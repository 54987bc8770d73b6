/*
 * Stand-in for the phone's ad, analytics and store services on the desktop: banners,
 * interstitials and screen views are only logged, a rewarded ad counts as watched at once, and the
 * store link is the game's store page.
 */
package com.melvodor.games.snaky.desktop;

import com.badlogic.gdx.Gdx;
import com.melvodor.games.snaky.IPlatformHandler;
import com.melvodor.games.snaky.Snaky;

public class DesktopPlatformHandler implements IPlatformHandler {
    @Override
    public void trackScreenView(String screenName) {
        Gdx.app.log(Snaky.TAG, "Screen view: " + screenName);
    }

    @Override
    public void showBanner() {
        Gdx.app.log(Snaky.TAG, "Banner shown");
    }

    @Override
    public void hideBanner() {
        Gdx.app.log(Snaky.TAG, "Banner hidden");
    }

    @Override
    public void showOrLoadInterstital() {
        Gdx.app.log(Snaky.TAG, "Interstitial shown");
    }

    @Override
    public void showOrLoadRewarded() {
        Gdx.app.log(Snaky.TAG, "Rewarded ad watched");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                ((Snaky) Gdx.app.getApplicationListener()).reward();
            }
        });
    }

    @Override
    public String getStoreLink() {
        return "https://play.google.com/store/apps/details?id=com.melvodor.games.snaky";
    }
}
