/*
 * Drives the engine's sound entry points on GluJNICallback (mp3Event for music, soundEvent for the
 * PCM stream and settings, vibrationEvent) and checks them through Robolectric's media player,
 * audio track and vibrator shadows. Music files are empty files registered with ShadowMediaPlayer
 * so playback can run. The PCM tests launch without the game view, send the start message
 * themselves and capture tracks through an audio data listener. Pause and resume go through the
 * activity controller and GameLet, and the asserts show what each pause stops and each resume
 * restarts.
 */
package com.nordanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.Vibrator;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class SoundTest extends GameTestSupport
{
    private static byte[] musicFile(GameLet game) throws Exception
    {
        // The file must exist for the path to be used; its length is what ShadowMediaPlayer is
        // told below.
        File f = new File(game.getFilesDir(), "theme.mp3");
        f.createNewFile();
        // 1000 ms duration and 0 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The engine takes paths as bytes ending in \0.
        return (f.getPath() + "\0").getBytes();
    }

    private static void idle(long ms)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the game, then the engine's PCM stream with one buffer written; returns the tracks written to. */
    private static List<AudioTrack> startWithPcm(GameLet game)
    {
        // launch() stops at the download screen, so the start message is posted and run here.
        game.postStartMessage();
        idle(0);
        final List<AudioTrack> writes = new ArrayList<>();
        // Records the track of every write, so one buffer written gives one entry.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> writes.add(track));
        GluJNICallback.initAudioPlayback(4096, 0, 4);
        // Event 6 writes one 4096-byte buffer from getAudioDataArray, and that write creates the
        // track the list then holds.
        GluJNICallback.soundEvent(6, 4096, GluJNICallback.getAudioDataArray(4096));
        return writes;
    }

    @Test
    public void musicPlaysLoopingUntilStopped() throws Exception
    {
        GameLet game = GameTestSupport.startGame();
        // Started with arg 1, it still plays after 2.5 s of a 1 s file, so it loops; event 16
        // answers 1 while playing and 0 after event 3.
        GluJNICallback.mp3Event(1, 1, musicFile(game));
        idle(2500);
        assertEquals(1, GluJNICallback.mp3Event(16, 0, null));
        GluJNICallback.mp3Event(3, 0, null);
        assertEquals(0, GluJNICallback.mp3Event(16, 0, null));
    }

    @Test
    public void pcmStreamAndMusicFollowTheGamePause() throws Exception
    {
        ActivityController<GameLet> controller = GameTestSupport.launch();
        GameLet game = controller.get();
        final List<AudioTrack> writes = startWithPcm(game);
        // Event 1 sets the PCM track playing; the music here starts with arg 0.
        GluJNICallback.soundEvent(1, 0, null);
        GluJNICallback.mp3Event(1, 0, musicFile(game));
        AudioTrack track = writes.get(0);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());

        // Pausing the activity pauses the track and music stops reporting playing; resuming needs
        // both controller.resume and the game's resume message.
        controller.pause();
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, track.getPlayState());
        assertEquals(0, GluJNICallback.mp3Event(16, 0, null));
        controller.resume();
        game.postResumeMessage();
        idle(0);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
        assertEquals(1, GluJNICallback.mp3Event(16, 0, null));

        // the engine's release request frees the track at its next use
        GluJNICallback.soundEvent(4, 0, null);
        // After event 4 this write reaches no listener and the track is left uninitialized.
        GluJNICallback.soundEvent(6, 4096, GluJNICallback.getAudioDataArray(4096));
        assertEquals(1, writes.size());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
    }

    @Test
    public void resumeRestartsOnlyWhatThePauseStopped() throws Exception
    {
        ActivityController<GameLet> controller = GameTestSupport.launch();
        GameLet game = controller.get();
        final List<AudioTrack> writes = startWithPcm(game);
        GluJNICallback.mp3Event(1, 0, musicFile(game));
        // Music is stopped before the pause, and the PCM track was never set playing.
        GluJNICallback.mp3Event(3, 0, null);

        controller.pause();
        // Resuming leaves the track stopped and music off, since neither was playing when the
        // pause came.
        game.resumeGame();
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, writes.get(0).getPlayState());
        assertEquals(0, GluJNICallback.mp3Event(16, 0, null));

        // music fades out to silence and back
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Keeps the shadow of each new MediaPlayer so its volume can be read.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        GluJNICallback.mp3Event(1, 1, musicFile(game));
        // Event 5 fades the music to volume 0 within 1.5 s, and event 6 brings it back to 1.
        GluJNICallback.mp3Event(5, 0, null);
        idle(1500);
        assertEquals(0f, players.get(0).getLeftVolume(), 0f);
        GluJNICallback.mp3Event(6, 0, null);
        idle(1500);
        assertEquals(1f, players.get(0).getLeftVolume(), 0f);
    }

    @Test
    public void soundSettingAndVibration()
    {
        GameLet game = GameTestSupport.startGame();
        assertEquals(1, GluJNICallback.soundEvent(7, 0, null));
        // Event 7 answers the game's soundEnabled flag as 1 or 0.
        game.soundEnabled = false;
        assertEquals(0, GluJNICallback.soundEvent(7, 0, null));
        // Vibration event 1 with 50 vibrates the system Vibrator for 50 ms.
        GluJNICallback.vibrationEvent(1, 50);
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }
}
