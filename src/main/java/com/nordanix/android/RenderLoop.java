package com.nordanix.android;

import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game surface's renderer: starts the native side on the first surface, then each frame hands
 * it the queued input, ticks billing and lets it tick and draw.
 */
public class RenderLoop implements GLSurfaceView.Renderer
{
    public static RenderLoop instance = null;

    /** Guards ready and pendingSuspend, which GameLet.pauseGame() reads and sets. */
    public final Object lock = new Object();

    /** Set after the first frame; from then on a suspend is sent at once. */
    public boolean ready = false;

    /** A suspend asked for before the loop was ready; sent after the next frame. */
    public volatile boolean pendingSuspend = false;

    private final EventQueue queue = new EventQueue();
    private boolean nativeStarted = false;
    private boolean sizeChanged = false;
    private long lastFrameTime;

    public RenderLoop()
    {
        instance = this;
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // onSurfaceCreated runs again whenever the GL context is recreated; the native side starts
        // only once.
        if (!nativeStarted)
        {
            nativeStarted = true;
            initNative();
        }
        // Reset so the first frame on a new surface doesn't count the time the surface was gone.
        lastFrameTime = SystemClock.uptimeMillis();
    }

    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        sizeChanged = true;
    }

    public void onDrawFrame(GL10 gl)
    {
        long now = SystemClock.uptimeMillis();
        // Milliseconds since the last frame, as an int; uptimeMillis does not advance during deep
        // sleep.
        int dt = (int) (now - lastFrameTime);
        lastFrameTime = now;

        GluJNI.updateTime(dt);
        // Queued input goes in before the tick, so this frame sees it.
        queue.dispatch();

        if (GluGoogleIAP.instance != null)
            GluGoogleIAP.instance.tick(dt);

        // 1 tells the native side the size changed since the last frame; the flag clears once
        // sent.
        GluJNI.tickAndDraw(dt, sizeChanged ? 1 : 0);
        sizeChanged = false;

        // Under lock so pauseGame() sees ready and pendingSuspend change together. A suspend asked
        // for before the first frame is sent here.
        synchronized (lock)
        {
            ready = true;
            if (pendingSuspend)
            {
                GluJNI.sendLifecycleEvent(9);
                pendingSuspend = false;
            }
        }
    }

    /** Paths, then the library with the game's settings (screen, platform, files, server), then the GL sizes. */
    private void initNative()
    {
        GameLet game = GameLet.instance;
        String server = (String) game.properties.get(GameLet.resFileUrl);
        String library = GameLet.libraryFileName;
        // The index after the last slash splits directory from file name; with no slash it is 0
        // and the directory is empty.
        int slash = library.lastIndexOf('/') + 1;

        GluJNI.initDefaultPaths();
        GluJNI.initNativeLibrary(game.screenWidth, game.screenHeight, game.sdkVersion,
            GameUtils.toBytes(library.substring(0, slash)), GameUtils.toBytes(library.substring(slash)),
            GameUtils.toBytes(GameUtils.getInternalDownloadUrl()), GameUtils.toBytes(Long.toString(GameLet.resFileHash)),
            GameUtils.toBytes(game.versionMajor + "." + game.versionMinor + "." + game.versionPatch),
            GameUtils.toBytes("Android/" + game.osRelease + " (" + game.deviceModel + ")"),
            GameUtils.toBytes(game.packageName), GameUtils.toBytes(game.deviceId), GameUtils.toBytes(""),
            GameUtils.toBytes(server), GameUtils.toBytes(""), GameUtils.toBytes(""));
        // the sizes SimpleEGLConfigChooser asks for: RGB 565, no alpha, 16-bit depth
        GluJNI.initGLAttributes(5, 6, 5, 0, 16);
    }

    /** The SD card dialog's callback: the positive button goes back to the download screen, any other quits. */
    public static void onSdDialog(int button)
    {
        GameLet.instance.dialog.dismiss();
        if (button == DialogInterface.BUTTON_POSITIVE)
            GameLet.instance.postRestartMessage();
        else
            GameLet.instance.finishApp();
    }
}
