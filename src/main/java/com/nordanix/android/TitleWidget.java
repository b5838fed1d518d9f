/*
 * Fills its bounds with a translucent black bar, then draws the text in titlePaint, inset by the
 * padding.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Paint;

/** The title bar at the top of the download screen. */
public class TitleWidget extends Widget
{
	public String	text;

	public TitleWidget( final String text )
	{
		this.text = text;
	}

	public static int getDefaultHeight()
	{
		return ResFileDownloadView.textSize + ( ResFileDownloadView.padding << 1 );
	}

	@Override
	public void draw( final Canvas canvas )
	{
		final Paint bar = new Paint();
		bar.setColor( 0xC0000000 );
		canvas.drawRect( x, y, x + width, y + height, bar );
		// The baseline sits four fifths of textSize below the top padding: y 0, padding 4 and
		// textSize 20 give 4 + 16 = 20.
		canvas.drawText( text, x + ResFileDownloadView.padding, y + ResFileDownloadView.padding + ResFileDownloadView.textSize * 4 / 5,
				ResFileDownloadView.instance.titlePaint );
	}
}
