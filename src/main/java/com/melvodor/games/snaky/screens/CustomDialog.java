/*
 * Provides a modal, fixed-position, non-resizable libGDX Dialog with a fixed preferred size of
 * 255×340. Its labels and buttons use the skin style passed to the constructor. The constructor
 * sets the padding and the default cell sizes for the content and button tables. text and the
 * two-argument button then add centred wrapped labels and text buttons, and return this so calls
 * can be chained.
 */
package com.melvodor.games.snaky.screens;

import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

public class CustomDialog extends Dialog {
	
	private Skin skin;
	private String dialogStyle;
	
	private float width;
	private float height;

	/**
	 * longButton picks default button cells 100 wide instead of 75, both 40 high.
	 */
	public CustomDialog(String title, Skin _skin, String _dialogStyle, boolean longButton) {
		super(title, _skin, _dialogStyle);
		skin = _skin;
		dialogStyle = _dialogStyle;
		width = 0.75f;
		height = 0.3f;
		
		initialize(longButton);
	}
	
	public void setProportions(float _width, float _height) {
		width = _width;
		height = _height;
	}
	
	private void initialize(boolean longButton) {
		// A top padding of 60 leaves room for the title above the content table.
		padTop(60);
		if (longButton) {
			getButtonTable().defaults().height(40).width(100);
		} else {
			getButtonTable().defaults().height(40).width(75);
		}

		// Same 255 width as getPrefWidth; the content takes the height that the title and the
		// buttons leave, so the buttons stay inside the dialog where they can be tapped.
		getContentTable().defaults().width(255);
        
        setModal(true);
        setMovable(false);
        setResizable(false);
        
        getContentTable().align(Align.center);
        getTitleLabel().setAlignment(Align.center);
	}
	
	@Override
	public CustomDialog text(String text) {
        Label l = new Label(text, skin, dialogStyle);
        // Draws the text at 70% of the style's font size and wraps it within the 255-wide content
        // cell.
        l.setFontScale(0.7f);
        l.setAlignment(Align.center);
        l.setWrap(true);
        // The Actor overload of Dialog.text adds the label as a new cell in the content table.
        super.text(l);
        return this;
    }
	
	public CustomDialog button (String buttonText, InputListener listener) {
        TextButton button = new TextButton(buttonText, skin, dialogStyle); //Use the initialized skin
        button.addListener(listener);
        // The returned button cell gets 20 of bottom padding, keeping buttons off the dialog's
        // lower edge.
        button(button).padBottom(20);
        return this;
    }

	@Override
	public float getPrefWidth() {
		// A fixed preferred size that ignores the contents, so pack and layout always size the
		// dialog to 255×340.
		return 255;
	}

	@Override
	public float getPrefHeight() {
		return 340;
	}

}
