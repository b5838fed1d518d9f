/*
 * Starts movies through GluJNICallback.movieEvent and follows them with the main looper's clock.
 * In-game mode shows a VideoPlayer over the paused game and plays once the test raises its
 * surface. Device mode starts DeviceMovieActivity instead. Each mode ends by detaching or
 * finishing the player and unpausing the game. Robolectric's ShadowMediaPlayer decides how long a
 * registered file plays.
 */
package com.nordanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

public class VideoTest extends GameTestSupport
{
    /**
     * Names end in NUL, as the engine passes C strings.
     */
    private static final byte[] NAME = "intro.mp4\0".getBytes();
    private static final byte[] BAD = "bad.mp4\0".getBytes();

    @After
    public void inGameMode()
    {
        // deviceMovieMode is static, so it is reset after each test to keep the next one in
        // in-game mode.
        GameUtils.deviceMovieMode = false;
    }

    /** Makes the movie file in the resource folder; a known one is playable for 1 s. */
    private static String movie(GameLet game, String name, boolean known) throws Exception
    {
        // The file is created empty; only the registered MediaInfo (1000 ms long, 0 ms to prepare)
        // lets the shadow player play it, and an unregistered one is unknown to it.
        String path = GameUtils.resolveMoviePath(name);
        new File(path).getParentFile().mkdirs();
        new File(path).createNewFile();
        if (known)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(game, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return path;
    }

    private static void idle(long ms)
    {
        // idle(0) runs only the tasks already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** What Android does once the player is on screen: its surface appears. */
    private static void surfaceCreated()
    {
        SurfaceHolder holder = VideoPlayer.instance.getHolder();
        // Every callback registered on the fake holder is told the surface exists, standing in for
        // the surface appearing on screen.
        for (SurfaceHolder.Callback c : shadowOf(VideoPlayer.instance).getFakeSurfaceHolder().getCallbacks())
            c.surfaceCreated(holder);
        idle(0);
    }

    @Test
    public void videoPlaysOverThePausedGameUntilItsEnd() throws Exception
    {
        GameLet game = GameTestSupport.startGame();
        movie(game, "intro.mp4", true);
        // Event 1 gives 1 once the file exists; the player is attached and the game paused only
        // after the looper runs.
        assertEquals(1, GluJNICallback.movieEvent(1, 0, NAME));
        idle(0);
        assertTrue(game.gamePaused);
        assertNotNull(VideoPlayer.instance.getParent());
        // a seek before the player is ready takes effect once it is, with no video size reported
        VideoPlayer.instance.seekTo(500);
        surfaceCreated();
        // The 500 ms seek made before the surface existed is applied once the player is ready.
        assertEquals(500, VideoPlayer.instance.getCurrentPosition());
        assertEquals(1, GluJNICallback.movieEvent(5, 0, null));
        GluJNICallback.movieEvent(2, 0, null);
        // Event 5 gives 1 while the movie plays and 0 after event 2.
        assertEquals(0, GluJNICallback.movieEvent(5, 0, null));
        GluJNICallback.movieEvent(3, 0, null);
        assertTrue(VideoPlayer.instance.isPlaying());

        // Play resumed at 500 ms of a 1000 ms movie, so 1500 ms is more than enough to reach its
        // end.
        idle(1500);
        assertNull(VideoPlayer.instance.getParent());
        assertFalse(game.gamePaused);
    }

    @Test
    public void loopingVideoRestartsAndBadFilesEndInTheErrorPath() throws Exception
    {
        GameLet game = GameTestSupport.startGame();
        // With no file yet, event 1 gives 0 and starts nothing.
        assertEquals(0, GluJNICallback.movieEvent(1, 0, NAME));
        movie(game, "intro.mp4", true);
        // Event 6 with 1 sets looping before the movie starts.
        GluJNICallback.movieEvent(6, 1, null);
        GluJNICallback.movieEvent(1, 0, NAME);
        surfaceCreated();
        // 2500 ms is longer than the 1000 ms movie, so still playing means it restarted.
        idle(2500);
        assertTrue(VideoPlayer.instance.isPlaying());
        assertNotNull(VideoPlayer.instance.getParent());
        assertTrue(game.gamePaused);

        GameLet other = GameTestSupport.startGame();
        movie(other, "bad.mp4", false);
        // The bad file exists, so event 1 still gives 1; only the unknown media sends it to the
        // error path once the surface appears.
        assertEquals(1, GluJNICallback.movieEvent(1, 0, BAD));
        idle(0);
        assertTrue(other.gamePaused);
        surfaceCreated();
        // VideoPlayer.instance is now the second game's player.
        assertNull(VideoPlayer.instance.getParent());
        assertFalse(other.gamePaused);
    }

    @Test
    public void deviceModeRunsTheMovieActivityUntilBack() throws Exception
    {
        GameUtils.deviceMovieMode = true;
        GameLet game = GameTestSupport.startGame();
        String path = movie(game, "intro.mp4", true);
        assertEquals(1, GluJNICallback.movieEvent(1, 0, NAME));
        idle(0);
        assertTrue(game.gamePaused);
        // The activity's intent carries the resolved movie path as its data.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(DeviceMovieActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(path, intent.getData().getPath());
        assertEquals(1, GluJNICallback.movieEvent(5, 0, null));

        DeviceMovieActivity movie = Robolectric.buildActivity(DeviceMovieActivity.class, intent).setup().get();
        // Back finishes the movie activity; after the looper runs, event 5 gives 0 and the game is
        // unpaused.
        movie.onBackPressed();
        idle(0);
        assertTrue(movie.isFinishing());
        assertEquals(0, GluJNICallback.movieEvent(5, 0, null));
        assertFalse(game.gamePaused);
    }
}
