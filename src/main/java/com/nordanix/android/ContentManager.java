package com.nordanix.android;

/** Owns the downloader of the game's content. */
public class ContentManager
{
    public ContentManager()
    {
        // The downloader is not kept here; reset() works through Downloader.instance.
        new Downloader();
    }

    public static void reset()
    {
        // Cancelled before the reference is dropped, so a running download is stopped.
        if (Downloader.instance != null)
            Downloader.instance.cancel();
        Downloader.instance = null;
    }
}
