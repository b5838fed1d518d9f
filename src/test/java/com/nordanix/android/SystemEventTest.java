/*
 * Sends numbered system events through GluJNICallback.systemEvent to a started game and checks
 * what each one changed. The first test depends on its order: event 10 finishes the activity, and
 * events 2 and 1 come last. The second test sets a dialog and its callback by hand, then clicks
 * the buttons to check each callback's negative and positive paths.
 */
package com.nordanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.WindowManager;

import org.junit.Test;

import java.io.File;

public class SystemEventTest extends GameTestSupport
{
    private static int event(int id, int arg, String text)
    {
        // The text is encoded with the platform's default charset, and a null text is passed on as
        // null rather than as empty bytes.
        return GluJNICallback.systemEvent(id, arg, (text == null) ? null : text.getBytes());
    }

    private static String nextUrl(GameLet game)
    {
        // Takes the next activity the game started and checks it is a plain VIEW intent; the URL
        // is its data string.
        Intent i = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }

    @Test
    public void systemEventsActOnTheRunningGame() throws Exception
    {
        GameLet game = GameTestSupport.startGame();
        event(5, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        event(6, 1, null);
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        event(6, 0, null);
        assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        File cached = new File(game.getCacheDir(), "web/page.html");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        event(7, 0, null);
        assertEquals(0, game.getCacheDir().list().length);

        File f = new File(game.getFilesDir(), "present.dat");
        assertTrue(f.createNewFile());
        // The path carries trailing NULs, like a C string from the engine, and still finds the
        // file, giving 1; a path to no file gives 0.
        assertEquals(1, event(8, 0, f.getPath() + "\0\0\0"));
        assertEquals(0, event(8, 0, f.getPath() + ".gone"));
        // Both values are widened to double, so the event's seconds since the epoch may differ
        // from the test's clock by up to 2 s.
        assertEquals(System.currentTimeMillis() / 1000, event(13, 0, null), 2);
        event(14, 1, null);
        assertTrue(game.modalOpen);
        event(4, 0, null);
        assertTrue(game.wakeLock.isHeld());
        event(3, 0, null);
        // After event 4 holds the wake lock, event 3 does more than release it: the field itself
        // is cleared.
        assertNull(game.wakeLock);

        // Anchor: x 100, y 200, flag 8 lifts the bar by its height.
        event(16, 100 | (200 << 12) | (8 << 24), null);
        // The argument packs x into bits 0 to 11, y into bits 12 to 23 and the flag from bit 24:
        // 100 + 819200 + 134217728 = 135037028. The bar checked is overlay view 9.
        OverlayEntry bar = (OverlayEntry) GluCanvasOverlayGroup.instance.views.elementAt(9);
        assertEquals(100, bar.bounds.left);
        assertEquals(200, bar.bounds.bottom);

        event(12, 0, "http://127.0.0.1:18431/news.html");
        assertEquals("http://127.0.0.1:18431/news.html", nextUrl(game));
        event(11, 0, null);
        assertEquals(game.properties.get("Glu-Upsell-URL"), nextUrl(game));
        // Unlike event 10 below, event 11 opens its URL without finishing the game.
        assertFalse(game.isFinishing());
        event(10, 0, null);
        assertEquals(game.properties.get("Glu-Demo-URL"), nextUrl(game));
        assertTrue(game.isFinishing());
        event(2, 0, null);
        assertTrue(game.destroyQueued);
        event(1, 0, null);
        assertTrue(game.nativeDestroyed);
    }

    private static void show(GameLet game, String callback) throws Exception
    {
        // The game is the listener of both buttons, so each click reaches game.onClick, which the
        // test calls directly.
        game.dialog = new AlertDialog.Builder(game).setMessage("?").setPositiveButton("Yes", game).setNegativeButton("No", game).show();
        // The callback is looked up by name with one int parameter; a name GluCallbacks lacks
        // throws NoSuchMethodException here.
        game.modalCallback = GluCallbacks.class.getMethod(callback, int.class);
    }

    /** Each dialog callback closes its dialog on the negative button; the positive one acts. */
    @Test
    public void dialogCallbacksActOnTheirButtons() throws Exception
    {
        GameLet game = GameTestSupport.startGame();
        show(game, "iCallback");
        game.onClick(game.dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(game.dialog.isShowing());
        assertTrue(DebugLog.settings.isLocked());
        show(game, "iCallback");
        game.onClick(game.dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(game.dialog.isShowing());
        assertFalse(DebugLog.settings.isLocked());

        show(game, "sdDialogCallback");
        game.onClick(game.dialog, DialogInterface.BUTTON_POSITIVE);
        // sdDialogCallback's effect is only seen after the main looper runs its pending tasks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(game.dialog.isShowing());
        assertTrue(shadowOf(game).getContentView() instanceof LoadingView);

        show(game, "quitGameCallback");
        game.onClick(game.dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(game.dialog.isShowing());
        assertFalse(game.isFinishing());
        show(game, "quitGameCallback");
        game.onClick(game.dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }
}
