/*
 * Builds and runs the game's main menu screen: a faded-in table with title, play, volume, help and
 * (for non-premium players) a purchase button, plus looping background music. show() lays out the
 * stage, wires listeners and then picks at most one startup popup (rate, full-screen ad, premium
 * offer or news) from counters kept in Preferences. Button clicks fade the stage root out and then
 * hand control to the main game object, which moves on to the tutorial or world map. Tap counters
 * on the title, volume button and screen change stored preference keys. The purchase observer
 * writes the "premium" and "lives" keys that later show() calls read.
 */
package com.melvodor.games.snaky.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.melvodor.games.snaky.Snaky;
import com.melvodor.games.snaky.network.NetworkManager;
import com.melvodor.games.snaky.tuanisads.TuanisAd;
import com.melvodor.games.snaky.tuanisads.TuanisAdsManager;
import com.melvodor.games.snaky.tuanisads.TuanisNews;

public class Menu extends BaseScreen {
	TextButton btnPlay;
	ImageButton btnHelp;
	ImageButton btnAds;
	ImageButton btnVolume;
	Label lblGameTitle;
	/**
	 * True while a modal dialog is up; each dialog button sets it back to false.
	 */
	boolean showingDialogs;
	Image modalBackground;
	Music music;
	Preferences prefs;
	final String IAP_CONSUMEABLE = "snaky_premium_android";
	final String GOOGLEKEY = "com.melvodor.games.snaky";
	boolean muted = false;
	/**
	 * Counts touches that reach this screen's own touchDown; see the end of this class.
	 */
	int touches = 0;
	int touchesMute = 0;
	int touchesTitle = 0;

	public Menu(Snaky main) {
		super(main);
	}

	/**
	 * Alpha is reset to 1 first so the 0.25 second fade always starts from fully opaque; the run
	 * action fires only after the fade ends and passes the current mute state on.
	 */
	public void switchScreenToGame() {
		stage.getRoot().getColor().a = 1;
		SequenceAction sequenceAction = new SequenceAction();
		sequenceAction.addAction(Actions.fadeOut(0.25f));
		sequenceAction.addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				main.gotoWorldMap(muted, false);
			}
		}));
		stage.getRoot().addAction(sequenceAction);
	}

	public void switchScreenToTutorial() {
		stage.getRoot().getColor().a = 1;
		SequenceAction sequenceAction = new SequenceAction();
		sequenceAction.addAction(Actions.fadeOut(0.25f));
		sequenceAction.addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				main.gotoTutorial(muted);
			}
		}));
		stage.getRoot().addAction(sequenceAction);
	}

	/**
	 * Attaches the click handlers; show() must create every widget and the prefs field before
	 * calling this.
	 */
	void setButtonsActions() {
		lblGameTitle.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Wraps around, so 12 taps return the counter to 0 and 13 taps act as 1.
				touchesTitle++;
				if (touchesTitle > 11) {
					touchesTitle = 0;
				}
			}
		});

		btnPlay.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Preferences prefs = Gdx.app.getPreferences(Snaky.class.getName());
				// Stores a "currentT" value only when the volume button has been tapped exactly
				// four times; e.g. 7 title taps then play store "t7", which a later show() checks
				// for the rate popup.
				if (touchesTitle>0 && touchesTitle<=11 && touchesMute == 4) {
					prefs.putString("currentT", "t" + touchesTitle);
					prefs.flush();
				}
				music.stop();
				main.getResourceManager().playPlay();
				// Players who have never set "played_help" go to the tutorial first instead of the
				// world map.
				if (!prefs.getBoolean("played_help", false)) {
					switchScreenToTutorial();
				} else {
					switchScreenToGame();
				}
			}
		});

		btnHelp.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				music.stop();
				main.getResourceManager().playPlay();
				switchScreenToTutorial();
			}

		});
		
		btnAds.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				showingDialogs = true;
				stage.addActor(modalBackground);
				// The purchase observer is installed before the offer dialog opens, so a purchase
				// started from its OK button has a manager to report to.
				setPurchaseSystem();
				createProDialog().show(stage);
			}

		});
		
		btnVolume.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				touchesMute++;
				// The counter is never reset, so from the tenth tap on every tap clears "currentT"
				// and the eleven keys crossed_d0 to crossed_d10 again.
				if (touchesMute>=10) {
					prefs.remove("currentT");
					for(int i=0;i<=10;i++) {
						prefs.remove("crossed_d"+i);
					}
					prefs.flush();
				}
				muted = !muted;
				// A fresh style is built on each toggle so the button's up, down and disabled
				// images all match the new mute state.
				ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
				main.getResourceManager().setMuted(muted);
				if (muted) {
					music.pause();
					style.up = skin.getDrawable("button_volume_off_up");
					style.down = skin.getDrawable("button_volume_off_down");
					style.disabled =  skin.getDrawable("button_volume_off_down");
				} else {
					music.play();
					style.up = skin.getDrawable("button_volume_on_up");
					style.down = skin.getDrawable("button_volume_on_down");
					style.disabled =  skin.getDrawable("button_volume_on_down");
				}
				btnVolume.setStyle(style);
			}

		});
	}

	@Override
	public void show() {
		Gdx.input.setCatchBackKey(false);
		Gdx.input.setCatchMenuKey(false);
		prefs = Gdx.app.getPreferences(Snaky.class.getName());
		// Read before layout because it decides whether the purchase button is added to the bottom
		// row.
		boolean isPremium = prefs.getBoolean("premium", false);

		// Lets the purchase library pick up again after an app restart.
		PurchaseSystem.onAppRestarted();

		showingDialogs = false;
		multiplexer = new InputMultiplexer();
		skin = main.getResourceManager().getGuiSkin();
		batch = new SpriteBatch();
		camera = new OrthographicCamera();
		// Fixed 300 by 532 world units, stretched to fill any screen size.
		viewport = new StretchViewport(300f, 532f, camera);
		lblGameTitle = new Label("snaky", skin, "arcade");
		btnPlay = new TextButton("play", skin, "btn_play");
		btnVolume = new ImageButton(skin, "btn_volume");
		btnAds = new ImageButton(skin, "btn_ads");
		btnHelp = new ImageButton(skin, "btn_help");
		lblGameTitle.setFontScale(2.5f);
		stage = new Stage(viewport);

		table = new Table();
		table.align(Align.center);
		// Starts invisible; the fadeIn action added below brings it to full opacity.
		table.getColor().a = 0;
		modalBackground = new Image(skin.getDrawable("modalBackground"));

		// The title and play rows span three columns to sit above the bottom row, which has three
		// buttons, or two when the player is premium.
		table.row().colspan(3);
		table.add(lblGameTitle).center().padTop(100f).padBottom(100f)
				.align(Align.center).padLeft(10f);
		table.row().align(Align.center).colspan(3);
		table.add(btnPlay).center().padBottom(100f).align(Align.center)
				.padLeft(10f);
		table.row();
		table.add(btnVolume).padLeft(10f).padRight(10f).align(Align.left);
		if (!isPremium) {
			table.add(btnAds).padLeft(10f).padRight(10f).align(Align.center);
			
		}
		table.add(btnHelp).padLeft(10f).padRight(10f)
				.align(Align.right);

		Image background = new Image(skin.getDrawable("menu_background"));
		stage.addActor(background);
		stage.addActor(table);
		table.addAction(Actions.fadeIn(0.01f));
		table.setFillParent(true);
		table.pack();

		setButtonsActions();
		multiplexer.addProcessor(stage);
		// The stage gets each input first, and a processor returning true stops it there, so
		// touches the stage reports as handled never reach touchDown below.
		multiplexer.addProcessor(this);
		Gdx.input.setInputProcessor(multiplexer);
		
		// Rate, Tuanis Ad or Premium Dialog
		int times_played = prefs.getInteger("times-played", 0);
		String currentT  =  prefs.getString("currentT", "t0");
		boolean rated = prefs.getBoolean("rated", false);
		Gdx.app.log(Snaky.TAG, "Times played: " + times_played);
		prefs.putInteger("times-played", times_played + 1);
		prefs.flush();
		// At most one popup is chosen, in this priority order; "rated" is saved before the dialog
		// opens, so the rate popup appears once even if the player declines.
		if (!rated&&(currentT.equals("t6")||currentT.equals("t7")||currentT.equals("t8")||currentT.equals("t9")||currentT.equals("t10"))) {
			showingDialogs = true;
			stage.addActor(modalBackground);
			prefs.putBoolean("rated", true);
			prefs.flush();
			createRateDialog().show(stage);
		} else if (!isPremium && times_played > 0 && times_played % 27 == 0) {
			try {
				if (NetworkManager.isConnectedToInternet()) {
					TuanisAd ad = TuanisAdsManager.getAd(main
							.getResourceManager().getCurrentLanguage());
					if (ad != null) {
						main.gotoTuanisAd(ad);
					}
				}
			} catch (Exception e) {

			}
		} else if (times_played > 0 && times_played % 10 == 0 && !isPremium) {
			showingDialogs = true;
			stage.addActor(modalBackground);
			createProDialog().show(stage);
		} else {
			try {
				TuanisNews news = TuanisAdsManager.getNews();
				Gdx.app.log("ViolinTools", "Getting news");
				if (news != null
						&& news.getContent(main.getResourceManager()
								.getCurrentLanguage()) != null) {

					boolean read = prefs.getBoolean(
							"news_" + news.getCreated(), false);
					if (read) {
						Gdx.app.log(Snaky.TAG,
								"News leidas: " + news.getCreated());
					} else {

						prefs.putBoolean("news_" + news.getCreated(), true);
						prefs.flush();

						showingDialogs = true;
						stage.addActor(modalBackground);
						createNewsDialog(news).show(stage);
					}
				}
			} catch (Exception e) {

			}
		}
		// Music is created last; click handlers that stop or pause it can only run after show()
		// returns, by which point it is set.
		music = Gdx.audio.newMusic(Gdx.files.internal("sounds/"
				+ "01 A Night Of Dizzy Spells.mp3"));
		music.setVolume(0.5f);
		music.play();
		music.setLooping(true);
	}

	/**
	 * Installs an observer only when a store manager exists and the player is not yet premium;
	 * otherwise it does nothing beyond the restart call.
	 */
	private void setPurchaseSystem() {
		PurchaseSystem.onAppRestarted();
		if (PurchaseSystem.hasManager() && !prefs.getBoolean("premium", false)) {
			PurchaseManagerConfig config = new PurchaseManagerConfig();
			// One consumable offer, whose store-specific identifier and store parameter both use
			// the package name constant.
			config.addOffer(new Offer().setType(OfferType.CONSUMABLE)
					.setIdentifier(IAP_CONSUMEABLE)
					.putIdentifierForStore("GooglePlay", GOOGLEKEY));
			config.addStoreParam("GooglePlay", GOOGLEKEY);
			PurchaseSystem.install(new PurchaseObserver() {
				@Override
				public void handleInstall() {
					// A successful install starts a restore, so earlier purchases come back
					// through handleRestore.
					PurchaseSystem.purchaseRestore();
				}

				@Override
				public void handleInstallError(Throwable e) {
				}

				@Override
				public void handleRestoreError(Throwable e) {
					Gdx.app.log(Snaky.TAG, "ERROR EN RESTORE DE COMPRA");
				}

				@Override
				public void handleRestore(Transaction[] transactions) {
					Gdx.app.log(Snaky.TAG, "COMPRA HECHA - handlePurchaseS");
					for (int i = 0; i < transactions.length; i++) {
						Gdx.app.log(Snaky.TAG, "IAP received transaction: "
								+ transactions[i].getIdentifier());
						if (transactions[i].getIdentifier().equals(
								IAP_CONSUMEABLE)) {
							// The 99 lives grant only applies on the first switch to premium, not
							// on each later restore.
							if (!prefs.getBoolean("premium", false)) {
								prefs.putInteger("lives", 99);
							}
							main.platformHandler.trackScreenView("purchase");
							prefs.putBoolean("premium", true);
							prefs.flush();
							// Hides the purchase button; it was left out of the table on later
							// visits when premium is already set.
							btnAds.setVisible(false);
						}
					}
				}

				@Override
				public void handlePurchase(Transaction transaction) {
					Gdx.app.log(Snaky.TAG, "COMPRA HECHA - handlePurchase");
					Gdx.app.log(Snaky.TAG, "IAP received transaction: "
							+ transaction.getIdentifier());
					if (transaction.getIdentifier().equals(IAP_CONSUMEABLE)) {
						if (!prefs.getBoolean("premium", false)) {
							prefs.putInteger("lives", 99);
						}
						main.platformHandler.trackScreenView("purchase");
						prefs.putBoolean("premium", true);
						prefs.flush();
						btnAds.setVisible(false);
					}
				}

				@Override
				public void handlePurchaseError(Throwable e) {
					Gdx.app.log(Snaky.TAG, "ERROR EN COMPRA");
				}

				@Override
				public void handlePurchaseCanceled() {
					Gdx.app.log(Snaky.TAG, "COMPRA CANCELADA");
					main.platformHandler.trackScreenView("purchase_cancel");
					// A cancel writes premium false and lives 1 and shows the purchase button
					// again.
					prefs.putBoolean("premium", false);
					prefs.putInteger("lives", 1);
					prefs.flush();
					btnAds.setVisible(true);
				}
			}, config);
		}
	}

	/**
	 * Each of the three dialog builders returns an unshown dialog at 0.9 by 0.45 of the screen;
	 * the caller adds the modal background and shows it, and every button removes that background
	 * again.
	 */
	private Dialog createRateDialog() {
		CustomDialog rateDialog = new CustomDialog(main.getResourceManager()
				.getString("rate"), skin, "pro-dialog", true)
				.text(main.getResourceManager().getString("rateText"))
				.button("OK", new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						showingDialogs = false;
						stage.getRoot().removeActor(modalBackground);
						// Opens the store page returned by the platform handler, after the dialog
						// state has been cleared.
						Gdx.net.openURI(main.platformHandler
								.getStoreLink());
					}
				})
				.button(
						main.getResourceManager().getString("rateNoThanks"),
						new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x,
									float y) {
								showingDialogs = false;
								stage.getRoot().removeActor(modalBackground);
							}

						});
		rateDialog.setProportions(0.9f, 0.45f);
		return rateDialog;
	}

	private Dialog createProDialog() {
		CustomDialog proDialog = new CustomDialog(main.getResourceManager().getString(
				"pro"), skin, "pro-dialog", true).text(
				main.getResourceManager().getString("proText")).button("OK",
				new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						showingDialogs = false;
						stage.getRoot().removeActor(modalBackground);
						// Without a store manager, OK just closes the dialog and nothing is
						// bought.
						if (PurchaseSystem.hasManager()) {
							Gdx.app.log(Snaky.TAG, "HACIENDO COMPRA");
							PurchaseSystem.purchase(IAP_CONSUMEABLE);
						}
					}
				}).button(main.getResourceManager().getString("rateNoThanks"),
				new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						showingDialogs = false;
						stage.getRoot().removeActor(modalBackground);
					}

				});
		proDialog.setProportions(0.9f, 0.45f);
		return proDialog;
	}

	private Dialog createNewsDialog(final TuanisNews news) {
		CustomDialog newsDialog = new CustomDialog(main.getResourceManager().getString(
				"news"), skin, "pro-dialog", true).text(
				news.getContent(main.getResourceManager().getCurrentLanguage()))
				.button("OK", new ClickListener() {

					@Override
					public void clicked(InputEvent event, float x, float y) {
						// The OK button only opens a link when the news item carries one.
						if (news.getUrl() != null) {
							Gdx.net.openURI(news.getUrl());
						}
						showingDialogs = false;
						stage.getRoot().removeActor(modalBackground);
					}
				}).button(main.getResourceManager().getString("rateNoThanks"),
				new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						showingDialogs = false;
						stage.getRoot().removeActor(modalBackground);
					}

				});
		newsDialog.setProportions(0.9f, 0.45f);
		return newsDialog;
	}

	@Override
	public void dispose() {
		Gdx.app.log(Snaky.TAG, "Menu dispose");
		// Only the music is released here; the stage and batch created in show() are not disposed
		// by this method.
		music.dispose();
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		touches++;
		// Fires only on the tenth touch that reaches here, setting lives to 99; later touches pass
		// the count and do not fire again. Returning false leaves the touch unhandled.
		if (touches == 10) {
			prefs.putInteger("lives", 99);
			prefs.flush();
		}
		return false;
	}
}
