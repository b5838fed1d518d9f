package com.nordanix.android;

/** The in-game video view under the name the game clears it by. */
public class DMAVideoView extends VideoPlayer
{
}
