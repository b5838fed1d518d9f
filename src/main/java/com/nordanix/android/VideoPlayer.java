package com.nordanix.android;

import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;

/**
 * The in-game video player, laid over the game while a video plays. At its end a looping video
 * starts again; otherwise, and on an error, the player goes away and the game resumes.
 */
public class VideoPlayer extends ModifiedVideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    public static VideoPlayer instance = null;

    public boolean looping = false;

    public VideoPlayer()
    {
        super(GameLet.instance);
        // The newest player replaces any earlier instance.
        instance = this;
        // above the game's own surface
        setZOrderMediaOverlay(true);
        setOnCompletionListener(this);
        setOnErrorListener(this);
    }

    /** Shows the player and plays the file; false when there is no such file. */
    public boolean playVideo(String url)
    {
        // Only local files play; a null or missing path leaves the player as it was.
        if (url == null || !new File(url).exists())
            return false;

        // Added only once; a later playVideo reuses the view already on screen.
        if (getParent() == null)
            GameLet.instance.addContentView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setVideoPath(url);
        start();
        return true;
    }

    public void pauseVideo()
    {
        pause();
    }

    public void resumeVideo()
    {
        start();
    }

    /** True from the start until the video is paused, ends or fails. */
    public boolean isVideoPlaying()
    {
        return targetState == 3;
    }

    public void onCompletion(MediaPlayer mp)
    {
        // Looping replays without leaving the screen or resuming the game.
        if (looping)
            start();
        else
            close();
    }

    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        DebugLog.log("Video error " + what + ", " + extra);
        close();
        // True marks the error handled, so MediaPlayer does not go on to call onCompletion.
        return true;
    }

    /** Takes the player off the game (losing its surface releases the media player) and resumes the game. */
    private void close()
    {
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
        // Posted even when the view was already off screen.
        GameLet.instance.postResumeMessage();
    }
}
