package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * Overlay slot 2, full screen behind the popup; draws a translucent shade as its placeholder.
 */
public class HudView extends View {

    public HudView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Black at alpha 0x80, half transparent, so the game shows through the shade.
        canvas.drawColor(0x80000000);
    }
}
