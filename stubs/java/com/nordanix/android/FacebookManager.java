// Stand-in for Facebook sign-in and sharing: nobody is signed in, so a login, share or request is
// refused and the engine is told through GluJNI.sendFacebookData(its facebookEvent id, 0, null);
// nothing is sent.
package com.nordanix.android;

public class FacebookManager
{
	public static FacebookManager instance = new FacebookManager();

	public void login()
	{
		refuse(1);
	}

	public void logout()
	{
		DebugLog.log("FacebookManager.logout(): nobody is signed in");
	}

	public void refreshSession()
	{
		DebugLog.log("FacebookManager.refreshSession(): no session");
	}

	public void shareMessage(final String message)
	{
		refuse(7);
	}

	/** Requests of handler codes 6, 7 and 8 (facebookEvent 3, 4 and 5), carrying GameLet.savedState. */
	public void request(final int code, final String data)
	{
		refuse(code - 3);
	}

	private void refuse(final int eventID)
	{
		DebugLog.log("FacebookManager: not signed in, facebookEvent " + eventID + " refused");
		GluJNI.sendFacebookData(eventID, 0, null);
	}
}
