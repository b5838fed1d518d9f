/*
 * Keeps eleven overlay views over the game screen, one per slot, each wrapped in an OverlayEntry
 * that holds the view, its target rectangle and a visibility flag, stored in views at the index of
 * its slot. Callers change bounds, visibility or content by slot index; when OverlayEntry reports
 * a real change, a message is posted to an OverlayHandler, and onLayout later copies every entry's
 * bounds and visibility onto its view. Keys go to the popup in slot 3 first, then to the web view
 * in slot 5, while touches are offered from the highest slot down. addOverlayViews must run before
 * any slot-indexed method, because those methods call views.elementAt.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nordanix.android.deerchal.R;

import java.util.Vector;

public class GluCanvasOverlayGroup extends ViewGroup {

    /**
     * Set by the constructor, so it refers to the most recently constructed group.
     */
    public static GluCanvasOverlayGroup instance = null;
    /**
     * True from the moment a layout message is posted until onLayout finishes, so any number of
     * bounds or visibility changes in between post only one message.
     */
    private boolean layoutPending = false;
    private Handler handler;
    /**
     * Holds OverlayEntry objects, and the position in the vector equals the slot number because
     * addOverlayViews appends them in slot order starting at 0.
     */
    public Vector views;

    public GluCanvasOverlayGroup(Context ctx) {
        super(ctx);
        views = new Vector();
        handler = new OverlayHandler(this);
        GameUtils.setOverlayGroup(this);

        instance = this;
    }

    // The slot index is sent with bit 0x100 set.
    private void sendViewMessage(int what) {
        // For example, slot 5 is sent as 0x105, which keeps slot messages apart from codes 1, 2
        // and 3 posted by scheduleLayout, requestRedraw and requestDismiss.
        handler.sendEmptyMessage(what | 0x100);
    }

    private void scheduleLayout() {
        if (!layoutPending) {
            layoutPending = true;
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Creates the overlay views for slots 0 to 10 and adds them as children in slot order.
     */
    public void addOverlayViews() {
        DebugLog.log("initting GCOG");
        for (int i = 0; i < 11; i++) {
            DebugLog.log("view " + i);
            switch (i) {
                case 0:
                    views.add(new OverlayEntry(new MenuView(GameLet.instance), i));
                    break;
                case 1:
                    views.add(new OverlayEntry(OverlayFactory.createFloatingView(), i));
                    break;
                case 2:
                    OverlayEntry hudEntry = new OverlayEntry(new HudView(GameLet.instance), i);
                    // Only the right and bottom edges are set here, so the HUD extends to the
                    // screen's far corner from whatever left and top OverlayEntry began with.
                    hudEntry.bounds.right = GameUtils.getScreenWidth();
                    hudEntry.bounds.bottom = GameUtils.getScreenHeight();
                    views.add(hudEntry);
                    break;
                case 3:
                    views.add(new OverlayEntry(OverlayFactory.createPopupView(), i));
                    break;
                case 4:
                    OverlayEntry closeEntry = new OverlayEntry(new CloseButtonView(GameLet.instance, GameUtils.getString(R.string.IDS_CLOSE), i), i);
                    // Worked example on an 800x480 screen with w=100 and h=60: left=700, top=420,
                    // right=799, bottom=479, so the button is anchored to the bottom-right corner.
                    int w = GameUtils.scaleToScreen(100), h = GameUtils.scaleToScreen(60);

                    closeEntry.bounds.right = GameUtils.getScreenWidth() - 1;
                    closeEntry.bounds.bottom = GameUtils.getScreenHeight() - 1;
                    closeEntry.bounds.left = GameUtils.getScreenWidth() - w;
                    closeEntry.bounds.top = GameUtils.getScreenHeight() - h;
                    views.add(closeEntry);
                    break;
                case 5:
                    OverlayEntry webEntry = new OverlayEntry(new GluWebView(GameLet.instance, null), i);
                    webEntry.bounds.left = 0;
                    // Multiplying before dividing keeps integer precision; a 480-pixel screen
                    // gives top=160, so the web view fills the lower two thirds.
                    webEntry.bounds.top = GameUtils.getScreenHeight() * 1 / 3;
                    webEntry.bounds.right = GameUtils.getScreenWidth();
                    webEntry.bounds.bottom = GameUtils.getScreenHeight();
                    views.add(webEntry);
                    break;
                case 6:
                    views.add(new OverlayEntry(new LoadingView(GameLet.instance), i));
                    break;
                case 7:
                    OverlayEntry progressEntry = new OverlayEntry(new ProgressBarView(GameLet.instance), i);
                    progressEntry.bounds.left = ProgressBarView.getDefaultX();
                    progressEntry.bounds.right = progressEntry.bounds.left + ProgressBarView.getDefaultWidth();
                    progressEntry.bounds.top = ProgressBarView.getDefaultY();
                    progressEntry.bounds.bottom = progressEntry.bounds.top + ProgressBarView.getDefaultHeight();
                    // The progress bar starts hidden and only appears after a setViewVisible call.
                    progressEntry.visible = false;
                    views.add(progressEntry);
                    break;
                case 8:
                    OverlayEntry statusEntry = new OverlayEntry(new StatusBarView(GameLet.instance), i);
                    statusEntry.bounds.left = StatusBarView.getDefaultX();
                    statusEntry.bounds.right = statusEntry.bounds.left + StatusBarView.getDefaultWidth();
                    statusEntry.bounds.top = StatusBarView.getDefaultY();
                    statusEntry.bounds.bottom = statusEntry.bounds.top + StatusBarView.getDefaultHeight();
                    views.add(statusEntry);
                    break;
                case 9:
                case 10:
                    // Slot 9 builds the bar flagged as left and slot 10 the other one; both start
                    // at x=0 and start hidden.
                    boolean left = (i == 9);
                    NavBarView view = new NavBarView(GameLet.instance, left);
                    OverlayEntry navEntry = new OverlayEntry(view, i);
                    navEntry.bounds.left = 0;
                    // Slot 9 sits on the bottom edge and slot 10 one bar height above it; with
                    // screen height 480 and bar height 50, slot 9 spans 430 to 480 and slot 10
                    // spans 380 to 430.
                    navEntry.bounds.bottom = GameUtils.getScreenHeight() - (left ? 0 : view.getBarHeight());
                    navEntry.bounds.right = navEntry.bounds.left + view.getBarWidth();
                    navEntry.bounds.top = navEntry.bounds.bottom - view.getBarHeight();
                    navEntry.visible = false;
                    views.add(navEntry);
                    break;
                default:
                    DebugLog.log("View " + i + " not configured for adding to the GluCanvasOverlayGroup view vector. Expect a crash to happen eventually.");
                    continue;
            }
            // Adds the view of the entry just appended at child index i, so child order matches
            // slot order; the default branch skips this step through continue.
            addView(((OverlayEntry) views.elementAt(views.size() - 1)).view, i);
        }
    }

    /**
     * Only the value 4 does anything: it hides the HUD, close button and popup slots and sets the
     * popup state to 1; any other value is ignored.
     */
    public void dismissView(int view) {
        if (view == 4) {
            setViewVisible(2, false);
            setViewVisible(4, false);
            setViewVisible(3, false);
            OverlayFactory.setPopupState(1);
        }
    }

    /**
     * The cast to NavBarView limits this to slots 9 and 10. The bounds are written directly
     * without scheduleLayout, so the new position shows on the next layout pass. Flag 4 lifts y by
     * twice the height, flag 8 by one height, flag 1 shifts x left by twice the width and flag 2
     * by one width. Example: anchor point (200,300), bar 80x40, flags 4|2 give x=120 and y=220, so
     * the bounds become 120,220 to 200,260.
     */
    public void positionView(int idx, int anchor) {
        int x = GameUtils.getAnchorX(anchor);
        int y = GameUtils.getAnchorY(anchor);
        int justify = GameUtils.getAnchorFlags(anchor);
        NavBarView view = (NavBarView) ((OverlayEntry) views.elementAt(idx)).view;
        Rect bounds = ((OverlayEntry) views.elementAt(idx)).bounds;
        int w = view.getBarWidth();
        int h = view.getBarHeight();

        if ((justify & 4) != 0) {
            y -= (h << 1);
        } else if ((justify & 8) != 0) {
            y -= h;
        }

        if ((justify & 1) != 0) {
            x -= (w << 1);
        } else if ((justify & 2) != 0) {
            x -= w;
        }

        bounds.left = x;
        bounds.right = x + w;
        bounds.top = y;
        bounds.bottom = y + h;
    }

    /**
     * Moves a slot while keeping its size. Slot 3 is never moved, and slot 1 is not moved while
     * DebugLog.settings.isLocked() returns true.
     */
    public void moveView(int view, int x, int y) {
        OverlayEntry entry = (OverlayEntry) views.elementAt(view);
        if (view != 1 || !DebugLog.settings.isLocked()) {
        	if(view != 3) {
	            // The last two arguments are the right and bottom edges, not sizes; moving a
	            // 100-wide entry to x=50 gives right=150.
	            setViewBounds(view, x, y, x + (entry.bounds.right - entry.bounds.left),
	                    y + (entry.bounds.bottom - entry.bounds.top));
        	}
        }
    }

    public void setViewBounds(int view, int x, int y, int w, int h) {
        // A layout is scheduled only when setBounds reports that the rectangle actually changed.
        if(((OverlayEntry) views.elementAt(view)).setBounds(x, y, w, h)) {
            scheduleLayout();
        }
    }

    public void setViewContent(int idx, View v) {
        // Compared by reference, so passing the same view object again posts no message.
        boolean changed = ((OverlayEntry) views.elementAt(idx)).view != v;

        ((OverlayEntry) views.elementAt(idx)).view = v;
        if (changed) {
            // Only the entry is updated here; swapping the child happens when the posted slot
            // message is handled.
            sendViewMessage(idx);
        } else {
            DebugLog.log("setViewContent() called without any changes.");
        }
    }

    public void setViewVisible(int view, boolean visible) {
        if(((OverlayEntry) views.elementAt(view)).setVisible(visible)) {
            scheduleLayout();
        }
    }

    public boolean isViewVisible(int view) {
        return ((OverlayEntry) views.elementAt(view)).visible;
    }

    /**
     * While the popup is visible, every key is swallowed. Otherwise a visible web view receives
     * the key. A false result leaves the key to the caller.
     */
    public boolean dispatchKeyToView(int code, KeyEvent key) {
        if (isViewVisible(3)) {
            return true;
        } else if (isViewVisible(5)) {
            ((OverlayEntry) views.elementAt(5)).view.dispatchKeyEvent(key);
            return true;
        }
        return false;
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (isViewVisible(3)) {
            // The back key on an open popup closes it through dismissView(4), which also hides the
            // close button and HUD.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismissView(4);
            }
            return true;
        } else if (isViewVisible(5)) {
            ((OverlayEntry) views.elementAt(5)).view.dispatchKeyEvent(event);
            return true;
        }
        return false;
    }

    public void resizeView(int view, int w, int h) {
        OverlayEntry t = (OverlayEntry) views.elementAt(view);
        if (view == 3) {
            // Subtraction binds tighter than the shift, so this centres the popup; on 800x480 with
            // a 400x200 popup the bounds are 200,140 to 600,340.
            setViewBounds(view, GameUtils.getScreenWidth() - w >> 1, GameUtils.getScreenHeight() - h >> 1,
                    (GameUtils.getScreenWidth() - w >> 1) + w, (GameUtils.getScreenHeight() - h >> 1) + h);
            return;
        }
        // Any other slot keeps its top-left corner and takes the new width and height.
        setViewBounds(view, t.bounds.left, t.bounds.top, t.bounds.left + w, t.bounds.top + h);
    }

    public void requestRedraw() {
        // Redraw and dismiss requests are posted to the handler rather than acted on here.
        handler.sendEmptyMessage(2);
    }

    public void requestDismiss() {
        handler.sendEmptyMessage(3);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Any child inflated from XML is given full-screen parameters; the attributes are ignored.
        return new LayoutParams(GameUtils.getScreenWidth(), GameUtils.getScreenHeight(), 0, 0);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        DebugLog.log("GCOG.onLayout(" + changed + ", " + l + ", " + t + ", " + r + ", " + b + ");");
        // Iterates the entries rather than the children, so each entry's current view is placed
        // even if it was replaced through setViewContent.
        final int childCount = views.size();
        for (int i = 0; i < childCount; i++) {
            OverlayEntry entry = (OverlayEntry) views.elementAt(i);
            View child = entry.view;
            // Hidden entries become INVISIBLE rather than GONE, so they are still laid out at
            // their bounds.
            child.setVisibility(entry.visible ? VISIBLE : INVISIBLE);
            int x1 = entry.bounds.left;
            int y1 = entry.bounds.top;
            int x2 = entry.bounds.right;
            int y2 = entry.bounds.bottom;
            child.layout(x1, y1, x2, y2);
            DebugLog.log("idx=" + i + "    visibility=" + entry.visible + "   x1,y1=" + x1 + "," + y1 + "   x2,y2=" + x2 + "," + y2);
        }
        // Cleared last so that the next bounds or visibility change posts a fresh layout message.
        layoutPending = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with the parent's specs, but the group itself asks for the full
        // screen size, which is resolved against those specs.
        int maxHeight = GameUtils.getScreenHeight();
        int maxWidth = GameUtils.getScreenWidth();
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
                resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        // Walks from the highest slot down, so later overlays get first chance, and stops at the
        // first entry whose handleTouch returns true.
        for(int i=views.size()-1; i>=0; i--){
          OverlayEntry e = (OverlayEntry)views.elementAt(i);
          consumed = e.handleTouch(event);
          if(consumed){
              break;
          }
        }
        return consumed;
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Only the width and height are kept; l and t are accepted but ignored.
         */
        public LayoutParams(int w, int h, int l, int t) {
            super(w, h);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
