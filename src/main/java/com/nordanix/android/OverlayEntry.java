package com.nordanix.android;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * One slot of the overlay group: its view, the bounds a layout gives it and whether it shows.
 */
public class OverlayEntry {

    public View view;
    public int slot;
    public Rect bounds = new Rect();
    public boolean visible = true;

    public OverlayEntry(View view, int slot) {
        this.view = view;
        this.slot = slot;
    }

    /** Returns whether the bounds changed. */
    public boolean setBounds(int l, int t, int r, int b) {
        // Unchanged bounds return false and leave the rect as it is.
        if (bounds.left == l && bounds.top == t && bounds.right == r && bounds.bottom == b) {
            return false;
        }
        bounds.set(l, t, r, b);
        return true;
    }

    /** Returns whether the visibility changed. */
    public boolean setVisible(boolean visible) {
        if (this.visible == visible) {
            return false;
        }
        this.visible = visible;
        return true;
    }

    /**
     * A visible entry whose bounds hold the touch passes it to its view, in the view's own
     * coordinates; returns whether the view consumed it.
     */
    public boolean handleTouch(MotionEvent event) {
        // The touch point is truncated to int. Rect.contains counts the left and top edges but not
        // the right and bottom.
        if (!visible || !bounds.contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        // Shifted into the view's coordinates, then shifted back, so the caller gets the event as
        // it came whatever the view did.
        event.offsetLocation(-bounds.left, -bounds.top);
        boolean consumed = view.dispatchTouchEvent(event);
        event.offsetLocation(bounds.left, bounds.top);
        return consumed;
    }
}
