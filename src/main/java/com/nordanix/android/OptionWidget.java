/*
 * A labelled rounded button tracking press and selection; it relies on
 * ResFileDownloadView.instance for its shared paints and for reporting a selection.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A button: a press inside followed by a release inside selects it and reports it through
 * ResFileDownloadView.setActiveWidget(); a press that slides off is cancelled.
 */
public class OptionWidget extends Widget
{
	public String	text;
	public int		id;
	public boolean	pressed		= false;
	public boolean	selected	= false;

	public OptionWidget( final String text, final int id )
	{
		this.text = text;
		this.id = id;
	}

	@Override
	protected int getOwnHeight()
	{
		// Text height plus four paddings; textSize 20 with padding 5 gives 40.
		return ResFileDownloadView.textSize + ( ResFileDownloadView.padding << 2 );
	}

	@Override
	public void onTouchDown( final int px, final int py )
	{
		pressed = true;
	}

	@Override
	public void onTouchUp( final int px, final int py )
	{
		// Only a release after an uncancelled press selects; a stray release does nothing.
		if ( pressed )
		{
			pressed = false;
			// This class never clears selected, so the id stays reported after one selection.
			selected = true;
			ResFileDownloadView.instance.setActiveWidget( this );
		}
	}

	@Override
	public void cancelTouch()
	{
		pressed = false;
	}

	@Override
	public int getSelectedId()
	{
		return selected ? id : -2;
	}

	@Override
	public void draw( final Canvas canvas )
	{
		final ResFileDownloadView v = ResFileDownloadView.instance;
		final Paint fill = new Paint();
		fill.setAntiAlias( true );
		// pressed: yellow with black text; normal: dark grey with white text
		fill.setColor( pressed ? 0xFFFFF716 : 0xFF404040 );
		final RectF r = new RectF( x, y, x + width, y + height );
		canvas.drawRoundRect( r, ResFileDownloadView.padding, ResFileDownloadView.padding, fill );
		// Copies the shared paint so shrinking the text below stays local to this draw.
		final Paint textPaint = new Paint( pressed ? v.blackCenterPaint : v.whiteCenterPaint );
		final float room = width - ( ResFileDownloadView.padding << 1 );
		if ( textPaint.measureText( text ) > room )
		{
			// Scales the size by room over text width, so a 200px label in 150px room is drawn at
			// 0.75 of its size.
			textPaint.setTextSize( textPaint.getTextSize() * room / textPaint.measureText( text ) );
		}
		// Ascent is negative, so subtracting half of ascent plus descent centres the glyphs on the
		// rectangle's middle.
		canvas.drawText( text, r.centerX(), r.centerY() - ( ( textPaint.ascent() + textPaint.descent() ) / 2 ), textPaint );
	}
}
