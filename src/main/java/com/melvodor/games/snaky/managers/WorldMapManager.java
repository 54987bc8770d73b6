/*
 * Loads the world map from a JSON scene file into an Ashley engine, draws it each frame and moves
 * the hero along paths. loadMap turns image entries into entities and collects path settings into
 * transitions, door entities into doors and animated entities into a list. update draws water and
 * background, advances animation frame times and then runs the engine. executeTransition hands
 * work to a timer thread, which marks a door crossed in preferences, animates the door and then
 * gives the hero motion, transition, texture, bounds and a blink animation. loadMap must run
 * before update, executeTransition, pause or dispose, since they read the music, background and
 * entities it sets.
 */
package com.melvodor.games.snaky.managers;

import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.melvodor.games.snaky.Snaky;
import com.melvodor.games.snaky.Utilities;
import com.melvodor.games.snaky.components.AnimationComponent;
import com.melvodor.games.snaky.components.BoundsComponent;
import com.melvodor.games.snaky.components.DirectionComponent;
import com.melvodor.games.snaky.components.MotionComponent;
import com.melvodor.games.snaky.components.TextureComponent;
import com.melvodor.games.snaky.components.TransitionComponent;
import com.melvodor.games.snaky.components.VelocityComponent;
import com.melvodor.games.snaky.components.WaterComponent;
import com.melvodor.games.snaky.elements.PathTransition;
import com.melvodor.games.snaky.screens.WorldMap;

import java.util.Timer;
import java.util.TimerTask;

public class WorldMapManager extends Manager {

    /**
     * When true the music is loaded but never started; the flag also goes to the resource manager
     * in the constructor.
     */
    boolean muted = false;
    /**
     * Starts at the frame delta when the manager is built and grows by each frame's delta in
     * update.
     */
    float elapsedTime = Gdx.graphics.getDeltaTime();

    /**
     * Mappers give fast component lookup; am, posm and tm are read in update and in the transition
     * task.
     */
    private ComponentMapper<AnimationComponent> am = ComponentMapper.getFor(AnimationComponent.class);
    private ComponentMapper<BoundsComponent> posm = ComponentMapper.getFor(BoundsComponent.class);
    private ComponentMapper<VelocityComponent> vm = ComponentMapper.getFor(VelocityComponent.class);
    private ComponentMapper<TextureComponent> tm = ComponentMapper.getFor(TextureComponent.class);

    /**
     * Region of the water entity, read again each frame so a replaced water texture is drawn.
     */
    private TextureRegion waterBackground;
    private Texture background;
    /**
     * Entities whose AnimationComponent frame time update advances.
     */
    Array<Entity> animatedEntities = new Array<Entity>();
    /**
     * Path settings keyed by the scene item identifier; names passed to executeTransition and
     * moveToNextLevel must match these keys.
     */
    ArrayMap<String, PathTransition> transitions = new ArrayMap<String, PathTransition>();
    /**
     * Door entities keyed by item identifier, which is the value PathTransition.door names.
     */
    ArrayMap<String, Entity> doors = new ArrayMap<String, Entity>();

    Music music;

    WorldMap worldMap;
    SpriteBatch batch;
    Engine engine;
    Snaky main;
    /**
     * Hero entity: the last element tagged hero.
     */
    Entity snaky;
    /**
     * Last element tagged water; update needs it to be set.
     */
    Entity water;

    /**
     * Only stores collaborators and passes the mute flag on; nothing is loaded until loadMap.
     */
    public WorldMapManager(WorldMap worldMap, Engine engine, SpriteBatch batch, Snaky main, boolean muted){
        this.worldMap = worldMap;
        this.batch = batch;
        this.engine = engine;
        this.main = main;
        this.muted = muted;

        this.main.getResourceManager().setMuted(muted);
    }

    /**
     * Engine entities and animatedEntities are cleared first, while transitions and doors keep
     * earlier entries, and entries with the same identifier are replaced.
     */
    public void loadMap(){
        engine.removeAllEntities();
        animatedEntities.clear();

        JsonReader reader = new JsonReader();
        JsonValue root = reader.parse(Gdx.files.internal("levels/worldmap.dt"));

        // A map loaded before gives its music and background up first.
        if(music != null) {
            music.dispose();
            background.dispose();
        }
        // A fresh track is created on every load.
        music = Gdx.audio.newMusic(Gdx.files.internal("sounds/We are all under the stars.mp3"));
        if(!muted) {
            music.play();
            music.setLooping(true);
        }


        // Image entries sit under composite.sImages; the one identified fondo sets the background
        // and scene_width, and the rest are handled in the second loop.
        JsonValue elementsHolder = root.get("composite").get("sImages");
        Array<JsonValue> elementos = new Array<JsonValue>();
        for(JsonValue e: elementsHolder.iterator()){
            if(e.getString("itemIdentifier","").equals("fondo")){
                background = new Texture(Gdx.files.internal("sprites/"+e.getString("imageName")+".png"));
                ArrayMap<String, String> vars = new ArrayMap<String, String>();
                try {
                    // customVars has the form key:value;key:value, so "sceneWidth:1600;a:b" gives
                    // two pairs; JsonValue.getString throws IllegalArgumentException when the
                    // entry has no customVars, which the catch absorbs.
                    for (String entry : e.getString("customVars").split(";")) {
                        vars.put(entry.split(":")[0], entry.split(":")[1]);
                    }
                }catch(IllegalArgumentException nex){
                    //EL objeto no tenia variables propias.
                }
                // sceneWidth must be present and integral, or parseInt throws and the load stops.
                scene_width = Integer.parseInt(vars.get("sceneWidth"));
                // The background entry gets no entity of its own.
                continue;
            }
            elementos.add(e);
        }
        for(JsonValue v: elementos){

            Array<String> tags = new Array<String>();
            // Every remaining entry must carry a tags array.
            tags.addAll(v.get("tags").asStringArray());

            if(tags.contains("path",false)){
                ArrayMap<String, String> vars = new ArrayMap<String, String>();
                // Path entries must carry customVars, since there is no catch here.
                for(String entry: v.getString("customVars").split(";")){
                    vars.put(entry.split(":")[0],entry.split(":")[1]);
                }

                // Any missing or malformed variable drops the whole path without notice, because
                // the catch is empty.
                try {
                    PathTransition pt = new PathTransition();
                    // "up" gives UP, "left" gives LEFT, and any other value gives RIGHT.
                    pt.direction = vars.get("direction").equals("up") ?
                            DirectionComponent.DIRECTION.UP :
                            vars.get("direction").equals("left") ?
                                    DirectionComponent.DIRECTION.LEFT :
                                    DirectionComponent.DIRECTION.RIGHT;
                    // Only "left" gives LEFT; any other value gives RIGHT.
                    pt.orientation = vars.get("orientation").equals("left") ?
                            DirectionComponent.DIRECTION.LEFT :
                            DirectionComponent.DIRECTION.RIGHT;
                    pt.start = Float.parseFloat(vars.get("start"));
                    pt.end = Float.parseFloat(vars.get("end"));
                    pt.levelName = vars.get("levelName");
                    pt.next = vars.get("next");
                    // Both x and y must parse, even though a transition uses only one of them.
                    pt.x = Float.parseFloat(vars.get("x"));
                    pt.y = Float.parseFloat(vars.get("y"));
                    pt.door = vars.get("door");
                    transitions.put(v.getString("itemIdentifier",""), pt);
                } catch (Exception e) {
                }
            }


            // An entry, paths included, becomes an entity only if the atlas has a region with its
            // imageName.
            TextureAtlas.AtlasRegion region = main.getResourceManager().atlas.findRegion(v.getString("imageName"));

            if(region != null){

                Entity element = new Entity();

                // Position comes from the entry's x and y, defaulting to 0, and size comes from
                // the region.
                element.add(new BoundsComponent(v.getFloat("x", 0), v.getFloat("y", 0), region.getRegionWidth(), region.getRegionHeight())).
                        add(new TextureComponent(region));


                if(tags.contains("door",false)){
                    doors.put(v.getString("itemIdentifier",""),element);

                    String doorName = v.getString("itemIdentifier","");
                    // Preferences live under the Snaky class name; executeTransition writes
                    // "crossed_" plus the door name, so a door d1 is read as crossed_d1.
                    Preferences prefs = Gdx.app.getPreferences(Snaky.class.getName());
                    boolean crossed = prefs.getBoolean("crossed_"+doorName, false);
                    prefs.flush();

                    if(crossed){
                        // Ashley keeps one component per class, so this replaces the first texture
                        // and crossed doors show door-4.
                        element.add(new TextureComponent(main.getResourceManager().atlas.findRegion("door-4")));
                    }
                }

                if(tags.contains("animation",false)){
                    ArrayMap<String, String> vars = new ArrayMap<String, String>();
                    try {
                        for (String entry : v.getString("customVars").split(";")) {
                            vars.put(entry.split(":")[0], entry.split(":")[1]);
                        }
                    }catch(IllegalArgumentException nex){
                        //EL objeto no tenia variables propias.
                    }
                    // update advances this component's frameTime each frame.
                    AnimationComponent ac = new AnimationComponent(0);
                    // The animation name comes from the entry's animation variable.
                    ac.animation = main.getResourceManager().worldAssets.animationsMap.get(vars.get("animation"));
                    element.add(ac);
                    animatedEntities.add(element);
                }

                if(tags.contains("hero",false)){
                    snaky = element;
                }

                if(tags.contains("water",false)){
                    element.add(new WaterComponent());
                    water = element;
                    // Starting value; update reads it again from the entity each frame.
                    waterBackground = tm.get(water).region;
                }
                engine.addEntity(element);



            }
        }
    }

    /**
     * Stores the path's next value under currentT; currentTransition must be a key of transitions.
     */
    public void moveToNextLevel(String currentTransition){
        PathTransition transition = transitions.get(currentTransition);
        Preferences prefs = Gdx.app.getPreferences(Snaky.class.getName());
        prefs.putString("currentT",transition.next);
        prefs.flush();
    }

    /**
     * Music restarts unless muted; an unknown name does nothing more.
     */
    public void executeTransition(String t){
        if(!muted) {
            music.play();
            music.setLooping(true);
        }
        final PathTransition transition = transitions.get(t);
        if(transition != null) {
            // The hero is hidden until the timer task gives it a new texture.
            snaky.remove(TextureComponent.class);

            // Runs on a java.util.Timer thread with no delay, so the sleeps keep the render thread
            // free; it changes entities and animatedEntities only under this manager's lock, which
            // update holds for the whole frame. The timer ends with its task.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    // Marking the door crossed makes the next loadMap show it with door-4.
                    if(transition.door!=null) {
                        Preferences prefs = Gdx.app.getPreferences(Snaky.class.getName());
                        prefs.putBoolean("crossed_" + transition.door, true);
                        prefs.flush();

                        //Animacion puerta
                        main.getResourceManager().platformAssets.doorAnimation.setPlayMode(Animation.PlayMode.NORMAL);
                        // About 1.2 seconds pass in all before the hero reappears on a door path.
                        Utilities.sleep(200);
                        Entity door = doors.get(transition.door);
                        AnimationComponent ac = new AnimationComponent(0);
                        ac.animation = main.getResourceManager().platformAssets.doorAnimation;
                        synchronized (WorldMapManager.this) {
                            door.add(ac);
                            animatedEntities.add(door);
                        }
                        Utilities.sleep(1000);
                    }


                    synchronized (WorldMapManager.this) {
                        // The hero takes the transition with it so it can follow the path.
                        snaky.add(new MotionComponent()).
                                add(new TransitionComponent(transition));

                        AnimationComponent ac = new AnimationComponent(0);

                        TextureAtlas.AtlasRegion region;

                        // LEFT orientation picks the left head and blink; any other orientation
                        // picks the right ones.
                        if (transition.orientation == DirectionComponent.DIRECTION.LEFT) {
                            region = main.getResourceManager().atlas.findRegion("head-left");
                            ac.animation = main.getResourceManager().worldAssets.animationsMap.get("animacion-blink-left");
                        } else {
                            region = main.getResourceManager().atlas.findRegion("head-right");
                            ac.animation = main.getResourceManager().worldAssets.animationsMap.get("animacion-blink-right");
                        }

                        BoundsComponent bc;
                        // Vertical paths put the hero at transition.x with start as y, and other
                        // paths use start as x and transition.y; a LEFT path with start 120 and y
                        // 300 starts at (120, 300). Width and height come from the current bounds
                        // before they are replaced.
                        if(transition.direction == DirectionComponent.DIRECTION.DOWN || transition.direction == DirectionComponent.DIRECTION.UP)
                            bc = new BoundsComponent(transition.x, transition.start,
                                    posm.get(snaky).width, posm.get(snaky).height);
                        else
                            bc = new BoundsComponent(transition.start, transition.y,
                                    posm.get(snaky).width, posm.get(snaky).height);


                        snaky.add(new TextureComponent(region)).
                                add(bc).
                                add(ac);
                    }
                    timer.cancel();
                }
            }, 0);
        }
    }

    /**
     * Passes the level name to the world map screen.
     */
    public void completeLevel(String levelName){
        worldMap.setUpcommingLevel(levelName);
    }


    public void pause() {
        // Music.stop rewinds, so resume plays the track from the beginning.
        music.stop();
    }

    public void resume() {
        if(!muted)
            music.play();
    }

    public void dispose() {
        background.dispose();
        music.dispose();
    }

    public synchronized void update(float delta){
        batch.begin();

        // Fetched again each frame so a changed water texture shows.
        waterBackground = tm.get(water).region;

        // Water is drawn first and the background over it, both stretched to scene_width by 441,
        // so the water shows wherever the background is transparent.
        batch.draw(waterBackground, 0, 0, scene_width, 441);

        batch.draw(background, 0, 0, scene_width, 441);

        elapsedTime += Gdx.graphics.getDeltaTime();
        // An entity that has lost its AnimationComponent is dropped from the list instead of
        // advanced.
        for(Entity entity: animatedEntities){
            if(am.get(entity) == null)
                animatedEntities.removeValue(entity,false);
            else {
                // Uses the raw frame delta, not the delta parameter.
                am.get(entity).frameTime += Gdx.graphics.getDeltaTime();
            }
        }

        // The engine runs while the batch is still open.
        engine.update(delta);

        batch.end();
    }


    @Override
    public boolean inTutorialMode() {
        // The world map never runs in tutorial mode.
        return false;
    }
}
