package com.nordanix.android;

import android.content.Context;
import android.graphics.Color;

/** The resource download screen, sized to the screen. */
public class LoadingView extends ResFileDownloadView
{
	public LoadingView( final Context context )
	{
		super( context );
		// the screen's text is white
		setBackgroundColor( Color.BLACK );
		// The full screen size, so the download screen covers the whole screen.
		init( GameUtils.getScreenWidth(), GameUtils.getScreenHeight() );
	}

	/** Called directly by GameLet.postSuspendMessage() before Froyo; the download goes on. */
	public void onPause()
	{
		DebugLog.log( "LoadingView.onPause()" );
	}
}
