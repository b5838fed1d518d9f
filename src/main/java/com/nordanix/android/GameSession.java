package com.nordanix.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * The resource download's session: the resume state kept across launches, the running transfer
 * and the check that the local file is complete.
 */
public class GameSession
{
	public static GameSession	instance		= null;
	public boolean				resumePending	= false;
	public String				specialFileName	= null;
	/** The transfer thread while a download runs, else null. */
	public Thread				activeDownload	= null;

	public GameSession()
	{
		instance = this;
		// Read at construction, so a download cut off in an earlier launch is seen on the next.
		resumePending = getPrefs().getBoolean( "resumePending", false );
	}

	private SharedPreferences getPrefs()
	{
		return GameLet.instance.getSharedPreferences( "download", Context.MODE_PRIVATE );
	}

	public void saveState()
	{
		// commit() writes before returning.
		getPrefs().edit().putBoolean( "resumePending", resumePending ).commit();
	}

	public void clearResumeState()
	{
		resumePending = false;
		saveState();
	}

	public boolean hasSpecial()
	{
		return GameLet.specialFileNames != null;
	}

	public int getSpecialSize()
	{
		int size = 0;
		// Without special files the sum is 0.
		for ( int i = 0; hasSpecial() && i < GameLet.specialFileSizes.length; i++ )
		{
			size += GameLet.specialFileSizes[i];
		}
		return size;
	}

	/** True when the local file (internal, SD card, legacy SD card) has the size and CRC32 wanted. */
	public boolean isSpecialPending()
	{
		File f = new File( GameUtils.getInternalFilePath() );
		// The first location that exists is the one checked.
		if ( !f.exists() )
		{
			f = new File( GameUtils.getSdCardFilePath() );
		}
		if ( !f.exists() )
		{
			f = new File( GameUtils.getLegacySdCardFilePath() );
		}
		// The size check comes first, so a wrong-sized file is not read for the CRC.
		if ( !f.isFile() || f.length() != GameLet.resFileSize )
		{
			return false;
		}
		final CRC32 crc = new CRC32();
		final byte[] buffer = new byte[65536];
		try ( InputStream in = new FileInputStream( f ) )
		{
			// The whole file is read on the calling thread.
			for ( int n; ( n = in.read( buffer ) ) > 0; )
			{
				crc.update( buffer, 0, n );
			}
		}
		catch ( IOException e )
		{
			DebugLog.log( "CRC check failed: " + e );
			return false;
		}
		return crc.getValue() == GameLet.resFileHash;
	}

	/** Fetches the screen's downloadUrl into its downloadPath, after the bytes already there. */
	public void startDownload()
	{
		// Saved before the thread starts, so a process killed mid-transfer leaves it set.
		resumePending = true;
		saveState();
		activeDownload = Downloader.instance.start( ResFileDownloadView.instance.downloadUrl, ResFileDownloadView.instance.downloadPath );
	}

	/** This build has no special files: continues the resource file the same way. */
	public void startSpecialDownload()
	{
		startDownload();
	}

	public void stopDownload()
	{
		// May block up to 2 seconds while the thread stops.
		Downloader.instance.cancel();
		activeDownload = null;
	}
}
