package com.nordanix.android;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * HTTP transfer of the resource file on its own thread. The file is continued from the bytes it
 * already holds (Range). Progress and the outcome wait for the screen's tick, which takes them
 * through hasPendingWork() / processPendingWork().
 */
public class Downloader
{
	public static final int		STATUS_IDLE		= 0;
	public static final int		STATUS_RUNNING	= 1;
	public static final int		STATUS_DONE		= 2;
	public static final int		STATUS_FAILED	= 3;

	/**
	 * The last Downloader constructed; GameSession reaches the transfer through it.
	 */
	public static Downloader	instance		= null;

	private volatile int		status			= STATUS_IDLE;
	private volatile long		received		= 0;	// bytes in the file
	private volatile long		total			= 0;	// bytes the file will hold, 0 if unknown
	private volatile boolean	pending			= false;
	private volatile boolean	cancelled		= false;
	private volatile String		error			= null;
	private volatile byte[]		header			= null;
	private volatile byte[]		data			= null;	// the last block received
	private Thread				thread			= null;

	public Downloader()
	{
		instance = this;
	}

	/** A new screen drops what a finished transfer left for an earlier one. */
	public void init()
	{
		// Only when no transfer is running, so a live transfer's progress is still handed to the
		// new screen.
		if ( thread == null || !thread.isAlive() )
		{
			pending = false;
		}
	}

	public Thread start( final String url, final String path )
	{
		// An earlier transfer is asked to stop first, so its thread does not keep writing the same
		// file.
		cancel();
		cancelled = false;
		status = STATUS_RUNNING;
		error = null;
		thread = new Thread( "Downloader" )
		{
			@Override
			public void run()
			{
				transfer( url, path );
			}
		};
		thread.start();
		return thread;
	}

	private void transfer( final String url, final String path )
	{
		final File file = new File( path );
		file.getParentFile().mkdirs();
		// The bytes already on disk are kept, and only the rest is asked for.
		received = file.length();
		pending = true;
		DebugLog.log( "Downloading " + url + " to " + path + " from byte " + received );
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection)new URL( url ).openConnection();
			connection.setConnectTimeout( 15000 );
			connection.setReadTimeout( 30000 );
			if ( received > 0 )
			{
				connection.setRequestProperty( "Range", "bytes=" + received + "-" );
			}
			final int code = connection.getResponseCode();
			final StringBuilder sb = new StringBuilder();
			for ( Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet() )
			{
				sb.append( e.getKey() == null ? "" : e.getKey() + ": " ).append( String.join( ", ", e.getValue() ) ).append( "\r\n" );
			}
			header = sb.toString().getBytes( "UTF-8" );
			if ( code == 416 )
			{
				// nothing left to fetch: the file check decides
				finish( STATUS_DONE, null );
				return;
			}
			if ( code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL )
			{
				finish( STATUS_FAILED, "HTTP " + code );
				return;
			}
			// a server that ignores the Range sends the whole file
			final boolean append = ( code == HttpURLConnection.HTTP_PARTIAL );
			// A 200 reply carries the whole file, so counting restarts at zero and the stream
			// below overwrites instead of appending.
			if ( !append )
			{
				received = 0;
			}
			final long length = connection.getContentLengthLong();
			// Content-Length counts only the bytes still to come: 1000 on disk plus a 206 of 500
			// gives 1500. An unknown length leaves 0 and skips the early-end check.
			total = ( length < 0 ) ? 0 : received + length;
			final byte[] buffer = new byte[8192];
			try ( InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream( file, append ) )
			{
				for ( int n; !cancelled && ( n = in.read( buffer ) ) > 0; )
				{
					out.write( buffer, 0, n );
					received += n;
					// A copy, since the buffer is filled again by the next read.
					data = Arrays.copyOf( buffer, n );
					pending = true;
				}
			}
			// A cancelled transfer posts no outcome, and status stays IDLE as cancel() set it.
			if ( cancelled )
			{
				return;
			}
			if ( total > 0 && received < total )
			{
				finish( STATUS_FAILED, "The file ended early (" + received + " of " + total + " bytes)." );
				return;
			}
			finish( STATUS_DONE, null );
		}
		catch ( IOException e )
		{
			DebugLog.log( "Download failed: " + e );
			// An error caused by cancelling is logged but not reported.
			if ( !cancelled )
			{
				finish( STATUS_FAILED, e.getMessage() );
			}
		}
		finally
		{
			if ( connection != null )
			{
				connection.disconnect();
			}
		}
	}

	private void finish( final int result, final String message )
	{
		error = ( message == null ) ? null : "Download failed: " + message;
		status = result;
		pending = true;
	}

	public boolean hasPendingWork()
	{
		return pending;
	}

	/** Runs on the screen's tick: hands progress and the outcome to the screen. */
	public void processPendingWork()
	{
		// Cleared before reading, so a block that lands meanwhile sets it again and is taken on
		// the next tick.
		pending = false;
		final ResFileDownloadView view = ResFileDownloadView.instance;
		view.existingSize = (int)received;
		if ( status == STATUS_DONE || status == STATUS_FAILED )
		{
			GameSession.instance.activeDownload = null;
			if ( status == STATUS_DONE )
			{
				// The resume state is cleared only once the file reaches the full size; a 416 on a
				// short file keeps it.
				if ( received >= GameLet.resFileSize )
				{
					GameSession.instance.clearResumeState();
				}
				view.downloadDone = true;
			}
			else
			{
				view.statusMessage = error;
				view.downloadFailed = true;
			}
		}
	}

	public int getStatus()
	{
		return status;
	}

	/** Percent of the last transfer. */
	public int getProgress()
	{
		// 750 of 1500 bytes gives 50; with no known total it stays 0.
		return ( total > 0 ) ? (int)( received * 100 / total ) : 0;
	}

	public byte[] getData()
	{
		return data;
	}

	public byte[] getHeader()
	{
		return header;
	}

	public void cancel()
	{
		final Thread t = thread;
		if ( t != null && t.isAlive() )
		{
			// The loop sees the flag before its next read. join gives up after 2 seconds, so the
			// thread may still be finishing.
			cancelled = true;
			status = STATUS_IDLE;
			try
			{
				t.join( 2000 );
			}
			catch ( InterruptedException e )
			{
			}
		}
		pending = false;
	}
}
