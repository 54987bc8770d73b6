/*
 * Checks start-up: that the splash ends on the menu with sprite and resource fields loaded, and
 * that a fresh ResourcesManager picks its texts from the default locale's language, falling back
 * to English.
 */
package com.melvodor.games.snaky;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class StartTest {
    @RegisterExtension
    static final GameHarness harness = new GameHarness();

    @Test
    void splashLoadsTheSpritesThenTheMenuOpens() {
        // The harness constructor already waited for the menu; this confirms it is still current
        // once the atlas-derived assets exist.
        assertSame(harness.game.menu, harness.get(harness.game::getScreen));
        assertNotNull(ResourcesManager.snakyAssets.movingRightAnimation);
        assertNotNull(harness.game.getResourceManager().black);
    }

    /**
     * The default locale is swapped only around building a ResourcesManager on the render thread
     * and restored in finally; the result joins language and news text, for example "es:Noticias".
     */
    String newsIn(Locale system) {
        Locale before = Locale.getDefault();
        Locale.setDefault(system);
        try {
            return harness.get(() -> {
                ResourcesManager resources = new ResourcesManager(harness.game);
                String text = resources.getCurrentLanguage() + ":" + resources.getString("news");
                resources.dispose();
                return text;
            });
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    void textsFollowTheSystemLanguageWithEnglishOtherwise() {
        assertEquals("es:Noticias", newsIn(new Locale("es", "MX")));
        assertEquals("pt:Novidades", newsIn(new Locale("pt", "BR")));
        // German has no texts of its own, so the manager reports English and English text.
        assertEquals("en:News", newsIn(Locale.GERMANY));
    }
}
