package com.nordanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The game start, the render loop (driven by hand: Robolectric has no EGL), its input queue and the
 * lifecycle events. The engine is a stand-in, so what reached it is read from the Java side.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest
{
    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the GL thread does on a new surface and then each frame. */
    private static void firstFrame()
    {
        RenderLoop.instance.onSurfaceCreated(null, null);
        RenderLoop.instance.onSurfaceChanged(null, 320, 470);
        RenderLoop.instance.onDrawFrame(null);
    }

    private static Thread glThread(GameLet game) throws Exception
    {
        java.lang.reflect.Field f = ModifiedGLSurfaceView.class.getDeclaredField("glThread");
        f.setAccessible(true);
        return (Thread) f.get(game.gameSurface);
    }

    @Test
    public void finishedDownloadShowsGameViewAndStartsRendering() throws Exception
    {
        GameLet game = GameTestSupport.startGame();
        assertSame(game.gameView, shadowOf(game).getContentView());
        assertSame(game.gameView, game.gameSurface.getParent());
        assertNotNull(WebOverlay.instance);
        assertTrue(game.engineStarted);
        // the GL thread outlives the move of the surface into the game view and waits for a surface
        assertTrue(glThread(game).isAlive());
        assertFalse(RenderLoop.instance.ready);
        firstFrame();
        assertTrue(RenderLoop.instance.ready);
    }

    @Test
    public void suspendBeforeLoopIsReadyIsSentByNextFrameThenAtOnce() throws Exception
    {
        ActivityController<GameLet> controller = GameTestSupport.launch();
        GameLet game = controller.get();
        game.postStartMessage();
        idle();

        controller.pause();
        assertTrue(game.gamePaused);
        assertTrue(RenderLoop.instance.pendingSuspend);
        firstFrame();
        assertFalse(RenderLoop.instance.pendingSuspend);
        controller.resume();
        assertFalse(game.gamePaused);
        controller.pause();
        assertTrue(game.gamePaused);
        assertFalse(RenderLoop.instance.pendingSuspend);

        Thread gl = glThread(game);
        controller.stop().destroy();
        assertTrue(game.destroying);
        assertNull(RenderLoop.instance);
        assertFalse(gl.isAlive());
    }

    @Test
    public void touchAndKeysOnSurfaceAreQueuedUntilNextFrame()
    {
        GameLet game = GameTestSupport.startGame();
        // the ad popup over the game takes keys first; closed, the game gets them
        assertTrue(game.gameSurface.onKeyDown(82, null));
        assertEquals(0, EventQueue.instance.size());
        GluCanvasOverlayGroup.instance.dismissView(4);
        idle();
        game.lastActivityTime = 0;
        long t = SystemClock.uptimeMillis();
        assertTrue(game.gameView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0)));
        game.gameView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 45, 60, 0));
        game.gameView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 45, 60, 0));
        assertTrue(game.gameSurface.onKeyDown(82, null));
        assertEquals(4, EventQueue.instance.size());
        assertTrue(game.lastActivityTime > 0);
        firstFrame();
        assertEquals(0, EventQueue.instance.size());
    }

    @Test
    public void handlerCodes()
    {
        GameLet game = GameTestSupport.startGame();
        firstFrame();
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
        game.lastActivityTime = System.currentTimeMillis() - 31000;
        game.postIdleMessage();
        idle();
        assertNull(game.wakeLock);
        game.resetIdleTimer();
        game.postIdleMessage();
        idle();
        assertTrue(game.wakeLock.isHeld());

        SoundManager.instance.releaseRequested = true;
        game.postSoundMessage();
        idle();
        assertFalse(SoundManager.instance.releaseRequested);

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
        for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE })
        {
            GameLet game = GameTestSupport.startGame();
            game.dialog = new AlertDialog.Builder(game).setMessage("SD").setPositiveButton("Retry", game).setNegativeButton("Quit", game).show();
            game.modalCallback = GluCallbacks.class.getMethod("sdDialogCallback", int.class);
            game.onClick(game.dialog, button);
            idle();
            assertFalse(game.dialog.isShowing());
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, shadowOf(game).getContentView() instanceof LoadingView);
            assertEquals(button != DialogInterface.BUTTON_POSITIVE, game.isFinishing());
        }
    }
}
