package com.nordanix.android;

/** Stand-in for the analytics service: keeps whether a session runs; nothing is sent. */
public class Analytics
{
    public static boolean initialized = false;
    public static boolean sessionActive = false;

    public static void init()
    {
        initialized = true;
    }

    public static void onStart()
    {
        sessionActive = true;
    }

    public static void onStop()
    {
        sessionActive = false;
    }

    public static void release()
    {
        initialized = false;
        sessionActive = false;
    }
}
