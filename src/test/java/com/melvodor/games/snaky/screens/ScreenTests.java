package com.melvodor.games.snaky.screens;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.melvodor.games.snaky.GameHarness;

/** Finds what a screen shows, for the screen tests. */
final class ScreenTests {
    private ScreenTests() {
    }

    /** The dialog on the stage whose title is the given text, or null. */
    static CustomDialog dialog(Stage stage, String title) {
        for (Actor actor : stage.getActors())
            if (actor instanceof CustomDialog && ((CustomDialog) actor).getTitleLabel().getText().toString().equals(title))
                return (CustomDialog) actor;
        return null;
    }

    /** Taps the dialog's button with the given text. */
    static void press(CustomDialog dialog, String text) {
        for (Actor actor : dialog.getButtonTable().getChildren())
            if (((TextButton) actor).getText().toString().equals(text)) {
                GameHarness.click(actor);
                return;
            }
        throw new AssertionError("no button " + text);
    }
}
