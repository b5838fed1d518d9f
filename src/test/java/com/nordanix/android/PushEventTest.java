/*
 * Checks push events after startGame: event 1 answers the push menu label ending in \0, and after
 * a finished download event 2 answers STATUS_DONE in its first byte and event 4 the single
 * progress byte 100.
 */
package com.nordanix.android;

import static org.junit.Assert.*;

import com.nordanix.android.deerchal.R;

import org.junit.Test;

import java.io.File;

public class PushEventTest extends GameTestSupport
{
    @Test
    public void pushEventGivesLabelAndDownloadProgress() throws Exception
    {
        GameLet game = GameTestSupport.startGame();
        assertEquals(game.getString(R.string.IDS_PUSH_MENU_OPTION) + "\0", new String(GluJNICallback.pushEvent(1, 0, null)));

        new File(GameUtils.getInternalFilePath()).delete();
        Downloader.instance.start(GameUtils.getInternalDownloadUrl(), GameUtils.getInternalFilePath()).join();
        assertEquals(Downloader.STATUS_DONE, GluJNICallback.pushEvent(2, 0, null)[0]);
        assertArrayEquals(new byte[] { 100 }, GluJNICallback.pushEvent(4, 0, null));
    }
}
