/*
 * Application object that saves itself in a static field and creates an AppState at process start
 * if none exists; on terminate, both static references are cleared.
 */
package com.nordanix.android;

import android.app.Application;

public class GluApplication extends Application
{
	public static GluApplication instance = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		GluApplication.instance = this;

		if(AppState.instance == null)
			new AppState();
	}

	@Override
	public void onLowMemory()
	{
		DebugLog.log("GluApplication.onLowMemory() called");
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
		DebugLog.log("GluApplication.onTerminate() called");

		AppState.instance = null;

		GluApplication.instance = null;
	}
}
