package com.melvodor.games.snaky;

/**
 * What the game asks of the platform it runs on: ads, analytics and the store page. The launcher
 * hands an implementation to Snaky.
 */
public interface IPlatformHandler {
    void trackScreenView(String screenName);

    void showBanner();

    void hideBanner();

    void showOrLoadInterstital();

    /**
     * Once a rewarded ad has been watched, the handler calls Snaky.reward() on the render thread.
     */
    void showOrLoadRewarded();

    String getStoreLink();
}
