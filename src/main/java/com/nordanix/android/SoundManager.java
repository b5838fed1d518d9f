package com.nordanix.android;

/** The game's name for the sound system; constructing it sets DeviceSound.instance. */
public class SoundManager extends DeviceSound
{
}
