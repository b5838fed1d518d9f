/*
 * Checks what a launch of GameLet does: the download screen first, the resource URL in its
 * properties, moving an older save directory, failing on a missing properties file, and picking
 * the texture tier from screen size and memory. launch() stops at the download screen, while
 * startGame() also runs the start message so the game view is set. Tests that change static fields
 * (GameUtils.propertiesFile, BuildTables.tierMap) put them back in finally blocks so later tests
 * see the defaults.
 */
package com.nordanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

public class LaunchTest extends GameTestSupport
{
    @Test
    public void launchShowsDownloadScreen()
    {
        GameLet game = GameTestSupport.launch().get();
        assertTrue(shadowOf(game).getContentView() instanceof LoadingView);
        // The port matches the one GameTestSupport.launch gives ResourceServer.start.
        assertEquals("http://127.0.0.1:18431/", game.properties.get("Glu-Res-File-URL"));
    }

    /** A new activity in a process whose engine already ran goes back to the game at once. */
    @Test
    public void restartInSameProcessSkipsDownloadScreen()
    {
        GameTestSupport.startGame();
        // A second launch after the engine ran sets DebugLog.startedInSync, and once posted work
        // runs the game view shows without the download screen.
        GameTestSupport.launch();
        assertTrue(DebugLog.startedInSync);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(GameLet.instance).getContentView() instanceof GameView);
        // The restart message brings the download screen back.
        GameLet.instance.postRestartMessage();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(GameLet.instance).getContentView() instanceof LoadingView);
    }

    @Test
    public void oldSavesMovedAndOldDataDeleted() throws Exception
    {
        File old = RuntimeEnvironment.getApplication().getDir("save", Context.MODE_PRIVATE);
        // Files in the old private "save" directory: a save slot and a data file.
        Files.write(new File(old, "slot1.sav").toPath(), "progress".getBytes());
        Files.write(new File(old, "deerchal.big").toPath(), "data".getBytes());
        GameLet game = GameTestSupport.launch().get();
        assertTrue(shadowOf(game).getContentView() instanceof LoadingView);
        assertEquals("progress", new String(Files.readAllBytes(new File(GameUtils.getSaveDir(), "slot1.sav").toPath())));
        // The slot's content is found under getSaveDir(), and the old directory ends with nothing
        // in it.
        assertEquals(0, old.list().length);
    }

    @Test
    public void oldSaveDirThatIsNoFolderLeavesNothingToMove() throws Exception
    {
        File old = RuntimeEnvironment.getApplication().getDir("save", Context.MODE_PRIVATE);
        // Swaps the directory for a plain file; the launch must still reach the download screen
        // with nothing to move.
        assertTrue(old.delete() && old.createNewFile());
        assertTrue(shadowOf(GameTestSupport.launch().get()).getContentView() instanceof LoadingView);
    }

    @Test
    public void missingPropertiesFileEndsOnCreate()
    {
        // Static, so the finally block restores the default for later tests whatever the launch
        // does.
        GameUtils.propertiesFile = "missing.properties";
        try
        {
            GameTestSupport.launch();
            // Reached only if launch returns; the expected outcome is the RuntimeException from
            // onCreate.
            fail();
        }
        catch (RuntimeException e)
        {
            assertEquals("No properties file!", e.getMessage());
        }
        finally
        {
            GameUtils.propertiesFile = "game.properties";
        }
    }

    /** The shorter screen side picks the tier; missing large tiers fall back; a low-memory device gets tier 0. */
    @Test
    public void textureTierFollowsScreenTableAndQuirk()
    {
        GameLet game = GameTestSupport.launch().get();
        assertEquals("game.big", GameLet.dataFileName);
        // Qualifiers and expected file: a shorter side of 540 gives wvga.big, while 541 and 1280
        // give game_tablet.big.
        String[][] cases = { { "w540dp-h960dp", "wvga.big" }, { "w960dp-h541dp", "game_tablet.big" }, { "w1280dp-h1920dp", "game_tablet.big" } };
        for (String[] c : cases)
        {
            RuntimeEnvironment.setQualifiers(c[0]);
            game.selectTextureTier();
            assertEquals(c[0], c[1], GameLet.dataFileName);
        }
        // After the last case the size and hash come from index 2 of the build tables.
        assertEquals(BuildTables.resFileSizes[2], GameLet.resFileSize);
        assertEquals(BuildTables.resFileHashes[2], GameLet.resFileHash);
        // tierMap is static and changed below, so a copy is put back in finally.
        int[] saved = BuildTables.tierMap.clone();
        try
        {
            // With entries 3 and 2 zeroed the larger tiers count as missing and the choice falls
            // back to wvga.big.
            BuildTables.tierMap[3] = 0;
            BuildTables.tierMap[2] = 0;
            game.selectTextureTier();
            assertEquals("wvga.big", GameLet.dataFileName);
        }
        finally
        {
            BuildTables.tierMap = saved;
        }
        // A low-RAM device gets game.big whatever its screen size.
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setIsLowRamDevice(true);
        game.selectTextureTier();
        assertEquals("game.big", GameLet.dataFileName);
    }
}
