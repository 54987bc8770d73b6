/*
 * Runs one level of the snake game on an Ashley engine. loadLevel parses a level's JSON
 * description into platform, door and hero entities plus the level's tuning values, then starts a
 * camera preview, the tutorial script or the ending sequence. After that, update is called each
 * frame: it draws the background, advances animation clocks, ticks the engine and spawns emergence
 * points for eatable balls. Touch input comes in through changeDirection, while addBodyBall,
 * applyDirectDamage, died, openDoor and levelCleared change the snake and level state. Timed
 * sequences run on java.util.Timer threads that sleep between steps and take this object's lock
 * around each engine or list change, the same lock the synchronized update and input methods hold.
 * The playing and timerPaused flags gate input and ball generation while those sequences run.
 */
package com.melvodor.games.snaky.managers;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.utils.ImmutableArray;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.TimeUtils;
import com.melvodor.games.snaky.ResourcesManager;
import com.melvodor.games.snaky.Snaky;
import com.melvodor.games.snaky.Utilities;
import com.melvodor.games.snaky.components.AnimationComponent;
import com.melvodor.games.snaky.components.BladePlatformComponent;
import com.melvodor.games.snaky.components.BoundsComponent;
import com.melvodor.games.snaky.components.CameraComponent;
import com.melvodor.games.snaky.components.DamageComponent;
import com.melvodor.games.snaky.components.DeadComponent;
import com.melvodor.games.snaky.components.DirectionChangeComponent;
import com.melvodor.games.snaky.components.DirectionChangeComponent.DirectionChange;
import com.melvodor.games.snaky.components.DirectionComponent;
import com.melvodor.games.snaky.components.DirectionComponent.DIRECTION;
import com.melvodor.games.snaky.components.DoorComponent;
import com.melvodor.games.snaky.components.DragComponent;
import com.melvodor.games.snaky.components.EatableComponent;
import com.melvodor.games.snaky.components.EmergenceComponent;
import com.melvodor.games.snaky.components.FireworksComponent;
import com.melvodor.games.snaky.components.FlagComponent;
import com.melvodor.games.snaky.components.FlamePlatformComponent;
import com.melvodor.games.snaky.components.ForceDirectionChangeComponent;
import com.melvodor.games.snaky.components.HeroComponent;
import com.melvodor.games.snaky.components.HoleComponent;
import com.melvodor.games.snaky.components.InvisibleComponent;
import com.melvodor.games.snaky.components.LastRandomDirectionChangeTimeComponent;
import com.melvodor.games.snaky.components.MotionComponent;
import com.melvodor.games.snaky.components.PeriodicMovementComponent;
import com.melvodor.games.snaky.components.PeriodicMovementComponent.ORIENTATION;
import com.melvodor.games.snaky.components.PlatformComponent;
import com.melvodor.games.snaky.components.PropertiesComponent;
import com.melvodor.games.snaky.components.RespawnComponent;
import com.melvodor.games.snaky.components.SnakyPartComponent;
import com.melvodor.games.snaky.components.SolidComponent;
import com.melvodor.games.snaky.components.TextureComponent;
import com.melvodor.games.snaky.components.VelocityComponent;
import com.melvodor.games.snaky.elements.EatableBall;
import com.melvodor.games.snaky.screens.EndingScreen;
import com.melvodor.games.snaky.screens.GameScreen;
import com.melvodor.games.snaky.screens.IGameScreen;
import com.melvodor.games.snaky.screens.TutorialScreen;

import java.util.Timer;
import java.util.TimerTask;

public class GameManager extends Manager{
	//<editor-fold desc="Variables">
	public Array<Entity> allBalls = new Array<Entity>();	
    /**
     * Wandering eatable balls created by addEatableBall; levelCleared removes every one of them
     * from the engine and clears the list.
     */
    Array<Entity> eatableBallsEntities = new Array<Entity>();
	IGameScreen game;
	SpriteBatch batch;
	Engine engine;
	/**
	 * Entities whose AnimationComponent frameTime update rewrites each frame; an entry that no
	 * longer has an AnimationComponent is dropped from the list during that loop.
	 */
	Array<Entity> animatedEntities = new Array<Entity>();	
	/**
	 * Spawn point read from the level's "hero" item; reSpawn moves the hero back here.
	 */
	public Vector2 heroOrigin = new Vector2();
	public Entity snaky,door;
	/**
	 * levelTime is reset from originalLevelTime whenever the hero respawns.
	 */
	public int levelTime,originalLevelTime;
	public float ballSpeed,ballGenerationTime,changeWaitTimeSecs;
	public float directionChangeProb;	
	/**
	 * Start of the seconds-since-start clock that update and addEatableBall derive from nanoTime.
	 */
	float gameStartTime = TimeUtils.nanoTime();	
	/**
	 * Accumulates frame deltas in update; it is the default animation frame time and spaces out
	 * fireworks in ending mode.
	 */
	float elapsedTime = Gdx.graphics.getDeltaTime();
	/**
	 * lastBallGeneratedTime is in seconds since gameStartTime. Setting it to 100000000 holds off
	 * ball generation, because the lifetime clock never passes it, until the tutorial resets it to
	 * 0. lastFireworkGeneratedTime is compared against elapsedTime instead.
	 */
	float lastBallGeneratedTime = 0,lastFireworkGeneratedTime=0;
	private Texture   background;
	/**
	 * Set to 0 whenever a door animation starts and advanced every frame, so the door's frame time
	 * counts from the moment it began opening or closing.
	 */
	float doorElapsedTime;
	Music music;	
	int generatedBalls = 0;
	/**
	 * Read from the level's levelGoal; addBodyBall grows the body only while the eaten count plus
	 * one stays below it.
	 */
	public int currentLevelGoal = 0;
	/**
	 * Filled with five fixed spots by beginEnding; update picks one at random for each firework.
	 */
	final Array<Vector2> fireworks_positions = new Array<Vector2>();
	// State
	public volatile boolean playing = false,timerPaused=false;
	Snaky main;	
	
	/**
	 * Set first thing in openDoor so repeat calls do nothing; it also stops ball generation until
	 * died clears it.
	 */
	boolean doorOpened = false;
	boolean muted = false;
	boolean tutorialMode = false;
	boolean endingMode = false;	
	/**
	 * Entities whose MotionComponent was stripped by pause or openDoor; resume or the end of the
	 * door pan gives each of them a new one.
	 */
	Array<Entity> inmotionEntities;
	//</editor-fold>
	
	//<editor-fold desc="Component Mappers">
	private ComponentMapper<AnimationComponent> animationMapper = ComponentMapper.getFor(AnimationComponent.class);
	private ComponentMapper<DoorComponent> doorm = ComponentMapper.getFor(DoorComponent.class);	
	private ComponentMapper<HeroComponent> heroMapper = ComponentMapper.getFor(HeroComponent.class);
	private ComponentMapper<DamageComponent> damm = ComponentMapper.getFor(DamageComponent.class);
	private ComponentMapper<EatableComponent> eatm = ComponentMapper.getFor(EatableComponent.class);
	private ComponentMapper<PropertiesComponent> propm = ComponentMapper.getFor(PropertiesComponent.class);
	private ComponentMapper<BoundsComponent> boundsm = ComponentMapper.getFor(BoundsComponent.class);
	private ComponentMapper<EmergenceComponent> emergenceMapper = ComponentMapper.getFor(EmergenceComponent.class);
	private ComponentMapper<InvisibleComponent> invm = ComponentMapper.getFor(InvisibleComponent.class);	
	private ComponentMapper<VelocityComponent> velocityMapper = ComponentMapper.getFor(VelocityComponent.class);
	private ComponentMapper<DirectionComponent> directionMapper=ComponentMapper.getFor(DirectionComponent.class);	
	private ComponentMapper<DirectionChangeComponent> dirchangem=ComponentMapper.getFor(DirectionChangeComponent.class);
	//</editor-fold>
	
	public GameManager(IGameScreen game,Engine engine,SpriteBatch batch,Snaky main,boolean muted,boolean tutorialMode,boolean endingMode) {		
		//keep reference to the game instance to allow score updating
		this.game=game;    	
    	this.batch=batch;
    	this.engine=engine;
    	this.main=main;
    	this.muted=muted;
    	this.tutorialMode=tutorialMode;
    	this.endingMode=endingMode;
    	this.main.getResourceManager().setMuted(muted);
	}

	@Override
	public boolean inTutorialMode()
	{
		return tutorialMode;
	}
	public void loadLevel(String levelName)
	{
		// Each load increments a persisted times-played counter and reports a screen view before
		// the level file is read.
		Preferences prefs = Gdx.app.getPreferences(Snaky.class.getName());
		prefs.putInteger("times-played", prefs.getInteger("times-played", 0) + 1);
		prefs.flush();
		main.platformHandler.trackScreenView(levelName);
		
        JsonReader reader = new JsonReader();
        // The level is JSON under levels/<name>.dt; its composite.sImages array lists every placed
        // item. A first pass pulls out the background, hero and door so their values are known
        // before entities are built.
        JsonValue root= reader.parse(Gdx.files.internal("levels/" + levelName + ".dt"));
        Array<JsonValue> elementos = new Array<JsonValue>();
        JsonValue elementsHolder = root.get("composite").get("sImages");
        
        Vector2 doorPosition = new Vector2();
        
        for (JsonValue e : elementsHolder) 
        {        	
        	// The "fondo" item supplies the background texture and the level's tuning values in
        	// customVars. A missing key makes the corresponding parse throw.
        	if(e.getString("itemIdentifier","").equals("fondo"))
        		{
        		background=new Texture(Gdx.files.internal("sprites/" + e.getString("imageName") + ".png"));
        		//load level custom variables        		
        		ArrayMap<String,String> vars = new ArrayMap<String,String>();        		        		
        		// customVars is "key:value" pairs separated by ";". For example,
        		// "levelGoal:5;levelTime:60" maps levelGoal to "5". A pair without a colon throws
        		// ArrayIndexOutOfBoundsException, and in "a:b:c" only "b" is kept.
        		for(String s : e.getString("customVars").split(";"))
        			vars.put(s.split(":")[0], s.split(":")[1]);        		        		        		
        		currentLevelGoal = Integer.parseInt(vars.get("levelGoal"));
        		levelTime = Integer.parseInt(vars.get("levelTime"));
        		originalLevelTime = Integer.parseInt(vars.get("levelTime"));
        		directionChangeProb = Float.parseFloat(vars.get("directionChangeProb"));
        		changeWaitTimeSecs = Float.parseFloat(vars.get("changeWaitTimeSecs"));
        		ballSpeed = Float.parseFloat(vars.get("ballSpeed"));
        		ballGenerationTime = Float.parseFloat(vars.get("ballGenerationTime"));
        		scene_width = Float.parseFloat(vars.get("sceneWidth"));
        		
        		// The music is created only here, so every later music call relies on the level
        		// having a "fondo" item.
        		music = Gdx.audio.newMusic(Gdx.files.internal("sounds/" + vars.get("music")));        		        		        		
        		}
        	else if(e.getString("itemIdentifier","").equals("hero"))
        		heroOrigin.set(e.getFloat("x"), e.getFloat("y"));
        	else if(e.getString("itemIdentifier","").equals("door"))
        		doorPosition.set(e.getFloat("x"),e.getFloat("y"));
        	else
        		elementos.add(e);        	        			        		
		}
        
        // The second pass builds one entity per remaining item. An item whose imageName has no
        // atlas region is skipped entirely.
        for (JsonValue v : elementos) 
        {
        	Array<String> tags = new Array<String>();
        	tags.addAll(v.get("tags").asStringArray());
        	TextureAtlas.AtlasRegion region = main.getResourceManager().atlas.findRegion(v.getString("imageName"));
    		if (region == null)                       			            
    			continue;                
    		Entity element = new Entity();
    		element.add(new PlatformComponent())
    		.add(new BoundsComponent(v.getFloat("x", 0), v.getFloat("y", 0),region.getRegionWidth(), region.getRegionHeight()))
    		.add(new TextureComponent(region));
    		
                  		                  		                   		                                                
    		// Tags combine freely; each one present adds its components to the same entity.
    		if(tags.contains("solid", false))
    			element.add(new SolidComponent());
    		if(tags.contains("drag", false))
    			element.add(new DragComponent(0.35f));
    		
    		// A cloud only drifts horizontally at its speed var and gets no
    		// PeriodicMovementComponent bounds.
    		if(tags.contains("cloud", false))
    		{
    			
    			ArrayMap<String,String> vars = new ArrayMap<String,String>();        		        		
        		for(String s : v.getString("customVars").split(";"))
        			vars.put(s.split(":")[0], s.split(":")[1]);	
        		element.add(new MotionComponent())
        		.add(new VelocityComponent(Float.parseFloat(vars.get("speed")),0));
    		}
    		if(tags.contains("blade", false))
    		{
    			ArrayMap<String,String> vars = new ArrayMap<String,String>();        		        		
        		for(String s : v.getString("customVars").split(";"))
        			vars.put(s.split(":")[0], s.split(":")[1]);	                      		
                                  				                		                                                                  		                                          	
	    		// A blade is a solid mover. direction "horizontal" puts speed on x, and any other
	    		// value puts it on y. For example, "direction:vertical;speed:40;min:100;max:200"
	    		// gives velocity (0,40) with vertical limits 100 and 200.
	    		element.add(new BladePlatformComponent())
	    		.add(new MotionComponent())
	    		.add(new SolidComponent())
	    		.add(new VelocityComponent(vars.get("direction").equals("horizontal")?Float.parseFloat(vars.get("speed")):0,vars.get("direction").equals("horizontal")?0:Float.parseFloat(vars.get("speed"))))
	    		.add(new PeriodicMovementComponent(vars.get("direction").equals("horizontal")?ORIENTATION.HORIZONTAL:ORIENTATION.VERTICAL, Integer.parseInt(vars.get("min")), Integer.parseInt(vars.get("max"))));                			
    		}
    		// Same movement setup as a blade, but without the blade and solid components.
    		if(tags.contains("periodic", false))
    		{
    			ArrayMap<String,String> vars = new ArrayMap<String,String>();        		        		
        		for(String s : v.getString("customVars").split(";"))
        			vars.put(s.split(":")[0], s.split(":")[1]);	                    		                		
	    		element.add(new PeriodicMovementComponent(vars.get("direction").equals("horizontal")?ORIENTATION.HORIZONTAL:ORIENTATION.VERTICAL, Integer.parseInt(vars.get("min")), Integer.parseInt(vars.get("max"))))
	    		.add(new MotionComponent())
	    		.add(new VelocityComponent(vars.get("direction").equals("horizontal")?Float.parseFloat(vars.get("speed")):0,vars.get("direction").equals("horizontal")?0:Float.parseFloat(vars.get("speed"))));                			
    		}
    		if(tags.contains("hole", false))                		
        		element.add(new HoleComponent());
    		if(tags.contains("flag", false))                		
        		element.add(new FlagComponent());
    		if(tags.contains("animation", false))
    		{
    			element.add(new AnimationComponent(0));
    			// Added to animatedEntities so update drives its frame time from elapsedTime.
    			animatedEntities.add(element);
    		}
    		if(tags.contains("flame", false))    			
    			element.add(new FlamePlatformComponent());
    		if(tags.contains("damage", false))    			
    			element.add(new DamageComponent(1));
    		
    		engine.addEntity(element);        		                
        }
                    	
        // Ending mode has no door; died and the door code check endingMode or reach the door only
        // from non-ending paths.
        if(!endingMode)
        {
        	door = new Entity();
        	// The door always gets fixed 25x30 bounds at the item's position, whatever its image
        	// size.
        	door.add(new BoundsComponent(doorPosition.x,doorPosition.y,25,30))
        	.add(new TextureComponent(ResourcesManager.platformAssets.doorRegion))
        	.add(new DoorComponent())        	
        	.add(new PlatformComponent());              		
        	engine.addEntity(door);
        }        

        // The hero is 18x18 with velocity 75 to the right but no MotionComponent, so it stays
        // still until one of the start sequences adds motion. SnakyPartComponent(-1) marks the
        // head, while body segments use indexes from 0 up.
        snaky = new Entity();        
	    snaky.add(new BoundsComponent(heroOrigin.x,heroOrigin.y,18,18)).add(new VelocityComponent(75,0))
		.add(new DirectionComponent(DIRECTION.RIGHT))
		.add(new TextureComponent(ResourcesManager.snakyAssets.faceRight))
		.add(new AnimationComponent(0))
		.add(new PropertiesComponent())
		.add(new SnakyPartComponent(-1))
		.add(new DirectionChangeComponent())
		.add(new HeroComponent());
	    // The camera follows the hero except in ending mode; showLevelPreview briefly takes it
	    // away.
	    if(!endingMode)    	    
	    	snaky.add(new CameraComponent());
	    engine.addEntity(snaky);
	    animatedEntities.add(snaky);
	    
	    // Exactly one start sequence runs: the preview for normal levels, the scripted tutorial,
	    // or the ending.
	    if(!tutorialMode && !endingMode)
		    showLevelPreview();
	    else if(tutorialMode)
	    	beginTutorial();
	    else if(endingMode)
	    	beginEnding();
	}
    
	//<editor-fold desc="Game Logic">	
	void beginEnding()
	{
		// The ending starts its music at once, then a timer thread lets the hero move and shows
		// the closing message.
		if(!muted)		
		{
			music.play();			
			music.setLooping(true);
		}
		// The five spots update chooses from when it spawns a firework every second.
		fireworks_positions.add(new Vector2(4,150));
		fireworks_positions.add(new Vector2(124,282));
		fireworks_positions.add(new Vector2(5,238));
		fireworks_positions.add(new Vector2(40,130));
		fireworks_positions.add(new Vector2(124,118));
		// Pushes ball generation out of reach for the whole ending.
		lastBallGeneratedTime = 100000000;
		Timer timer = new Timer();		
		// The task runs once, immediately, on the timer's own thread. Its half-second wait is
		// followed by adding motion and setting playing under the lock, so the change never lands
		// inside a frame.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Utilities.sleep(500);
				synchronized (GameManager.this) {
					snaky.add(new MotionComponent());
					playing = true;
				}
				((EndingScreen)game).showMessage(main.getResourceManager().getString("end"),main.getResourceManager().getString("end2"));
				// Cancelling after the single run lets the timer's thread end.
				timer.cancel();
			}
		}, 0);
	}
	void beginTutorial()
	{
		// No eatable balls appear until the script finishes and resets this to 0.
		lastBallGeneratedTime = 100000000;
		if(!muted)		
		{
			music.play();			
			music.setLooping(true);
		}
		Timer timer = new Timer();		
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Utilities.sleep(1000);				
				// playing is set before the demonstration so the changeDirection calls below are
				// accepted; changeDirection ignores turns while playing is false.
				playing = true;				
				Utilities.sleep(500);
				synchronized (GameManager.this) {
					snaky.add(new MotionComponent());
				}
				Utilities.sleep(500);				
				((TutorialScreen)game).showMessage(main.getResourceManager().getString("tutorial1"));
				Utilities.sleep(3000);				
				((TutorialScreen)game).hideMessage();
				Utilities.sleep(1000);
				((TutorialScreen)game).showMessage(main.getResourceManager().getString("tutorial2"));
				Utilities.sleep(2000);
				//mostrar hand
				Entity hand = new Entity();
				// A hand sprite at (45,100), 34x50, is used to mimic the player's swipes.
				hand.add(new BoundsComponent(45, 100, 34, 50)).add(new TextureComponent(main.getResourceManager().atlas.findRegion("hand")));
				synchronized (GameManager.this) {
					engine.addEntity(hand);
				}

				// Thirty 2 px steps, 20 ms apart, slide the hand 60 px upward over about 0.6 s.
				for(int i=0;i<30;i++)
				{
					Utilities.sleep(20);
					boundsm.get(hand).bottom+=2;
				}
				synchronized (GameManager.this) {
					engine.removeEntity(hand);

					// After the swipe the script turns the hero itself. changeDirection is
					// synchronized on this same object, so calling it inside this block simply
					// re-enters the lock.
					changeDirection(DIRECTION.UP);
					snaky.add(new ForceDirectionChangeComponent());
				}
				
				Utilities.sleep(1000);
				((TutorialScreen)game).hideMessage();
				synchronized (GameManager.this) {
					// The same hand entity is re-added where the last swipe left it, 60 px higher,
					// and then slides 60 px to the right.
					engine.addEntity(hand);
				}
				
				for(int i=0;i<30;i++)
				{
					Utilities.sleep(20);
					boundsm.get(hand).left+=2;
				}
				synchronized (GameManager.this) {
					engine.removeEntity(hand);

					changeDirection(DIRECTION.RIGHT);
					snaky.add(new ForceDirectionChangeComponent());
				}
				
				Utilities.sleep(1000);
				synchronized (GameManager.this) {
					engine.addEntity(hand);
				}
				
				// The third swipe moves the hand 60 px down, back to its starting height, to show
				// a downward turn.
				for(int i=0;i<30;i++)
				{
					Utilities.sleep(20);
					boundsm.get(hand).bottom-=2;
				}
				synchronized (GameManager.this) {
					engine.removeEntity(hand);

					changeDirection(DIRECTION.DOWN);
					snaky.add(new ForceDirectionChangeComponent());
				}
				
				Utilities.sleep(1000);
				((TutorialScreen)game).showMessage(main.getResourceManager().getString("tutorial3"));
				((TutorialScreen)game).allowTouch=true;//poner en otro lado
				Utilities.sleep(3000);
				((TutorialScreen)game).hideMessage();				
				synchronized (GameManager.this) {
					// With the value at 0, the next frame's lifetime check passes and ball
					// generation begins.
					lastBallGeneratedTime=0;
				}
				timer.cancel();
			}
		}, 0);
	}
	void showLevelPreview()
	{
		// The list starts empty. If pause runs during the preview, it replaces this list with what
		// it stopped, and the end of the preview restarts those entities.
		inmotionEntities = new Array<Entity>();
		// The hero's camera is removed so the ghost entity at (50,50) is the only one the camera
		// follows while it pans.
		snaky.remove(CameraComponent.class);
		final Entity ghostCameraHolder = new Entity();
		ghostCameraHolder.add(new CameraComponent()).add(new BoundsComponent(50,50,boundsm.get(snaky).width,boundsm.get(snaky).height));
		engine.addEntity(ghostCameraHolder);
		Timer timer = new Timer();		
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
								
				// The pan covers the distance from 50 to scene_width. For scene_width 800, diff is
				// -750, which gives 100 steps of 7.5 px each, 30 ms apart: about 3 s out and 3 s
				// back. For scene_width 120, diff is -70, which gives 25 steps of 2.8 px each, 120
				// ms apart.
				float diff = boundsm.get(ghostCameraHolder).left - scene_width;
				int steps = Math.abs(diff) > 100 ? 100 : 25;			
				int sleepMS=3000;
				
				float inc = -(diff / steps);				
								
				Utilities.sleep(500);
				for (int i = 0; i < steps; i++) {	            			
					boundsm.get(ghostCameraHolder).left += inc;					
					Utilities.sleep(sleepMS / steps);
					// The volume drops to 0.3 for the second half of the outward pan and returns
					// to 1 in the second half of the way back.
					if(i>=steps/2)
						music.setVolume(0.3f);
				}                                
                for (int i = 0; i < steps; i++) {
            		boundsm.get(ghostCameraHolder).left -= inc;
            		Utilities.sleep(sleepMS / steps);
            		if(i>=steps/2)
						music.setVolume(1f);
                }                                   
				// The camera component is removed before the entity is, inside one locked block,
				// so no frame sees a half-removed camera holder.
				synchronized (GameManager.this) {
					ghostCameraHolder.remove(CameraComponent.class);
					engine.removeEntity(ghostCameraHolder);
				}
				Utilities.sleep(1000);
				synchronized (GameManager.this) {
					// The hero gets motion and the camera back, and music starts, all in one
					// locked step. game.startTimer is called after the lock is released.
					snaky.add(new MotionComponent());
					snaky.add(new CameraComponent());
					if(!muted)
					{
						music.play();
						music.setLooping(true);
					}
					playing=true;
				}
				game.startTimer();

				synchronized (GameManager.this) {
					// Restarts any entities pause stopped during the preview; otherwise the list
					// is empty.
					for (Entity e : inmotionEntities) {
						e.add(new MotionComponent());
					}
				}
				timer.cancel();
			}
		}, 0);		
	}
	public void playMusic()
	{
		// Every music call here is skipped while muted.
		if(!muted)
			music.play();
	}
	public void stopMusic()
	{
		if(!muted)
			music.stop();
	}
	public void pauseMusic()
	{
		if(!muted)
			music.pause();
	}
    public synchronized void died(boolean byHole)
    {    	
		// The DamageComponent is removed on every call, but the rest runs only once per life,
		// guarded by the dead flag that is set further down.
		snaky.remove(DamageComponent.class);
    	if(!propm.get(snaky).dead)
		{
			// Ending mode has no door.
			if(!endingMode)
				doorm.get(door).open = false;
			// Each body segment leaves the engine and lowers ballsCount by one, so the count
			// reaches 0 when it matched the list size.
			for (Entity ball : allBalls) {				
				 propm.get(snaky).ballsCount--;				
				  engine.removeEntity(ball);      				  
			 }	            		          		           			
			 allBalls.clear();
			 // Stripping velocity, texture and animation stops and hides the hero; reSpawn adds
			 // them back.
			 snaky.remove(VelocityComponent.class); 			 
			 snaky.remove(TextureComponent.class);
			 snaky.remove(AnimationComponent.class);
			 animatedEntities.removeValue(snaky, false);
             music.stop();
             playing=false;
            if(!tutorialMode && !endingMode)
           	 ((GameScreen)game).btnPause.setVisible(false);
             propm.get(snaky).dead = true;
             doorOpened=false;
             if(!endingMode)
             	door.add(new TextureComponent(ResourcesManager.platformAssets.doorRegion));
             //desaparecerlo, hacer animacion
             if(!byHole)
             {
	    		 Entity deadEntity = new Entity();
	    		 float deadX = boundsm.get(snaky).left - 39;
	    		 float deadY = boundsm.get(snaky).bottom - 44;
	    		 deadEntity.add(new BoundsComponent(deadX, deadY, 100, 100 ))
	    		 .add(new TextureComponent(main.getResourceManager().worldAssets.emptyRegion))
	    		 .add(new DeadComponent())
	    		 .add(new AnimationComponent(0));	    		 
	    		 engine.addEntity(deadEntity);
	    		 main.getResourceManager().playDie();
             }
             // The life count comes from the screen, not from this class's getLives. At zero or
             // less the game ends; otherwise the screen is told of the death and the respawn
             // sequence starts.
             if(game.getLives() <=0)
            	 game.gameOver();                    		            
            else 
            {
            	game.died();
            	reSpawn();
            }               
		}  							            
    }
    
    public int getLives()
    {
    	return 10;
    }
    public int getRewardLives()
    {
    	return 5;
    }
    
    void reSpawn()
    {    	
    	// levelTime is reset at once; the rest runs on a timer thread that waits 1.5 s, pans a
    	// ghost camera back to heroOrigin, plays the respawn effect, then restores the hero.
    	this.levelTime=originalLevelTime;    	
		Timer timer = new Timer();		
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Utilities.sleep(1500);
				final Entity ghostCameraHolder = new Entity();
				ghostCameraHolder.add(new CameraComponent());
				float left =  boundsm.get(snaky).left;
				float top =  boundsm.get(snaky).top;
				float width =  boundsm.get(snaky).width;
				float height =  boundsm.get(snaky).height;
				ghostCameraHolder.add(new BoundsComponent(left,top,width,height));				
				synchronized (GameManager.this) {
					engine.addEntity(ghostCameraHolder);

					// Adding a BoundsComponent replaces the hero's existing one, which moves it
					// back to the spawn point, size 18x18.
					snaky.add(new BoundsComponent(heroOrigin.x,heroOrigin.y,18,18));
				}
				
				// The pan covers the distance from the death spot to the spawn point. For example,
				// dying at left 500 with the origin at 100 gives diff 400: 100 steps of -4 px over
				// 1000 ms. A 60 px gap gives 25 steps over 250 ms; both cases wait 10 ms per step.
				float diff = boundsm.get(ghostCameraHolder).left - boundsm.get(snaky).left;
				int steps = Math.abs(diff) > 100 ? 100 : 25;				
				int sleepMS = Math.abs(diff) > 100 ? 1000 : 250;
				float inc = -(diff / steps);
				for (int i = 0; i < steps; i++) {	            			
					boundsm.get(ghostCameraHolder).left += inc;
					Utilities.sleep(sleepMS / steps);					
				}
				
				synchronized (GameManager.this) {
					ghostCameraHolder.remove(CameraComponent.class);
					engine.removeEntity(ghostCameraHolder);

					Entity respawnEntity = new Entity();
					float deadX = boundsm.get(snaky).left - 39;
					float deadY = boundsm.get(snaky).bottom - 44;
					respawnEntity.add(new BoundsComponent(deadX, deadY, 100, 100 ))
					.add(new TextureComponent(main.getResourceManager().worldAssets.emptyRegion))
					.add(new RespawnComponent())
					.add(new AnimationComponent(0));
					engine.addEntity(respawnEntity);
				}
                
    		    // Lets the respawn effect play for 0.7 s before the hero reappears.
    		    Utilities.sleep(700);
    		    
				synchronized (GameManager.this) {
					// Each add replaces or restores a component that died removed, returning the
					// hero to its starting state facing right.
					snaky.add(new TextureComponent(ResourcesManager.snakyAssets.faceRight))
					.add(new DirectionComponent(DIRECTION.RIGHT))
					.add(new VelocityComponent(75,0))
					.add(new SnakyPartComponent(-1))
					.add(new DirectionChangeComponent())
					.add(new HeroComponent())
					.add(new AnimationComponent(0))
					.add(new CameraComponent());
					// The counters are reset and the screen's progress is set to 0 of the goal.
					propm.get(snaky).fellOnHole = false;
					propm.get(snaky).ballsCount=0;
					propm.get(snaky).dead=false;
					game.setProgress(propm.get(snaky).ballsCount, currentLevelGoal);
					allBalls = new Array<Entity>();
					animatedEntities.add(snaky);
					// The tutorial does not restart its music on respawn.
					if(!muted && !tutorialMode)
						music.play();
					playing=true;
				}
				game.startTimer();
				timer.cancel();
			}
		}, 0);    	
    }                
	public Entity emergeBall(float ballX,float ballY)
	{
		// The 50x50 emergence animation sits at an offset of (+21, -30) from the chosen spot. Its
		// frame time follows the EmergenceComponent clock that update advances.
		Entity emerge = new Entity();		
		emerge.add(new BoundsComponent(21 + ballX, ballY - 30, 50, 50))
		.add(new TextureComponent(ResourcesManager.worldAssets.emptyRegion))
		.add(new PlatformComponent())
		.add(new EmergenceComponent())
		.add(new AnimationComponent(0));
		engine.addEntity(emerge);
		animatedEntities.add(emerge);
		return emerge;
	}
	public synchronized void pause()
	{
		// timerPaused blocks direction changes and ball generation until resume.
		timerPaused=true;
		inmotionEntities = new Array<Entity>();
		// The family array changes as MotionComponent is removed, so its members are copied to a
		// plain list before the removal loop.
		ImmutableArray<Entity> entities = engine.getEntitiesFor(Family.all(MotionComponent.class).get());
        for (Entity e : entities) {
        	inmotionEntities.add(e);
        }	    
	    for (Entity e : inmotionEntities) {
	    	e.remove(MotionComponent.class);
	    }
        pauseMusic();        
	}
	public synchronized void resume()
	{
		 timerPaused = false;
	    // Restarts exactly the entities recorded in inmotionEntities, whichever method filled that
	    // list last.
	    for (Entity e : inmotionEntities) {
	    	e.add(new MotionComponent());
	    }
	    playMusic();
	}	
	public void openDoor()
	{
		if(!doorOpened)
		{
			// Setting the flag first makes every later call a no-op until died clears it.
			doorOpened = true;
			
        	if(!tutorialMode)
        	{
        		((GameScreen)game).btnPause.setVisible(false);
	        	// As in pause, moving entities are copied to a list before their motion is
	        	// removed; moveCameraToDoor restarts them after the pan.
	        	inmotionEntities = new Array<Entity>();	
				ImmutableArray<Entity> entities = engine.getEntitiesFor(Family.all(MotionComponent.class).get());            
	            for (Entity e : entities) {
	            	inmotionEntities.add(e);
	            }	            
	            for (Entity e : inmotionEntities) {
	            	e.remove(MotionComponent.class);
	            }	            	
	           
        			// Pans to the door at fast speed, plays the opening animation there, and
        			// starts immediately without the extra half-second wait.
        			this.moveCameraToDoor(true,true,false);
        		
        	}
        	else if(tutorialMode)
        	{
        		// In the tutorial the camera stays put; a timer thread starts the door animation
        		// under the lock, plays its sound, and shows the next message.
        		Timer timer = new Timer();		
        		timer.schedule(new TimerTask() {
        			@Override
        			public void run() {
						synchronized (GameManager.this) {
							doorElapsedTime = 0;
							door.add(new AnimationComponent(doorElapsedTime));
							animatedEntities.add(door);
							doorOpened = true;
						}
                    	Utilities.sleep(200);
                    	main.getResourceManager().playDoorOpen();
                    	Utilities.sleep(800);
                    	((TutorialScreen)game).showMessage(main.getResourceManager().getString("tutorial4"));
        				((TutorialScreen)game).allowTouch=true;//poner en otro lado
        				Utilities.sleep(3000);
						((TutorialScreen)game).hideMessage();
						timer.cancel();
					}
        		}, 0);
        	}
		}
	}
	//</editor-fold>
	
	//<editor-fold desc="Snake movement, balls movement">		
	public  void applyDirectDamage(int damage)
	{
		// The cut position is the current count minus the damage, clamped at 0. With 5 segments
		// and damage 2, the position is 3, so segments 3 and 4 go. With damage 7 the position is
		// 0, so all go, which leads to died.
		int position = propm.get(snaky).ballsCount - damage;
		if(position<0)
			position=0;
		applyIndirectDamage(position,damage);		
	}
	public  void applyIndirectDamage(int position,int damage)
	{
		// Damage is ignored while the hero is invisible, after it entered the door, or for a
		// negative position.
		if(invm.get(snaky) == null && !propm.get(snaky).enteredDoor && position >=0)
        {                    	                                       
             // The first loop takes each segment from the cut point on out of the engine and
             // strips its components.
             for(int i=position;i<allBalls.size;i++) 
             {
          	   Entity hitBall = allBalls.get(i);
          	   engine.removeEntity(hitBall);
          	   hitBall.removeAll();
             }  
             // The second loop removes those segments from the list, walking back from the last
             // one so the indexes not yet visited stay valid. The count is then taken from the
             // list size.
             for(int i = propm.get(snaky).ballsCount - 1; i >= position; i--) {
            		Entity hitBall = allBalls.get(i);
            		allBalls.removeValue(hitBall, false);
            	 }
             propm.get(snaky).ballsCount = allBalls.size;      
             game.setProgress(propm.get(snaky).ballsCount, currentLevelGoal);
             // Losing the last segment counts as a death with the death effect; otherwise only the
             // scream plays.
             if(propm.get(snaky).ballsCount <= 0)
             	 died(false);                
            else
            	 playScream();
        }
					 

	}
	private void moveCameraToDoor(boolean openDoor,boolean fast,boolean sleep_before_start)
	{
		// timerPaused stops input and ball generation for the whole pan. The caller must fill
		// inmotionEntities beforehand, because the end of the pan restarts exactly those entities.
		timerPaused=true;
		snaky.remove(CameraComponent.class);		
		final Entity ghostCameraHolder = new Entity();
		// A ghost entity at the hero's position takes the camera, so moving its left edge pans the
		// view while the hero stays put.
		ghostCameraHolder.add(new CameraComponent()).add(new BoundsComponent(boundsm.get(snaky).left,boundsm.get(snaky).top,boundsm.get(snaky).width,boundsm.get(snaky).height));
        engine.addEntity(ghostCameraHolder);
        Timer timer = new Timer();		
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				
				// The pan covers the distance from the hero to the door. For example, a hero at
				// 100 and a door at 900 give diff -800: 100 steps of 8 px, 10 ms apart when fast,
				// or 30 ms apart when not fast, since sleepMS becomes 3000.
				float diff = boundsm.get(ghostCameraHolder).left - boundsm.get(door).left;
				int steps = Math.abs(diff) > 100 ? 100 : 25;				
				int sleepMS = Math.abs(diff) > 100 ? 1000 : 250;
				
				float inc = -(diff / steps);
				if(!fast)
					sleepMS=3000;
								
				if(sleep_before_start)
					Utilities.sleep(500);
				for (int i = 0; i < steps; i++) {	            			
					boundsm.get(ghostCameraHolder).left += inc;					
					Utilities.sleep(sleepMS / steps);
					if(i>=steps/2)
						music.setVolume(0.3f);
				}
				
				if(openDoor)
	        	{
					synchronized (GameManager.this) {
						// The door animation restarts from frame 0 through doorElapsedTime, which
						// update keeps advancing.
						doorElapsedTime = 0;
						door.add(new AnimationComponent(doorElapsedTime));
						animatedEntities.add(door);
						doorOpened = true;
					}
	            	// The sound comes 200 ms into the opening, and the camera waits another 800 ms
	            	// before panning back.
	            	Utilities.sleep(200);
	            	main.getResourceManager().playDoorOpen();
	            	Utilities.sleep(800);
	        	}
				
				for (int i = 0; i < steps; i++) {
            		boundsm.get(ghostCameraHolder).left -= inc;
            		Utilities.sleep(sleepMS / steps);
            		if(i>=steps/2)
						music.setVolume(1f);
                }
				
				synchronized (GameManager.this) {
					ghostCameraHolder.remove(CameraComponent.class);
					engine.removeEntity(ghostCameraHolder);
					snaky.add(new CameraComponent());
				}

				// A half-second pause after the camera returns, before the stopped entities move
				// again and input is accepted.
				Utilities.sleep(500);
				synchronized (GameManager.this) {
					for (Entity e : inmotionEntities) {
						e.add(new MotionComponent());
					}
					timerPaused=false;
				}
				((GameScreen)game).btnPause.setVisible(true);
				timer.cancel();
			}
		}, 0);
		
	}
	public void fall()
    {
    	main.getResourceManager().playFall();
    }
	public void closeDoor()
	{
		
		// The play mode is set on the shared door animation from the resource manager, not on this
		// door's component. The clock restarts so the door plays its closing frames from the
		// start.
		main.getResourceManager().platformAssets.doorAnimation.setPlayMode(Animation.PlayMode.REVERSED);															
		doorElapsedTime = 0;
		door.add(new AnimationComponent(doorElapsedTime));
		animatedEntities.add(door);
	}
	public synchronized void addBodyBall(){
		
		main.getResourceManager().playEat();
		// Progress is reported as count plus one even when no segment is added.
		game.setProgress(propm.get(snaky).ballsCount + 1,currentLevelGoal);
		
        // Segments are added only while count plus one stays below the goal. With a goal of 5,
        // eats at counts 0 to 3 add segments, leaving 4; the fifth eat reports 5 of 5 and adds
        // none.
        if(propm.get(snaky).ballsCount + 1 < currentLevelGoal) 
        {
        	Entity lastBall;
        	// The new segment attaches behind the last segment, or behind the head when there is
        	// none.
        	if(propm.get(snaky).ballsCount == 0)        		
        		lastBall = snaky;        		
        	else
        		lastBall = allBalls.get(propm.get(snaky).ballsCount - 1);
        	
            Entity ball = new Entity();
            float new_x = -1 , new_y = -1;
            BoundsComponent bc = boundsm.get(lastBall);
            
        	// It is placed 14 px behind the part it follows, opposite that part's direction. For
        	// example, a part moving RIGHT at left 200 gets a new segment at left 186, same
        	// bottom.
        	switch (directionMapper.get(lastBall).direction) {						
			case RIGHT:
				new_x =  bc.left - 14;
				new_y =  bc.bottom;
				break;
			case LEFT:
				new_x = bc.left + 14;
				new_y = bc.bottom;
				break;
			case UP:
				new_x = bc.left;
				new_y = bc.bottom - 14;
				break;
			case DOWN:
				new_x = bc.left;
				new_y = bc.bottom + 14;
				break;
						
			default:
				break;
			}
        	ball.add(new BoundsComponent(new_x,new_y, 14,14))
        	.add(new VelocityComponent(velocityMapper.get(lastBall).x,velocityMapper.get(lastBall).y))
			.add(new DirectionComponent(directionMapper.get(lastBall).direction))
			.add(new TextureComponent(ResourcesManager.snakyAssets.ball))
			.add(new DirectionChangeComponent())
			.add(new AnimationComponent(elapsedTime))
			.add(new MotionComponent());
			        	
        	// The followed part's pending turn points are copied, not shared, so the new segment
        	// turns at the same spots as the part ahead of it.
        	for (DirectionChange dc : dirchangem.get(lastBall).changes) {
        		dirchangem.get(ball).changes.add(new DirectionChange(dc.turningPoint.x, dc.turningPoint.y, dc.direction));
			}        	
            allBalls.add(ball);             
            animatedEntities.add(ball);
        	// The segment's index equals its position in allBalls.
        	ball.add(new SnakyPartComponent(allBalls.size - 1));
            // The count is raised after the list add so the two stay equal.
            propm.get(snaky).ballsCount++;            
            engine.addEntity(ball);                
        }
    }
	public void levelCleared()
	{		
		// Each part that enters the door after the count reaches 1 calls this again, two of them
		// in one frame when a frame runs long; the level clears once.
		if(!playing)
			return;
		// Plays the win sound, stops the music, starts the closing door animation, clears the
		// wandering eatable balls and sends the screen to the world map.
		main.getResourceManager().playDoorWin();
		stopMusic();		
		music.stop();				
		closeDoor();
		playing=false;
		for (Entity ball : eatableBallsEntities) {
			engine.removeEntity(ball);
		}		
		eatableBallsEntities.clear();
		music.stop();
		game.gotoWorldMap(true);		
		// The tutorial adds a final message on a timer thread and marks itself done after 3 s.
		if(tutorialMode)
		{
			Timer timer = new Timer();		
			timer.schedule(new TimerTask() {
				@Override
				public void run() {					
					((TutorialScreen)game).showMessage(main.getResourceManager().getString("tutorial5"));
					((TutorialScreen)game).allowTouch=true;//poner en otro lado
					Utilities.sleep(3000);
					((TutorialScreen)game).hideMessage();
					((TutorialScreen)game).tutorialDone = true;
					timer.cancel();
				}
			}, 0);
		}
	}
	//</editor-fold>
	
	//<editor-fold desc="Touch-Controls SnakyCommunication">
	public synchronized void changeDirection(DIRECTION direction){
        // A turn is recorded as a point at the head's current left/top and added to the head and
        // to every body segment. Each part turns when it reaches that point, which is how the body
        // follows the head's path. Turns are ignored while not playing or while paused.
        if(playing && !timerPaused)
        {
        	dirchangem.get(snaky).changes.add(new DirectionChange(boundsm.get(snaky).left, boundsm.get(snaky).top, direction));
        	try{
        	// The family excludes HeroComponent, so only body segments get the extra copy; any
        	// ArrayIndexOutOfBoundsException raised while iterating is caught and ignored.
        	ImmutableArray<Entity> balls = engine.getEntitiesFor(Family.all(SnakyPartComponent.class).exclude(HeroComponent.class).get());                        
            for (Entity ball : balls) 
        		dirchangem.get(ball).changes.add(new DirectionChange(boundsm.get(snaky).left, boundsm.get(snaky).top, direction));                
        	}catch(ArrayIndexOutOfBoundsException x){}
        }	           
    }
	public void playScream()
    {
    	main.getResourceManager().playScream();
    }	
	public void stopBalls()
	{
		// Every part that has a SnakyPartComponent stops, the head included.
		ImmutableArray<Entity> balls = engine.getEntitiesFor(Family.all(SnakyPartComponent.class).get());
		for (Entity ball : balls)
			ball.remove(MotionComponent.class);
	}
	public void resumeBalls()
	{
		ImmutableArray<Entity> balls = engine.getEntitiesFor(Family.all(SnakyPartComponent.class).get());
		for (Entity ball : balls)
			ball.add(new MotionComponent());
	}
	//</editor-fold>
	
	//<editor-fold desc="Update">
	/**
	 * Runs a whole frame under this manager's lock. The timer tasks take the same lock for each change
	 * they make to the engine, its entities and the lists kept here, so no change lands mid-frame.
	 */
	public synchronized void update(float delta) {
        // All drawing for the frame, including whatever the engine's systems draw during
        // engine.update, happens between this begin and the end at the bottom.
        batch.begin();
        // reset alpha to fully opaque
        Color c = batch.getColor();
        // Forces the batch alpha to 1 so the background is drawn opaque, whatever alpha the batch
        // color was left with.
        c.set(c.r,c.g,c.b,1);
        batch.setColor(c);
        // let's draw the background
        batch.draw(background, 0,0,scene_width,378);
        // Get current game time in seconds
        final float lifeTimeSeconds = MathUtils.nanoToSec * (TimeUtils.nanoTime() - gameStartTime);
        // and the delta (time elapsed from last frame)
        elapsedTime += Gdx.graphics.getDeltaTime();
        // The door clock advances every frame; openDoor, closeDoor and the door pan reset it to 0
        // so it counts from their start.
        doorElapsedTime += Gdx.graphics.getDeltaTime();
        
        // Ending mode spawns one firework per second of accumulated frame time, at one of the five
        // stored spots, with one of the animations numbered 1 to 5 (MathUtils.random with ints
        // includes both ends).
        if(endingMode && elapsedTime-lastFireworkGeneratedTime > 1)
        {
        	Entity fw = new Entity();
        	Vector2 fwPos = fireworks_positions.random();
        	AnimationComponent ac = new AnimationComponent(0);
        	ac.animation = main.getResourceManager().worldAssets.animationsMap.get("animacion-fireworks" + MathUtils.random(1, 5));
        	fw.add(new BoundsComponent(fwPos.x, fwPos.y, 80, 80)).add(ac).add(new FireworksComponent())
			.add(new TextureComponent(main.getResourceManager().worldAssets.emptyRegion));
			engine.addEntity(fw);
			lastFireworkGeneratedTime=elapsedTime;
        }
        
        // Advances each emergence point's own clock, which the loop below uses as its frame time.
        for (Entity e : engine.getEntitiesFor(Family.all(EmergenceComponent.class).get())) {
			EmergenceComponent ec = emergenceMapper.get(e); 
			ec.emergenceElapsedTime += Gdx.graphics.getDeltaTime();
		}
        
        // Chooses each animated entity's frame time in priority order: the emergence clock, the
        // door clock, the eatable ball's own accumulated time once it has started disappearing,
        // the hero's damage clock while damaged, and otherwise the shared elapsedTime.
        for (Entity e : animatedEntities) {
        	  AnimationComponent ac = animationMapper.get(e);
        	  if(ac == null){
        		  animatedEntities.removeValue(e, false);
        		  continue;
        	  }
        	  if(emergenceMapper.get(e) != null){
        		  ac.frameTime = emergenceMapper.get(e).emergenceElapsedTime;
        	  }
        	  else if(doorm.get(e) != null){
        		  ac.frameTime = doorElapsedTime;
        	  }
        	  else if(eatm.get(e) != null && eatm.get(e).startedDisappear){
        		  ac.frameTime += Gdx.graphics.getDeltaTime();
        	  }
        	  else if(heroMapper.get(e) != null)
        	  {
        		  if(damm.get(e) != null){
        			  damm.get(e).damageElapsedTime += Gdx.graphics.getDeltaTime();
        			  ac.frameTime = damm.get(e).damageElapsedTime;
        		  }else{
        			  ac.frameTime = elapsedTime;
        		  }
        	  }else{
        		  ac.frameTime = elapsedTime;
        	  }
		}
        
         // A NullPointerException during the engine update is logged and the frame carries on.
         try { 
        	 engine.update(delta);
         }catch(NullPointerException ex){ 
        	 Gdx.app.log(Snaky.TAG, "Nullpointer Error in engine update", ex);
         } 
         
      // If time for a new eatable ball
        if (playing && !doorOpened && !timerPaused && lifeTimeSeconds > lastBallGeneratedTime 
                && ((lifeTimeSeconds - lastBallGeneratedTime) > ballGenerationTime) 
                && MathUtils.randomBoolean()) 
        {
            // Mark the time
            lastBallGeneratedTime = lifeTimeSeconds;
            // A new emergence point may appear once more than ballGenerationTime seconds have
            // passed since the last one, with no door open, no pause and play running. The
            // per-frame coin flip only delays it by a frame or two on average.
            EatableBall ball = new EatableBall(); 
            setEBallPosition(ball);            
            if(ball.addX>=0 && ball.addY >=0)
            {
            	emergeBall(ball.addX,ball.addY);
            	generatedBalls++;
            	// The first emergence after the preview or a death shows the pause button again on
            	// GameScreen.
            	if(!tutorialMode && !endingMode && !((GameScreen)game).btnPause.isVisible())
                	((GameScreen)game).btnPause.setVisible(true);	
            }            
        }
      //invisibility time.
		if (invm.get(snaky) != null) {
		  // Invisibility lasts until 2.5 s of frame deltas have accumulated, about 150 frames at
		  // 60 fps, and then the component is removed.
		  if (invm.get(snaky).ellapsedTime >= 2.5f) {
		      snaky.remove(InvisibleComponent.class);
		  }
		  else
			  invm.get(snaky).ellapsedTime += Gdx.graphics.getDeltaTime();            			  
		}
            
        batch.end();
	}
	private void setEBallPosition(EatableBall ball)
	{
		 // Candidates are tested against every drawn entity that is not an eatable ball, which
		 // covers platforms, the door, the hero and body segments.
		 ImmutableArray<Entity> entities = engine.getEntitiesFor(Family.all(BoundsComponent.class, TextureComponent.class).exclude(EatableComponent.class).get());        
         float x = -1, y = -1;
         int attempts = 20;
         while(true){
         	if(attempts <= 0){
         		break;
         	}
         	attempts--;
         	// Up to 20 random spots are tried, with x in [80, scene_width - 80] and y in [30,
         	// 273]. The first one whose 50x50 square overlaps nothing is taken; if all 20 overlap,
         	// the last one tried is used anyway.
         	x = MathUtils.random(80f,scene_width-80);
             y = MathUtils.random(30f,273f);
             BoundsComponent bc = new BoundsComponent(x,y,7,9);
             boolean intersection = false;
             // The BoundsComponent built above contributes only its left and bottom; the overlap
             // test uses a 50x50 square.
             Rectangle ballRect = new Rectangle(bc.left,bc.bottom,50,50);
             for (Entity entity : entities) {
                 Rectangle entityBounds = new Rectangle(boundsm.get(entity).left, boundsm.get(entity).bottom,
                         boundsm.get(entity).width, boundsm.get(entity).height);
                 if(entityBounds.overlaps(ballRect)){
                     intersection = true;
                     break;
                 }
             }
             if(!intersection){
                 break;
             }
         }	            
         ball.addX=x;
         ball.addY=y;
	}
	 public void addEatableBall(float x, float y) {        	
        	float lifeTimeSeconds = MathUtils.nanoToSec * (TimeUtils.nanoTime() - gameStartTime);
	        // The ball moves at ballSpeed along the chosen axis. For example, ballSpeed 40 with UP
	        // gives velocity (0,40).
	        DIRECTION direction = Utilities.getRandomDirection(null);                  
	        float vx = 0;
	        float vy = 0;
	        switch (direction) {	            		            					
				case RIGHT: vx = ballSpeed; vy = 0;
					break;
				case LEFT: vx = -ballSpeed; vy = 0;
					break;					
				case UP: vx = 0; vy = ballSpeed;
					break;
				case DOWN: vx = 0; vy = -ballSpeed;
					break;
			default:
				break;						
			}
	        Entity eBall = new Entity();
	        eBall.add(new BoundsComponent(x,y,7,9))	  
	        .add(new DirectionChangeComponent())
	        .add(new TextureComponent(ResourcesManager.worldAssets.eatableRegion))
        	.add(new VelocityComponent(vx,vy))
        	.add(new EatableComponent(MathUtils.random(4.5f, 10),lifeTimeSeconds,ballSpeed))
        	.add(new DirectionComponent(direction))
        	.add(new AnimationComponent(0));            	
	        // Stamped with the current nanoTime when the ball is created.
	        eBall.add(new LastRandomDirectionChangeTimeComponent(TimeUtils.nanoTime()))
	        .add(new MotionComponent());
        	// The ball is tracked in eatableBallsEntities so levelCleared can remove it, and in
        	// animatedEntities so update drives its frames.
        	eatableBallsEntities.add(eBall);
            engine.addEntity(eBall);
            animatedEntities.add(eBall);
        }	
	//</editor-fold>
	
    //<editor-fold desc="Dispose">
	public void dispose(){
		// The background texture and the music are created in loadLevel, so dispose applies only
		// after a level has been loaded.
		background.dispose();
		music.dispose();
	}
	
	
	//</editor-fold>
}
