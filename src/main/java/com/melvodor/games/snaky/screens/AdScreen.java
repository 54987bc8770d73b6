/*
 * Shows a full-screen promotion for another app described by a TuanisAd. show builds a scene2d
 * table holding a close button, the app name, an icon, a screenshot, a wrapped description and a
 * store button. It then starts background downloads of the images, which replace the buttons'
 * empty styles as each one arrives. The close button, the store button (after opening the ad's
 * store URL) and the BACK key all return to the menu. hide frees what show made, and dispose frees
 * only the constructor's batch, so each show rebuilds the stage from scratch.
 */
package com.melvodor.games.snaky.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.melvodor.games.snaky.Snaky;
import com.melvodor.games.snaky.network.NetworkManager;
import com.melvodor.games.snaky.tuanisads.TuanisAd;

public class AdScreen extends BaseScreen {

	/**
	 * Created in show, not in the constructor, so render and resize need show to have run first.
	 */
	Stage stage;
	private Viewport viewport;
	
	private SpriteBatch batch;
	private OrthographicCamera camera;

	private Snaky main;
	TuanisAd ad;
	
	private ImageButton btnClose;
	private ImageButton btnStore;
	private ImageButton imgScreenShot;
	private ImageButton imgName;
	private Label lblDescr;
	private ImageButton imgIcon;
	private BitmapFont font;
	/** The textures made from the downloaded images, freed with the stage. */
	private Array<Texture> textures = new Array<Texture>();
	
	Table table;
	private InputMultiplexer multiplexer;

	
	public AdScreen(Snaky _main, TuanisAd _ad) {
		super(_main);
		main = _main;
		ad = _ad;
		camera = new OrthographicCamera();
		// Same 480×720 virtual size as the viewport that show creates.
		camera.setToOrtho(false, 480, 720);
		
		batch = new SpriteBatch();
	}
	
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		batch.setProjectionMatrix(camera.combined);
		
		// Nothing is drawn between begin and end. All visible content comes from the stage, which
		// draws with its own batch.
		batch.begin();
		
		batch.end();
		
		// Caps the step at 1/60 s, so a 0.5 s frame after a pause advances actions by only about
		// 0.0167 s.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 60f));
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		// Passing true recentres the camera. StretchViewport maps the 480×720 world onto the whole
		// window and stretches it when the aspect ratio differs.
		viewport.update(width, height, true);
	}

	@Override
	public void show()
	{
		// Lets the Android BACK key reach keyDown instead of the default back behaviour.
		Gdx.input.setCatchBackKey(true);
		multiplexer = new InputMultiplexer();

		viewport = new StretchViewport(480, 720);
		stage = new Stage(viewport);
		table = new Table();

		ImageButton.ImageButtonStyle ibs = new ImageButton.ImageButtonStyle();
		ibs.imageUp = main.getResourceManager().getGuiSkin().getDrawable("close_button");
		ibs.imageOver = main.getResourceManager().getGuiSkin().getDrawable("close_button_pressed");
		btnClose = new ImageButton(ibs);
		
		ImageButton.ImageButtonStyle ibs2 = new ImageButton.ImageButtonStyle();
		// Empty style: the store button shows nothing until storeButtonThread applies the
		// downloaded textures.
		btnStore = new ImageButton(ibs2);
		
		// Row defaults with colspan(2) make each single-cell row span both columns of the icon and
		// screenshot row.
		table.row().expandX().colspan(2);
		table.add(btnClose).top().right().padRight(10).padTop(10);
		
		table.row().expandX().colspan(2);
		ImageButton.ImageButtonStyle ibsName = new ImageButton.ImageButtonStyle();
		imgName = new ImageButton(ibsName);
		table.add(imgName).top().center().padBottom(5).padTop(5);
		
		table.row().expandX();
		ImageButton.ImageButtonStyle ibsIcon = new ImageButton.ImageButtonStyle();
		imgIcon = new ImageButton(ibsIcon);
		// Icon and screenshot start with one shared empty style object. Each download later gives
		// its button a style of its own through setStyle.
		imgScreenShot = new ImageButton(ibsIcon);
		table.add(imgIcon).bottom().center().padBottom(5).padTop(5);
		table.add(imgScreenShot).bottom().center().padBottom(5).padTop(5).padRight(5);

		table.row().expandX().colspan(2);
		// Loaded on every show and disposed in hide, so repeated visits don't accumulate fonts.
		font = new BitmapFont(Gdx.files.internal("fonts/inapp.fnt"));
		font.setColor(Color.WHITE);
		Label.LabelStyle lbs = new Label.LabelStyle(font, Color.WHITE);
		lblDescr = new Label(ad.getDescription(), lbs);
		lblDescr.setWrap(true);
		// A width of 400 lets the wrapped description sit inside the 480-wide world with margins.
		table.add(lblDescr).bottom().center().padBottom(30).width(400);

		table.row().expandX().colspan(2);
		table.add(btnStore).bottom().center().padBottom(20);
		
		// Added before the table so the background is drawn beneath it.
		stage.addActor(new Image(main.getResourceManager().getGuiSkin().getDrawable("background_ad")));
		table.setFillParent(true);
		table.pack();
		stage.addActor(table);

		// The stage comes first, so keyDown on this screen receives only the keys that no actor
		// handles.
		multiplexer.addProcessor(stage);
		multiplexer.addProcessor(this);
		Gdx.input.setInputProcessor(multiplexer);

		// Runs after the widgets exist, because the posted callbacks call setStyle on them.
		loadTextures();
		setButtonActions();
	}
	
	// Downloads the ad images in background threads and applies them on the render thread
	private void loadTextures() {
		Thread nameDescrThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Blocks this worker thread for up to about 10 s. A null result leaves the name
				// button with its empty style.
				byte[] bytes = NetworkManager.downloadData(ad.getAppNameUrl());
				if (bytes != null) {
				Gdx.app.log(Snaky.TAG, "Finished screenshot app name: " + bytes.length);
					// Decoding into a Pixmap happens here on the worker thread; only the GPU
					// upload is posted.
					final Pixmap pixmap = new Pixmap(bytes, 0, bytes.length);
					Gdx.app.postRunnable(new Runnable() {
						
						@Override
						public void run() {
							// Creating a Texture uploads to OpenGL, so it must run on the render
							// thread that postRunnable uses. The pixmap is freed right after the
							// upload.
							Texture myTexture = new Texture(pixmap);
							pixmap.dispose();
							// Recorded so that hide can dispose it together with the other
							// downloaded textures.
							textures.add(myTexture);
							myTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
							ImageButton.ImageButtonStyle ibs = new ImageButton.ImageButtonStyle();
							ibs.imageUp = new TextureRegionDrawable(new TextureRegion(myTexture));
							imgName.setStyle(ibs);
						}
					});
				} else {
					Gdx.app.log(Snaky.TAG, "Problem getting app name image (null)");
				}
			}
		});
		nameDescrThread.start();
		
		Thread screenShotThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				byte[] bytes = NetworkManager.downloadData(ad.getScreenshot1());
				if (bytes != null) {
				Gdx.app.log(Snaky.TAG, "Finished screenshot download: " + bytes.length);
					final Pixmap pixmap = new Pixmap(bytes, 0, bytes.length);
					Gdx.app.postRunnable(new Runnable() {
						
						@Override
						public void run() {
							Texture myTexture = new Texture(pixmap);
							pixmap.dispose();
							textures.add(myTexture);
							myTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
							ImageButton.ImageButtonStyle ibs = new ImageButton.ImageButtonStyle();
							ibs.imageUp = new TextureRegionDrawable(new TextureRegion(myTexture));
							imgScreenShot.setStyle(ibs);
						}
					});
				} else {
					Gdx.app.log(Snaky.TAG, "Problem getting screenshot (null)");
				}
			}
		});
		screenShotThread.start();
		
		Thread iconThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				byte[] bytes = NetworkManager.downloadData(ad.getAppIconUrl());
				if (bytes != null) {
				Gdx.app.log(Snaky.TAG, "Finished icon download: " + bytes.length);
					final Pixmap pixmap = new Pixmap(bytes, 0, bytes.length);
					Gdx.app.postRunnable(new Runnable() {
						
						@Override
						public void run() {
							Texture myTexture = new Texture(pixmap);
							pixmap.dispose();
							textures.add(myTexture);
							myTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
							ImageButton.ImageButtonStyle ibs = new ImageButton.ImageButtonStyle();
							ibs.imageUp = new TextureRegionDrawable(new TextureRegion(myTexture));
							imgIcon.setStyle(ibs);
						}
					});
				} else {
					Gdx.app.log(Snaky.TAG, "Problem getting icon (null)");
				}
			}
		});
		iconThread.start();
		
		Thread storeButtonThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The two downloads run one after the other on this thread, so the store button
				// can wait about 20 s. If either download fails, the button keeps its empty style.
				byte[] bytesBtn = NetworkManager.downloadData(ad.getStoreButtonUrl());
				byte[] bytesPressed = NetworkManager.downloadData(ad.getStoreButtonPressedUrl());
				if (bytesBtn != null && bytesPressed != null) {
					Gdx.app.log(Snaky.TAG, "Finished store buttons downloads: " + bytesBtn.length + " - " + bytesPressed.length);
					final Pixmap pixmapBtn = new Pixmap(bytesBtn, 0, bytesBtn.length);
					final Pixmap pixmapPressed = new Pixmap(bytesPressed, 0, bytesPressed.length);

					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							Texture myTextureBtn = new Texture(pixmapBtn);
							Texture myTexturePressed = new Texture(pixmapPressed);
							// Both pixmaps are freed only after both textures are uploaded.
							pixmapBtn.dispose();
							pixmapPressed.dispose();
							textures.add(myTextureBtn);
							textures.add(myTexturePressed);
							myTextureBtn.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
							myTexturePressed.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
							ImageButton.ImageButtonStyle ibs = new ImageButton.ImageButtonStyle();
							ibs.imageUp = new TextureRegionDrawable(new TextureRegion(myTextureBtn));
							// The pressed image is set as imageOver, so it shows while the pointer
							// is over the button.
							ibs.imageOver = new TextureRegionDrawable(new TextureRegion(myTexturePressed));
							Gdx.app.log(Snaky.TAG, "Done getting store textures");
							btnStore.setStyle(ibs);
						}
					});
				} else {
					Gdx.app.log(Snaky.TAG, "Problem getting store textures (null)");
				}
			}
		});
		storeButtonThread.start();
	}
	
	private void setButtonActions() {
		btnClose.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				main.gotoMenu();
			};
		});
		
		btnStore.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Opens the store page before leaving, so the user returns to the menu afterwards.
				Gdx.net.openURI(ad.getStoreUrl());
				main.gotoMenu();
			};
		});
	}

	/**
	 * Frees what show made: the stage with its own batch, the font and the downloaded textures.
	 */
	@Override
	public void hide() {
		stage.dispose();
		font.dispose();
		// Only textures from downloads that have already been applied are in the list at this
		// point.
		for (Texture texture : textures)
			texture.dispose();
		textures.clear();
	}

	@Override
	public void dispose() {
		// The batch comes from the constructor, so it is freed here rather than in hide, because
		// show can run again.
		batch.dispose();
	}

	@Override
	public boolean keyDown (int keycode) {
		if (keycode == Keys.BACK) {
			main.gotoMenu();
		}
		// Returns false even after handling BACK, so the multiplexer treats the key as unhandled.
		return false;
	}

	
}
