package com.nordanix.android;

import android.graphics.Canvas;

/**
 * A rectangle of the download screen. Subclasses draw with the paints of
 * ResFileDownloadView.instance; only option buttons and the tooltip react to touch.
 */
public abstract class Widget
{
	public int	x;
	public int	y;
	public int	width;
	public int	height;

	/** A height of 0 keeps the widget's own height. */
	public void setBounds( final int x, final int y, final int width, final int height )
	{
		this.x = x;
		this.y = y;
		this.width = width;
		// Only exactly 0 does; a negative height is kept, and contains() then matches nothing.
		this.height = ( height == 0 ) ? getOwnHeight() : height;
	}

	protected int getOwnHeight()
	{
		// One line of text with padding on both sides, e.g. 16 + 2 × 4 = 24.
		return ResFileDownloadView.textSize + ( ResFileDownloadView.padding << 1 );
	}

	public void update( final int timeElapsed )
	{
	}

	public abstract void draw( Canvas canvas );

	public boolean contains( final int px, final int py )
	{
		// Half-open: the right and bottom edges fall outside, so abutting widgets never both match
		// a point.
		return ( px >= x ) && ( px < x + width ) && ( py >= y ) && ( py < y + height );
	}

	public void onTouchDown( final int px, final int py )
	{
	}

	public void onTouchUp( final int px, final int py )
	{
	}

	public void cancelTouch()
	{
	}

	/** The id once selected; -2 (no selection) otherwise. */
	public int getSelectedId()
	{
		return -2;
	}
}
