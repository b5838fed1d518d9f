package com.nordanix.android;

/** Owns the download session, which loads the saved resume state. */
public class SessionManager
{
    public static void init()
    {
        new GameSession();
    }

    public static void reset()
    {
        // Drops the current session; the next init() builds a fresh one.
        GameSession.instance = null;
    }
}
