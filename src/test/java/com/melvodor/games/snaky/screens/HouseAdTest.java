/*
 * Tests the menu's network features against a local HouseAdServer reached through the JVM's HTTP
 * proxy properties: a news dialog shown once per news entry, a house ad screen at a given play
 * count, and ad and news lookups by language. Static fields are initialised in textual order, so
 * the server and proxy exist before the harness starts the game. stop closes the server and
 * removes the proxy for later test classes.
 */
package com.melvodor.games.snaky.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.melvodor.games.snaky.GameHarness;
import com.melvodor.games.snaky.desktop.HouseAdServer;
import com.melvodor.games.snaky.network.NetworkManager;
import com.melvodor.games.snaky.tuanisads.TuanisAd;
import com.melvodor.games.snaky.tuanisads.TuanisAdsManager;

import java.io.IOException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The menu's outside services, the ad server played by its stand-in behind the proxy settings. */
class HouseAdTest {
    /**
     * Port 0 lets the system choose a free port; proxyTo reads the port actually bound.
     */
    static final HouseAdServer server = proxyTo(newServer("2026-12-01"));
    @RegisterExtension
    static final GameHarness harness = new GameHarness();

    static HouseAdServer newServer(String newsCreated) {
        try {
            return new HouseAdServer(0, newsCreated);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static HouseAdServer proxyTo(HouseAdServer target) {
        // http.proxyHost and http.proxyPort are standard java.net properties, used by HTTP
        // connections that name no proxy of their own.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(target.getPort()));
        return target;
    }

    @AfterAll
    static void stop() throws IOException {
        // Clearing the properties lets later test classes in the same JVM connect directly.
        server.close();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Returns null when the menu has already given way to another screen, as it does for the house
     * ad.
     */
    Menu menuAfterShows(int timesPlayed) {
        harness.run(() -> {
            harness.prefs().putInteger("times-played", timesPlayed);
            harness.game.gotoMenu();
        });
        return harness.get(() -> harness.game.getScreen() instanceof Menu ? (Menu) harness.game.getScreen() : null);
    }

    @Test
    void newsShowsOncePerDate() {
        // Cleared preferences mean this news entry has not been seen; showing it sets a flag named
        // after the entry, and OK opens the store link through the spied Gdx.net.
        harness.run(() -> harness.prefs().clear());
        Menu menu = menuAfterShows(1);
        String title = harness.game.getResourceManager().getString("news");
        CustomDialog news = harness.get(() -> ScreenTests.dialog(menu.stage, title));
        assertNotNull(news);
        assertTrue(harness.prefs().getBoolean("news_2026-12-01"));
        harness.run(() -> ScreenTests.press(news, "OK"));
        verify(Gdx.net).openURI("http://www.adserver.example/store/snaky");

        menuAfterShows(2);
        // Checked on the first menu's stage: with the flag set, the news does not come back.
        assertNull(harness.get(() -> ScreenTests.dialog(menu.stage, title)));
    }

    AdScreen houseAd() {
        // At 27 plays the menu gives way to the AdScreen at once; the wait holds until the button
        // images have loaded from the server.
        assertNull(menuAfterShows(27));
        AdScreen ad = (AdScreen) harness.get(harness.game::getScreen);
        harness.waitUntil(() -> button(ad, 1).getStyle().imageUp != null && button(ad, 2).getStyle().imageUp != null
                && button(ad, 3).getStyle().imageUp != null && button(ad, 5).getStyle().imageOver != null, 10000);
        return ad;
    }

    /** The ad's parts in the order its table holds them: close, name, icon, screenshot, text, store. */
    static ImageButton button(AdScreen ad, int index) {
        // The cast fails for index 4, which holds the text label.
        return (ImageButton) ad.table.getChildren().get(index);
    }

    @Test
    void houseAdEveryTwentySeventhShowAndItsWaysBack() {
        // Managed textures before the ad, compared after it is closed to show its images were
        // released.
        int textures = harness.get(Texture::getNumManagedTextures);
        AdScreen ad = houseAd();
        String language = harness.game.getResourceManager().getCurrentLanguage();
        // The text shown is the ad's description, and the same ad comes from the manager for the
        // current language.
        assertEquals(ad.ad.getDescription(), harness.get(() -> ((Label) ad.table.getChildren().get(4)).getText().toString()));
        assertTrue(ad.ad.getDescription().equals(TuanisAdsManager.getAd(language).getDescription()));
        harness.run(() -> GameHarness.click(button(ad, 0)));
        assertTrue(harness.get(harness.game::getScreen) instanceof Menu);
        assertEquals(textures, harness.get(Texture::getNumManagedTextures));

        houseAd();
        // The back key also returns to the menu.
        harness.run(() -> Gdx.input.getInputProcessor().keyDown(Keys.BACK));
        assertTrue(harness.get(harness.game::getScreen) instanceof Menu);

        AdScreen store = houseAd();
        // Clears earlier openURI calls, so the check below sees only the store button's.
        clearInvocations(Gdx.net);
        harness.run(() -> GameHarness.click(button(store, 5)));
        verify(Gdx.net).openURI(store.ad.getStoreUrl());
        assertTrue(harness.get(harness.game::getScreen) instanceof Menu);
    }

    @Test
    void adsAndNewsAreInTheAskedLanguageOrNone() throws IOException {
        // The server answers Spanish; "de" has no ad, so null.
        TuanisAd spanish = TuanisAdsManager.getAd("es");
        assertEquals("Otro juego del mismo estudio. Gratis.", spanish.getDescription());
        assertEquals("http://www.adserver.example/store/snaky", spanish.getStoreUrl());
        assertNull(TuanisAdsManager.getAd("de"));
        assertEquals("Pronto hay niveles nuevos!", TuanisAdsManager.getNews().getContent("es"));

        // A second server with no news takes over the proxy, and news lookups return null.
        HouseAdServer noNews = proxyTo(newServer(null));
        try {
            assertNull(TuanisAdsManager.getNews());
        } finally {
            noNews.close();
        }
        // Once it is closed, the proxy still points at its port and nothing answers: the
        // connection check fails and requests, ads and news all return null, until the proxy
        // points at the first server again.
        assertFalse(NetworkManager.isConnectedToInternet());
        assertNull(NetworkManager.getRequest("http://www.adserver.example/api/news/?app=snaky"));
        assertNull(TuanisAdsManager.getAd("en"));
        assertNull(TuanisAdsManager.getNews());
        proxyTo(server);
        assertTrue(NetworkManager.isConnectedToInternet());
    }
}
