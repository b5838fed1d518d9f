package com.nordanix.android;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/** Plays a movie full screen; at its end, on an error or on back it finishes and the game resumes. */
public class DeviceMovieActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    public static DeviceMovieActivity instance = null;

    /** Starts the movie activity; false when there is no such file. */
    public static boolean playMovie(String url)
    {
        // Only local files are played, so a stream URL fails this check.
        if (url == null || !new File(url).exists())
            return false;

        GameLet.instance.startActivity(new Intent(GameLet.instance, DeviceMovieActivity.class).setData(Uri.parse(url)));
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;

        ModifiedVideoView view = new ModifiedVideoView(this);
        view.setOnCompletionListener(this);
        view.setOnErrorListener(this);
        setContentView(view);
        // The URI is set before start(), from the intent that playMovie built.
        view.setVideoURI(getIntent().getData());
        view.start();
    }

    @Override
    public void onBackPressed()
    {
        end();
    }

    public void onCompletion(MediaPlayer mp)
    {
        end();
    }

    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        DebugLog.log("Movie error " + what + ", " + extra);
        end();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and end() runs once.
        return true;
    }

    private void end()
    {
        // Every exit path clears networkBusy and resumes the game before finishing.
        GameLet.instance.networkBusy = false;
        GameLet.instance.postResumeMessage();
        finish();
    }
}
