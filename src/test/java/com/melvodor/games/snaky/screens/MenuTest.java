/*
 * Taps the main menu's buttons and hidden spots through the harness, then checks the screen that
 * follows, the saved preferences and the platform calls. Each test starts from cleared preferences
 * and a fresh menu. Dialogs are found by their title and pressed by their button text through
 * ScreenTests. PurchaseSystem holds one static manager for every test, so the paying-store test
 * puts the default manager back in a finally block.
 */
package com.melvodor.games.snaky.screens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.pay.Transaction;
import com.melvodor.games.snaky.GameHarness;
import com.melvodor.games.snaky.desktop.DesktopPurchaseManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class MenuTest {
    @RegisterExtension
    static final GameHarness harness = new GameHarness();
    Menu menu;

    @BeforeEach
    void freshMenu() {
        // Preferences are cleared and flushed before the menu is shown. The menu therefore builds
        // with played_help, currentT, times-played and premium all unset.
        harness.run(() -> {
            harness.prefs().clear();
            harness.prefs().flush();
            harness.game.gotoMenu();
        });
        menu = (Menu) harness.get(harness.game::getScreen);
        // The hidden-tap counters are zeroed after the menu is built, so each test counts its own
        // taps from zero.
        harness.run(() -> {
            menu.touches = 0;
            menu.touchesMute = 0;
            menu.touchesTitle = 0;
        });
    }

    String string(String key) {
        return harness.game.getResourceManager().getString(key);
    }

    @Test
    void playOpensTheTutorialFirstThenTheWorldMapAndHelpTheTutorial() {
        // With played_help unset, the first Play opens the tutorial and stores the flag. With the
        // flag set, the second Play goes to the world map. Help opens the tutorial whatever the
        // flag.
        harness.run(() -> GameHarness.click(menu.btnPlay));
        harness.waitUntil(() -> harness.game.getScreen() instanceof TutorialScreen, 5000);
        assertTrue(harness.prefs().getBoolean("played_help"));

        harness.run(harness.game::gotoMenu);
        harness.run(() -> GameHarness.click(menu.btnPlay));
        harness.waitUntil(() -> harness.game.getScreen() instanceof WorldMap, 5000);

        harness.run(harness.game::gotoMenu);
        harness.run(() -> GameHarness.click(menu.btnHelp));
        harness.waitUntil(() -> harness.game.getScreen() instanceof TutorialScreen, 5000);
    }

    @Test
    void volumeTogglesMuteAndItsIcon() {
        // Each click flips muted and swaps the button's up drawable between the off and on skin
        // images, so two clicks return it to the start.
        harness.run(() -> GameHarness.click(menu.btnVolume));
        assertTrue(menu.muted);
        assertSame(menu.skin.getDrawable("button_volume_off_up"), menu.btnVolume.getStyle().up);

        harness.run(() -> GameHarness.click(menu.btnVolume));
        assertFalse(menu.muted);
        assertSame(menu.skin.getDrawable("button_volume_on_up"), menu.btnVolume.getStyle().up);
    }

    @Test
    void hiddenTapsChoosePathClearProgressAndGiveLives() {
        Preferences prefs = harness.prefs();
        harness.run(() -> {
            // played_help is set first so that Play skips the tutorial and reaches the world map.
            prefs.putBoolean("played_help", true);
            // Three title taps, then four volume taps, then Play make t3 the current path. The
            // path is stored before the world map appears.
            for (int i = 0; i < 3; i++)
                GameHarness.click(menu.lblGameTitle);
            for (int i = 0; i < 4; i++)
                GameHarness.click(menu.btnVolume);
            GameHarness.click(menu.btnPlay);
        });
        assertEquals("t3", prefs.getString("currentT"));
        harness.waitUntil(() -> harness.game.getScreen() instanceof WorldMap, 5000);

        harness.run(harness.game::gotoMenu);
        // Six volume taps with no title taps remove the saved progress: both currentT and the
        // crossed door flag.
        harness.run(() -> {
            prefs.putBoolean("crossed_d4", true);
            for (int i = 0; i < 6; i++)
                GameHarness.click(menu.btnVolume);
        });
        assertFalse(prefs.contains("currentT"));
        assertFalse(prefs.contains("crossed_d4"));

        harness.run(() -> {
            // Ten raw touches at (5, 5), outside any button, are sent straight to the input
            // processor and set lives to 99.
            for (int i = 0; i < 10; i++)
                Gdx.input.getInputProcessor().touchDown(5, 5, 0, 0);
        });
        assertEquals(99, prefs.getInteger("lives"));
    }

    @Test
    void proButtonBuysThroughBillingWhichAnswersUnpaid() {
        // Under the default billing, OK on the pro dialog ends as a cancelled purchase. Premium
        // stays false, lives stay at 1, the ads button stays visible and the platform mock records
        // purchase_cancel.
        harness.run(() -> GameHarness.click(menu.btnAds));
        CustomDialog pro = harness.get(() -> ScreenTests.dialog(menu.stage, string("pro")));
        assertNotNull(pro);

        harness.run(() -> ScreenTests.press(pro, "OK"));
        assertFalse(harness.prefs().getBoolean("premium"));
        assertEquals(1, harness.prefs().getInteger("lives"));
        assertTrue(menu.btnAds.isVisible());
        verify(harness.platform).trackScreenView("purchase_cancel");
    }

    /** A store that takes the money: only tests may register one. */
    static class PayingStore implements PurchaseManager {
        /**
         * Set by install. purchase and purchaseRestore use it, so install must run first. dispose
         * leaves it set, so installed stays true.
         */
        PurchaseObserver observer;

        public String storeName() {
            return "PayingTestStore";
        }

        public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
            this.observer = observer;
            observer.handleInstall();
        }

        public boolean installed() {
            return observer != null;
        }

        public void dispose() {
        }

        /**
         * Answers at once with a paid Transaction that carries only the asked identifier, so the
         * observer handles the purchase inside this call.
         */
        public void purchase(String identifier) {
            Transaction paid = new Transaction();
            paid.setIdentifier(identifier);
            observer.handlePurchase(paid);
        }

        public void purchaseRestore() {
            observer.handleRestore(new Transaction[0]);
        }

        public Information getInformation(String identifier) {
            return Information.UNAVAILABLE;
        }
    }

    @Test
    void aPayingStoreMakesThePlayerPremium() {
        // This store replaces the static manager. The finally block restores unpaid billing for
        // later tests, even if an assertion here fails.
        PurchaseSystem.setManager(new PayingStore());
        try {
            harness.run(() -> GameHarness.click(menu.btnAds));
            harness.run(() -> ScreenTests.press(ScreenTests.dialog(menu.stage, string("pro")), "OK"));
            assertTrue(harness.prefs().getBoolean("premium"));
            assertEquals(99, harness.prefs().getInteger("lives"));
            assertFalse(menu.btnAds.isVisible());
        } finally {
            PurchaseSystem.setManager(new DesktopPurchaseManager());
        }
    }

    @Test
    void everyTenthShowOffersThePro() {
        harness.run(() -> {
            // With times-played at 10, this show of the menu opens the pro dialog by itself.
            harness.prefs().putInteger("times-played", 10);
            harness.game.gotoMenu();
        });
        CustomDialog pro = harness.get(() -> ScreenTests.dialog(menu.stage, string("pro")));
        assertNotNull(pro);

        // Its OK asks the launcher's billing stand-in, which nothing has installed here.
        harness.run(() -> ScreenTests.press(pro, "OK"));
        assertFalse(harness.prefs().getBoolean("premium"));
        // Once the dialog is gone, a volume click must still flip muted, which shows the menu
        // takes input again.
        harness.waitUntil(() -> ScreenTests.dialog(menu.stage, string("pro")) == null, 3000);
        boolean muted = menu.muted;
        harness.run(() -> GameHarness.click(menu.btnVolume));
        assertEquals(!muted, menu.muted);

        // Showing the menu again opens no pro dialog.
        harness.run(harness.game::gotoMenu);
        assertNull(harness.get(() -> ScreenTests.dialog(menu.stage, string("pro"))));
    }

    @Test
    void rateDialogShowsOnceFromPathSixAndOpensTheStore() {
        harness.run(() -> {
            // With path t6 reached, the menu shows the rate dialog. Its OK opens the platform's
            // store link through Gdx.net, which the test verifies as a mock.
            harness.prefs().putString("currentT", "t6");
            harness.game.gotoMenu();
        });
        CustomDialog rate = harness.get(() -> ScreenTests.dialog(menu.stage, string("rate")));
        assertNotNull(rate);
        harness.run(() -> ScreenTests.press(rate, "OK"));
        verify(Gdx.net).openURI(harness.platform.getStoreLink());

        // The rate dialog appears only once.
        harness.run(harness.game::gotoMenu);
        assertNull(harness.get(() -> ScreenTests.dialog(menu.stage, string("rate"))));
    }
}
