package com.nordanix.android;

import android.graphics.Canvas;

/** One centred line of text, shown above the ad area. */
public class TipWidget extends Widget
{
	public String	text;

	public TipWidget( final String text )
	{
		this.text = text;
	}

	@Override
	public void draw( final Canvas canvas )
	{
		// Centre-aligned paint at half the width; baseline one text size below the top.
		canvas.drawText( text, x + ( width >> 1 ), y + ResFileDownloadView.textSize, ResFileDownloadView.instance.whiteCenterPaint );
	}
}
