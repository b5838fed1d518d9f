package com.nordanix.android;

import android.widget.FrameLayout;

/** The game's screen: the game surface with the overlays laid over it. */
public class GameView extends FrameLayout
{
    public static GameView instance = null;

    public GameView(GameLet game)
    {
        super(game);
        instance = this;
    }

    /** Holds the game surface, lays the overlays on it and marks the engine started. */
    public void start()
    {
        GameSurface surface = GameLet.instance.gameSurface;

        addView(surface);

        new WebOverlay(this);
        new VideoPlayer();
        // Set only after the surface is added and the overlays are made, so the flag means all
        // three are in place.
        GameLet.instance.engineStarted = true;
    }
}
