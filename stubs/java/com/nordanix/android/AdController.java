package com.nordanix.android;

/**
 * Stand-in for the ad network's controller of the ads on the download screen. It keeps whether
 * the ads were asked to show; nothing is loaded or shown.
 */
public class AdController
{
	public static AdController	instance	= new AdController();
	public boolean				visible		= false;

	public void update( final int timeElapsed )
	{
	}

	public void show()
	{
		visible = true;
	}

	public void hide()
	{
		visible = false;
	}
}
