package com.nordanix.android;

/**
 * What kind of build this is, passed to the native side in initGameView(). A demo or free build is
 * named by the package name's ending.
 */
public class GameConfig
{
    public static boolean demoBuild = false;
    public static boolean freeBuild = false;

    public static void load()
    {
        String name = GameLet.instance.getPackageName();
        // The endings are compared case-sensitively; a name with neither leaves both false.
        demoBuild = name.endsWith("demo");
        freeBuild = name.endsWith("free");
        DebugLog.log("Build: demo=" + demoBuild + " free=" + freeBuild);
    }
}
