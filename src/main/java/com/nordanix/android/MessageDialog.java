package com.nordanix.android;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The nav's message dialog; the engine sets its message, text and status.
 */
public class MessageDialog extends AlertDialog
{
	/** The dialog of the open nav, made by GlobalNav.showHome(). */
	public static MessageDialog dialog = null;

	/** The status last set; setting it shows the dialog. */
	public int status = 0;

	public MessageDialog(final Context context)
	{
		super(context);
		// A message set while showing appears only if the dialog was built with one.
		setMessage("");
	}

	public void setText(final String text)
	{
		// The text becomes the title, not the message.
		setTitle(text);
	}

	public void setStatus(final int status)
	{
		this.status = status;
		// Each status set calls show(); on a dialog already showing it stays on screen.
		show();
	}
}
