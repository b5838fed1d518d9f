/*
 * A SurfaceView that plays one video URI through a MediaPlayer it owns, tracking currentState, the
 * stage the player has reached, and targetState, what callers last asked for. Playback opens only
 * once both a URI (setVideoURI) and a surface (surfaceCreated) exist, whichever arrives last.
 * Preparation is asynchronous, and onPrepared then applies any seek and start requested earlier.
 * Destroying the surface releases the player and calls DeviceSound fadeIn, and the static volume,
 * shared by all instances, is applied at each start.
 */
package com.nordanix.android;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class ModifiedVideoView extends SurfaceView
{
    String logTag = "VideoView";

    private Uri videoUri;
    private Context context;

    /**
     * Gain applied to both channels at start(); setVolume divides its int by 10, so 3 gives 0.3.
     */
    public static float volume = 0.3f;

    /**
     * Values as set in this class: 0 at init and after release, 1 once prepareAsync is called, 2
     * in onPrepared, 3 from start(), 4 from pause(), 5 on completion and -1 on error.
     */
    int currentState = 0;
    /**
     * start() and pause() set this even before preparation, so that onPrepared can act on it.
     */
    int targetState = 0;

    int videoWidth;

    int videoHeight;

    int surfaceWidth;

    int surfaceHeight;

    SurfaceHolder surfaceHolder = null;

    MediaPlayer mediaPlayer = null;

    private boolean wasSoundOn = false;

    private int bufferedPercent;

    MediaPlayer.OnCompletionListener userCompletionListener;

    MediaPlayer.OnPreparedListener userPreparedListener;

    MediaPlayer.OnErrorListener userErrorListener;

    /**
     * Holds a seek requested before the player was ready; onPrepared applies it, and seekTo then
     * resets it to 0.
     */
    int seekPosition;

    int startPosition;

    boolean canPause;

    boolean canSeek;

    public ModifiedVideoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        initVideoView();
    }

    public ModifiedVideoView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
        this.context = context;
        initVideoView();
    }

    public ModifiedVideoView(Context context)
    {
        super(context);
        this.context = context;
        initVideoView();
    }

    MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener()
    {
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
        {
            // Dimensions come from the player rather than from the callback arguments; a zero in
            // either one leaves the holder's size unfixed.
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            if (videoWidth != 0 && videoHeight != 0)
            {
                getHolder().setFixedSize(videoWidth, videoHeight);
            }
        }
    };

    MediaPlayer.OnPreparedListener preparedHandler = new MediaPlayer.OnPreparedListener()
    {
        public void onPrepared(MediaPlayer mp)
        {
            // Moving to state 2 first makes isInPlaybackState true, so the seekTo and start calls
            // below take effect instead of being deferred again.
            currentState = 2;

            canPause = canSeek = true;

            if (userPreparedListener != null)
            {
                userPreparedListener.onPrepared(mediaPlayer);
            }

            if (seekPosition != 0)
            {
                seekTo(seekPosition);
            }

            // Whether or not the size is known, a start() issued during preparation (targetState
            // 3) begins playback here.
            if (videoWidth != 0 && videoHeight != 0)
            {
                if (targetState == 3)
                {
                    start();
                }
            }
            else
            {
                if (targetState == 3)
                {
                    start();
                }
            }
        }
    };

    private MediaPlayer.OnCompletionListener completionHandler = new MediaPlayer.OnCompletionListener()
    {
        public void onCompletion(MediaPlayer mp)
        {
            currentState = 5;
            targetState = 5;

            if (userCompletionListener != null)
            {
                userCompletionListener.onCompletion(mediaPlayer);
            }
        }
    };

    private MediaPlayer.OnErrorListener errorHandler = new MediaPlayer.OnErrorListener()
    {
        public boolean onError(MediaPlayer mp, int framework_err, int impl_err)
        {
            // When MediaPlayer itself reports the error, returning false makes it call the
            // completion listener next, which moves both states from -1 to 5.
            currentState = -1;
            targetState = -1;

            if (userErrorListener != null)
            {
                return userErrorListener.onError(mediaPlayer, framework_err, impl_err);
            }
            else
            {
                return false;
            }
        }
    };

    private MediaPlayer.OnBufferingUpdateListener bufferingHandler = new MediaPlayer.OnBufferingUpdateListener()
    {
        public void onBufferingUpdate(MediaPlayer mp, int percent)
        {
        }
    };

    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback()
    {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
        {
            surfaceWidth = w;
            surfaceHeight = h;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            // This is the second trigger for openVideo: if the URI is already set, playback opens
            // now.
            surfaceHolder = holder;
            openVideo();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            // Clearing targetState here drops a pending start, so a later surface would open the
            // video but not start it.
            surfaceHolder = null;

            // Close movie player
            releaseMediaPlayer(true);

            // Unfade volume
            DeviceSound.instance.fadeIn();
        }
    };

    private void initVideoView()
    {
        videoWidth = 0;
        videoHeight = 0;
        getHolder().addCallback(surfaceCallback);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        currentState = 0;
        targetState = 0;
    }

    private void releaseMediaPlayer(boolean clearTargetState)
    {
        if (mediaPlayer != null)
        {
            // reset runs before release. With clearTargetState false, as openVideo passes, a
            // start() requested before reopening survives and fires after the new preparation.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = 0;
            if (clearTargetState)
            {
                targetState = 0;
            }
        }
    }

    private void openVideo()
    {
        // Until both exist this does nothing; setVideoURI and surfaceCreated each call it again.
        if (videoUri == null || surfaceHolder == null)
        {
            // not ready for playback just yet, will try again later
            return;
        }

        // Pause any current audio
        Intent localIntent = new Intent("com.android.music.musicservicecommand");
        localIntent.putExtra("command", "pause");
        context.sendBroadcast(localIntent);

        // Any earlier player is released without clearing targetState.
        releaseMediaPlayer(false);

        try
        {
            mediaPlayer = new MediaPlayer();

            // Listeners are registered before prepareAsync, because preparation completes
            // asynchronously and its callbacks go to whatever is registered at that moment.
            mediaPlayer.setOnPreparedListener(preparedHandler);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);

            bufferedPercent = -1;
            mediaPlayer.setOnCompletionListener(completionHandler);
            mediaPlayer.setOnErrorListener(errorHandler);
            mediaPlayer.setOnBufferingUpdateListener(bufferingHandler);

            startPosition = 0;

            mediaPlayer.setDataSource(context, videoUri);
            mediaPlayer.setDisplay(surfaceHolder);

            wasSoundOn = DeviceSound.isEnabled();

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            DeviceSound.instance.requestAudioFocus();

            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();

            // State 1 is set after prepareAsync returns, and isInPlaybackState stays false until
            // onPrepared sets 2.
            currentState = 1;
            resetState();
        }
        catch (IOException ex)
        {
            Log.w(logTag, "Unable to open content: " + videoUri, ex);
            // The catch paths call errorHandler directly, not through MediaPlayer, so no
            // completion callback follows and both states remain -1.
            currentState = -1;
            targetState = -1;
            errorHandler.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        catch (IllegalArgumentException ex)
        {
            Log.w(logTag, "Unable to open content: " + videoUri, ex);
            currentState = -1;
            targetState = -1;
            errorHandler.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
    }

    public static void setVolume(int newVolume)
    {
        // 10 gives 1.0 and 5 gives 0.5; the new value takes effect at the next start().
        volume = newVolume / 10.f;
    }

    private void resetState()
    {

    }

    private boolean isInPlaybackState()
    {
        // True for states 2 to 5 with a live player; states 0, 1 and -1 return false.
        return (mediaPlayer != null && currentState != -1 && currentState != 0 && currentState != 1);
    }

    private static float getVolume()
    {
        // Muting overrides the stored volume without changing it.
        return DeviceSound.isMuted() ? 0 : volume;
    }

    // -----------------------------
    // public methods
    // -----------------------------

    public void seekTo(int msec)
    {
        // For example, seekTo(5000) during preparation stores 5000; onPrepared then seeks to it
        // and resets it to 0.
        if (isInPlaybackState())
        {
            mediaPlayer.seekTo(msec);
            seekPosition = 0;
        }
        else
        {
            seekPosition = msec;
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l)
    {
        userCompletionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l)
    {
        userErrorListener = l;
    }

    public void setVideoURI(Uri uri)
    {
        videoUri = uri;
        // The pending seek is cleared first, so a seek meant for an earlier URI is not applied to
        // this one.
        seekPosition = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    public void setVideoPath(String path)
    {
        setVideoURI(Uri.parse(path));
    }

    public void stopPlayback()
    {
        if (mediaPlayer != null)
        {
            // Stops, then releases, and resets both states to 0; does nothing when no player
            // exists.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = 0;
            targetState = 0;
        }
    }

    public void start()
    {
        if (isInPlaybackState())
        {
            // Volume is reapplied at each start, so a setVolume or mute change takes effect here.
            // targetState is set even when the player is not ready, so onPrepared starts playback
            // later.
            mediaPlayer.setVolume(getVolume(), getVolume());
            mediaPlayer.start();
            currentState = 3;
        }
        targetState = 3;
    }

    public void pause()
    {
        if (isInPlaybackState())
        {
            // Only a playing player is paused and moved to state 4. targetState becomes 4 in every
            // case, so a pause during preparation keeps onPrepared from starting playback.
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.pause();
                currentState = 4;
            }
        }
        targetState = 4;
    }

    public int getCurrentPosition()
    {
        if (isInPlaybackState())
        {
            return mediaPlayer.getCurrentPosition();
        }
        // Returns 0 when no prepared player exists.
        return 0;
    }

    public boolean isPlaying()
    {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean keyNeeded = keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_VOLUME_UP
            && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_MENU
            && keyCode != KeyEvent.KEYCODE_CALL && keyCode != KeyEvent.KEYCODE_ENDCALL;
        if (isInPlaybackState() && keyNeeded)
        {
        }
        // Every key, needed or not, is passed to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // getDefaultSize uses the video size only for an unspecified spec; at-most and exact specs
        // give the spec size.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);

        // Adjust movie size to preserve aspect ratio
        if (videoWidth > 0 && videoHeight > 0)
        {
            // Cross-multiplying compares aspect ratios without division. For a 1280x720 video in
            // 800x800, 1280*800 is greater than 720*800, so height becomes 720*800/1280 = 450 and
            // the view measures 800x450.
            if (videoWidth * height > videoHeight * width)
            {
                height = videoHeight * width / videoWidth;
            }
            else if (videoWidth * height < videoHeight * width)
            {
                width = videoWidth * height / videoHeight;
            }
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (isInPlaybackState())
        {
        }
        // Touch and trackball handlers both return false, so neither kind of event is consumed.
        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev)
    {
        if (isInPlaybackState())
        {
        }
        return false;
    }

}
