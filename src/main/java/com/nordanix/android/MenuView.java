package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * Overlay slot 0, the menu; draws a plain placeholder.
 */
public class MenuView extends View {

    public MenuView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An opaque fill, so nothing behind the slot shows through.
        canvas.drawColor(0xff3060c0);
    }
}
