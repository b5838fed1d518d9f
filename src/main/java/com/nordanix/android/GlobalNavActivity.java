/*
 * Activity that hosts Global Nav. Events queued statically through queueEvent while it is absent
 * are replayed in onCreate, after GlobalNav is built and reset to its home menu. GameLet.onCreate
 * and this onDestroy clear the queue through resetEvents. Dialog clicks go through GameLet's
 * modalCallback and dialog field. onDestroy notifies native code unless the game is shutting down,
 * then clears the singletons.
 */
package com.nordanix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.util.Vector;

public class GlobalNavActivity extends Activity implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener
{
	/**
	 * What each code triggers is decided by GlobalNavHandler.
	 */
	private static final int MSG_REFRESH_VIEW = 0x10;
	private static final int MSG_CLOSE_ACTIVITY = 0x11;
	private static final int MSG_OPEN_ACTIVITY = 0xD;
	private static final int MSG_PAUSE_ACTIVITY = 0xE;

	/** Events queued for dispatch when this activity is created. */
	public static Vector pendingEvents = null;

	/** The number of queued events of types 9 to 12. */
	public static int pendingEventCount = 0;

	// The single static instance of this activity.
	public static GlobalNavActivity instance = null;

	View contentView = null;

	public Handler handler = new GlobalNavHandler(this);

	public static void resetEvents()
	{
		GlobalNavActivity.pendingEvents = new Vector();
		GlobalNavActivity.pendingEventCount = 0;
	}

	public static void queueEvent(final int evtType, final int subtype, final byte[] responseData, char[] cookie)
	{
		// Every event is queued, but only types 9 to 12 raise the counter; for example, 0xA counts
		// and 0x4 does not.
		GlobalNavActivity.pendingEvents.addElement(new NavEvent(evtType, subtype, responseData, cookie));

		if(evtType == 0x9)
			GlobalNavActivity.pendingEventCount++;
		else
			if(evtType == 0xA)
				GlobalNavActivity.pendingEventCount++;
			else
				if(evtType == 0xB)
					GlobalNavActivity.pendingEventCount++;
				else
					if(evtType == 0xC)
						GlobalNavActivity.pendingEventCount++;
	}

	/** Returns true if an event of type 4 with subtype 3 is queued. */
	public static boolean hasPendingCloseEvent()
	{
		// A null queue counts as no pending close. Otherwise the queue is scanned in order.
		if(GlobalNavActivity.pendingEvents != null)
		{
			for(int i = 0; i < GlobalNavActivity.pendingEvents.size(); i++)
				if(((NavEvent)GlobalNavActivity.pendingEvents.elementAt(i)).type == 0x4 && ((NavEvent)GlobalNavActivity.pendingEvents.elementAt(i)).subtype == 0x3)
					return true;

			return false;
		}
		else
			return false;
	}

	public void finishApp()
	{
		DebugLog.log("~~ GlobalNavActivity.finishApp() called");
		finish();
	}

	public void postRefreshNav()
	{
		this.handler.sendEmptyMessage(GlobalNavActivity.MSG_REFRESH_VIEW);
	}

	public void postCloseNav()
	{
		this.handler.sendEmptyMessage(GlobalNavActivity.MSG_CLOSE_ACTIVITY);
	}

	public void postResumeNav()
	{
		this.handler.sendEmptyMessage(GlobalNavActivity.MSG_OPEN_ACTIVITY);
	}

	public void postPauseNav()
	{
		this.handler.sendEmptyMessage(GlobalNavActivity.MSG_PAUSE_ACTIVITY);
	}

	/** A canceled dialog is handled like a click on its negative button. */
	@Override
	public void onCancel(final DialogInterface dialog)
	{
		// After the negative-button path, the idle timer is reset again.
		this.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);

		GameLet.instance.resetIdleTimer();
	}

	@Override
	public void onClick(final DialogInterface dialog, final int whichButton)
	{
		boolean closeDialog = true;

		// the callback and the default close act on the dialog that was clicked
		GameLet.instance.dialog = (AlertDialog) dialog;

		if(GameLet.instance.modalCallback != null)
		{
			try
			{
				GameLet.instance.modalCallback.invoke(null, whichButton);
				closeDialog = false;
			}
			catch(final Exception e)
			{
				DebugLog.logError("Error: Exception with the modal dialog callback.", e);
			}
		}

		// Default behaviour when there is no callback or the callback failed.
		if(closeDialog)
		{
			DebugLog.log("No callback provided (or usable) for this dialog. This onClick action will close the dialog.");
			GameLet.instance.resetIdleTimer();
			GameLet.instance.dialog.dismiss();
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		DebugLog.log("onConfigurationChanged");
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		DebugLog.log("~~ GlobalNavActivity.onCreate");
		super.onCreate(savedInstanceState);

		// GameUtils is pointed at this activity while navigation is open.
		GameUtils.setActivity(this);

		// resolve the singleton
		GlobalNavActivity.instance = this;

		new GlobalNav();
		GlobalNav.instance.showHome(); // resets to menu home

		// dispatch the queued events, oldest first
		while(GlobalNavActivity.pendingEvents.size() > 0)
			((NavEvent)GlobalNavActivity.pendingEvents.elementAt(0)).dispatch();
	}

	@Override
	public void onDestroy()
	{
		DebugLog.log("~~ GlobalNavActivity.onDestroy");

		// Native code is notified only while the game is not shutting down.
		if((GameLet.instance != null) && !GameLet.instance.isShuttingDown())
			GluJNI.gnsCallbackEvent(256, 0, null);

		GlobalNavActivity.instance = null;

		GlobalNav.instance = null;
		PromptManager.instance = null;

		// Clears any events still queued.
		GlobalNavActivity.resetEvents();

		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		DebugLog.log("~~ GlobalNavActivity.onPause");
		super.onPause();
	}

	@Override
	public void onRestart()
	{
		DebugLog.log("~~ GlobalNavActivity.onRestart");
		super.onRestart();
	}

	@Override
	public void onResume()
	{
		DebugLog.log("~~ GlobalNavActivity.onResume");
		super.onResume();
	}

	@Override
	public void onStart()
	{
		DebugLog.log("~~ GlobalNavActivity.onStart");
		super.onStart();
	}

	@Override
	public void onStop()
	{
		DebugLog.log("~~ GlobalNavActivity.onStop");
		super.onStop();
	}
}
