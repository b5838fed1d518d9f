// Stand-in for the leaderboards and achievements service: nothing is reachable, so every event
// answers 0.
package com.nordanix.android;

public class GameCenter
{
	public static int dispatchEvent(final int eventID, final int arg1, final int arg2)
	{
		DebugLog.log("GameCenter.dispatchEvent(" + eventID + ", " + arg1 + ", " + arg2 + "): stand-in, answers 0");
		return 0;
	}
}
