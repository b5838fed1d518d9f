package com.nordanix.android;

/** Screen settings that the native side asks for. */
public class ScreenManager
{
    public static ScreenManager instance = new ScreenManager();

    /** The mode is an ActivityInfo.SCREEN_ORIENTATION_* value, requested on the game's activity. */
    public void setScreenMode(final int mode)
    {
        // Posted to the UI thread, so any thread may call this; the orientation changes after it
        // returns.
        GameLet.instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
                GameLet.instance.setRequestedOrientation(mode);
            }
        });
    }
}
