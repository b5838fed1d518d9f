/*
 * Starts the game through GameTestSupport and checks what reaches the Java side: the content view,
 * the GL thread of gameSurface, RenderLoop readiness and its pending suspend, the EventQueue, the
 * handler messages, the wake lock and the SD dialog. Helpers reach the declared glThread field by
 * reflection, pin that thread between frames by holding the ModifiedGLSurfaceView.sGLThreadManager
 * monitor, and turn System.exit into an exception through a temporary SecurityManager.
 */
package com.nordanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;

/**
 * The game start, the render loop on its GL thread (with the renderer stand-in), its input queue and
 * the lifecycle events. The engine is a stand-in, so what reached it is read from the Java side.
 */
public class GameStartTest extends GameTestSupport
{
    private static void idle()
    {
        // Runs the queued main-looper tasks, which is where posted handler messages and
        // runOnUiThread work execute.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Thread glThread(GameLet game) throws Exception
    {
        java.lang.reflect.Field f = ModifiedGLSurfaceView.class.getDeclaredField("glThread");
        // Reads a declared field by reflection; renaming it makes every test that uses glThread
        // throw.
        f.setAccessible(true);
        return (Thread) f.get(game.gameSurface);
    }

    /** Holds the GL thread at the top of its loop, between two frames, while the work runs. */
    private static void betweenFrames(GameLet game, Runnable work) throws Exception
    {
        Thread gl = glThread(game);
        // While this thread holds the manager's monitor the GL thread cannot enter it, so no frame
        // runs until work returns.
        synchronized (ModifiedGLSurfaceView.sGLThreadManager)
        {
            // Waits until the GL thread is blocked on that monitor inside guardedRun, not merely
            // waiting elsewhere, so work runs at a known point.
            assertTrue(GameTestSupport.await(() -> (gl.getState() == Thread.State.BLOCKED)
                    && gl.getStackTrace()[0].getMethodName().equals("guardedRun")));
            work.run();
        }
    }

    /** Runs the lifecycle work; a process exit at the end of onDestroy is caught. */
    private static String exitIn(Runnable work)
    {
        // Every other permission is allowed; only exit is turned into an exception carrying its
        // status.
        System.setSecurityManager(new SecurityManager()
        {
            @Override
            public void checkPermission(Permission perm)
            {
            }

            @Override
            public void checkExit(int status)
            {
                throw new SecurityException("exit " + status);
            }
        });
        try
        {
            work.run();
            return "no exit";
        }
        catch (SecurityException e)
        {
            return e.getMessage();
        }
        finally
        {
            // Removed in finally so a failing work does not leave exit blocked for later tests.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void finishedDownloadShowsGameViewAndStartsRendering() throws Exception
    {
        GameLet game = GameTestSupport.startGame();
        // The finished download swaps the content view to gameView, which holds the GL surface.
        assertSame(game.gameView, shadowOf(game).getContentView());
        assertSame(game.gameView, game.gameSurface.getParent());
        assertNotNull(WebOverlay.instance);
        assertTrue(game.engineStarted);
        // the shown surface gets its surface, and the GL thread starts the engine and draws
        assertTrue(GameTestSupport.await(() -> RenderLoop.instance.ready));
        assertTrue(glThread(game).isAlive());
    }

    /** A build with one library: a small screen keeps the default, as there is no HVGA entry. */
    @Test
    public void oneLibraryBuildStartsWithTheDefaultLibraryOnASmallScreen()
    {
        // Changed for this test only; the finally restores null for the other tests.
        BuildTables.libraryNames = new String[] { "libdeerchal_atc.so" };
        try
        {
            GameLet game = GameTestSupport.startGame();
            assertTrue(game.lowRes);
            assertTrue(game.engineStarted);
            assertTrue(GameLet.libraryFileName, GameLet.libraryFileName.endsWith("/lib/libdeerchal.so"));
        }
        finally
        {
            BuildTables.libraryNames = null;
        }
    }

    @Test
    public void suspendBeforeLoopIsReadyIsSentByNextFrameThenAtOnce() throws Exception
    {
        ActivityController<GameLet> controller = GameTestSupport.launch();
        GameLet game = controller.get();
        // the GL thread waits on its manager: no frame before the pause
        synchronized (ModifiedGLSurfaceView.sGLThreadManager)
        {
            game.postStartMessage();
            idle();
            controller.pause();
            assertTrue(game.gamePaused);
            // The loop is not ready yet, so the suspend is only marked pending for the next frame.
            assertTrue(RenderLoop.instance.pendingSuspend);
        }
        // Releasing the monitor lets frames run; the first sends the suspend and clears the flag,
        // and the loop becomes ready.
        assertTrue(GameTestSupport.await(() -> !RenderLoop.instance.pendingSuspend));
        assertTrue(RenderLoop.instance.ready);
        controller.resume();
        assertFalse(game.gamePaused);
        controller.pause();
        assertTrue(game.gamePaused);
        // Once the loop is ready, a pause is sent straight away and leaves nothing pending.
        assertFalse(RenderLoop.instance.pendingSuspend);

        // Taken before stop so the thread's end can be checked afterwards.
        Thread gl = glThread(game);
        // stopped with the overlay alive: the overlay is destroyed and the process exits
        assertEquals("exit 0", exitIn(() -> controller.stop().destroy()));
        assertTrue(game.exitRequested);
        assertTrue(game.destroying);
        // Destroy clears RenderLoop.instance and lets the GL thread end.
        assertNull(RenderLoop.instance);
        assertFalse(gl.isAlive());
    }

    /** The engine asks for landscape and the device turns: the game takes the change itself. */
    @Test
    public void turnToLandscapeKeepsTheGameRunning() throws Exception
    {
        ActivityController<GameLet> controller = GameTestSupport.launch();
        GameLet game = controller.get();
        game.postStartMessage();
        idle();
        assertTrue(GameTestSupport.await(() -> RenderLoop.instance.ready));
        ScreenManager.instance.setScreenMode(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        // A landscape copy of the current configuration, with width and height in dp swapped.
        Configuration landscape = new Configuration(game.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        landscape.screenWidthDp = landscape.screenHeightDp;
        landscape.screenHeightDp = game.getResources().getConfiguration().screenWidthDp;
        // The change is handled in place: no exit, and the same activity instance keeps its view,
        // loop and GL thread.
        assertEquals("no exit", exitIn(() -> controller.configurationChange(landscape)));
        assertSame(game, controller.get());
        assertFalse(game.isDestroyed());
        assertFalse(game.destroying);
        assertSame(game.gameView, shadowOf(game).getContentView());
        assertTrue(RenderLoop.instance.ready);
        assertTrue(glThread(game).isAlive());
    }

    @Test
    public void touchAndKeysOnSurfaceAreQueuedUntilNextFrame() throws Exception
    {
        GameLet game = GameTestSupport.startGame();
        assertTrue(GameTestSupport.await(() -> RenderLoop.instance.ready));
        // the ad popup over the game takes keys first; closed, the game gets them
        betweenFrames(game, () -> {
            assertTrue(game.gameSurface.onKeyDown(82, null));
            assertEquals(0, EventQueue.instance.size());
        });
        // Dismissing slot 4 closes that popup; idle() then runs any work the dismissal posted.
        GluCanvasOverlayGroup.instance.dismissView(4);
        idle();
        // Zeroed so the check below shows the touches updated it.
        game.lastActivityTime = 0;
        long t = SystemClock.uptimeMillis();
        betweenFrames(game, () -> {
            assertTrue(game.gameView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0)));
            game.gameView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 45, 60, 0));
            game.gameView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 45, 60, 0));
            assertTrue(game.gameSurface.onKeyDown(82, null));
            // Down, move, up and the key make four entries, all still queued because the frame is
            // held.
            assertEquals(4, EventQueue.instance.size());
        });
        assertTrue(game.lastActivityTime > 0);
        // Once released, the next frames drain the queue.
        assertTrue(GameTestSupport.await(() -> EventQueue.instance.size() == 0));
    }

    @Test
    public void handlerCodes() throws Exception
    {
        GameLet game = GameTestSupport.startGame();
        assertTrue(GameTestSupport.await(() -> RenderLoop.instance.ready));
        game.postStopMessage();
        idle();
        assertTrue(game.gamePaused);
        game.postResumeMessage();
        idle();
        assertFalse(game.gamePaused);
        game.postSuspendMessage();
        idle();
        assertTrue(game.gamePaused);

        game.postInputMessage();
        idle();
        assertNotEquals(-1, game.lastKeyboardState);

        // the idle check lets the wake lock go after the screen timeout, and takes it again on input
        game.disallowWakeLock();
        // Last input 31 s ago, so the idle check below drops the wake lock; resetIdleTimer then
        // counts as fresh input and the lock is taken again.
        game.lastActivityTime = System.currentTimeMillis() - 31000;
        game.postIdleMessage();
        idle();
        assertNull(game.wakeLock);
        game.resetIdleTimer();
        game.postIdleMessage();
        idle();
        assertTrue(game.wakeLock.isHeld());

        // The sound message handles a pending release request and clears it.
        DeviceSound.instance.releaseRequested = true;
        game.postSoundMessage();
        idle();
        assertFalse(DeviceSound.instance.releaseRequested);

        // Restart brings the download screen back as the content view.
        game.postRestartMessage();
        idle();
        assertTrue(shadowOf(game).getContentView() instanceof LoadingView);

        game.postQuitMessage();
        idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void sdDialogGoesBackToDownloadOnPositiveAndQuitsOtherwise() throws Exception
    {
        // One fresh game per button: positive first, then negative.
        for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE })
        {
            GameLet game = GameTestSupport.startGame();
            // The dialog uses the game as click listener, and onClick passes the button on to the
            // GluCallbacks method set in modalCallback.
            game.dialog = new AlertDialog.Builder(game).setMessage("SD").setPositiveButton("Retry", game).setNegativeButton("Quit", game).show();
            game.modalCallback = GluCallbacks.class.getMethod("sdDialogCallback", int.class);
            game.onClick(game.dialog, button);
            idle();
            assertFalse(game.dialog.isShowing());
            // Positive returns to the download screen; negative finishes the activity.
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, shadowOf(game).getContentView() instanceof LoadingView);
            assertEquals(button != DialogInterface.BUTTON_POSITIVE, game.isFinishing());
        }
    }
}
