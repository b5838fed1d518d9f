package com.nordanix.android;

/** Stand-in for the install/event tracker of the analytics service; nothing is sent. */
public class Tracker
{
    public static Tracker instance = null;
}
