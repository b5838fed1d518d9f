/*
 * Drives the download screen through its numbered states with synthetic taps on OptionWidgets and
 * hand-run onDraw frames, then checks the file on disk, the status text and the saved resume flag.
 * The tests cover a first download, resuming a partial file, restarting one, the size and CRC
 * check, and the failure paths that end on the error screen.
 */
package com.nordanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/** The resource download screen, driven by taps and frames as a player would. */
public class DownloadScreenTest extends GameTestSupport
{
    /**
     * The bytes each complete download must match; its 40960 bytes show as 40.0 KB.
     */
    static final File SERVED = new File("stubs/resources/game.big");
    final Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));

    void frame(ResFileDownloadView v)
    {
        // One frame: draw the screen, then run everything posted to the main looper, so posted
        // state changes land before the next check.
        v.onDraw(canvas);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Frames until the screen reaches state, or fails after 10 s. */
    void waitFor(ResFileDownloadView v, int state) throws Exception
    {
        // Sleeps 10 ms between frames; the failure message names the state the screen is stuck in.
        for (long end = System.currentTimeMillis() + 10000; v.state != state; Thread.sleep(10))
        {
            assertTrue("stuck in state " + v.state + ", waiting for " + state, System.currentTimeMillis() < end);
            frame(v);
        }
    }

    /** A press and release on the option with this id; up is where the finger lifts. */
    void tap(ResFileDownloadView v, int id, int upDy)
    {
        for (Object o : v.widgets)
            if (o instanceof OptionWidget && ((OptionWidget) o).id == id)
            {
                OptionWidget w = (OptionWidget) o;
                // Presses the widget's centre; upDy moves the release point, and 500 lifts it off
                // the widget so the option is not chosen.
                int x = w.x + w.width / 2, y = w.y + w.height / 2;
                v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y + upDy, 0));
                frame(v);
                return;
            }
        fail("no option " + id + " in state " + v.state);
    }

    @Test
    public void firstLaunchDownloadsToPhoneMemoryAndStartsTheGame() throws Exception
    {
        GameLet game = GameTestSupport.launch().windowFocusChanged(true).get();
        LoadingView v = game.loadingView;
        waitFor(v, 1);
        tap(v, 0, 500); // slides off: nothing selected
        assertEquals(1, v.state);
        tap(v, 0, 0);
        assertEquals(2, v.state);
        List<String> shown = new ArrayList<>();
        // Widget 1 carries the progress text; each distinct text is recorded while state 2 lasts,
        // so the list holds the progress steps in order.
        shown.add(((TextWidget) v.widgets.elementAt(1)).text);
        while (v.state == 2)
        {
            TextWidget t = (TextWidget) v.widgets.elementAt(1);
            frame(v);
            if (!shown.get(shown.size() - 1).equals(t.text))
                shown.add(t.text);
            Thread.sleep(5);
        }
        assertTrue(shown.toString(), shown.get(0).contains(": 0 B of 40.0 KB"));
        assertTrue(shown.toString(), shown.get(shown.size() - 1).contains(": 40.0 KB of 40.0 KB"));
        waitFor(v, 12);
        // The start message is posted only by a draw made after state 12 is reached.
        assertFalse(game.handler.hasMessages(1));
        v.onDraw(canvas);
        assertTrue("postStartMessage", game.handler.hasMessages(1));
        assertArrayEquals(Files.readAllBytes(SERVED.toPath()), Files.readAllBytes(new File(GameUtils.getInternalFilePath()).toPath()));
        assertFalse(GameSession.instance.resumePending);
    }

    @Test
    public void savedResumeContinuesThePartialFileWithRange() throws Exception
    {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        byte[] all = Files.readAllBytes(SERVED.toPath());
        // A partial file of the first 10000 bytes plus the saved flag is what a download
        // interrupted at that point leaves behind.
        Files.write(new File(app.getFilesDir(), "game.big").toPath(), Arrays.copyOf(all, 10000));
        app.getSharedPreferences("download", 0).edit().putBoolean("resumePending", true).commit();
        LoadingView v = GameTestSupport.launch().get().loadingView;
        waitFor(v, 6);
        assertTrue(((TextWidget) v.widgets.elementAt(1)).text.contains("Phone memory"));
        tap(v, 10, 0);
        waitFor(v, 12);
        // The Content-Range shows the request continued at byte 10000 and fetched the last 30960
        // bytes.
        assertTrue(new String(Downloader.instance.getHeader()).contains("bytes 10000-40959/40960"));
        assertArrayEquals(all, Files.readAllBytes(new File(GameUtils.getInternalFilePath()).toPath()));
        assertFalse(app.getSharedPreferences("download", 0).getBoolean("resumePending", true));
    }

    @Test
    public void confirmedRestartOfAPartialFileStartsTheWholeDownloadAnew() throws Exception
    {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // No resume flag here: the partial file alone brings up state 6.
        Files.write(new File(app.getFilesDir(), "game.big").toPath(), new byte[10000]);
        LoadingView v = GameTestSupport.launch().get().loadingView;
        waitFor(v, 6);
        tap(v, 11, 0); // Restart
        tap(v, 8, 0); // Yes
        // A confirmed restart goes back to the first choice and deletes the partial file.
        assertEquals(1, v.state);
        assertFalse(new File(GameUtils.getInternalFilePath()).exists());
        tap(v, 0, 0);
        assertEquals(2, v.state);
    }

    @Test
    public void onlyAFileOfTheRightSizeAndCrcIsComplete() throws Exception
    {
        GameTestSupport.launch();
        byte[] all = Files.readAllBytes(SERVED.toPath());
        File f = new File(GameUtils.getInternalFilePath());
        Files.write(f.toPath(), all);
        // The check reads the file: all 40960 bytes pass, one flipped bit fails the CRC and one
        // missing byte fails the size.
        assertTrue(GameSession.instance.isSpecialPending());
        all[20000] ^= 1;
        Files.write(f.toPath(), all);
        assertFalse(GameSession.instance.isSpecialPending());
        Files.write(f.toPath(), Arrays.copyOf(all, 40959));
        assertFalse(GameSession.instance.isSpecialPending());
    }

    @Test
    public void noCardServerDownAndShortFileEachEndOnTheErrorScreen() throws Exception
    {
        GameLet game = GameTestSupport.launch().get();
        LoadingView v = game.loadingView;
        waitFor(v, 1);
        // With the card removed, choosing option 1 goes straight to state 5 with the no-card
        // message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        tap(v, 1, 0);
        assertEquals(5, v.state);
        assertEquals(GameUtils.getString(com.nordanix.android.deerchal.R.string.IDS_DOWNLOAD_FAILED_NO_SD_CARD), v.statusMessage);
        tap(v, 6, 0); // Retry
        assertEquals(1, v.state);

        ResourceServer.stop();
        tap(v, 0, 0);
        waitFor(v, 5);
        assertTrue(v.statusMessage, v.statusMessage.startsWith("Download failed"));
        tap(v, 6, 0); // Retry: the started download is offered for resume
        assertEquals(6, v.state);

        // Port 0 takes a free port; the handler announces 40960 bytes but sends 1000 and closes,
        // so the stream ends early.
        HttpServer shortServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        shortServer.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 40960);
            OutputStream out = ex.getResponseBody();
            out.write(new byte[1000]);
            out.flush();
            ex.close();
        });
        shortServer.start();
        try
        {
            // Resume then downloads from the short server.
            game.properties.put("Glu-Res-File-URL", "http://127.0.0.1:" + shortServer.getAddress().getPort() + "/");
            tap(v, 10, 0); // Resume
            waitFor(v, 5);
        }
        finally
        {
            shortServer.stop(0);
        }
        // The short body stays on disk and the resume flag stays set, so a later launch can
        // continue from byte 1000.
        assertEquals(1000, new File(GameUtils.getInternalFilePath()).length());
        assertTrue(GameSession.instance.resumePending);
        tap(v, 7, 0); // Exit
        assertTrue(game.isFinishing());
    }
}
