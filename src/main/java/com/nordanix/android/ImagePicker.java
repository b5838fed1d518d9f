package com.nordanix.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Takes the result of the image picker activity (request code -87368187). */
public class ImagePicker
{
    public static ImagePicker instance = null;

    public ImagePicker resultHandler = this;

    /** The picked image, or null when the pick was cancelled. */
    public Uri picked = null;

    public ImagePicker()
    {
        instance = this;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancel, any other result code or a missing intent sets picked to null and drops an
        // earlier pick. The request code is not checked.
        picked = ((resultCode == Activity.RESULT_OK) && (data != null)) ? data.getData() : null;
        DebugLog.log("Image picked: " + picked);
    }
}
