/*
 * Central game resource holder that extends libGDX's AssetManager. The constructor loads the eight
 * sound effects, registers the English, Spanish and Portuguese string bundles, picks a language
 * and queues the sprite atlas for loading. Once the manager has finished loading, loadAssets
 * fetches that atlas and builds three groups of regions and animations, published through static
 * fields. The GUI skin and its font are built lazily on the first getGuiSkin call. Sound playback
 * goes through methods gated by a mute flag, and dispose releases the atlases, sounds and skin
 * before the base manager clears whatever it still holds.
 */
package com.melvodor.games.snaky;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.I18NBundle;
import com.melvodor.games.snaky.localization.LanguageManager;

import java.util.Locale;

/**
 * Callers must let the inherited loading finish (update or finishLoading) between construction and
 * loadAssets, because the atlas queued in the constructor is only readable after that.
 */
public class ResourcesManager extends AssetManager{


    /**
     * Holds the snake's head and body-ball graphics. It is an inner, non-static class, so it can
     * only be created through a ResourcesManager instance, as loadAssets does.
     */
    public class SnakyAssets{

        public final TextureAtlas.AtlasRegion faceRight;
        public final TextureAtlas.AtlasRegion ball;
        public final Animation movingLeftAnimation;
        public final Animation movingRightAnimation;
        public final Animation movingUpAnimation;
        public final Animation movingDownAnimation;
        public final Animation movingBodyBallDownAnimation;
        public final Animation movingBodyBallUpAnimation;
        public final Animation movingBodyBallLeftAnimation;
        public final Animation movingBodyBallRightAnimation;
        public final Animation damageAnimation;
        public final Animation deadAnimation;
        public final Animation respawnAnimation;



        /**
         * Each animation is cut from one atlas strip into equal frames, read row by row, left to
         * right. findRegion returns null for a name missing from the atlas, and the next
         * getRegionWidth call would then throw, so every name used here must exist in the sprite
         * atlas.
         */
        public SnakyAssets(TextureAtlas atlas){
            faceRight = atlas.findRegion("head-right");
            ball = atlas.findRegion("ball");

            /*animacion hacia IZQUIERDA*/
            Array<TextureRegion> frames = new Array<TextureRegion>();
            TextureAtlas.AtlasRegion full = atlas.findRegion("animacion-head-left");//animacion boca hacia izquierda
            // Dividing the width by 9 gives nine equal columns in one row. For example, a 450 px
            // wide strip yields 50 px frames. Integer division drops any leftover pixels on the
            // right.
            TextureRegion[][] tmp = full.split(full.getRegionWidth()/9, full.getRegionHeight());
            // The outer loop runs only over row 0, since the split above produces a single row.
            for (int i = 0; i < 1; i++) {
                for (int j = 0; j < 9; j++)
                    frames.add(tmp[i][j]);
            }
            // Nine frames at 0.05 s each give a 0.45 s mouth cycle that repeats while the head
            // moves. The other three head directions use the same timing.
            movingLeftAnimation = new Animation(0.05f, frames, Animation.PlayMode.LOOP);

            /*animacion hacia DERECHA*/
            frames = new Array<TextureRegion>();
            full = atlas.findRegion("animacion-head-right");//animacion boca hacia derecha
            tmp = full.split(full.getRegionWidth()/9, full.getRegionHeight());
            for (int i = 0; i < 1; i++) {
                for (int j = 0; j < 9; j++)
                    frames.add(tmp[i][j]);
            }
            movingRightAnimation = new Animation(0.05f, frames, Animation.PlayMode.LOOP);


            /*animacion hacia ARRIBA*/
            frames = new Array<TextureRegion>();
            full = atlas.findRegion("animacion-head-up");//animacion boca hacia arriba
            tmp = full.split(full.getRegionWidth()/9, full.getRegionHeight());
            for (int i = 0; i < 1; i++) {
                for (int j = 0; j < 9; j++)
                    frames.add(tmp[i][j]);
            }
            movingUpAnimation = new Animation(0.05f, frames, Animation.PlayMode.LOOP);

            /*animacion hacia ABAJO*/
            frames = new Array<TextureRegion>();
            full = atlas.findRegion("animacion-head-down");//animacion boca hacia abajo
            tmp = full.split(full.getRegionWidth()/9, full.getRegionHeight());
            for (int i = 0; i < 1; i++) {
                for (int j = 0; j < 9; j++)
                    frames.add(tmp[i][j]);
            }
            movingDownAnimation = new Animation(0.05f, frames, Animation.PlayMode.LOOP);



            /*animacion body ball hacia ABAJO*/
            frames = new Array<TextureRegion>();
            full = atlas.findRegion("animacion_bodyball_down");//animacion body ball hacia abajo
            // Body-ball strips have four frames. At 0.1 s each, the loop is 0.4 s.
            tmp = full.split(full.getRegionWidth()/4, full.getRegionHeight());
            for (int i = 0; i < 1; i++) {
                for (int j = 0; j < 4; j++)
                    frames.add(tmp[i][j]);
            }
            movingBodyBallDownAnimation = new Animation(0.1f, frames, Animation.PlayMode.LOOP);

            /*animacion body ball hacia ARRIBA*/
            frames = new Array<TextureRegion>();
            full = atlas.findRegion("animacion_bodyball_up");//animacion body ball hacia arriba
            tmp = full.split(full.getRegionWidth()/4, full.getRegionHeight());
            for (int i = 0; i < 1; i++) {
                for (int j = 0; j < 4; j++)
                    frames.add(tmp[i][j]);
            }
            movingBodyBallUpAnimation = new Animation(0.1f, frames, Animation.PlayMode.LOOP);

            /*animacion body ball hacia IZQUIERDA*/
            frames = new Array<TextureRegion>();
            full = atlas.findRegion("animacion_bodyball_left");//animacion body ball hacia izquierda
            tmp = full.split(full.getRegionWidth()/4, full.getRegionHeight());
            for (int i = 0; i < 1; i++) {
                for (int j = 0; j < 4; j++)
                    frames.add(tmp[i][j]);
            }
            movingBodyBallLeftAnimation = new Animation(0.1f, frames, Animation.PlayMode.LOOP);

            /*animacion body ball hacia DERECHA*/
            frames = new Array<TextureRegion>();
            full = atlas.findRegion("animacion_bodyball_right");//animacion body ball hacia derecha
            tmp = full.split(full.getRegionWidth()/4, full.getRegionHeight());
            for (int i = 0; i < 1; i++) {
                for (int j = 0; j < 4; j++)
                    frames.add(tmp[i][j]);
            }
            movingBodyBallRightAnimation = new Animation(0.1f, frames, Animation.PlayMode.LOOP);

            /*animacion DAŃO*/
            frames = new Array<TextureRegion>();
            full = atlas.findRegion("animacion-damage");//animacion de daño
            // The damage strip is cut into eight frames in a single row.
            tmp = full.split(full.getRegionWidth()/8, full.getRegionHeight());
            for (int i = 0; i < 1; i++) {
                for (int j = 0; j < 8; j++)
                    frames.add(tmp[i][j]);
            }
            // NORMAL play mode plays once and then holds on the last frame. Eight frames at 0.12 s
            // give 0.96 s, so callers can test whether the effect has finished after that time.
            damageAnimation = new Animation(0.12f, frames, Animation.PlayMode.NORMAL);

            /*animacion MUERTE*/
            frames = new Array<TextureRegion>();
            full = atlas.findRegion("animacion-dead");//animacion dead
            // The death sheet is a grid of 2 rows by 6 columns. The nested loops read row 0 first
            // and then row 1, giving 12 frames in reading order.
            tmp = full.split(full.getRegionWidth()/6, full.getRegionHeight()/2);
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 6; j++)
                    frames.add(tmp[i][j]);
            }
            // Twelve frames at 0.07 s give a one-shot death sequence of 0.84 s.
            deadAnimation = new Animation(0.07f, frames, Animation.PlayMode.NORMAL);

            /*animacion RESPAWN*/
            frames = new Array<TextureRegion>();
            full = atlas.findRegion("animacion-resucita");//animacion respawn
            // The respawn sheet is 2 rows by 5 columns, giving 10 frames. At 0.07 s each, the
            // one-shot sequence lasts 0.7 s.
            tmp = full.split(full.getRegionWidth()/5, full.getRegionHeight()/2);
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 5; j++)
                    frames.add(tmp[i][j]);
            }
            respawnAnimation = new Animation(0.07f, frames, Animation.PlayMode.NORMAL);

        }
    }


    /**
     * Static level pieces (platform, blade supports, door, spikes, an empty tile) and the flame,
     * door and blade animations. All of them are read from the same sprite atlas.
     */
    public class PlatformAssets {

        /**
         * The blade frames are gathered into this field in the constructor and passed to
         * bladeAnimation. cintaFrames is declared but never filled here.
         */
        Array<TextureRegion> bladeFrames = new Array<TextureRegion>();
        Array<TextureRegion> cintaFrames = new Array<TextureRegion>();

        public final TextureRegion platformRegion;
        public final TextureRegion soporteHorizontalRegion;
        public final TextureRegion soporteVerticalRegion;
        public final TextureRegion doorRegion;
        public final TextureRegion flamePlatformRegion;

        public final TextureRegion spikeDownRegion;
        public final TextureRegion spikeUpRegion;
        public final TextureRegion spikeLeftRegion;
        public final TextureRegion spikeRightRegion;

        public final Animation flameAnimation;
        public final Animation doorAnimation;
        public final TextureRegion emptyRegion;
        public final Animation bladeAnimation;


        public PlatformAssets(TextureAtlas atlas){
            platformRegion = atlas.findRegion("platform");
            soporteHorizontalRegion = atlas.findRegion("soporte-blade-horizontal");
            soporteVerticalRegion = atlas.findRegion("soporte-blade-vertical");
            // This single door region is the same as the first frame of doorAnimation, so a closed
            // door can be drawn without an animation time.
            doorRegion = atlas.findRegion("door-1");
            flamePlatformRegion = atlas.findRegion("flame-1");
            spikeDownRegion = atlas.findRegion("pico-down");
            spikeUpRegion = atlas.findRegion("pico-up");
            spikeLeftRegion = atlas.findRegion("pico-left");
            spikeRightRegion = atlas.findRegion("pico-right");

            // Flame and door frames are separate named regions rather than a strip, so they are
            // added by name in playback order.
            Array<TextureAtlas.AtlasRegion> frames = new Array<TextureAtlas.AtlasRegion>();
            frames.add(atlas.findRegion("flame-1"));
            frames.add(atlas.findRegion("flame-2"));
            frames.add(atlas.findRegion("flame-3"));
            // Three flame frames at 0.1 s give a 0.3 s loop. flamePlatformRegion uses the same
            // first frame.
            flameAnimation = new Animation(0.1f, frames, Animation.PlayMode.LOOP);

            frames = new Array<TextureAtlas.AtlasRegion>();
            frames.add(atlas.findRegion("door-1"));
            frames.add(atlas.findRegion("door-2"));
            frames.add(atlas.findRegion("door-3"));
            frames.add(atlas.findRegion("door-4"));
            // A fresh array is created for the door so that the flame frames are not included in
            // it. Four frames at 0.15 s play once in 0.6 s and then hold the last, open-looking
            // frame.
            doorAnimation = new Animation(0.15f, frames, Animation.PlayMode.NORMAL);

            emptyRegion = atlas.findRegion("empty50x50");

            /*animacion de la hoja de la cortadora*/
            TextureAtlas.AtlasRegion full = atlas.findRegion("animacion_blade");//animacion cortador
            // Dividing the height by 1 keeps the full height, so this is one row of four columns.
            TextureRegion[][] tmp = full.split(full.getRegionWidth()/4, full.getRegionHeight()/1);
            for (int i = 0; i < 1; i++) {
                for (int j = 0; j < 4; j++)
                    bladeFrames.add(tmp[i][j]);
            }
            // Four frames at 0.04 s give a 0.16 s spin loop. WorldAssets builds another animation
            // from the same strip at 0.075 s per frame, which is slower.
            bladeAnimation = new Animation(0.04f, bladeFrames, Animation.PlayMode.LOOP);
        }
    }


    /**
     * World and effect graphics. Besides fixed fields, animationsMap lets callers look up an
     * animation by string key. Most keys equal the atlas region name they were cut from;
     * "animacion-flame" is built from flame-1 to flame-3 instead.
     */
    public class WorldAssets{

        Array<TextureRegion> ballsFrames = new Array<TextureRegion>();
        Array<TextureRegion> eatableBallsFrames = new Array<TextureRegion>();
        Array<TextureRegion> mudFrames = new Array<TextureRegion>();
        Array<TextureRegion> disappearFrames = new Array<TextureRegion>();
        /**
         * This scratch array is replaced with a new Array before each map animation is filled.
         * Without that, every later animation would append to the earlier one's frame list.
         */
        Array<TextureRegion> frames = new Array<TextureRegion>();
        /*dynamic map of animation*/
        public ArrayMap<String, Animation> animationsMap = new ArrayMap<String, Animation>();

        public final TextureRegion eatableRegion;
        public final TextureRegion holeRegion;
        public final TextureRegion emptyRegion;
        public final Animation ballEmergeAnimation;
        public final Animation eatableAnimation;
        public final Animation mudAnimation;
        public final Animation disapearAnimation;


        public WorldAssets(TextureAtlas atlas){
            eatableRegion = atlas.findRegion("eatable_ball");
            holeRegion = atlas.findRegion("hole");
            emptyRegion = atlas.findRegion("empty50x50");

            /*animacion de la colocación de la bolita comestible*/
            TextureAtlas.AtlasRegion full = atlas.findRegion("animacion_aparece_bola");//animacion salir bola
            // The emerge sheet is 4 rows by 7 columns. Reading it row by row gives 28 frames.
            TextureRegion[][] tmp = full.split(full.getRegionWidth()/7, full.getRegionHeight()/4);
            for (int i = 0; i < 4; i++) {//4 filas
                for (int j = 0; j < 7; j++)//7 columnas
                    ballsFrames.add(tmp[i][j]);
            }
            // Twenty-eight frames at 0.033 s give a one-shot emerge of about 0.92 s, after which
            // the ball would normally switch to eatableAnimation.
            ballEmergeAnimation = new Animation(0.033f, ballsFrames, Animation.PlayMode.NORMAL);

            /*animacion de la bolita comestible girando en el suelo*/
            full = atlas.findRegion("animacion_bolita_girando");//animacion bolita comestible
            tmp = full.split(full.getRegionWidth()/7, full.getRegionHeight());
            for (int i = 0; i < 1; i++) {
                for (int j = 0; j < 7; j++)
                    eatableBallsFrames.add(tmp[i][j]);
            }
            eatableAnimation = new Animation(0.1f, eatableBallsFrames, Animation.PlayMode.LOOP);


            /*animacion de las marcas de barro*/
            full = atlas.findRegion("animacion-barro");//animacion barro
            // The mud strip has three frames. At 0.25 s each, the loop is 0.75 s.
            tmp = full.split(full.getRegionWidth()/3, full.getRegionHeight());
            for (int i = 0; i < 1; i++) {
                for (int j = 0; j < 3; j++)
                    mudFrames.add(tmp[i][j]);
            }
            mudAnimation = new Animation(0.25f, mudFrames, Animation.PlayMode.LOOP);
            // The mud animation is reachable both as the mudAnimation field and through the map
            // under its region name.
            animationsMap.put("animacion-barro", mudAnimation);

            /*animacion de la desaparición de la bolita comestible*/
            full = atlas.findRegion("animacion-disapear-eatable-ball");//animacion disapear-eatable-ball
            tmp = full.split(full.getRegionWidth()/7, full.getRegionHeight());
            for (int i = 0; i < 1; i++) {
                for (int j = 0; j < 7; j++)
                    disappearFrames.add(tmp[i][j]);
            }
            disapearAnimation = new Animation(0.1f, disappearFrames, Animation.PlayMode.NORMAL);

            /*animacion de bandera*/
            full = atlas.findRegion("animacion-flag");//animacion flag
            tmp = full.split(full.getRegionWidth()/6, full.getRegionHeight()/2);
            // The flag sheet is 2 rows by 6 columns, giving 12 frames. At 0.075 s each, the loop
            // is 0.9 s.
            frames = new Array<TextureRegion>();
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 6; j++)
                    frames.add(tmp[i][j]);
            }
            // Keys are plain strings. A lookup with a name that was never put returns no
            // animation, so callers must use the exact names registered here.
            animationsMap.put("animacion-flag", new Animation(0.075f, frames, Animation.PlayMode.LOOP));

            /*animacion agitando bandera de fin de juego*/
            full = atlas.findRegion("animacion-flag-goal");//animacion flag-goal
            tmp = full.split(full.getRegionWidth()/6, full.getRegionHeight()/2);
            frames = new Array<TextureRegion>();
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 6; j++)
                    frames.add(tmp[i][j]);
            }
            animationsMap.put("animacion-flag-goal", new Animation(0.075f, frames, Animation.PlayMode.LOOP));

            /*animacion parpadeando a la derecha*/
            full = atlas.findRegion("animacion-blink-right");//animacion blink-right
            tmp = full.split(full.getRegionWidth()/4, full.getRegionHeight());
            frames = new Array<TextureRegion>();
            for (int i = 0; i < 1; i++) {
                for (int j = 0; j < 4; j++)
                    frames.add(tmp[i][j]);
            }
            // The blink strips have four frames at 0.15 s, giving a 0.6 s loop for each side.
            animationsMap.put("animacion-blink-right", new Animation(0.15f, frames, Animation.PlayMode.LOOP));

            /*animacion parpadeando a la izquierda*/
            full = atlas.findRegion("animacion-blink-left");//animacion blink-left
            tmp = full.split(full.getRegionWidth()/4, full.getRegionHeight());
            frames = new Array<TextureRegion>();
            for (int i = 0; i < 1; i++) {
                for (int j = 0; j < 4; j++)
                    frames.add(tmp[i][j]);
            }
            animationsMap.put("animacion-blink-left", new Animation(0.15f, frames, Animation.PlayMode.LOOP));

            /*todas las animaciones de los fireworks*/
            for(int x=1; x<=5; x++){
                // The loop builds five firework animations, named animacion-fireworks1 through
                // animacion-fireworks5. Each is eight frames at 0.05 s, played once in 0.4 s. All
                // five regions must exist in the atlas.
                full = atlas.findRegion("animacion-fireworks"+x);//animacion fuegos artificiales
                tmp = full.split(full.getRegionWidth()/8, full.getRegionHeight());
                frames = new Array<TextureRegion>();
                for (int i = 0; i < 1; i++) {
                    for (int j = 0; j < 8; j++)
                        frames.add(tmp[i][j]);
                }
                animationsMap.put("animacion-fireworks"+x, new Animation(0.05f, frames, Animation.PlayMode.NORMAL));
            }

            /*animacion de dos fotos rotativas de fondo*/
            full = atlas.findRegion("animacion_fondo_agua");//animacion fondo agua
            // The background strip is cut into two halves, which alternate every 0.5 s for a 1 s
            // loop.
            tmp = full.split(full.getRegionWidth()/2, full.getRegionHeight());
            frames = new Array<TextureRegion>();
            for (int i = 0; i < 1; i++) {
                for (int j = 0; j < 2; j++)
                    frames.add(tmp[i][j]);
            }
            animationsMap.put("animacion_fondo_agua", new Animation(0.5f, frames, Animation.PlayMode.LOOP));

            /*animacion de la hoja de la cortadora*/
            frames = new Array<TextureRegion>();
            full = atlas.findRegion("animacion_blade");//animacion cortador
            tmp = full.split(full.getRegionWidth()/4, full.getRegionHeight()/1);
            for (int i = 0; i < 1; i++) {
                for (int j = 0; j < 4; j++)
                    frames.add(tmp[i][j]);
            }
            animationsMap.put("animacion_blade", new Animation(0.075f, frames, Animation.PlayMode.LOOP));

            /*animacion de llamas*/
            frames = new Array<TextureRegion>();
            frames.add(atlas.findRegion("flame-1"));
            frames.add(atlas.findRegion("flame-2"));
            frames.add(atlas.findRegion("flame-3"));
            // These are the same three flame regions as PlatformAssets.flameAnimation with the
            // same timing, exposed here by key.
            animationsMap.put("animacion-flame", new Animation(0.1f, frames, Animation.PlayMode.LOOP));

        }
    }



    /**
     * These are static, so they are shared by every ResourcesManager and stay null until
     * loadAssets runs. Each later call to loadAssets replaces them.
     */
    public static SnakyAssets snakyAssets;
    public static PlatformAssets platformAssets;
    public static WorldAssets worldAssets;

    /**
     * A black region from the sprite atlas, set in loadAssets. It stays null before that call.
     */
    public TextureRegion black;


    /**
     * Created in the constructor and released only in dispose. Each play method below checks the
     * muted flag first.
     */
    Sound eatSound, playSound, doorOpenSound, doorWin, fallSound, dieSound,
            screamSound, timeAlarmSound;

    /**
     * Changing this flag affects only later play calls. Sounds already playing continue.
     */
    boolean muted = false;
    Snaky main;

    Skin skin;
    /**
     * The skin's own atlas, loaded in getGuiSkin; the skin does not dispose it.
     */
    TextureAtlas skinAtlas;

    public TextureAtlas atlas;

    LanguageManager langManager;

    /**
     * The sounds are created right away and must exist as internal files. The atlas, by contrast,
     * is only queued for the inherited manager to load.
     */
    public ResourcesManager(Snaky main){
        eatSound = Gdx.audio.newSound(Gdx.files.internal("sounds/eat.wav"));
        playSound = Gdx.audio.newSound(Gdx.files.internal("sounds/play.wav"));
        doorOpenSound = Gdx.audio.newSound(Gdx.files.internal("sounds/dooropen.wav"));
        doorWin = Gdx.audio.newSound(Gdx.files.internal("sounds/doorwin.wav"));
        fallSound = Gdx.audio.newSound(Gdx.files.internal("sounds/fall.wav"));
        dieSound = Gdx.audio.newSound(Gdx.files.internal("sounds/die.wav"));
        screamSound = Gdx.audio.newSound(Gdx.files.internal("sounds/scream.wav"));
        timeAlarmSound = Gdx.audio.newSound(Gdx.files.internal("sounds/timeout_alarm.wav"));

        this.main = main;

        // Load the i18n bundles for English, Spanish and Portuguese
        FileHandle englishFileHandle = Gdx.files.internal("i18n/strings_en");
        FileHandle spanishFileHandle = Gdx.files.internal("i18n/strings_es");
        FileHandle portugueseFileHandle = Gdx.files.internal("i18n/strings_pt");

        // Each language code is tied to its bundle file and locale. The same codes ("en", "es",
        // "pt") are the valid arguments to setLanguage.
        langManager = new LanguageManager();
        langManager.loadLanguage("en", englishFileHandle, Locale.US);
        langManager.loadLanguage("es", spanishFileHandle, new Locale("es", "ES"));
        langManager.loadLanguage("pt", portugueseFileHandle, new Locale("pt", "PT"));

        // The system default language is used if it is one of the three loaded, and English
        // otherwise. For example, a French default ("fr") selects "en", while a Portuguese default
        // ("pt") selects "pt" whatever the country part is.
        if(!Locale.getDefault().getLanguage().equals("en") && !Locale.getDefault().getLanguage().equals("es")
                && !Locale.getDefault().getLanguage().equals("pt")){
            langManager.setCurrentLanguage("en");
        } else {
            langManager.setCurrentLanguage(Locale.getDefault().getLanguage());
        }

        // This only queues the load. The atlas becomes available to get in loadAssets once the
        // manager's loading has completed.
        load("skins/snaky_sprites.atlas", TextureAtlas.class);

    }

    /**
     * Every play method plays its sound once at default volume, and does nothing while muted is
     * true.
     */
    public void playTimeAlarm(){
        if(!muted)
            timeAlarmSound.play();
    }

    public void playEat(){
        if(!muted)
            eatSound.play();
    }

    public void playPlay(){
        if(!muted)
            playSound.play();
    }

    public void playDoorOpen(){
        if(!muted)
            doorOpenSound.play();
    }

    public void playScream(){
        if(!muted)
            screamSound.play();
    }

    public void playDoorWin(){
        if(!muted)
            doorWin.play();
    }
    public void playFall(){
        if(!muted)
            fallSound.play();
    }
    public void playDie(){
        if(!muted)
            dieSound.play();
    }

    /**
     * Mutes or unmutes all effects played through the play methods of this class.
     */
    public void setMuted(boolean muted){
        this.muted = muted;
    }

    /**
     * The skin is built once, on the first call, and the same instance is returned afterwards. The
     * font must be generated and registered before the skin JSON is loaded.
     */
    public Skin getGuiSkin() {
        if (skin == null) {
            FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/joystix_monospace.ttf"));
            FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
            parameter.size = 20;
            parameter.borderColor= Color.BLACK;
            parameter.borderWidth=1;
            // Only the listed characters, plus the upper-case forms added below, get glyphs in the
            // generated font. Text using any other character will not render it with this font.
            parameter.characters = "qwertyuiopasdfghjklzxcvbnm,.<>/:?'áéíóúÁÉÍÓÚñÑ1234567890()-_=+!@#$%^&*|çêôâõã";
            parameter.characters +="qwertyuiopasdfghjklzxcvbnm".toUpperCase();
            parameter.characters +="áéíóúÁÉÍÓÚñÑ".toUpperCase();
            parameter.characters +="çêôâõã".toUpperCase();
            BitmapFont arcadeFont;
            arcadeFont = generator.generateFont(parameter);
            skin = new Skin();
            // The font is stored under the name "arcade" so that styles in the skin JSON can refer
            // to it by that name when skin.load runs below.
            skin.add("arcade", arcadeFont, BitmapFont.class);
            FileHandle skinFileHandle = Gdx.files.internal("skins/snaky.json");
            FileHandle atlasFile = skinFileHandle.sibling("snaky.atlas");
            // When the sibling snaky.atlas exists, its regions are added before the JSON is read,
            // so drawables named in styles can be resolved. When it is absent, skinAtlas stays
            // null and the JSON must not refer to atlas regions.
            if (atlasFile.exists())
                skin.addRegions(skinAtlas = new TextureAtlas(atlasFile));
            skin.load(skinFileHandle);

            // The generator is only needed to rasterise the font, so it is released as soon as the
            // font has been built.
            generator.dispose();
        }
        return skin;
    }

    /**
     * Requires the queued sprite atlas to have finished loading, since get fails for an asset that
     * is not yet loaded. After this call the static asset groups and black are populated.
     */
    public void loadAssets(){
        atlas = get("skins/snaky_sprites.atlas");
        black = atlas.findRegion("black");
        // The three groups are built from the same atlas, so every region name they use must be in
        // snaky_sprites.atlas.
        snakyAssets = new SnakyAssets(atlas);
        platformAssets = new PlatformAssets(atlas);
        worldAssets = new WorldAssets(atlas);
    }

    public void setLanguage(String lang){
        langManager.setCurrentLanguage(lang);
    }
    /**
     * Looks up the key in the bundle for whichever language was last set, either at construction
     * or through setLanguage.
     */
    public String getString(String stringCode){
        I18NBundle bundle = langManager.getCurrentBundle();
        return bundle.get(stringCode);
    }

    public String getCurrentLanguage(){
        return langManager.getCurrentLanguage();
    }


    /**
     * Releases the sprite atlas, every sound, the skin and the skin atlas. The skin parts are
     * released only if getGuiSkin was ever called.
     */
    @Override
    public void dispose() {
        if(atlas!=null)
            atlas.dispose();
        // Removes the sprite atlas entry from the manager's bookkeeping after the atlas itself has
        // been disposed above.
        unload("skins/snaky_sprites.atlas");

        eatSound.dispose();
        doorOpenSound.dispose();
        dieSound.dispose();
        playSound.dispose();
        doorWin.dispose();
        fallSound.dispose();
        screamSound.dispose();
        timeAlarmSound.dispose();

        // The skin disposes its generated font.
        if(skin!=null)
            skin.dispose();
        if(skinAtlas!=null)
            skinAtlas.dispose();
        // The base AssetManager dispose then disposes whatever assets the manager still holds and
        // stops any loading.
        super.dispose();
    }
}
