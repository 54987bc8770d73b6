/*
 * Runs one level of the snake game as a libGDX screen. show builds a new SpriteBatch, an Ashley
 * Engine with its systems, a GameManager that loads currentLevel, and two stages: one for the HUD
 * and one for dialogs. Their input is chained with this screen's own key and swipe handling. Each
 * render updates the GameManager, then acts and draws the HUD stage and the dialog stage on top. A
 * background thread counts down the manager's levelTime into the HUD. Lives persist in Preferences
 * under "lives", and the game-over dialog offers a rewarded ad, a gdx-pay purchase, or a reset
 * that returns to the world map.
 */
package com.melvodor.games.snaky.screens;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;

import com.badlogic.ashley.core.Engine;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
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
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.melvodor.games.snaky.Snaky;
import com.melvodor.games.snaky.Utilities;
import com.melvodor.games.snaky.components.DirectionComponent;
import com.melvodor.games.snaky.managers.GameManager;
import com.melvodor.games.snaky.systems.AnimationSystem;
import com.melvodor.games.snaky.systems.CameraSystem;
import com.melvodor.games.snaky.systems.CollisionsSystem;
import com.melvodor.games.snaky.systems.DirectionChangeSystem;
import com.melvodor.games.snaky.systems.DoorSystem;
import com.melvodor.games.snaky.systems.DragSystem;
import com.melvodor.games.snaky.systems.MovementSystem;
import com.melvodor.games.snaky.systems.PeriodicMovementSystem;
import com.melvodor.games.snaky.systems.PositionAdjustmentSystem;
import com.melvodor.games.snaky.systems.RandomDirectionChangeSystem;
import com.melvodor.games.snaky.systems.RenderingSystem;

public class GameScreen extends ScreenAdapter implements InputProcessor, IGameScreen {
	/**
	 * Pause passed to Utilities.sleep between decrements of levelTime in the timer thread, so it
	 * sets how fast the level clock runs.
	 */
	static final int GAME_SECONDS = 750;    
	protected InputMultiplexer multiplexer;
		
	/**
	 * Product identifier used to configure the offer, to start the purchase, and to match incoming
	 * transactions in both purchase callbacks.
	 */
	final String IAP_CONSUMEABLE = "snaky_premium_android";
	/**
	 * Sent for the "GooglePlay" store twice: as the offer's store identifier and as a store
	 * parameter.
	 */
	final String GOOGLEKEY = "YOUR_GOOGLE_PLAY_KEY";
			
	/**
	 * Created anew on every show; nearly every method dereferences it, so they need show to have
	 * run first.
	 */
	GameManager entityManager;	
		
	/**
	 * Set true in show and false in dispose; the timer thread checks it on each pass, so dispose
	 * ends that thread at its next check.
	 */
	boolean gameRunning = false;
	boolean muted = false;	
	/**
	 * True from gameOver until continueGame or the next show; while set, touchUp ignores swipes.
	 */
	boolean gameOver = false;
	
	/** The {@link OrthographicCamera} used to render to the screen */
	public OrthographicCamera cam;
	/** The {@link SpriteBatch} used to render */
	SpriteBatch batch;
	/** The {@link Viewport} used to take care of multiple resolutions */
	ExtendViewport viewport;
	/** The Ashley engine we're using */
	Engine engine;		
	Snaky main;

	/** Rendering system */
	RenderingSystem renderingSystem;
	AnimationSystem animationSystem;

	/** Gameplay Systems*/
	MovementSystem movementSystem;
	DirectionChangeSystem directionChangeSystem;
	CollisionsSystem collisionsSystem;
	DragSystem dragSystem;
	RandomDirectionChangeSystem randomDirectionChangeSystem;
	PositionAdjustmentSystem positionAdjustmentSystem;
	PeriodicMovementSystem periodicMovementSystem;
	DoorSystem doorSystem;

	/*Camera system*/
	CameraSystem cameraSystem;
	OrthographicCamera hudCam;
	/**
	 * stage holds the HUD, the black fade image, the pause overlay and the game-over table; within
	 * this class stageDialog receives only the game-over dialog.
	 */
	Stage stage, stageDialog;
	Table hudTable, gameoverTable;
	StretchViewport hudViewport,dialogViewport;
	Image black, gameoverBlack;
	Label lblTime, lblLives, lblContinue, lblProgress, lblGameOver;	
	OrthographicCamera dialogCam;
	
	/**
	 * Start of the current touch, set in touchDown and cleared once touchUp turns it into a
	 * direction.
	 */
	Vector2 touchPos;		
	/**
	 * Lives for this session, read from Preferences in show and written back by died and
	 * continueGame.
	 */
	int lives;
	long touchTime;
	public ImageButton btnPause;
	ImageButton btnPlay;

	/**
	 * Must be set before show, which passes this value to GameManager.loadLevel.
	 */
	public void setCurrentLevel(String level){
		currentLevel = level;
	}
	public int getLives() {		
		return lives;
	}
	/**
	 * Reads and writes lblTime, which exists only after createHud has run at the end of show's
	 * fade-out, so this must not be called earlier. Each pass pads the time to three digits: 7
	 * shows as "007", 45 as "045", 120 as "120".
	 */
	public void startTimer(){
		lblTime.getStyle().fontColor = Color.WHITE;
		Runnable hilo = new Runnable() {
			@Override
			public void run() {
				// The loop ends as soon as either the screen or the manager stops playing. While
				// the manager's timerPaused is set, the time is redrawn but not lowered.
				while(gameRunning && entityManager.playing){
					if(!entityManager.timerPaused)
						entityManager.levelTime--;
					
					// Running out clamps the time to 0, shows "000" and calls died(false). The
					// continue skips the trailing sleep and goes straight back to the loop
					// condition.
					if(entityManager.levelTime<0){
						entityManager.levelTime = 0;
						lblTime.getStyle().fontColor = Color.WHITE;
						lblTime
								.setText(((entityManager.levelTime < 10) ? "00"
										: ((entityManager.levelTime < 100) ? "0"
												: ""))
										+ entityManager.levelTime);
						entityManager.died(false);
						continue;
					}else{
						lblTime
								.setText(((entityManager.levelTime < 10) ? "00"
										: ((entityManager.levelTime < 100) ? "0"
												: ""))
										+ entityManager.levelTime);
						
						// The red colour doubles as a flag, so the alarm fires only on the first
						// pass at or below 30. It pauses the music and plays the alarm three
						// times, one sleep apart. The countdown does not advance during those
						// sleeps, because they run on the same thread.
						if (entityManager.levelTime <= 30
								&& !lblTime.getStyle().fontColor
										.equals(Color.RED)) {
							entityManager.pauseMusic();							
							lblTime.getStyle().fontColor = Color.RED;
							
							main.getResourceManager().playTimeAlarm();
							Utilities.sleep(1000);
							main.getResourceManager().playTimeAlarm();
							Utilities.sleep(1000);
							main.getResourceManager().playTimeAlarm();
							Utilities.sleep(1000);							
							
							// The level may have ended during the three alarm sleeps; the music
							// restarts only if the loop would still continue.
							if(gameRunning && entityManager.playing)
								entityManager.playMusic();
						}
					}						
					
					Utilities.sleep(GAME_SECONDS);
				}						
			}
		};
				
		// The level clock counts on a thread of its own, as its sleeps would hold the caller.
		new Thread(hilo).start();
	}
	
	public void setMuted(boolean muted){
		this.muted = muted;
	}
	
	/**
	 * entityManager is null until the first show, so this may be called before any level has
	 * loaded.
	 */
	public void stopMusic(){		
		if(this.entityManager!=null)
			entityManager.stopMusic();
	}
	
	public GameScreen(Snaky main){
		this.main = main;
	}

	String currentLevel = null;	
	@Override
	public void gotoWorldMap(final boolean advance) {
		
		entityManager.stopMusic();
		
		stage.getRoot().removeActor(hudTable);
		
        stage.addActor(black);
        // Fading in from alpha 0 makes the whole HUD stage, with the black image on top, appear
        // over 1.5 seconds. Only after that does the run action remove the image and hand control
        // to main with the muted flag and advance.
        stage.getRoot().getColor().a = 0;
        SequenceAction sequenceAction = new SequenceAction();
        sequenceAction.addAction(fadeIn(1.5f));
        sequenceAction.addAction(run(new  Runnable() {
            @Override
            public void run () {  
            	stage.getRoot().removeActor(black);            	
				main.gotoWorldMap(muted, advance);            	
            }
        }));
        stage.getRoot().addAction(sequenceAction);	
	}
	
	/**
	 * Shows progress as "n/goal", for example 4 of 10 balls as "4/10". openDoor is called on this
	 * call and on every later call that reports nBalls at or above goalBalls.
	 */
	@Override
	public void setProgress(int nBalls,int goalBalls){		
		lblProgress.setText(nBalls+"/"+goalBalls);
		
		if(nBalls>=goalBalls)
			entityManager.openDoor();
	}
	
	/**
	 * Called from the fade sequence in show. It builds one top row of eight cells: face, "x",
	 * lives, clock, "x", time, ball and progress. A second row spanning those eight columns holds
	 * the pause button on the right. btnPlay stays out of the table and is placed by pauseGame
	 * instead.
	 */
	private void createHud(){
        hudTable = new Table();        
        hudTable.align(Align.left);
		
        Label x = new Label("x", main.getResourceManager().getGuiSkin(),
				"arcade"),
	      	  x2 = new Label("x", main.getResourceManager().getGuiSkin(),
					"arcade");
	        x.setFontScale(0.35f);
	        x2.setFontScale(0.35f);
        
		lblTime = new Label("---", main.getResourceManager().getGuiSkin(),
				"arcade");
		// A style of its own, so turning the time red leaves the other arcade labels white.
		lblTime.setStyle(new Label.LabelStyle(lblTime.getStyle()));
		lblTime.setFontScale(0.75f);
		lblTime.getStyle().fontColor = Color.WHITE;
		
		lblLives = new Label("0" + lives, main.getResourceManager()
				.getGuiSkin(), "arcade");
		lblLives.setFontScale(0.75f);
		// Pads to two digits: 5 lives shows "05", 12 shows "12". This replaces the constructor
		// text.
		lblLives.setText((lives < 10) ? "0" + lives : "" + lives);
		lblLives.getStyle().fontColor = Color.WHITE;
		
		lblProgress = new Label("0/" + entityManager.currentLevelGoal, main.getResourceManager()
				.getGuiSkin(), "arcade");
		lblProgress.setFontScale(0.75f);
		lblProgress.getStyle().fontColor = Color.WHITE;
		
		lblGameOver = new Label(main.getResourceManager().getString("wait"),
				main.getResourceManager().getGuiSkin(),	"arcade");
		lblGameOver.setFontScale(.75f);
		
		lblContinue = new Label("Tap to try again!", main.getResourceManager()
				.getGuiSkin(), "arcade");
		lblContinue.setFontScale(.75f);
		
		btnPause = new ImageButton(main.getResourceManager().getGuiSkin(),"btn_pause");		
		btnPause.setVisible(false);
		
		btnPlay = new ImageButton(main.getResourceManager().getGuiSkin(),"btn_play");
		// Fixed position in the 255 by 340 HUD viewport's coordinates, because the button sits
		// directly on the stage rather than in the table.
		btnPlay.setPosition(102, 145);
				
				
        Image clock = new Image(
				main.getResourceManager().getGuiSkin().getRegion("clock")),
				
					  ballEatable = new Image(
						main.getResourceManager().getGuiSkin()
									.getRegion("eatable_ball")),
									
					  face = new Image(
							main.getResourceManager().atlas
									.findRegion("face-hud"));
        
     
        // The 292 bottom padding keeps the first row near the top of the 340-unit-high HUD.
        hudTable.row().align(Align.top).align(Align.left).padBottom(292);
        hudTable.add(face).padLeft(15).align(Align.left);
        hudTable.add(x).padLeft(2).padRight(2).align(Align.center);
        hudTable.add(lblLives).padRight(8);
        hudTable.add(clock).align(Align.left);
        hudTable.add(x2).padLeft(2).padRight(2).align(Align.center);
        hudTable.add(lblTime).padRight(8);
        hudTable.add(ballEatable);
        hudTable.add(lblProgress).padRight(15);
        
        hudTable.row().align(Align.bottom).colspan(8).expandX();        
        hudTable.add(btnPause).align(Align.right).padRight(1).padTop(5);

        hudTable.addAction(Actions.fadeIn(.01f));
        
        hudTable.setFillParent(true);
        hudTable.pack();
		stage.addActor(hudTable);
		
		// Both buttons call the same toggle: while running it pauses, and while paused it resumes.
		btnPause.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				pauseGame();
			}
		});
		
		btnPlay.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				pauseGame();
			}
		});
	}		
	
	
	@Override
	public void show() {	
		
		// Cleared so swipes work again in a level shown after a game over.
		gameOver = false;		
		
		main.platformHandler.hideBanner();
		multiplexer = new InputMultiplexer();
		Preferences prefs = Gdx.app.getPreferences(Snaky.class.getName());
		// The last level's batch and stages are freed before this level makes its own.
		if (batch != null) {
			batch.dispose();
			stage.dispose();
			stageDialog.dispose();
		}
		batch = new SpriteBatch();

		cam = new OrthographicCamera();
		// World view of at least 110 by 378 units; CameraSystem below gets this same camera
		// through viewport.getCamera().
		viewport = new ExtendViewport(110, 378, cam);

		engine = new Engine();		
				
		entityManager = new GameManager(this, engine, batch, main,muted,false, false);
		entityManager.loadLevel(currentLevel);
		// A lives count stored in Preferences wins over the manager's value, so lives carry across
		// levels and sessions. The manager's getLives is only the default.
		lives = prefs.getInteger("lives", entityManager.getLives());
		
		// Add all the relevant systems our engine should run 
		renderingSystem = new RenderingSystem(batch);
		animationSystem = new AnimationSystem(entityManager);

		movementSystem = new MovementSystem();
		directionChangeSystem = new DirectionChangeSystem();

		cameraSystem = new CameraSystem(this.viewport.getCamera(), entityManager);
		collisionsSystem = new CollisionsSystem(entityManager);
		dragSystem = new DragSystem(entityManager);
		randomDirectionChangeSystem = new RandomDirectionChangeSystem(
				entityManager.directionChangeProb,
				entityManager.changeWaitTimeSecs);

		// door, snaky, directionChangeProb and changeWaitTimeSecs are read from the manager after
		// loadLevel, so these systems see the loaded level's values.
		doorSystem = new DoorSystem(entityManager.door,entityManager.snaky, entityManager);
		positionAdjustmentSystem = new PositionAdjustmentSystem(entityManager);
		periodicMovementSystem = new PeriodicMovementSystem();
		
		
		engine.addSystem(movementSystem);
		engine.addSystem(periodicMovementSystem);
		engine.addSystem(collisionsSystem);
		engine.addSystem(dragSystem);
		engine.addSystem(directionChangeSystem);
		engine.addSystem(randomDirectionChangeSystem);
		engine.addSystem(positionAdjustmentSystem);
		engine.addSystem(doorSystem);
		engine.addSystem(animationSystem);
		engine.addSystem(renderingSystem);
		engine.addSystem(cameraSystem);

		// Must be true before startTimer, or the timer thread's loop exits at once.
		gameRunning = true;
		
		black = new Image(main.getResourceManager().black);
		gameoverBlack = new Image(	main.getResourceManager().atlas
				.findRegion("gameover_background"));
		
		hudCam = new OrthographicCamera();
		dialogCam = new OrthographicCamera();		
		
		// Both UI viewports stretch to fill the window whatever its aspect ratio.
		hudViewport = new StretchViewport(255, 340, hudCam);		
		dialogViewport = new StretchViewport(300, 532, dialogCam);
		stage = new Stage(hudViewport);
		stageDialog = new Stage(dialogViewport);
		
		
		// The stage root first fades out over 0.25 seconds, hiding the black image. Next the image
		// is removed and the HUD built, then the root fades back in over 0.1 seconds to show it.
		// Until this sequence reaches createHud, the HUD labels do not exist.
		stage.addActor(black);
        SequenceAction sequenceAction = new SequenceAction();
        sequenceAction.addAction(fadeOut(.25f));
        sequenceAction.addAction(run(new  Runnable() {
            @Override
            public void run () {
            	
				stage.getRoot().removeActor(black);
				createHud();
            }
        }));
        
        sequenceAction.addAction(fadeIn(0.1f));
        stage.getRoot().addAction(sequenceAction);    
		
		// The HUD stage gets input first, then the dialog stage, then this screen's keys and
		// swipes.
		multiplexer.addProcessor(stage);
		multiplexer.addProcessor(stageDialog);
		multiplexer.addProcessor(this);
		Gdx.input.setInputProcessor(multiplexer);		
	}	
	
	
	@Override
	public void died(){
		// Lives floor at 0 and are saved at once. For example, 1 life becomes 0 and shows "00",
		// and a further death keeps it at 0.
		lives--;
		if(lives<0)
			lives = 0;
			
		Preferences prefs = Gdx.app.getPreferences(Snaky.class.getName());
		prefs.putInteger("lives", lives);
		prefs.flush();
		
		lblLives.setText((lives<10)?"0"+lives:""+lives);   
	}
	
	/**
	 * Continues with the manager's reward lives and keeps saved progress, since reset is false.
	 */
	public void reward(){ continueGame(entityManager.getRewardLives(),false); }
	public void cancelledReward(){
		// Removes the waiting overlay added by the ad button and raises the game-over dialog
		// again. Any exception during the teardown is dropped.
		try{
			gameoverTable.clear();
			stage.getRoot().removeActor(gameoverTable);			
			stage.getRoot().removeActor(gameoverBlack);
			gameOver();
		}catch(Exception e){}
		
	}
	
	/**
	 * The lives parameter shadows the field. When reset is set, "currentT" and the eleven keys
	 * "crossed_d0" to "crossed_d10" are removed before flushing.
	 */
	void continueGame(int lives, boolean reset){
				
		Preferences prefs = Gdx.app.getPreferences(Snaky.class.getName());	
		gameOver = false;
		
		prefs.putInteger("lives", lives);
		
		if(reset){
			prefs.remove("currentT");
			for(int i=0;i<=10;i++){
				prefs.remove("crossed_d"+i);
			}
		}
				        
        prefs.flush();
        gameoverTable.clear();
        stage.getRoot().removeActor(gameoverBlack);
        stage.getRoot().removeActor(gameoverTable);
        // gotoWorldMap only starts a 1.5-second fade, so the field assigned on the next line is
        // set before the world map takes over.
        gotoWorldMap(false);
        this.lives = lives;
	}
	
	@Override
	public void gameOver() {
		btnPause.setVisible(false);
		main.platformHandler.trackScreenView("gameover");
		
			gameOver = true;
			stage.addActor(gameoverBlack);        
	
			gameoverTable = new Table();
			gameoverTable.align(Align.center);
			gameoverTable.row().align(Align.top).expandX();
			gameoverTable.add(lblGameOver).align(Align.center).padBottom(35);
			gameoverTable.addAction(Actions.fadeIn(.01f));
			gameoverTable.setFillParent(true);
			gameoverTable.pack();
					
			Dialog gameOverDialog = new CustomDialog("Game Over",	main.getResourceManager().getGuiSkin(),"pro-dialog",false)
				.text(main.getResourceManager().getString("continue"))
				.button(main.getResourceManager().getString("ver"),new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x,float y) {
						// Shows the waiting overlay while the rewarded ad loads; reward and
						// cancelledReward each remove it again.
						stage.addActor(gameoverBlack);
						stage.addActor(gameoverTable);
						main.platformHandler.trackScreenView("clicked_rewarded_ad");
						main.platformHandler.showOrLoadRewarded();
					}
				}
				).button(main.getResourceManager().getString("buy"),new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x,float y) {
						stage.addActor(gameoverBlack);
						stage.addActor(gameoverTable);
						main.platformHandler.trackScreenView("clicked_buy");
						setPurchaseSystem();
						// setPurchaseSystem installs a manager only when the "premium" flag is
						// false, so a purchase is started only when a manager exists after that
						// call.
						if(PurchaseSystem.hasManager()){
						    Gdx.app.log(Snaky.TAG,"HACIENDO COMPRA");
						    PurchaseSystem.purchase(IAP_CONSUMEABLE);
						}
					}
				}
				).button("Cancel",
						new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x,float y) {
								// Cancel starts over with the manager's lives and clears the saved
								// progress keys.
								stage.getRoot().removeActor(gameoverBlack);
								main.platformHandler.trackScreenView("continue");
								continueGame(entityManager.getLives(),true);
							}
				
				});
		
			gameOverDialog.show(stageDialog);	
	}
	
	/**
	 * onAppRestarted runs first, then installation happens only when a manager is present and
	 * "premium" is not yet set. Once installed, handleInstall asks for a restore. A matching
	 * restored or new transaction sets "premium", then continues with 99 lives. Errors and
	 * cancellation continue with the manager's lives and a reset.
	 */
	private void setPurchaseSystem(){
    	Preferences prefs = Gdx.app.getPreferences(Snaky.class.getName());
			
	    PurchaseSystem.onAppRestarted();
	    
	    if(PurchaseSystem.hasManager() && !prefs.getBoolean("premium", false)){
	        
	         PurchaseManagerConfig config = new PurchaseManagerConfig(); 
	         
	    	 config.addOffer(new Offer()
	         .setType(OfferType.CONSUMABLE)
	         .setIdentifier(IAP_CONSUMEABLE)
	         .putIdentifierForStore("GooglePlay", GOOGLEKEY));	         
	    	 
	    	 config.addStoreParam("GooglePlay", GOOGLEKEY);
	    	
	    	 PurchaseSystem.install(new PurchaseObserver() {
	    	 
	    			 
		    	@Override
				public void handleRestore(Transaction[] transactions) {
					Gdx.app.log(Snaky.TAG,"COMPRA HECHA - handlePurchaseS");					
					// Every transaction matching the product identifier calls continueGame(99,
					// false).
					for (int i = 0; i < transactions.length; i++) {
						Gdx.app.log(Snaky.TAG,"IAP received transaction: "+ transactions[i].getIdentifier());
						if(transactions[i].getIdentifier().equals(IAP_CONSUMEABLE)){
							if(!prefs.getBoolean("premium",false))
								prefs.putInteger("lives", 99);							
							
							main.platformHandler.trackScreenView("purchase");
							prefs.putBoolean("premium",true );
						    prefs.flush();
							continueGame(99,false);
						}
					}					
				}
				
				@Override
				public void handleRestoreError(Throwable e) {
					Gdx.app.log(Snaky.TAG,"ERROR EN RESTORE DE COMPRA");
					continueGame(entityManager.getLives(),true);		
				}
		    			 
				@Override
				public void handleInstall() {
					PurchaseSystem.purchaseRestore();
				}
	    	 
				@Override
				public void handleInstallError(Throwable e) {
					
				}

				@Override
				public void handlePurchase(Transaction transaction) {					
					Gdx.app.log(Snaky.TAG,"COMPRA HECHA - handlePurchase");		
					Gdx.app.log(Snaky.TAG,"IAP received transaction: "+ transaction.getIdentifier());
					if(transaction.getIdentifier().equals(IAP_CONSUMEABLE)){
						if(!prefs.getBoolean("premium", false))
							prefs.putInteger("lives", 99);		
						
						main.platformHandler.trackScreenView("purchase");
						
						prefs.putBoolean("premium",true );
					    prefs.flush();
						continueGame(99,false);		 			
					}
				}

				@Override
				public void handlePurchaseError(Throwable e) {
					Gdx.app.log(Snaky.TAG,"ERROR EN COMPRA");
					continueGame(entityManager.getLives(),true);
					
				}

				@Override
				public void handlePurchaseCanceled() {
					Gdx.app.log(Snaky.TAG,"COMPRA CANCELADA");
					main.platformHandler.trackScreenView("purchase_cancel");
					continueGame(entityManager.getLives(),true);		
				}
	        }, config);
	    }
	}
	
	@Override
	public void render(float delta) {
		// The world viewport is applied and the screen cleared before the camera matrix reaches
		// the batch, and entityManager.update follows. The HUD and the dialog stage are then drawn
		// over the game, each on its own viewport.
		viewport.apply();		
		Gdx.gl.glClearColor(Color.BLACK.r, Color.BLACK.g, Color.BLACK.b, Color.BLACK.a);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		cam.update();		
		batch.setProjectionMatrix(cam.combined);
		
		entityManager.update(delta);
		
		stage.getViewport().apply();
		// Capping the stage delta at 1/60 second means a 0.1-second frame advances actions by only
		// about 0.0167 seconds, so fades slow down on slow frames rather than jumping.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 60f));		
		stage.draw();
		
		stageDialog.getViewport().apply();
		stageDialog.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 60f));		
		stageDialog.draw();
	}
	
	@Override
	public void resize(int width, int height) {
		// All three viewports recentre their cameras on every resize.
		viewport.update(width, height, true);
		stage.getViewport().update(width, height, true);
		stageDialog.getViewport().update(width, height, true);
	}
	
	@Override
	public void pause() {
		// Pauses but never resumes, because resume is empty, so the player must tap the play
		// button to carry on.
		pauseGame(false);
	}
	
	@Override
	public void resume() {}		

	@Override
	public void dispose() {
		gameRunning = false;
		entityManager.dispose();
		batch.dispose();
		stage.dispose();
		stageDialog.dispose();
	}	
		
	@Override
	public boolean keyDown(int keycode) {	
		switch (keycode) {
    	case Keys.LEFT:
    		entityManager.changeDirection(DirectionComponent.DIRECTION.LEFT);
    		break;
    	case Keys.RIGHT:
    		entityManager.changeDirection(DirectionComponent.DIRECTION.RIGHT);
    		break;
    	case Keys.UP:
    		entityManager.changeDirection(DirectionComponent.DIRECTION.UP);
    		break;
    	case Keys.DOWN:
    		entityManager.changeDirection(DirectionComponent.DIRECTION.DOWN);
    		break;
    						
    	case Keys.X:
    		entityManager.addBodyBall();		
    		break;
    		
    	case Keys.P:
    		pauseGame();
    		break;
		}			    
	    
	    return false;
	}
	
	public void pauseGame(){
		pauseGame(true);
	}
	
	/**
	 * Toggles on the manager's timerPaused. If running, it adds the dim overlay and play button
	 * and pauses. If paused and resume is true, it removes both and resumes. If paused and resume
	 * is false, it does nothing.
	 */
	public void pauseGame(boolean resume){
		if(entityManager.timerPaused){
			if(resume){
				stage.getRoot().removeActor(btnPlay);		
	    		stage.getRoot().removeActor(gameoverBlack);
	    		entityManager.resume();
			}
		}else{
			stage.addActor(gameoverBlack);
			stage.addActor(btnPlay);
	    	entityManager.pause();
		}		
	}
	
	@Override
	public boolean keyUp(int keycode) {		
		return false;
	}
	
	@Override
	public boolean keyTyped(char character) {		
		return false;
	}		
	
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {		        
		// Records where and when the touch began; touchUp turns this into a swipe.
		touchPos = new Vector2(screenX, screenY);
		touchTime = TimeUtils.nanoTime();
	    return false;
	}
	
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// Only touches shorter than 0.5 seconds count as swipes, and the larger axis picks the
		// direction. Screen y grows downward, so touching down at (100,300) and up at (110,200)
		// gives diffX -10 and diffY 100, which steers UP. A longer touch returns before touchPos
		// is cleared.
		if(touchPos == null)
			Gdx.app.log(Snaky.TAG, "OJO NULL CRASH!!!");
		else if(!gameOver){
			float touchTimeSeconds = MathUtils.nanoToSec * (TimeUtils.nanoTime() - touchTime);
			if (touchTimeSeconds > .5f)
				return false;
						
			float diffX = touchPos.x-screenX;
			float diffY = touchPos.y-screenY;
			if(Math.abs(diffX)>Math.abs(diffY)){ //Left or Right					
				if(diffX>0){ //Left
					entityManager.changeDirection(DirectionComponent.DIRECTION.LEFT);
				}else{ //Right
					entityManager.changeDirection(DirectionComponent.DIRECTION.RIGHT);
				}
			}else{ //Vertical
				if(diffY>0){ //UP
					entityManager.changeDirection(DirectionComponent.DIRECTION.UP);
				}else{ //Down
					entityManager.changeDirection(DirectionComponent.DIRECTION.DOWN);
				}
			}
			
			// Cleared so a touchUp with no new touchDown takes the null branch instead of reusing
			// an old start point.
			touchPos = null;
		}
		
		return false;
	}
	
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}
	
	@Override
	public boolean mouseMoved(int screenX, int screenY) {		
		return false;
	}
	
	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

}
