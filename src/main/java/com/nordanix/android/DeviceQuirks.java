package com.nordanix.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewConfiguration;

/** What sets this device apart, answered from its own configuration. */
public class DeviceQuirks
{
    public static String model = null;
    public static String manufacturer = null;
    public static String device = null;

    public static void identify(String deviceModel, String deviceManufacturer, String deviceName)
    {
        model = deviceModel;
        manufacturer = deviceManufacturer;
        device = deviceName;
        DebugLog.log("Device: " + manufacturer + " " + model + " (" + device + ")");
    }

    private static Configuration config()
    {
        return GameLet.instance.getResources().getConfiguration();
    }

    private static int screenSize()
    {
        // Only the size bits of screenLayout; the other layout flags are masked off.
        return config().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static boolean isLargeDevice()
    {
        // At least LARGE, so XLARGE screens count too.
        return screenSize() >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isMediumDevice()
    {
        // Only NORMAL; small and large screens give false.
        return screenSize() == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    /** A hardware keyboard that can be slid out, whose state is then tracked. */
    public static boolean hasKeyboardQuirk()
    {
        // Any keyboard type other than none counts, undefined included.
        return config().keyboard != Configuration.KEYBOARD_NOKEYS;
    }

    /** No menu key: the game shows its own menu button. */
    public static boolean hasMenuQuirk()
    {
        return !ViewConfiguration.get(GameLet.instance).hasPermanentMenuKey();
    }

    /** A touch screen that is not made for fingers. */
    public static boolean hasTouchQuirk()
    {
        // Also true for stylus, no-touch and undefined screens.
        return config().touchscreen != Configuration.TOUCHSCREEN_FINGER;
    }

    /** A low-memory device gets the standard textures whatever its screen. */
    public static boolean forceStandardTier()
    {
        // Depends only on the system's low-RAM flag, not on screen size.
        return ((ActivityManager) GameLet.instance.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
    }

    /** No device of this build is held to the high-res textures. */
    public static boolean forceHighResTier()
    {
        return false;
    }
}
