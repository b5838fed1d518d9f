package com.nordanix.android;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import java.io.IOException;

/**
 * The sound system: the engine's PCM stream on an AudioTrack, music files on a MediaPlayer and the
 * vibrator. Volume, pan, pitch and speed arrive in tenths (10 is 1.0), as in ModifiedVideoView.
 */
public class DeviceSound
{
    public static DeviceSound instance = null;

    /** Set by the engine; the track is released at its next use. */
    public boolean releaseRequested = false;

    /** The engine's stream: 16-bit stereo PCM at this rate. */
    private static final int SAMPLE_RATE = 22050;

    private AudioTrack track = null;
    private byte[] audioData = null;
    private boolean soundsPaused = false;

    private MediaPlayer player = null;
    private boolean musicPaused = false;
    private float volume = 1f;
    private float pan = 0f;
    private float pitch = 1f;
    private float speed = 1f;
    private float fade = 1f;
    private float fadeStep = 0f;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Moves the fade a tenth each 100 ms until it reaches silence or full volume. */
    private final Runnable fader = new Runnable()
    {
        public void run()
        {
            // Clamped to 0 to 1: a full fade-out takes about ten steps, roughly one second.
            fade = Math.max(0f, Math.min(1f, fade + fadeStep));
            applyVolume();
            // The fader stops posting once either end is reached.
            if (fade > 0f && fade < 1f)
                handler.postDelayed(this, 100);
        }
    };

    /** Each played period of the track asks the engine for the next one (handler code 21). */
    private final AudioTrack.OnPlaybackPositionUpdateListener feeder = new AudioTrack.OnPlaybackPositionUpdateListener()
    {
        public void onMarkerReached(AudioTrack t)
        {
        }

        public void onPeriodicNotification(AudioTrack t)
        {
            // Goes through track(), so a pending release happens here and stops feeding.
            if (track() != null)
                GameLet.instance.postAudioMessage();
        }
    };

    public DeviceSound()
    {
        instance = this;
    }

    /** The game's sound setting. */
    public static boolean isEnabled()
    {
        // With no GameLet yet, sound counts as disabled and therefore muted.
        return GameLet.instance != null && GameLet.instance.soundEnabled;
    }

    public static boolean isMuted()
    {
        return !isEnabled();
    }

    // ---- the engine's PCM stream ----

    /**
     * Sizes the track to hold playbackBuffers chunks of bufferSize1 bytes (at least bufferSize2 and
     * the device minimum) and asks for data after each chunk played.
     */
    public void initPlayback(int bufferSize1, int bufferSize2, int playbackBuffers)
    {
        releaseTrack();
        // bufferSize1 4096 with 4 buffers and bufferSize2 8192 gives 16384 bytes, unless the
        // device minimum is larger.
        int size = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT), Math.max(bufferSize2, bufferSize1 * playbackBuffers));
        track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
        track.setPlaybackPositionUpdateListener(feeder);
        // The period is in frames of 4 bytes (16-bit stereo), so 4096 bytes gives 1024 frames.
        track.setPositionNotificationPeriod(bufferSize1 / 4);
        DebugLog.log("initPlayback: track of " + size + " bytes");
    }

    /** The array the engine fills before writeAudioData. */
    public byte[] getAudioData(int bufferSize)
    {
        // Reused while the size stays the same, so the engine gets the same array each time.
        if (audioData == null || audioData.length != bufferSize)
            audioData = new byte[bufferSize];
        return audioData;
    }

    public void writeAudioData(byte[] data, int size)
    {
        if (track() != null)
            track.write(data, 0, size);
    }

    public void play()
    {
        if (track() != null)
        {
            track.play();
            // Asks for the first chunk right away; later chunks come from the feeder.
            GameLet.instance.postAudioMessage();
        }
    }

    public void pause()
    {
        if (track() != null)
            track.pause();
    }

    public void stop()
    {
        if (track() != null)
            track.stop();
    }

    public void setMasterVolume(int newVolume)
    {
        if (track() != null)
            track.setStereoVolume(newVolume / 10f, newVolume / 10f);
    }

    /** The track, released first when the engine has asked for that. */
    private AudioTrack track()
    {
        // Every use of the track checks this flag, so the next call of any kind carries out the
        // release.
        if (releaseRequested)
        {
            releaseRequested = false;
            releaseTrack();
        }
        return track;
    }

    private void releaseTrack()
    {
        if (track != null)
        {
            track.release();
            track = null;
        }
        // A released track cannot be resumed, so its paused mark is dropped as well.
        soundsPaused = false;
    }

    // ---- music files ----

    public void playFile(String path, boolean loop)
    {
        // Only one file plays at a time; the previous player is released first.
        stopFile();
        player = new MediaPlayer();
        try
        {
            player.setDataSource(path);
            player.setLooping(loop);
            // prepare() blocks until the file is ready.
            player.prepare();
            // Volume and parameters are set before start, so the first samples already use them.
            applyVolume();
            applyParams();
            player.start();
        }
        catch (IOException e)
        {
            DebugLog.logError("playFile(" + path + ") failed", e);
            // On a failed open the player is released and left null.
            stopFile();
        }
    }

    public void resumeFile()
    {
        if (player != null)
            player.start();
    }

    public void stopFile()
    {
        if (player != null)
        {
            player.release();
            player = null;
        }
        // A stopped file is not resumed by resumeMusic.
        musicPaused = false;
    }

    public void seekFile(int msec)
    {
        if (player != null)
            player.seekTo(msec);
    }

    public void fadeOut()
    {
        startFade(-0.1f);
    }

    public void fadeIn()
    {
        startFade(0.1f);
    }

    private void startFade(float step)
    {
        fadeStep = step;
        // Cancels any fade in progress, so two faders never run together.
        handler.removeCallbacks(fader);
        // The first step runs at once, on the caller's thread.
        fader.run();
    }

    public void mute()
    {
        setVolume(0);
    }

    public void setVolume(int newVolume)
    {
        // In tenths: 10 is full volume and 0 is silence.
        volume = newVolume / 10f;
        applyVolume();
    }

    /** -10 is left only, 10 right only. */
    public void setPan(int newPan)
    {
        pan = newPan / 10f;
        applyVolume();
    }

    public void setPitch(int newPitch)
    {
        pitch = newPitch / 10f;
        applyParams();
    }

    public void setSpeed(int newSpeed)
    {
        speed = newSpeed / 10f;
        applyParams();
    }

    public void setLoop(int loop)
    {
        if (player != null)
            player.setLooping(loop != 0);
    }

    public boolean isPlayingFile()
    {
        return player != null && player.isPlaying();
    }

    private void applyVolume()
    {
        // Mute takes precedence over both volume and fade.
        float v = isMuted() ? 0f : volume * fade;
        if (player != null)
            player.setVolume(v * Math.min(1f, 1f - pan), v * Math.min(1f, 1f + pan));
    }

    private void applyParams()
    {
        // Pitch and speed are only applied on API 23 and above. Below that they are kept but have
        // no effect.
        if (player != null && Build.VERSION.SDK_INT >= 23)
            player.setPlaybackParams(new PlaybackParams().setPitch(pitch).setSpeed(speed));
    }

    /** Takes the audio focus for the game's music stream; other players pause. */
    public void requestAudioFocus()
    {
        ((AudioManager) GameLet.instance.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /** Vibrates for intensity milliseconds, or stops the vibration. */
    public void vibrate(boolean on, int intensity)
    {
        Vibrator vibrator = (Vibrator) GameLet.instance.getSystemService(Context.VIBRATOR_SERVICE);
        // Intensity is used as a duration in milliseconds.
        if (on)
            vibrator.vibrate(intensity);
        else
            vibrator.cancel();
    }

    // ---- the activity's lifecycle ----

    public void pauseSounds()
    {
        // Marked paused only when it was playing, so resumeSounds does not start a track that had
        // stopped.
        if (track() != null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
        {
            track.pause();
            soundsPaused = true;
        }
    }

    public void resumeSounds()
    {
        if (soundsPaused)
        {
            soundsPaused = false;
            // play() also asks the engine for data again.
            play();
        }
    }

    public void pauseMusic()
    {
        // Marked paused only when a file was playing, so resumeMusic does not restart a stopped
        // file.
        if (isPlayingFile())
        {
            player.pause();
            musicPaused = true;
        }
    }

    public void resumeMusic()
    {
        if (musicPaused)
        {
            musicPaused = false;
            resumeFile();
        }
    }

    public void release()
    {
        // Pending fade steps are dropped first, so none runs after the release.
        handler.removeCallbacks(fader);
        releaseTrack();
        stopFile();
    }
}
