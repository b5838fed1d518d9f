/*
 * A full-screen view that runs a numbered state machine to check for, download, resume or delete a
 * resource file before the game starts. Each onDraw calls tick with the milliseconds since the
 * last frame and then posts the next redraw, so drawing drives the whole flow. tick reads the
 * one-shot input flags and the selected id of the widget recorded by setActiveWidget, picks a next
 * state, clears that input, and calls setState. setState rebuilds the widget list behind a title
 * widget, starts downloads or deletes files, adds a tooltip, and shows or hides the ad. init must
 * run before the first draw, since it sets the sizes, paints, drawables and shared instance.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.nordanix.android.deerchal.R;

import java.io.File;
import java.util.Vector;

public class ResFileDownloadView extends View
{
	/**
	 * Static and shared by every instance; loadDimensions overwrites all three with scaled values,
	 * and margin is scaled from 39 rather than the 20 set here.
	 */
	public static int		textSize		= 24;
	public static int		padding			= 6;
	public static int		margin			= 20;
	/**
	 * Set by init to the view that was last initialized.
	 */
	public static ResFileDownloadView instance		= null;
	public int				screenWidth;
	public int				screenHeight;
	public Vector			widgets			= new Vector();
	public Widget			focusedWidget	= null;

	/**
	 * -1 until the first tick moves to 0 or 6; previousState holds the state that was current
	 * before the latest setState and steers branches in states 0 and 5.
	 */
	public int				state			= -1;
	public int				previousState	= -1;
	/**
	 * backPressed and touchDown are set by the key and touch handlers and cleared at the end of
	 * every tick, so each press is seen by at most one tick.
	 */
	public boolean			backPressed		= false;
	public boolean			touchDown		= false;
	public boolean			downloadDone	= false;
	public boolean			downloadFailed	= false;
	public boolean			useInternalStorage = false;
	public boolean			waiting			= false;
	/**
	 * Bytes already on disk when a resumed main download starts; getOffset adds it to the progress
	 * shown.
	 */
	public int				existingSize	= 0;
	public String			downloadPath	= null;
	public String			downloadUrl		= null;
	public boolean			checking		= false;	// true if checking for local
													// file
	public boolean			fileExists		= false;	// true if file exists locally
	public boolean			specialPending	= false;
	public boolean			checkDone		= false;
	public boolean			sdFound			= false;	// set when the file was found at
													// the legacy SD card path
	public Drawable		logoDrawable	= null;
	public Paint			titlePaint		= null;
	public Paint			blackCenterPaint= null;
	public Paint			whiteCenterPaint= null;
	public Paint			infoPaint		= null;
	public String			saveError       = null;
	public String          statusMessage	= null;
	public String			deleteResult	= null;

	public Drawable		aboutDrawable	= null;
	public LightingColorFilter colorFilter	= null;

	/**
	 * Milliseconds left in state 4; set to 10000 on entry and reduced by the elapsed time of each
	 * unpaused tick.
	 */
	public int				countdown		= 0;
	public boolean			inputEnabled	= true;

	public int				extraCounter	= 0;
	/**
	 * Makes Downloader.instance.init run once, on the first tick seen in state 0.
	 */
	private boolean	internalChecked	= false;
	/**
	 * Makes state 12 post the start message once, after the window has focus.
	 */
	private boolean	focusRequested	= false;

	public ResFileDownloadView( final Context context )
	{
		super( context );
	}

	/**
	 * Must run before the paints are built in init(), which copy textSize when they are created.
	 */
	private void loadDimensions()
	{
		textSize = GameUtils.scale( 24 );
		padding = GameUtils.scale( 6 );
		margin = GameUtils.scale( 39 );
	}

	private int getOffset( final int state )
	{
		// Progress offset is the bytes already on disk, plus the main file size when a special
		// exists and the state is 3. Example: existingSize 0, resFileSize 5000000, state 3 with a
		// special gives 5000000.
		int result = existingSize;
		if ( GameSession.instance.hasSpecial() && state == 3 )
		{
			result += (int)GameLet.resFileSize;
		}
		return result;
	}

	/**
	 * Start time for the first tick's delta; onDraw updates it after every tick.
	 */
	public long	lastTickMillis	= System.currentTimeMillis();
	public void tick( final int timeElapsed )
	{
		// Downloader setup waits for the first tick in state 0 instead of being done in init.
		if ( !internalChecked && state == 0 )
		{
			Downloader.instance.init();
			internalChecked = true;
		}
		// Pending downloader work is handled once per tick, on the thread that draws the view.
		if( Downloader.instance.hasPendingWork() ) Downloader.instance.processPendingWork();
		final int id;
		// Selected id of the widget touched since the last tick, or -2 when none, which matches no
		// branch below.
		if ( focusedWidget != null )
		{
			id = focusedWidget.getSelectedId();
		}
		else
		{
			id = -2;
		}

		if ( widgets != null )
		{
			for ( int i = 0; i < widgets.size(); i++ )
			{
				final Widget w = (Widget)widgets.elementAt( i );
				if ( w != null )
				{
					w.update( timeElapsed );
				}
			}
		}

		// -1 means stay in the current state; setState returns at once for it.
		int nextState = -1;
		switch ( state )
		{
			// First tick: go to the resume prompt if a download was interrupted, otherwise start
			// the local file check.
			case -1:
				if ( GameSession.instance.resumePending )
					nextState = 6;
				else
					nextState = 0;
			break;

			case 0:
				// checkLocalFiles runs synchronously and sets checkDone, so the decision below is
				// made on the tick after the check.
				if ( checkDone )
				{
					// File present with a special pending: on the very first check, offer play or
					// delete (8) if the file is in internal storage, else go to 11, which starts
					// the game; after any other state, go to 11.
					if ( ( fileExists ) && ( specialPending ) )
					{
						if ( previousState == -1 )
						{
							if ( hasInternalFile() )
							{
								nextState = 8;
							}
							else
							{
								nextState = 11;
							}
						}
						else
						{
							nextState = 11;
						}
					}
					else if ( ( fileExists ) && ( GameSession.instance.hasSpecial() ) )
					{
						nextState = 6;
					}
					else if ( previousState == -1 )
					{
						// First check with no special involved: resume prompt if the file exists,
						// otherwise the storage choice; resume state is cleared either way.
						nextState = fileExists ? 6 : 1;
						GameSession.instance.clearResumeState();
					}
					else if ( ( previousState == 2 ) || ( previousState == 3 ) || ( previousState == 4 ) )
					{
						if ( fileExists )
						{
							if ( statusMessage == null )
							{
								statusMessage = GameUtils.getString( R.string.IDS_SPECIAL_DOWNLOAD_FAILED_CHECK );
							}
						}
						else
						{
							if ( saveError == null )
							{
								saveError = GameUtils.getString( R.string.IDS_DOWNLOAD_FAILED_COULD_NOT_SAVE );
							}
							statusMessage = saveError;
						}
						// Any other previous state leaves nextState at -1, so state 0 stays
						// current.
						nextState = 5;
					}
				}
				else if ( !checking )
				{
					checkLocalFiles();
				}
			break;

			case 1: // Downloading Target Select
				if ( backPressed )
				{
					nextState = 13;
				}
				else if ( id == 0 )
				{
					useInternalStorage = true;
					nextState = fileExists ? 3 : 2;
				}
				else if ( id == 1 )
				{
					if ( !GameUtils.isSdCardAvailable() )
					{
						statusMessage = GameUtils.getString( R.string.IDS_DOWNLOAD_FAILED_NO_SD_CARD );
						nextState = 5;
					}
					else
					{
						nextState = fileExists ? 3 : 2;
						useInternalStorage = false;
					}
				}
			break;

			case 2:
			case 3: // Downloading
				// Find correct widget to preserve.
				if ( widgets.size() > 0 )
				{
					Widget w = (Widget)widgets.elementAt( 0 );
					if ( !( w instanceof TextWidget ) )
					{
						if ( widgets.size() > 1 )
						{
							w = (Widget)widgets.elementAt( 1 );
						}
					}
					if ( ( w != null ) && ( w instanceof TextWidget ) )
					{
						String str = "";
						// Progress text is rebuilt each tick from getOffset and getTotalSize.
						if ( waiting )
						{
							str = GameUtils.getString( R.string.IDS_PLEASE_WAIT );
						}
						else if ( ( state == 2 ) && ( !GameSession.instance.hasSpecial() ) )
						{
							str = String.format( GameUtils.getString( R.string.IDS_DOWNLOADING ), GameUtils.formatBytes( getOffset( state ) ), GameUtils
									.formatBytes( getTotalSize() ) );
						}
						else if ( ( state == 3 ) || ( state == 2 ) )
						{
							str = String.format( GameUtils.getString( R.string.IDS_SPECIAL_DOWNLOADING_PART_1 ), GameUtils.formatBytes( getOffset( state ) ), GameUtils
									.formatBytes( getTotalSize() ) )
									+ String.format( GameUtils.getString( R.string.IDS_SPECIAL_DOWNLOADING_PART_2 ), getFileName( state ) );
						}
						( (TextWidget)w ).setText( str );
					}
				}
				if ( downloadFailed )
				{
					nextState = 5;
				}
				else if ( downloadDone && ( state != 2 || !GameSession.instance.hasSpecial() ) )
				{
					nextState = DeviceFlags.adsEnabled? 4 : 0;
				}
				else if ( backPressed )
				{
					waiting = true;
				}
			break;

			case 4: // Preparing
				// The countdown only advances while not paused, and back while preparing ends the
				// app.
				if ( countdown <= 0 )
				{
					nextState = 0;
				}
				else if ( !GameUtils.isPaused() )
				{
					countdown -= timeElapsed;
					if ( backPressed )
					{
					    GameLet.instance.finishApp();
					}
				}
			break;

			case 5: // Error Options
				if ( backPressed )
				{
					nextState = 13;
				}
				else if ( id == 6 )
				{
					if ( GameSession.instance.resumePending )
					{
						nextState = 6;
					}
					else if ( previousState == 3 )
					{
						nextState = 0;
					}
					else
					{
						nextState = 1;
					}
				}
				else if ( id == 7 )
				{
					nextState = 13;
				}
			break;

			case 6: // Resume or Restart
				if ( backPressed )
				{
					nextState = 13;
				}
				else if ( id == 10 )
				{
					// Resuming onto the SD card needs the card mounted; without it the error
					// options show the no-card message.
					if ( !useInternalStorage && !GameUtils.isSdCardAvailable() )
					{
						statusMessage = GameUtils.getString( R.string.IDS_DOWNLOAD_FAILED_NO_SD_CARD );
						nextState = 5;
					}
					else
					{
						nextState = fileExists ? 3 : 2;
					}
				}
				else if ( id == 11 )
				{
					nextState = 7;
				}
			break;

			case 7: // Restart Confirm
				if ( backPressed )
				{
					nextState = 6;
				}
				else if ( id == 8 )
				{
					// Restart confirmed: stop the download, delete the partial file, then clear
					// and save the resume flag before asking for storage again.
					GameSession.instance.stopDownload();
					deleteExistingFile();
					fileExists = false;
					GameSession.instance.resumePending = false;
					GameSession.instance.saveState();
					nextState = 1;
				}
				else if ( id == 9 )
				{
					nextState = 6;
				}
			break;

			case 8: // Play Or Delete
				if ( backPressed )
				{
					nextState = 13;
				}
				else if ( id == 2 )
				{
					nextState = 11;
				}
				else if ( id == 3 )
				{
					nextState = 9;
				}
			break;

			case 9: // Delete Confirm
				if ( backPressed )
				{
					nextState = 8;
				}
				else if ( id == 4 )
				{
					nextState = 10;
				}
				else if ( id == 5 )
				{
					nextState = 8;
				}
			break;

			case 10: // Delete Complete
				// Any touch or back after the delete result exits the app.
				if ( backPressed || touchDown )
				{
					nextState = 13;
				}
			break;

			// 11 is never current for long, since setState turns it into 12 at once.
			case 11: // Resumed
				break;

			case 12: // Start the game
				// The start message is posted once, after the view has window focus; until then
				// each tick checks again.
				if ( !focusRequested && this.hasWindowFocus() )
				{
					focusRequested = true;
					GameLet.instance.postStartMessage();
				}
			break;

			default:
				DebugLog.log( "tick() unhandled state: " + state );
		}
		// Option ids in this class run 0 to 11, so id 12 is expected from the tooltip
		// MessageWidget, which the casts require; it opens a dialog with that widget's url and
		// text.
		if ( id == 12 )
		{
			final String url = ( (MessageWidget)focusedWidget ).getUrl();
			GameUtils.showDialog( url, ( (MessageWidget)focusedWidget ).getText(), GameUtils.getString( R.string.IDS_OK ) );
		}
		// Input and the focused widget are cleared before setState so a press cannot carry into
		// the new state.
		touchDown = false;
		backPressed = false;
		focusedWidget = null;

		if ( AdController.instance != null )
		{
			AdController.instance.update( timeElapsed );
		}
		setState( nextState );
	}

	public void init( final int w, final int h )
	{
		DebugLog.log( "~~ init(" + w + ", " + h + ")" );
		// Scaled sizes must be in place before the paints below copy textSize.
		loadDimensions();

		instance = this;
		screenWidth = w;
		screenHeight = h;

		// A pending resume picks the storage holding a partial file, internal first; with neither,
		// the resume is dropped.
		if ( GameSession.instance.resumePending )
		{
			if ( hasInternalFile() )
			{
				useInternalStorage = true;
			}
			else if ( hasSdCardFile() )
			{
				useInternalStorage = false;
			}
			else
			{
				// a resume was pending, but there is no file to resume
				GameSession.instance.resumePending = false;
			}
		}
		logoDrawable = GameUtils.getDrawable( R.drawable.glu_logo_muted );
		aboutDrawable = GameUtils.getDrawable( R.drawable.gns_about );

		// Multiplying by black and adding a fixed color makes anything drawn through this filter
		// come out in that one color.
		colorFilter = new LightingColorFilter( Color.BLACK, 0xFFFFF716 );

		titlePaint = new Paint();
		titlePaint.setFlags( Paint.FAKE_BOLD_TEXT_FLAG );
		titlePaint.setColor( Color.WHITE );
		titlePaint.setTextSize( textSize );
		titlePaint.setTextAlign( Paint.Align.LEFT );
		titlePaint.setFilterBitmap( true );
		titlePaint.setAntiAlias( true );
		blackCenterPaint = new Paint();
		blackCenterPaint.setColor( Color.BLACK );
		blackCenterPaint.setTextSize( textSize );
		blackCenterPaint.setTextAlign( Paint.Align.CENTER );
		blackCenterPaint.setFilterBitmap( true );
		blackCenterPaint.setAntiAlias( true );
		whiteCenterPaint = new Paint();
		whiteCenterPaint.setColor( Color.WHITE );
		whiteCenterPaint.setTextSize( textSize );
		whiteCenterPaint.setTextAlign( Paint.Align.CENTER );
		whiteCenterPaint.setFilterBitmap( true );
		whiteCenterPaint.setAntiAlias( true );
		infoPaint = new Paint();
		infoPaint.setColor( Color.WHITE );
		infoPaint.setTextSize( textSize );
		infoPaint.setTextAlign( Paint.Align.LEFT );
		infoPaint.setFilterBitmap( true );
		infoPaint.setAntiAlias( true );

		// Focusable in touch mode so key events such as back reach onKeyUp.
		setFocusable( true );
		setFocusableInTouchMode( true );
	}

	public void setActiveWidget( final Widget w )
	{
		// Only widgets that carry a selectable id are recorded; tick reads focusedWidget and
		// clears it every tick.
		if ( ( w instanceof OptionWidget ) || ( w instanceof MessageWidget ) )
		{
			focusedWidget = w;
		}
	}

	private boolean isDownloadState( final int s )
	{
		// States 2, 3 and 4 count as download states; they show the ad and use the ad layout.
		return ( s == 2 || s == 4 || s == 3 );
	}

	private int getTotalSize()
	{
		// Main file size plus the special size when a special exists, both as int.
		int result = 0;
		result += (int)GameLet.resFileSize;
		if ( GameSession.instance.hasSpecial() )
		{
			result += GameSession.instance.getSpecialSize();
		}
		return result;
	}

	private String getFileName( final int s )
	{
		// State 2 names the main data file; any other state names the special, or a filler string
		// until its name is set.
		String result = GameLet.dataFileName;
		if ( s != 2 )
		{
			if ( GameSession.instance.specialFileName == null )
			{
				result = GameUtils.getString( R.string.IDS_SPECIAL_FILLER_FILENAME );
			}
			else
			{
				result = GameSession.instance.specialFileName;
			}
		}
		return result;
	}

	/** Helper to add an abritray sized text field to the layout * */

	public void addMessage( final String text )
	{
		// Text goes below widget 0 and fills the rest of the screen, inset by padding on both
		// sides.
		int top = getMessageHeight();
		Widget w;

		// Add message text...
		w = new TextWidget( text );
		w.setBounds( padding, top, screenWidth - ( padding << 1 ), screenHeight - top );
		widgets.addElement( w );
	}

	/** Helper to add a text field with two option buttons below it * */

	public void addOptions( final String text, final int option1Id, final String option1Text, final int option2Id, final String option2Text )
	{
		int top = getMessageHeight();
		Widget w;
		// Text gets the top two thirds of the space under the title and the buttons start below
		// it. Example: screenHeight 800, title height 100 gives 100 + 700*2/3 = 566.
		int buttonsSplit = ( screenHeight - top );
		buttonsSplit *= 2;
		buttonsSplit /= 3;
		buttonsSplit += top;

		// Each button is half the screen wide less padding on both sides; the second starts at
		// mid-screen.
		int width = ( screenWidth >> 1 );

		// Add message text...
		w = new TextWidget( text );
		w.setBounds( padding, top, screenWidth - ( padding << 1 ), buttonsSplit - top );
		widgets.addElement( w );

		// Add option 1...
		w = new OptionWidget( option1Text, option1Id );
		w.setBounds( padding, buttonsSplit, width - ( padding << 1 ), 0 );
		widgets.addElement( w );

		// Add option 2...
		w = new OptionWidget( option2Text, option2Id );
		w.setBounds( padding + width, buttonsSplit, width - ( padding << 1 ), 0 );
		widgets.addElement( w );
	}

	public boolean hasInternalFile()
	{
		final File f = new File( GameUtils.getInternalFilePath() );
		return ( ( f.exists() ) && ( !f.isDirectory() ) );
	}

	public boolean hasSdCardFile()
	{
		boolean ret = false;
		File f = new File( GameUtils.getSdCardFilePath() );
		// The current SD path is checked first, then the legacy one.
		if ( ( f.exists() ) && ( !f.isDirectory() ) )
			ret = true;
		else if ( ( f = new File( GameUtils.getLegacySdCardFilePath() ) ).exists() && !f.isDirectory() )
			ret = true;

		return ret;
	}

	public void deleteExistingFile()
	{
		// Only the first existing file is deleted, in the order internal, SD, legacy.
		File f = new File( GameUtils.getInternalFilePath() );
		if ( f.exists() )
		{
			f.delete();
		}
		else if ( ( f = new File( GameUtils.getSdCardFilePath() ) ).exists() )
		{
			f.delete();
		}
		else if ( ( f = new File( GameUtils.getLegacySdCardFilePath() ) ).exists() )
		{
			f.delete();
		}
	}

	public int getExistingFileSize()
	{
		// Reads the first existing file in the same order as deleteExistingFile; 0 when none
		// exists, and the long length is narrowed to int.
		int ret = 0;

		File f = new File( GameUtils.getInternalFilePath() );
		if ( f.exists() )
		{
			ret = (int)f.length();
		}
		else if ( ( f = new File( GameUtils.getSdCardFilePath() ) ).exists() )
		{
			ret = (int)f.length();
		}
		else if ( ( f = new File( GameUtils.getLegacySdCardFilePath() ) ).exists() )
		{
			ret = (int)f.length();
		}

		return ret;
	}

	public int getMessageHeight()
	{
		int ret = 0;

		// Height of widget 0, normally the title; 0 when the list is empty.
		if ( widgets.size() == 0 )
			ret = 0;
		else
		{
			final Widget w = (Widget)widgets.elementAt( 0 );
			ret = w.height;
		}
		return ret;
	}

	public void layoutTitle()
	{
		// Ad layout only: the text at index 1 moves to the top, the title at index 0 is removed,
		// and a tip line is added just above the ad.
		if ( DeviceFlags.adsEnabled )
		{
			if ( widgets.size() >= 2 )
			{
				if ( widgets.elementAt( 1 ) instanceof TextWidget )
				{
					final TextWidget w = (TextWidget)widgets.elementAt( 1 );
					if ( GameUtils.isPortrait() )
					{
						w.setBounds( 0, 0, screenWidth, screenHeight - OverlayFactory.getAdHeight() );
					}
					else
					{
						w.setBounds( 0, 0, screenWidth, textSize );
					}

					int bottom = OverlayFactory.getAdHeight();

					// Remove the title widget
					widgets.removeElementAt( 0 );

					// Add TipWidget
					final TipWidget tw = new TipWidget( GameUtils.getString( R.string.IDS_ADS_TAPPING_IS_SAFE ) );
					// The tip sits one text line above the ad at the screen bottom. Example:
					// height 800, ad 50, textSize 24 gives top 726.
					int top = GameUtils.getScreenHeight();
					top -= bottom;
					top -= textSize;
					tw.setBounds( 0, top, GameUtils.getScreenWidth(), top + textSize );
					widgets.addElement( tw );
				}
			}
		}
	}

	public void checkLocalFiles()
	{
		// Checks internal, then the SD path, then the legacy SD path, recording the first hit;
		// sdFound is set only for the legacy path.
		saveError = null;
		checking = true;
		boolean found;

		final String internalPath = GameUtils.getInternalFilePath();
		final File internalFile = new File( internalPath );
		DebugLog.log( "testing: " + internalPath + "   exists=" + internalFile.exists() );
		if ( internalFile.exists() )
		{
			saveError = null;
			found = ( saveError == null );
		}
		else
		{
			final String sdCardPath = GameUtils.getSdCardFilePath();
			final File sdCardFile = new File( sdCardPath );
			DebugLog.log( "testing: " + sdCardPath + "   exists=" + sdCardFile.exists() );
			if ( sdCardFile.exists() )
			{
				found = ( saveError == null );
			}
			else
			{
				DebugLog.logDirectory( "/sdcard" );
				final String legacyPath = GameUtils.getLegacySdCardFilePath();
				final File legacyFile = new File( legacyPath );
				DebugLog.log( "testing: " + legacyPath + "   exists=" + legacyFile.exists() );
				if ( legacyFile.exists() )
				{
					saveError = null;
					found = ( saveError == null );
					if ( found )
					{
						sdFound = true;
					}
				}
				else
				{
					found = false;
				}
			}
		}
		fileExists = found;
		// Also records whether a special is pending, for tick's state 0 decision.
		specialPending = GameSession.instance.isSpecialPending();
		// checkDone is set last so tick acts only on a finished check.
		checkDone = true;
		checking = false;
	}

	public void setState( final int newState )
	{
		// -1 means no change; returning here leaves widgets, state and previousState untouched.
		if ( newState == -1 )
		{
			return;
		}
		DebugLog.log( "newState=" + newState );

		// New state method
		if ( ( widgets.size() > 0 ) && ( !( widgets.elementAt( 0 ) instanceof TitleWidget ) ) )
		{
			widgets.removeAllElements();
		}
		if ( widgets.size() == 0 )
		{
			Widget w = new TitleWidget( GameUtils.getString( R.string.app_name ) );
			w.setBounds( 0, 0, screenWidth, 0 );
			widgets.addElement( w );
		}
		else
		{
			while ( widgets.size() > 1 )
			{
				widgets.removeElementAt( 1 );
			}
		}

		switch ( newState )
		{
			case 0:
				// Check progress
				checkDone = false;
				fileExists = false;
				specialPending = false;
				checking = false;
				saveError = null;

				addMessage( GameUtils.getString( R.string.IDS_CHECKSUM ) );
			break;

			case 1:
				// Option to where to save it
				String tempTxt;
				// A save error is shown above the prompt only when previousState is 0.
				if ( previousState == 0 && saveError != null )
				{
					tempTxt = saveError + "\n";
				}
				else
				{
					tempTxt = "";
				}
				if ( fileExists ) // download the special
				{
					addOptions( tempTxt + String.format( GameUtils.getString( R.string.IDS_DOWNLOAD_PROMPT_WITH_SPECIAL ), GameUtils
							.formatSize( getTotalSize() ) ), 0, GameUtils.getString( R.string.IDS_DOWNLOAD_OPTION_PHONE_MEMORY ),
							1, GameUtils.getString( R.string.IDS_DOWNLOAD_OPTION_SD_CARD ) );
				}
				else
				{
					addOptions(
							tempTxt
									+ String.format(
											GameUtils.getString( ( GameSession.instance.hasSpecial() ) ? R.string.IDS_DOWNLOAD_PROMPT_WITH_SPECIAL : R.string.IDS_DOWNLOAD_PROMPT ),
											GameUtils.formatSize( getTotalSize() ) ), 0, GameUtils.getString( R.string.IDS_DOWNLOAD_OPTION_PHONE_MEMORY ),
							1, GameUtils.getString( R.string.IDS_DOWNLOAD_OPTION_SD_CARD ) );
				}
			break;

			case 2:
				// Start general download
				if ( GameSession.instance.resumePending )
				{
					existingSize = getExistingFileSize();
				}
				else
				{
					existingSize = 0;
				}
				tempTxt = String.format( GameUtils.getString( R.string.IDS_DOWNLOADING ), GameUtils.formatBytes( getOffset( newState ) ), GameUtils
						.formatBytes( getTotalSize() ) );
				// prep for special
				if ( GameSession.instance.hasSpecial() )
				{
					tempTxt += String.format( GameUtils.getString( R.string.IDS_SPECIAL_DOWNLOADING_PART_2 ), getFileName( newState ) );
				}
				addMessage( tempTxt );

				// The storage choice picks both the target path and the download url.
				if ( useInternalStorage )
				{
					downloadPath = GameUtils.getInternalFilePath();
					downloadUrl = GameUtils.getInternalDownloadUrl();
				}
				else
				{
					downloadPath = GameUtils.getSdCardFilePath();
					downloadUrl = GameUtils.getSdCardDownloadUrl();
				}
				// Result flags are reset before the download starts so stale done or failed values
				// don't end it at once.
				statusMessage = null;
				downloadDone = false;
				downloadFailed = false;
				waiting = false;

			    GameSession.instance.startDownload();
			break;

			case 3:
				// Start special download
				GameSession.instance.specialFileName = null;

				tempTxt = String.format( GameUtils.getString( R.string.IDS_SPECIAL_DOWNLOADING_PART_1 ), GameUtils.formatBytes( getOffset( state ) ), GameUtils
						.formatBytes( getTotalSize() ) );
				tempTxt += String.format( GameUtils.getString( R.string.IDS_SPECIAL_DOWNLOADING_PART_2 ), getFileName( state ) );

				addMessage( tempTxt );

				if ( useInternalStorage )
				{
					downloadPath = GameUtils.getInternalFilePath();
					downloadUrl = GameUtils.getInternalDownloadUrl();
					GameUtils.getSdCardFilePath();
				}
				else
				{
					downloadPath = GameUtils.getSdCardFilePath();
					downloadUrl = GameUtils.getSdCardDownloadUrl();
					GameUtils.getInternalFilePath();
				}
				DebugLog.log( "Download filename is: " + downloadPath );
				statusMessage = null;
				downloadDone = false;
				downloadFailed = false;
				waiting = false;

			    GameSession.instance.startSpecialDownload();
			break;

			case 4:
				// Preparing
				countdown = 10000;
				addMessage( GameUtils.getString( R.string.IDS_PREPARING ) );
			break;

			case 5:
				// Option error find a new method
				addOptions( statusMessage, 6, GameUtils.getString( R.string.IDS_RETRY ), 7, GameUtils
						.getString( R.string.IDS_EXIT ) );
			break;

			case 6:
				// Option to resume or restart
				tempTxt = ( useInternalStorage ) ? GameUtils.getString( R.string.IDS_DOWNLOAD_OPTION_PHONE_MEMORY ) : GameUtils
						.getString( R.string.IDS_DOWNLOAD_OPTION_SD_CARD );

				addOptions( String.format( GameUtils.getString( R.string.IDS_DOWNLOAD_RESUME_PROMPT ), tempTxt ), 10, GameUtils
						.getString( R.string.IDS_RESUME ), 11, GameUtils.getString( R.string.IDS_RESTART ) );
			break;

			case 7:
				// confirm restart
				addOptions( GameUtils.getString( R.string.IDS_RESTART_CONFIRM ), 8, GameUtils.getString( R.string.IDS_YES ), 9,
						GameUtils.getString( R.string.IDS_NO ) );
			break;

			case 8:
				// Play or delete options
				addOptions( GameUtils.getString( R.string.IDS_PLAY_OR_DELETE_PROMPT ), 2, GameUtils.getString( R.string.IDS_PLAY ),
						3, GameUtils.getString( R.string.IDS_DELETE ) );
			break;

			case 9:
				// delete confirm
				addOptions( String.format( GameUtils.getString( R.string.IDS_DELETE_CONFIRM ), GameUtils.formatSize( getTotalSize() ) ),
						4, GameUtils.getString( R.string.IDS_YES ), 5, GameUtils.getString( R.string.IDS_NO ) );
			break;

			case 10:
				// delete successful message
				GameSession.instance.stopDownload();
				// Only the internal path is deleted here; the message depends on File.delete's
				// return value.
				final File toDelete = new File( GameUtils.getInternalFilePath() );
				DebugLog.log( "Deleting " + toDelete.getAbsolutePath() );
				if ( toDelete.delete() )
				{
					deleteResult = GameUtils.getString( R.string.IDS_DELETE_SUCCESS );
				}
				else
				{
					deleteResult = GameUtils.getString( R.string.IDS_DELETE_FAILED );
				}

				addMessage( deleteResult );
			break;

			case 11:
				// go straight on to starting the game
				setState( 12 );
				// Returns after the nested call so previousState and state are not overwritten
				// with 11.
				return;

			case 12:
				// start the game
			break;

			case 13:
				GameLet.instance.finishApp();
			break;

			default:
				DebugLog.log( "setState() unhandled state: " + newState );
			break;
		}

		String toolTipTexts = null;

		// Tooltip text depends on the platform level: before ECLAIR a separate string, and
		// download states append an addendum.
		if ( newState == 1 )
		{
			// Option to where to save it
			toolTipTexts = ( GameLet.instance.sdkVersion < Build.VERSION_CODES.ECLAIR ) ? GameUtils.getString( R.string.IDS_DOWNLOAD_PROMPT_TOOLTIP_16 ) : GameUtils
					.getString( R.string.IDS_DOWNLOAD_PROMPT_TOOLTIP );
		}
		else if ( newState == 2 || newState == 3 )
		{
			// Start general download
			toolTipTexts = ( GameLet.instance.sdkVersion < Build.VERSION_CODES.ECLAIR ) ? GameUtils.getString( R.string.IDS_DOWNLOAD_PROMPT_TOOLTIP_16 ) : (GameUtils.getString( R.string.IDS_DOWNLOAD_PROMPT_TOOLTIP ) + " " + GameUtils
                    .getString( R.string.IDS_DOWNLOADING_TOOLTIP_ADDENDUM ));
		}

		if ( toolTipTexts != null )
		{
			int topOffset;
			// In ad layout the title is gone, so the tooltip icon sits at the top with half the
			// margin.
			if ( isDownloadState( newState ) && DeviceFlags.adsEnabled )
			{
				topOffset = 0;
			}
			else
			{
				topOffset = TitleWidget.getDefaultHeight();
			}

			int verticalOffset = margin;
			if ( topOffset == 0 )
			{
				verticalOffset >>= 1;
			}
			int horizontalOffset = margin;

			final MessageWidget w = new MessageWidget( toolTipTexts );
			// Anchored margin from the right edge and sized to the about drawable.
			w.setBounds( GameUtils.getScreenWidth() - aboutDrawable.getIntrinsicWidth() - horizontalOffset, topOffset + verticalOffset, aboutDrawable
					.getIntrinsicWidth(), aboutDrawable.getIntrinsicHeight() );
			widgets.addElement( w );
		}

		// Updated only now, so the code above still sees previousState from the earlier
		// transition.
		previousState = state;
		state = newState;

		// Download states show the ad and switch to the ad layout; all others hide it.
		if ( isDownloadState( state ) )
		{
			AdController.instance.show();
			layoutTitle();
		}
		else
		{
			AdController.instance.hide();
		}
	}

	@Override
	public void onDraw( final Canvas canvas )
	{
		// Each frame runs one tick with the milliseconds since the previous frame.
		final long ms = System.currentTimeMillis();
		tick( (int)( ms - lastTickMillis ) );
		lastTickMillis = ms;

		// Portrait: logo spans the width with height by aspect ratio, centered vertically.
		// Example: 480x800 screen, 200x100 logo gives 480x240 at top 280.
		if ( screenHeight > screenWidth )
		{
			final int width = screenWidth;
			final int height = logoDrawable.getIntrinsicHeight() * width / logoDrawable.getIntrinsicWidth();
			final int top = ( screenHeight - height ) >> 1;
			logoDrawable.setBounds( 0, top, width, top + height );
		}
		else
		{
			// Landscape: logo is 60 pixels shorter than the screen, width by aspect ratio,
			// centered both ways.
			final int height = screenHeight - 60;
			final int width = logoDrawable.getIntrinsicWidth() * height / logoDrawable.getIntrinsicHeight();
			final int left = ( screenWidth - width ) >> 1;
			final int top = ( screenHeight - height ) >> 1;
			logoDrawable.setBounds( left, top, left + width, top + height );
		}
		logoDrawable.draw( canvas );

		for ( int idx = 0; idx < widgets.size(); idx++ )
		{
			final Widget widget = (Widget)widgets.elementAt( idx );
			widget.draw( canvas );
		}

		// Redraws every 100 ms during an active download and every 10 ms otherwise, which keeps
		// tick running.
		if ( GameSession.instance.activeDownload != null )
		{
			postInvalidateDelayed( 100 );
		}
		else
		{
			postInvalidateDelayed( 10 );
		}
	}

	@Override
	public boolean onKeyDown( final int keyCode, final KeyEvent event )
	{
		DebugLog.log( "ResFileDownloadView.onKeyDown(" + keyCode + ")" );
		// Key downs are consumed without action.
		return true;
	}

	@Override
	public boolean onKeyUp( final int keyCode, final KeyEvent event )
	{
		DebugLog.log( "ResFileDownloadView.onKeyUp(" + keyCode + ")" );
		// Only back is acted on, at key up, through the flag tick reads.
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			backPressed = true;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent( final MotionEvent event )
	{
		final int x = (int)event.getX();
		final int y = (int)event.getY();

		switch ( event.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
				// Down sets touchDown and is passed to each widget under the finger.
				touchDown = true;
				for ( int i = 0; i < widgets.size(); i++ )
				{
					if ( ( (Widget)widgets.elementAt( i ) ).contains( x, y ) )
					{
						( (Widget)widgets.elementAt( i ) ).onTouchDown( x, y );
					}
				}
			break;
			case MotionEvent.ACTION_UP:
				// Up goes to widgets under the finger; all others cancel their pending touch.
				for ( int i = 0; i < widgets.size(); i++ )
				{
					if ( ( (Widget)widgets.elementAt( i ) ).contains( x, y ) )
					{
						( (Widget)widgets.elementAt( i ) ).onTouchUp( x, y );
					}
					else
					{
						( (Widget)widgets.elementAt( i ) ).cancelTouch();
					}
				}
			break;
		}
		return true;
	}

}
