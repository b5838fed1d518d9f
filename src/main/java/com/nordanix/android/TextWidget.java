/*
 * Draws text paragraph by paragraph, breaking each into lines that fit the width less padding, and
 * narrows any line whose band overlaps a MessageWidget so that it stops before it.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Paint;

/** Message text, wrapped at word breaks to the widget's width. */
public class TextWidget extends Widget
{
	public String	text;

	public TextWidget( final String text )
	{
		setText( text );
	}

	public void setText( final String text )
	{
		this.text = ( text == null ) ? "" : text;
	}

	@Override
	public void draw( final Canvas canvas )
	{
		final Paint paint = ResFileDownloadView.instance.infoPaint;
		final int pad = ResFileDownloadView.padding;
		int line = y + pad + ResFileDownloadView.textSize;
		// lines beside the tooltip icon end before it
		Widget icon = null;
		for ( Object w : ResFileDownloadView.instance.widgets )
		{
			if ( w instanceof MessageWidget )
			{
				icon = (Widget)w;
			}
		}
		// Limit -1 keeps trailing empty pieces, so "a\n" draws "a" and then a blank line.
		for ( String para : text.split( "\n", -1 ) )
		{
			do
			{
				int room = width - ( pad << 1 );
				if ( ( icon != null ) && ( line + pad > icon.y ) && ( line - ResFileDownloadView.textSize < icon.y + icon.height ) )
				{
					room = Math.min( room, icon.x - x - ( pad << 1 ) );
				}
				int n = paint.breakText( para, true, room, null );
				if ( n < para.length() )
				{
					final int space = para.lastIndexOf( ' ', n );
					// Back up to just after the last space at or before n; with none, keep n but
					// at least one character so the loop always advances, e.g. n = 0 in a very
					// narrow room becomes 1.
					n = ( space > 0 ) ? space + 1 : Math.max( n, 1 );
				}
				canvas.drawText( para.substring( 0, n ).trim(), x + pad, line, paint );
				para = para.substring( n );
				line += ResFileDownloadView.textSize + pad;
			}
			while ( para.length() > 0 );
		}
	}
}
