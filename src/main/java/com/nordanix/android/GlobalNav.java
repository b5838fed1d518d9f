package com.nordanix.android;

import android.widget.FrameLayout;

/**
 * Global Nav inside GlobalNavActivity: its home screen, message dialog and prompts.
 */
public class GlobalNav
{
	public static GlobalNav instance = null;

	public GlobalNav()
	{
		GlobalNav.instance = this;
	}

	/** Shows the home screen as the activity's content and makes the nav's dialog and prompts. */
	public void showHome()
	{
		final GlobalNavActivity activity = GlobalNavActivity.instance;

		// Kept on the activity so GlobalNavHandler can redraw it and show or hide it.
		activity.contentView = new FrameLayout(activity);
		activity.setContentView(activity.contentView);

		MessageDialog.dialog = new MessageDialog(activity);
		new PromptManager();
	}
}
