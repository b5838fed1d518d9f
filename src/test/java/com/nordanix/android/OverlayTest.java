/*
 * Exercises the overlay group laid over a started game: its numbered view slots (slot 5 for the
 * web view, slots 2 to 4 hidden together by the close button in slot 4, a NavBarView in slot 10),
 * their layout, touch and key routing, and the ad events. Changes to a slot are stored at once but
 * reach the views only when posted work runs, so tests idle the main looper in 50 ms steps before
 * reading view state. Keys enter through GameLet.onKeyDown and webKey passes back on to the web
 * view, as a device would.
 */
package com.nordanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

public class OverlayTest extends GameTestSupport {

    /**
     * A page on the port GameTestSupport gives the resource server.
     */
    private static final String URL = "http://127.0.0.1:18431/page.html";
    private GameLet game;
    private GluCanvasOverlayGroup g;

    @Before
    public void setUp() {
        game = GameTestSupport.startGame();
        g = GluCanvasOverlayGroup.instance;
    }

    private static void idle() {
        // Until this runs, a view's own visibility lags what isViewVisible already reports.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private boolean key(int code) {
        // Returns whether the game consumed the key.
        return game.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private static MotionEvent touch(int action, int x, int y) {
        // Down time 0 and event time now; x and y are in the group's coordinates, the same space
        // as each entry's bounds.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    // Android's web view passes a dispatched key on to onKeyDown; Robolectric's stand-in drops it.
    private static void webKey(int code) {
        GluWebView.instance.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private View child(int slot) {
        // Each slot of g.views is an OverlayEntry pairing a view with its bounds.
        return ((OverlayEntry) g.views.elementAt(slot)).view;
    }

    @Test
    public void openUrlShowsWebViewAndBackWithoutHistoryHidesIt() {
        g.dismissView(4);
        assertFalse(g.isViewVisible(5));
        game.openUrl(URL, false);
        // The URL is loaded and slot 5 marked visible at once, but the view turns VISIBLE only
        // after the idle.
        assertEquals(URL, shadowOf(GluWebView.instance).getLastLoadedUrl());
        assertTrue(g.isViewVisible(5));
        idle();
        assertEquals(View.VISIBLE, GluWebView.instance.getVisibility());

        // The game consumes back while the web view shows; with no history the web view then hides
        // slot 5.
        assertTrue(key(KeyEvent.KEYCODE_BACK));
        webKey(KeyEvent.KEYCODE_BACK);
        assertFalse(g.isViewVisible(5));
        idle();
        assertEquals(View.INVISIBLE, GluWebView.instance.getVisibility());
    }

    @Test
    public void openUrlOutsideStartsBrowserAndFinishes() {
        // Opening outside starts an ACTION_VIEW on the URL and finishes the game activity.
        game.openUrl(URL, true);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(URL, intent.getDataString());
        assertTrue(game.isFinishing());
    }

    @Test
    public void purchaseUrlGoesToInAppPurchaseAndPausesGameWithWebView() {
        String url = "http://iap.store.example/buy?item=1";
        game.openUrl(url, false);
        idle();
        // This URL goes to InAppPurchase rather than the web view or a browser, and the game and
        // web view are both paused.
        assertEquals(url, InAppPurchase.instance.purchaseUrl);
        assertTrue(game.gamePaused);
        assertTrue(shadowOf(GluWebView.instance).wasOnPauseCalled());
        assertNull(shadowOf(game).getNextStartedActivity());
        // Resuming the game resumes the web view too.
        game.resumeGame();
        assertTrue(shadowOf(GluWebView.instance).wasOnResumeCalled());
    }

    @Test
    public void closeButtonHidesHudPopupAndItself() {
        idle();
        // Slot 4's bounds after layout; a down then up at its centre acts as a click.
        Rect b = ((OverlayEntry) g.views.elementAt(4)).bounds;
        int x = b.centerX(), y = b.centerY();
        assertTrue(g.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y)));
        g.onTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        idle();
        assertFalse(g.isViewVisible(2));
        assertFalse(g.isViewVisible(3));
        assertFalse(g.isViewVisible(4));
        // Hidden now, it takes no touch.
        assertFalse(g.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y)));
    }

    @Test
    public void moveResizeAndPositionApplyOnNextLayout() {
        // Stored now and applied at the next layout, so before the idle slot 0 still has right
        // edge 0.
        g.resizeView(0, 100, 60);
        g.moveView(0, 10, 20);
        g.resizeView(3, 200, 100);
        g.moveView(3, 10, 20);
        int sw = GameUtils.getScreenWidth(), sh = GameUtils.getScreenHeight();
        NavBarView nav = (NavBarView) child(10);
        int w = nav.getBarWidth(), h = nav.getBarHeight();
        // x 300, y 400, flags 4|8 and 1|2: flags 4 and 1 win, two bars up and two bars left.
        g.positionView(10, (15 << 24) | (400 << 12) | 300);
        g.setViewVisible(10, true);
        assertEquals(0, child(0).getRight());
        idle();
        View menu = child(0), popup = child(3);
        assertEquals(new Rect(10, 20, 110, 80), new Rect(menu.getLeft(), menu.getTop(), menu.getRight(), menu.getBottom()));
        // The 200 by 100 popup in slot 3 is centred rather than placed at 10,20: left is (sw -
        // 200) >> 1, so a 1080 wide screen gives 440.
        assertEquals(sw - 200 >> 1, popup.getLeft());
        assertEquals(sh - 100 >> 1, popup.getTop());
        assertEquals(200, popup.getWidth());
        // Anchored at 300,400 and moved two bars left and up: for w = h = 50 it spans 200 to 250
        // across and 300 to 350 down.
        assertEquals(new Rect(300 - 2 * w, 400 - 2 * h, 300 - w, 400 - h), new Rect(nav.getLeft(), nav.getTop(), nav.getRight(), nav.getBottom()));
        assertEquals(View.VISIBLE, nav.getVisibility());
    }

    @Test
    public void entryReportsOnlyRealChangesAndHiddenEntriesTakeNoTouch() {
        // A standalone entry for slot 0; setBounds and setVisible answer true only when the value
        // changes, and it starts visible.
        OverlayEntry e = new OverlayEntry(new View(game), 0);
        assertTrue(e.setBounds(10, 10, 50, 50));
        assertFalse(e.setBounds(10, 10, 50, 50));
        assertFalse(e.setVisible(true));
        assertTrue(e.setVisible(false));
        // Hidden, it ignores a touch inside its bounds; visible, it ignores one outside them (60
        // lies past the right edge 50).
        assertFalse(e.handleTouch(touch(MotionEvent.ACTION_DOWN, 20, 20)));
        e.setVisible(true);
        assertFalse(e.handleTouch(touch(MotionEvent.ACTION_DOWN, 60, 20)));
        final float[] got = new float[2];
        e.view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                got[0] = ev.getX();
                got[1] = ev.getY();
                return true;
            }
        });
        MotionEvent ev = touch(MotionEvent.ACTION_DOWN, 20, 30);
        // The listener sees 20,30 less the 10,10 origin, which is 10,20, while the caller's event
        // still reads x 20 afterwards.
        assertTrue(e.handleTouch(ev));
        assertEquals(10f, got[0], 0f);
        assertEquals(20f, got[1], 0f);
        assertEquals(20f, ev.getX(), 0f);

        // A new view for a slot replaces the group's child there once the handler runs.
        g.setViewContent(1, e.view);
        // After the handler runs, slot 1's child is e.view and the group keeps 11 children, one
        // per slot 0 to 10.
        idle();
        assertSame(e.view, g.getChildAt(1));
        assertEquals(11, g.getChildCount());
    }

    @Test
    public void keysGoToPopupThenWebViewThenGame() {
        // The popup swallows every key; back closes it as the close button does.
        assertTrue(key(KeyEvent.KEYCODE_A));
        // After consuming A the popup in slot 3 stays up; back closes it along with slot 2.
        assertTrue(g.isViewVisible(3));
        assertTrue(key(KeyEvent.KEYCODE_BACK));
        assertFalse(g.isViewVisible(3));
        assertFalse(g.isViewVisible(2));
        // With no overlay up, back goes to the game, which does not consume it here.
        assertFalse(key(KeyEvent.KEYCODE_BACK));
        // The web view with history goes back rather than hiding.
        game.openUrl(URL, false);
        shadowOf(GluWebView.instance).setCanGoBack(true);
        assertTrue(key(KeyEvent.KEYCODE_BACK));
        webKey(KeyEvent.KEYCODE_BACK);
        // With history, back calls goBack once and slot 5 stays visible.
        assertEquals(1, shadowOf(GluWebView.instance).getGoBackInvocations());
        assertTrue(g.isViewVisible(5));
        // The back key-up is consumed too while the web view shows.
        assertTrue(game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void adEventsAnswerFromStateAndOnlyFifteenWhenDisabled() {
        GluJNICallback.adEvent(2, 0, null);
        // Event 9 reports state left by earlier events: 1 after event 2.
        assertEquals(1, GluJNICallback.adEvent(9, 0, null));
        // Static flag; while false, event 9 answers 0 and event 15 answers 1, and finally sets it
        // back.
        DeviceFlags.enabled = false;
        try {
            GluJNICallback.adEvent(4, 0, null);
            assertEquals(0, GluJNICallback.adEvent(9, 0, null));
            assertEquals(1, GluJNICallback.adEvent(15, 0, null));
        } finally {
            DeviceFlags.enabled = true;
        }
        // The hide sent while disabled never reached the ad.
        assertEquals(1, GluJNICallback.adEvent(9, 0, null));
        GluJNICallback.adEvent(4, 0, null);
        // Event 4 sent while enabled makes event 15 answer 0.
        assertEquals(0, GluJNICallback.adEvent(15, 0, null));
    }
}
