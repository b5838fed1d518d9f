/*
 * Drives the launched game through 60 steps of 100 ms of main-looper time. Each step measures,
 * lays out and draws the window's decor view into one screen-sized bitmap, then prints what
 * describe() reports, but only when it differs from the last text printed. describe() reads static
 * instances of the game and the download screen, so it shows whatever the looper's tasks changed
 * in the step before.
 */
package com.nordanix.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (mvn test -Pstart): runs GameLet as Android would, draws its window every 100 ms of
 * the main looper's clock, prints what the screen shows and leaves the last frame in
 * target/screen.png. Asserts nothing.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame extends GameTestSupport
{
    @Test
    public void start() throws Exception
    {
        GameLet game = GameTestSupport.launch().get();
        DisplayMetrics dm = game.getResources().getDisplayMetrics();
        // One ARGB bitmap the size of the display is reused for every frame, so after the loop it
        // holds only the last drawing.
        Bitmap frame = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        String shown = null;
        for (int i = 0; i < 60; i++)
        {
            View root = game.getWindow().getDecorView();
            // Measuring and laying out again on every step, with EXACTLY specs at the display
            // size, takes in any view the previous looper step added or changed before it is
            // drawn.
            root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, dm.widthPixels, dm.heightPixels);
            // Clearing to 0, which is fully transparent, keeps pixels of the previous frame out of
            // places the new frame does not draw.
            frame.eraseColor(0);
            root.draw(new Canvas(frame));
            String now = describe();
            // shown starts as null, so frame 0 is always printed and later frames print only on a
            // change; the same text on frames 1 to 5 prints once.
            if (!now.equals(shown))
                System.out.println("frame " + i + ": " + (shown = now));
            // The real sleep gives threads outside the main looper wall-clock time, which idleFor
            // does not provide.
            Thread.sleep(20);
            // Advances the main looper's clock by 100 ms and runs the tasks due by then, so the 60
            // steps cover 6 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png"))
        {
            // PNG is lossless, so the quality argument 100 has no effect.
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + dm.widthPixels + "x" + dm.heightPixels + " written to target/screen.png");
    }

    /** The download screen's state and the text of each of its widgets, or the game view. */
    static String describe()
    {
        ResFileDownloadView v = ResFileDownloadView.instance;
        // Without a loading view or without a download screen instance, the text is "game view"
        // followed by the game view's toString.
        if (GameLet.instance.loadingView == null || v == null)
            return "game view " + GameLet.instance.gameView;
        StringBuilder s = new StringBuilder("download screen, state " + v.state);
        // A widget of any other type is printed as its class name with empty text.
        for (Object w : v.widgets)
            s.append("\n  ").append(w.getClass().getSimpleName()).append(": ").append(
                    w instanceof TitleWidget ? ((TitleWidget) w).text : w instanceof TextWidget ? ((TextWidget) w).text
                    : w instanceof OptionWidget ? ((OptionWidget) w).text : w instanceof TipWidget ? ((TipWidget) w).text : "");
        return s.toString();
    }
}
