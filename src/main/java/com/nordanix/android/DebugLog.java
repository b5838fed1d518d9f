package com.nordanix.android;

import android.content.DialogInterface;
import android.util.Log;
import android.view.MotionEvent;

import java.io.File;

/**
 * Logging to Android's log, and the start-up check that brings the game back without the download
 * screen when this process has already run the engine.
 */
public class DebugLog
{
    public static final String TAG = "deerchal";

    /** Set by checkSync(): the engine already ran in this process, so the download screen is skipped. */
    public static boolean startedInSync = false;

    /**
     * A single instance for the whole process, final so it is never replaced.
     */
    public static final Settings settings = new Settings();

    /** Debug settings; while locked, overlay slot 1 keeps its place. */
    public static class Settings
    {
        public boolean locked = false;

        public boolean isLocked()
        {
            return locked;
        }
    }

    public static void log(String message)
    {
        // The untagged logs go to the info level under TAG. logTagged uses the debug level
        // instead.
        Log.i(TAG, message);
    }

    public static void log(String tag, String message)
    {
        Log.i(tag, message);
    }

    public static void log(String message, MotionEvent event)
    {
        Log.i(TAG, message + event);
    }

    public static void logTagged(String tag, String message)
    {
        Log.d(tag, message);
    }

    public static void logError(String message, Throwable t)
    {
        Log.e(TAG, message, t);
    }

    /** Logs the entries of a folder with their sizes. */
    public static void logDirectory(String path)
    {
        // listFiles gives null when the path is not a folder or cannot be read.
        File[] files = new File(path).listFiles();
        log("Directory " + path + ((files == null) ? ": not readable" : ": " + files.length + " entries"));
        if (files != null)
            for (int i = 0; i < files.length; i++)
                log("  " + files[i].getName() + (files[i].isDirectory() ? "/" : " " + files[i].length()));
    }

    /** Logs the device this run is on; called once the device info is collected. */
    public static void setup()
    {
        GameLet g = GameLet.instance;
        log("Running " + g.packageName + " " + g.versionString + " on " + g.deviceModel + ", SDK " + g.sdkVersion + ", " + g.language);
    }

    /** Called when the engine is started: the process remembers it for checkSync(). */
    public static void init()
    {
        // Precondition: AppState.instance exists.
        AppState.instance.engineStarted = true;
        log("Engine started in this process.");
    }

    /**
     * Sets startedInSync when this activity was created after the engine had already run in this
     * process; the game then starts again at once, without the download screen.
     */
    public static void checkSync()
    {
        startedInSync = AppState.instance.restarted;
        // Cleared, so a second checkSync for the same activity does not start the game again.
        AppState.instance.restarted = false;

        if (startedInSync)
            GameLet.instance.postStartMessage();
    }

    /** The debug settings dialog's callback: closes it; the positive button locks the settings. */
    public static void onICallback(int button)
    {
        GameLet.instance.dialog.dismiss();
        // Any other button, negative or neutral, clears the lock.
        settings.locked = (button == DialogInterface.BUTTON_POSITIVE);
    }
}
