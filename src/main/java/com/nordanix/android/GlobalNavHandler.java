/*
 * Takes message codes posted from any thread and applies them to the activity's content view
 * (redraw, show, hide) or closes the app, so these view calls happen on the main thread.
 */
package com.nordanix.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * Runs GlobalNavActivity's refresh, close, resume and pause on the main thread.
 */
public class GlobalNavHandler extends Handler
{
	private final GlobalNavActivity activity;

	public GlobalNavHandler(final GlobalNavActivity activity)
	{
		// Binding to the main looper makes handleMessage run on the UI thread whichever thread
		// builds the handler.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(final Message msg)
	{
		// Codes other than these four are ignored.
		switch(msg.what)
		{
			case 0x10:
				this.activity.contentView.invalidate();
				break;
			case 0x11:
				this.activity.finishApp();
				break;
			case 0xD:
				this.activity.contentView.setVisibility(View.VISIBLE);
				break;
			case 0xE:
				this.activity.contentView.setVisibility(View.INVISIBLE);
				break;
		}
	}
}
