// Stand-in for the game's resource download server: serves the files of one folder over HTTP on
// 127.0.0.1, honouring a Range request (206 with Content-Range) so a download can resume.
package com.nordanix.android;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ResourceServer
{
	static HttpServer server;

	/** Starts serving folder on port, unless already started. */
	public static synchronized void start( final int port, final File folder )
	{
		if ( server != null )
		{
			return;
		}
		try
		{
			server = HttpServer.create( new InetSocketAddress( "127.0.0.1", port ), 0 );
		}
		catch ( IOException e )
		{
			throw new UncheckedIOException( e );
		}
		server.createContext( "/", ex -> serve( ex, folder ) );
		server.start();
	}

	public static synchronized void stop()
	{
		if ( server != null )
		{
			server.stop( 0 );
			server = null;
		}
	}

	static void serve( final HttpExchange ex, final File folder ) throws IOException
	{
		final File f = new File( folder, ex.getRequestURI().getPath().substring( 1 ) );
		final boolean head = "HEAD".equals( ex.getRequestMethod() );
		if ( !f.isFile() )
		{
			ex.sendResponseHeaders( 404, -1 );
			ex.close();
			return;
		}
		final byte[] data = Files.readAllBytes( f.toPath() );
		int from = 0;
		int to = data.length - 1;
		int code = 200;
		final String range = ex.getRequestHeaders().getFirst( "Range" );
		if ( range != null && range.startsWith( "bytes=" ) )
		{
			final String[] ends = range.substring( 6 ).split( "-", -1 );
			from = Integer.parseInt( ends[0].trim() );
			if ( ends[1].trim().length() > 0 )
			{
				to = Math.min( to, Integer.parseInt( ends[1].trim() ) );
			}
			if ( from > to )
			{
				ex.getResponseHeaders().set( "Content-Range", "bytes */" + data.length );
				ex.sendResponseHeaders( 416, -1 );
				ex.close();
				return;
			}
			code = 206;
			ex.getResponseHeaders().set( "Content-Range", "bytes " + from + "-" + to + "/" + data.length );
		}
		ex.getResponseHeaders().set( "Content-Type", "application/octet-stream" );
		ex.sendResponseHeaders( code, head ? -1 : to - from + 1 );
		if ( !head )
		{
			try ( OutputStream out = ex.getResponseBody() )
			{
				out.write( data, from, to - from + 1 );
			}
		}
		ex.close();
	}
}
