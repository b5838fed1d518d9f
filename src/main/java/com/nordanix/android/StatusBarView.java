package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * Overlay slot 8, a status strip along the top of the screen; draws a plain placeholder.
 */
public class StatusBarView extends View {

    public StatusBarView(Context context) {
        super(context);
    }

    public static int getDefaultX() {
        return 0;
    }

    public static int getDefaultY() {
        return 0;
    }

    public static int getDefaultWidth() {
        return GameUtils.getScreenWidth();
    }

    public static int getDefaultHeight() {
        // Scaled from 20, so the strip's height follows the screen size.
        return GameUtils.scaleToScreen(20);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // ARGB with alpha 0x60 (96 of 255, about 38%), so the game shows through the strip.
        canvas.drawColor(0x60c0c030);
    }
}
