package com.nordanix.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Starts the game the way Android does, with the resource server stand-in up. */
public class GameTestSupport
{
    public static ActivityController<GameLet> launch()
    {
        ResourceServer.start(18431, new File("stubs/resources"));
        return Robolectric.buildActivity(GameLet.class).setup();
    }

    /** Launches, then runs the download screen's end: handler code 1 starts the game view. */
    public static GameLet startGame()
    {
        GameLet game = launch().get();
        game.postStartMessage();
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }
}
