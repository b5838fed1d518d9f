/*
 * Declares the native entry points of the game library, plus small Java wrappers that turn strings
 * and paths into byte arrays or fill in default arguments before calling them.
 */
package com.nordanix.android;

public class GluJNI {

    public static native int initJNILink(byte[] name, int reload);

    public static native int initNativeLibrary(int screenWidth, int screenHeight, int sdkVersion, byte[] nativeDir, byte[] nativeName, byte[] resUrl, byte[] resHash, byte[] versionCode, byte[] userAgent, byte[] gameId, byte[] appIdStr, byte[] secret, byte[] serverUrl, byte[] featuredStr, byte[] launchSource);

    public static native void setJavaGeneratedConstants(int demoBuild, int reserved1, int lowRes, int screenTier, int hasKeyboard, int soundEnabled, int vibrateEnabled, int largeScreen, int menuQuirk, int noBilling, int touchQuirk, int freeBuild, int deviceClass, int reserved2, int keyboardQuirk);

    public static native void initGLAttributes(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize);

    public static native void updateTime(int dt);

    public static native void initResPaths(byte[] resPath, byte[] resUrl);

    /**
     * Sets the Java data path and passes the same path, with the resource path, to native code as
     * bytes; the result is always 0.
     */
    public static int initDefaultPaths() {
        GameUtils.setDataPath("/sdcard/glu/deerchal");
        initResPaths(GameUtils.toBytes("/sdcard/glu/deerchal"), GameUtils.toBytes(GameUtils.toResourcePath(GameUtils.getResourceBase())));
        return 0;
    }

    public static int sendLifecycleEvent(int eventCode) {
        // Sends a lifecycle event with param1 set to 0 and no payload.
        return GluJNI.systemEvent(eventCode, 0, null);
    }

    public static native int systemEvent(int eventCode, int param1, byte[] param2);

    public static native void requestAudioData();

    public static native void tickAndDraw(int dt, int stateChanged);

    public static native void keyPressed(int keyCode);

    public static native void keyReleased(int keyCode);

    public static native void pointerPressed(int x, int y, int radius);

    public static native void pointerDragged(int x, int y, int radius);

    public static native void pointerReleased(int x, int y, int radius);

    public static native int iapCallbackEvent(int eventCode, int param1, byte[] param2);

    public static int sendIapCallback(int eventCode, int param1, String str) {
        // Converts the string to characters and then to bytes with encodeChars; a null str throws
        // NullPointerException.
        return iapCallbackEvent(eventCode, param1, GameUtils.encodeChars(str.toCharArray(), true));
    }

    public static native void gnsCallbackEvent(int action, int param1, byte[] str);

    public static native void javaToNativeFacebook(int type, int param1, byte[] str, char[][] data);

    public static void sendFacebookData(int action, int obj, byte[] data) {
        // Forwards the Facebook action with a null data array.
        javaToNativeFacebook(action, obj, data, null);
    }
}
