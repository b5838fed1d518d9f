package com.nordanix.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewTreeObserver;

import com.android.vending.billing.MarketBillingService;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Starts the game the way Android does, and plays the rest of the device: the resource server
 * stand-in is up, the store app's billing service answers its bind intent, and a shown, laid-out
 * game surface gets its surface. The tests and the start extend it: the game's GL thread ends with
 * each of them.
 */
@RunWith(GameTestRunner.class)
public class GameTestSupport
{
    /** The surface last given, and the frames drawn on it. */
    private static GameSurface given;
    /**
     * Atomic because the GL thread increments it while the test thread reads it in frame().
     */
    private static final AtomicInteger drawn = new AtomicInteger();

    @After
    public void endGame()
    {
        endLastGame();
    }

    /** The game launched before is gone: its GL thread ends. */
    private static void endLastGame()
    {
        if (given != null)
            given.onDestroy();
        given = null;
    }

    public static ActivityController<GameLet> launch()
    {
        // Launching twice in one test ends the earlier game's GL thread first, so only one surface
        // is counted at a time.
        endLastGame();
        ResourceServer.start(18431, new File("stubs/resources"));
        // Robolectric answers a bindService with this intent with the billing stub's binder.
        // Without it, such a bind finds no service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", MarketBillingService.class.getName()),
                new MarketBillingService().onBind(null));
        ActivityController<GameLet> controller = Robolectric.buildActivity(GameLet.class).setup();
        final GameLet game = controller.get();
        game.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            /** As a device does: surfaceCreated, then surfaceChanged with the surface's size. */
            public void onGlobalLayout()
            {
                GameSurface surface = game.gameSurface;
                // Layout runs many times. A surface that is missing, already given, hidden or
                // still zero wide is skipped, so the callbacks fire once per surface and never
                // with a zero size.
                if ((surface == null) || (surface == given) || !surface.isShown() || (surface.getWidth() == 0))
                    return;
                given = surface;
                // the frames are counted for frame()
                surface.glWrapperFactory = gl -> {
                    drawn.incrementAndGet();
                    return gl;
                };
                ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : holder.getCallbacks())
                    callback.surfaceCreated(holder);
                holder.emitSurfaceChanged(PixelFormat.RGB_565, surface.getWidth(), surface.getHeight());
            }
        });
        return controller;
    }

    /** Launches, then runs the download screen's end: handler code 1 starts the game view. */
    public static GameLet startGame()
    {
        GameLet game = launch().get();
        game.postStartMessage();
        // Runs the posted start message, which swaps in the game view.
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    /** Waits up to five seconds for what the GL thread makes true. */
    public static boolean await(BooleanSupplier done) throws InterruptedException
    {
        // 500 polls of 10 ms make the five seconds. The condition is read once more after the last
        // sleep, so a late success still counts.
        for (int i = 0; (i < 500) && !done.getAsBoolean(); i++)
            Thread.sleep(10);
        return done.getAsBoolean();
    }

    /**
     * A frame of ms: advances the clock with the main thread's work, waits until the GL thread has
     * drawn a whole frame since, then runs the main thread's work that the frame posted.
     */
    public static void frame(long ms) throws InterruptedException
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        int since = drawn.get();
        // Two frames, not one: the first may have begun before the clock moved, so only the second
        // is sure to be whole since then.
        if (!await(() -> drawn.get() >= since + 2))
            throw new AssertionError("no frame drawn");
        shadowOf(Looper.getMainLooper()).idle();
    }
}
