package com.nordanix.android;

import android.view.View;

import java.util.Vector;

/**
 * Stand-in for the ad network: the floating banner of overlay slot 1, the popup of slot 3 and
 * every ad call of GluJNICallback.adEvent. It keeps the state the calls set and answers from it;
 * no ad is loaded and nothing is sent.
 */
public class OverlayFactory {

    private static Vector ads = new Vector();
    private static boolean visible = false;
    private static int popupState = 0;
    private static int option = 0;
    private static int size = 0;
    private static int position = 0;
    private static int x = 0;
    private static int y = 0;

    public static View createFloatingView() {
        View v = new View(GameLet.instance);
        v.setBackgroundColor(0xffe0e0e0);
        return v;
    }

    public static View createPopupView() {
        View v = new View(GameLet.instance);
        v.setBackgroundColor(0xffffffff);
        return v;
    }

    public static void setPopupState(int state) {
        popupState = state;
    }

    /** The banner's height: the size last set. */
    public static int getAdHeight() {
        return size;
    }

    public static void loadAd(int id) {
        ads.add(Integer.valueOf(id));
    }

    public static void showAd(int id) {
        visible = true;
    }

    /** The popup's state, 1 once its close button dismissed it. */
    public static int getAdState() {
        return popupState;
    }

    public static void hideAd() {
        visible = false;
    }

    /** 1 while the ad was requested and not removed. */
    public static int getAdStatus(int id) {
        return ads.contains(Integer.valueOf(id)) ? 1 : 0;
    }

    public static void setAdOption(int value) {
        option = value;
    }

    /** Reads back what was set: 0 x, 1 y, 2 size, 3 position, others the option. */
    public static int getAdInt(int which) {
        switch (which) {
            case 0: return x;
            case 1: return y;
            case 2: return size;
            case 3: return position;
            default: return option;
        }
    }

    public static boolean isAdVisible() {
        return visible;
    }

    /** Nothing is ever loaded. */
    public static boolean isAdReady() {
        return false;
    }

    public static boolean isAdClicked() {
        return false;
    }

    public static void setAdSize(int value) {
        size = value;
    }

    public static boolean hasAdFailed() {
        return false;
    }

    public static void removeAd(int id) {
        ads.remove(Integer.valueOf(id));
    }

    public static int countAds() {
        return ads.size();
    }

    public static void setAdPosition(int value) {
        position = value;
    }

    public static void setAdX(int value) {
        x = value;
    }

    public static void setAdY(int value) {
        y = value;
    }
}
