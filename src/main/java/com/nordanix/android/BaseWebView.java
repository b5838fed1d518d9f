package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.webkit.WebView;

/**
 * Web view whose back key walks the page history, then calls onBackPressed().
 */
public class BaseWebView extends WebView {

    private Paint framePaint = new Paint();

    public BaseWebView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        // Opaque white, one pixel wide, since the stroke keeps the default width.
        framePaint.setColor(0xffffffff);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canGoBack()) {
                goBack();
            } else {
                onBackPressed();
            }
            // Back is consumed here either way, so it is not passed on to super.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Called when back finds no history left. */
    protected void onBackPressed() {
    }

    /** Draws a one-pixel frame round the visible page when framed is set. */
    public void drawWebContent(Canvas canvas, boolean framed) {
        if (framed) {
            // The scroll offset keeps the frame on the visible part of the page rather than at the
            // page's origin.
            int x = getScrollX(), y = getScrollY();
            // The right and bottom edges sit one pixel inside: a 480x800 view scrolled to (0, 100)
            // draws from (0, 100) to (479, 899).
            canvas.drawRect(x, y, x + getWidth() - 1, y + getHeight() - 1, framePaint);
        }
    }
}
