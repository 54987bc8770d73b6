/*
 * Boots the real game on a headless backend and lets tests act on it only between frames. The
 * constructor stubs just enough GL for shaders, programs and textures to look created and
 * compiled, deletes the preferences file, installs desktop billing and a spied platform handler,
 * starts the application and blocks until the menu is current. get, run and waitUntil all go
 * through Gdx.app.postRunnable and a future, so game state is read and changed on the render
 * thread. click plays a tap through the stage's hit test. Since the Gdx fields are static, one
 * live harness at a time is assumed, and afterAll exits the application.
 */
package com.melvodor.games.snaky;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.math.Vector2;
import com.melvodor.games.snaky.desktop.DesktopPlatformHandler;
import com.melvodor.games.snaky.desktop.DesktopPurchaseManager;

import java.io.File;
import java.nio.IntBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.mockito.stubbing.Answer;

/**
 * Runs the game as the launcher does, on a headless application with a mocked GL, and lets a
 * test act on the render thread. Preferences start empty. Registered as a test class's extension,
 * it ends with the class.
 */
public class GameHarness implements AfterAllCallback {
    /**
     * Built with the spied handler below, so tests reach its screens and fields directly.
     */
    public final Snaky game;
    /**
     * A Mockito spy keeps the desktop behaviour but lets tests verify calls such as
     * trackScreenView.
     */
    public final IPlatformHandler platform;
    final HeadlessApplication app;

    public GameHarness() {
        // Writes 1 into index 0 of the IntBuffer passed as the third argument, which is where
        // glGetShaderiv and glGetProgramiv report status; an unstubbed mock leaves 0 there, which
        // reads as a failed compile or link.
        Answer<Void> succeeded = invocation -> {
            ((IntBuffer) invocation.getArgument(2)).put(0, 1);
            return null;
        };
        // Unstubbed int methods of the mock return 0, so shader, program and texture creation are
        // stubbed to a non-zero handle, which libGDX's ShaderProgram needs to treat creation as
        // successful.
        GL20 gl = mock(GL20.class);
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        when(gl.glGenTexture()).thenReturn(1);
        doAnswer(succeeded).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
        doAnswer(succeeded).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
        // Both static fields point at the mock, so code using either one reaches it.
        Gdx.gl = Gdx.gl20 = gl;
        // Relative to the user's home, this is the preferencesDirectory set below plus the name
        // prefs() opens, so each harness starts from no saved state.
        new File(System.getProperty("user.home"), ".snaky-test/" + Snaky.class.getName()).delete();
        // Billing is installed before the game is built, in the same order as the desktop
        // launcher.
        PurchaseSystem.setManager(new DesktopPurchaseManager());
        platform = spy(new DesktopPlatformHandler());
        game = new Snaky(platform);
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.preferencesDirectory = ".snaky-test/";
        // The headless application starts its own loop thread here, which calls create and then
        // renders; the rest of this constructor runs alongside it.
        app = new HeadlessApplication(game, config);
        // MockInput drops the processor it is given; this subclass keeps it, so tests can send
        // keys and touches to whatever processor the current screen registered.
        Gdx.input = new MockInput() {
            InputProcessor processor;

            @Override
            public void setInputProcessor(InputProcessor processor) {
                this.processor = processor;
            }

            @Override
            public InputProcessor getInputProcessor() {
                return processor;
            }
        };
        // The splash finishes loading the atlas and then opens the menu; the constructor fails if
        // that takes over 20 seconds.
        waitUntil(() -> game.getScreen() == game.menu, 20000);
        // Replaced after start-up by a spy whose openURI reports success without opening anything,
        // so tests can verify which link a button asked for.
        Gdx.net = spy(Gdx.net);
        doReturn(true).when(Gdx.net).openURI(anyString());
    }

    /**
     * The same file the constructor deleted, so tests read and write the preferences the running
     * game uses.
     */
    public Preferences prefs() {
        return Gdx.app.getPreferences(Snaky.class.getName());
    }

    /** Runs the task on the render thread, between two frames, and returns its result. */
    public <T> T get(Callable<T> task) {
        // Carries the task's result or exception from the render thread back to the waiting test
        // thread.
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            // A render loop that has stopped shows up as a timeout after 20 seconds; timeout,
            // interruption and a task failure all become an AssertionError.
            return result.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Same path as get, with no result: waits for the task to finish and rethrows its failure.
     */
    public void run(Runnable task) {
        get(() -> {
            task.run();
            return null;
        });
    }

    /** Waits, frame by frame, until the condition holds on the render thread. */
    public void waitUntil(BooleanSupplier condition, long millis) {
        // Each check is its own get, so frames run during the 20 ms sleeps; the deadline is tested
        // only after a false result, so a condition that already holds returns at once even with
        // millis 0.
        long end = System.currentTimeMillis() + millis;
        while (!get(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in " + millis + " ms");
            sleep(20);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A tap on the actor's centre, through scene2d's hit test and events, as a finger would. */
    public static void click(Actor actor) {
        // The actor's centre in stage coordinates; hit with touchable true returns the topmost
        // touchable actor there, so a covered, hidden or untouchable actor fails instead of
        // receiving events a finger could not deliver.
        Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        Actor target = actor.getStage().hit(centre.x, centre.y, true);
        if (target == null || !target.isDescendantOf(actor))
            throw new AssertionError(actor + " cannot be tapped: " + target + " is hit");
        // touchDown then touchUp are fired on the hit target and bubble up to listeners on the
        // actor; pointer and button are left at the event's defaults.
        for (InputEvent.Type type : new InputEvent.Type[] {InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            InputEvent event = new InputEvent();
            event.setType(type);
            event.setStage(actor.getStage());
            event.setStageX(centre.x);
            event.setStageY(centre.y);
            target.fire(event);
        }
    }

    @Override
    public void afterAll(ExtensionContext context) {
        // exit asks the loop to stop; the sleep gives the render thread time to finish before the
        // next test class builds a harness on the same static Gdx fields.
        app.exit();
        sleep(200);
    }
}
