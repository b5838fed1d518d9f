package com.nordanix.android;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the overlay group's requests on the UI thread: 1 layout, 2 redraw, 3 dismiss the popup,
 * and 0x100 | slot to put a slot's new view in place of its old child.
 */
public class OverlayHandler extends Handler {

    private GluCanvasOverlayGroup group;

    public OverlayHandler(GluCanvasOverlayGroup group) {
        this.group = group;
    }

    @Override
    public void handleMessage(Message msg) {
        // Bit 0x100 marks a slot swap and the low byte is the slot; e.g. 0x107 replaces slot 7.
        if ((msg.what & 0x100) != 0) {
            int slot = msg.what & 0xff;
            // The child index must equal the slot, so every slot before it needs a child.
            group.removeViewAt(slot);
            group.addView(((OverlayEntry) group.views.elementAt(slot)).view, slot);
        } else if (msg.what == 1) {
            group.requestLayout();
        } else if (msg.what == 2) {
            group.invalidate();
        } else if (msg.what == 3) {
            // Dismisses the way the close button of slot 4 does.
            group.dismissView(4);
        }
    }
}
