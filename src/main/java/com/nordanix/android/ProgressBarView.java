/*
 * Gives the progress bar a default place derived from the screen size and fills it green in place
 * of real progress.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * Overlay slot 7, a progress bar across the lower screen; draws a plain placeholder.
 */
public class ProgressBarView extends View {

    public ProgressBarView(Context context) {
        super(context);
    }

    /**
     * On an 800x480 screen the defaults are x 80, y 360 and width 640, leaving a tenth of the
     * width free on each side.
     */
    public static int getDefaultX() {
        return GameUtils.getScreenWidth() / 10;
    }

    public static int getDefaultY() {
        // Multiplying before dividing keeps integer division from dropping the fraction.
        return GameUtils.getScreenHeight() * 3 / 4;
    }

    public static int getDefaultWidth() {
        return GameUtils.getScreenWidth() * 8 / 10;
    }

    public static int getDefaultHeight() {
        return GameUtils.scaleToScreen(12);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xff30c030);
    }
}
