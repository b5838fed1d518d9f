package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * The tooltip icon: a tap selects it (id 12) and the screen shows its text in a dialog.
 */
public class MessageWidget extends OptionWidget
{
	public MessageWidget( final String text )
	{
		// 12 is the id getSelectedId() reports once the icon is tapped.
		super( text, 12 );
	}

	/** The tooltips carry no link. */
	public String getUrl()
	{
		return null;
	}

	public String getText()
	{
		return text;
	}

	@Override
	public void draw( final Canvas canvas )
	{
		final ResFileDownloadView v = ResFileDownloadView.instance;
		final Drawable d = v.aboutDrawable;
		d.setBounds( x, y, x + width, y + height );
		// Tinted with the view's color filter while pressed; null clears the tint.
		d.setColorFilter( pressed ? v.colorFilter : null );
		d.draw( canvas );
	}
}
