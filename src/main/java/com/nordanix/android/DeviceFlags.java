package com.nordanix.android;

/** Feature switches of this device: ad events reach OverlayFactory; the download screen shows no ads. */
public class DeviceFlags
{
    public static boolean enabled = true;
    /**
     * Off, so the download screen adds no ad views.
     */
    public static boolean adsEnabled = false;
}
