/*
 * Drives GluJNICallback.gnsEvent on a started game and checks how global-nav events are held in
 * the static GlobalNavActivity.pendingEvents queue while no nav activity exists, replayed once
 * open() builds it, and cleared when it closes. Prompt results are read back through static state
 * the code under test shares: MessageDialog.dialog, game.dialog and
 * PromptManager.instance.prompts. The main looper is idled after opening, closing and clicking so
 * that posted work has run before the asserts.
 */
package com.nordanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

public class GlobalNavTest extends GameTestSupport
{
    /**
     * Started fresh for each test; its shadow records the activities that events start.
     */
    private GameLet game;
    /**
     * Kept from open() so the first test can drive the nav through pause, stop and destroy.
     */
    private ActivityController<GlobalNavActivity> nav;

    @Before
    public void start()
    {
        // Static, so an earlier test's activity could still be set; with it null, events queue as
        // the asserts below expect.
        GlobalNavActivity.instance = null;
        game = GameTestSupport.startGame();
    }

    private static int gns(int id, int arg, String bytes, String chars)
    {
        // Passes null through and hands over any trailing \0 the test writes, so "Season opens
        // tomorrow\0" arrives as 22 bytes.
        return GluJNICallback.gnsEvent(id, arg, bytes == null ? null : bytes.getBytes(), chars == null ? null : chars.toCharArray());
    }

    /** gnsEvent(1) with no nav: GameLet.openGlobalNav() starts the activity, built here as Android would. */
    private GlobalNavActivity open()
    {
        // With no nav yet, event 1 answers 0 and only records the start intent; the activity runs
        // when it is built below.
        assertEquals(0, gns(1, 0, null, null));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(GlobalNavActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent keeps whatever GameLet put in it, and setup() runs the
        // activity up to resumed.
        nav = Robolectric.buildActivity(GlobalNavActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return nav.get();
    }

    @Test
    public void navOpensReplaysQueueAndCloses()
    {
        // No nav exists, so these are held in the queue; the trailing \0 is gone from the message
        // shown later.
        assertEquals(-1, gns(3, 0, "Season opens tomorrow\0", null));
        assertEquals(-1, gns(4, 0, null, null));
        assertEquals(0, gns(10, 7, null, "Save?"));
        assertEquals(3, GlobalNavActivity.pendingEvents.size());

        GlobalNavActivity activity = open();
        assertSame(activity, GlobalNavActivity.instance);
        // Opening replays and empties the queue, so both the message dialog and the Save? prompt
        // show.
        assertTrue(GlobalNavActivity.pendingEvents.isEmpty());
        assertTrue(MessageDialog.dialog.isShowing());
        assertEquals("Season opens tomorrow", shadowOf(MessageDialog.dialog).getMessage().toString());
        assertEquals(0, MessageDialog.dialog.status);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Save?", shadowOf(prompt).getMessage().toString());
        // Event 8 answers 1 here because event 4 was replayed; before any event 4 it answers 0, as
        // the third test shows.
        assertEquals(1, gns(8, 0, null, null));

        // The close is posted, so the looper must run before the activity reports finishing.
        activity.postCloseNav();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The nulls below are checked only after the lifecycle has been driven to destroy.
        nav.pause().stop().destroy();
        assertNull(GlobalNavActivity.instance);
        assertNull(PromptManager.instance);
        assertTrue(GlobalNavActivity.pendingEvents.isEmpty());
    }

    @Test
    public void queueCountsPromptsAndPendingCloseOpensUpsell()
    {
        assertEquals(0, gns(9, 0, null, "a"));
        assertEquals(0, gns(3, 0, "abcd", null));
        assertEquals(1, gns(12, 1, null, "a"));
        assertFalse(GlobalNavActivity.hasPendingCloseEvent());
        // hasPendingCloseEvent turns true only once event 4 with arg 3 is queued.
        assertEquals(1, gns(4, 3, null, null));
        assertTrue(GlobalNavActivity.hasPendingCloseEvent());

        // With a close pending, event 1 opens no nav: it sets pendingNavigation and starts a view
        // intent on the Glu-Upsell-URL property, and nothing else is started.
        assertEquals(0, gns(1, 0, null, null));
        assertTrue(game.pendingNavigation);
        Intent upsell = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, upsell.getAction());
        assertEquals(game.properties.get("Glu-Upsell-URL"), upsell.getDataString());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void promptsAnswerAndPassTheButtonOn()
    {
        GlobalNavActivity activity = open();
        // Event 8 answers 0 until event 4 with arg 3 has been sent, then 1.
        assertEquals(0, gns(8, 0, null, null));
        gns(4, 3, null, null);
        assertEquals(1, gns(8, 0, null, null));
        assertEquals(0, MessageDialog.dialog.status);

        assertEquals(1, gns(9, 0, null, "Rate"));
        assertEquals(1, gns(12, 0, null, "Rate"));
        // After event 12 with "Rate", events 9 and 10 with that text answer 0, while event 10 with
        // a new text answers 1 and opens a dialog.
        assertEquals(0, gns(9, 0, null, "Rate"));
        assertEquals(0, gns(10, 5, null, "Rate"));
        assertEquals(1, gns(10, 5, null, "Quit?"));
        AlertDialog prompt = game.dialog;
        // Events 13 and 15 with id 5 change the open prompt's message and title in place, on the
        // same dialog object.
        gns(13, 5, null, "Really quit?");
        gns(15, 5, null, "Quit");
        assertEquals("Really quit?", shadowOf(prompt).getMessage().toString());
        assertEquals("Quit", shadowOf(prompt).getTitle().toString());

        // Cancelling through the activity's listener dismisses the prompt and drops it from the
        // table.
        activity.onCancel(prompt);
        assertFalse(prompt.isShowing());
        assertTrue(PromptManager.instance.prompts.isEmpty());

        // Event 11 shows a dialog that event 14 dismisses; the prompt table stays empty
        // throughout.
        assertEquals(1, gns(11, 0, null, "Saved"));
        assertTrue(game.dialog.isShowing());
        gns(14, 0, null, null);
        assertFalse(game.dialog.isShowing());
        assertTrue(PromptManager.instance.prompts.isEmpty());
    }

    @Test
    public void eachPromptAnsweredReportsItsOwnIdAndLeavesTheTable()
    {
        open();
        gns(10, 9, null, "Save?");
        // game.dialog holds only the newest prompt, so the Save? dialog is kept before the second
        // opens.
        AlertDialog save = game.dialog;
        gns(10, 7, null, "Quit?");
        // Clicking the newer prompt's button removes only id 7; its handling is posted, hence the
        // idle.
        game.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singleton(9), PromptManager.instance.prompts.keySet());
        // The older prompt still answers after a newer one was shown, and the table ends empty.
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(save.isShowing());
        assertTrue(PromptManager.instance.prompts.isEmpty());
    }
}
