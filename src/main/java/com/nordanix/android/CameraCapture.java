package com.nordanix.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

/** Takes the result of the camera activity (request code -87368191). */
public class CameraCapture
{
    public static CameraCapture instance = null;

    /** The picture taken, or null when the capture was cancelled. */
    public static Bitmap photo = null;

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Photo is null unless the result is OK and carries extras. A cancelled capture therefore
        // clears an earlier photo.
        photo = ((resultCode == Activity.RESULT_OK) && (data != null) && (data.getExtras() != null)) ? (Bitmap) data.getExtras().get("data") : null;
        DebugLog.log("Camera result: " + photo);
    }
}
