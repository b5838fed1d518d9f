/*
 * A placeholder bar whose side flag picks its fill and whose preferred size scales a 120 by 40
 * base to the screen.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * Overlay slots 9 (left) and 10: a navigation bar; draws a plain placeholder.
 */
public class NavBarView extends View {

    private boolean left;

    public NavBarView(Context context, boolean left) {
        super(context);
        this.left = left;
    }

    public int getBarWidth() {
        return GameUtils.scaleToScreen(120);
    }

    public int getBarHeight() {
        return GameUtils.scaleToScreen(40);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The side flag is the only state here; it only picks between two fills.
        canvas.drawColor(left ? 0xffc06030 : 0xff9030c0);
    }
}
