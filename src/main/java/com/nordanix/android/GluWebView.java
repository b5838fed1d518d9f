/*
 * A web view that registers itself as the static instance, logs key and touch input before passing
 * it on, and hides overlay view 5 when its back hook fires. Drawing adds drawWebContent on top of
 * the base drawing and then invalidates, so each frame schedules the next.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class GluWebView extends BaseWebView
{
    public static GluWebView instance = null;
    
    public Paint paint = null;
    
    public GluWebView( Context context, AttributeSet attr )
    {
        // Only the context reaches the superclass; attr is not used.
        super( context );
        
        instance = this;
        
        DebugLog.log( "Initializing web subview." );
        
        paint = new Paint();
        paint.setAntiAlias( false );
        paint.setStrokeWidth(1.0f);
        paint.setColor(Color.WHITE);

        setWebViewClient( new WebClient( this ) );
    }
    
    @Override
    protected void onBackPressed()
    {
        DebugLog.log( "back pressed with empty history" );
        
        // Hides overlay view 5, the same view whose visibility isBackOverlayActive reports.
        GluCanvasOverlayGroup.instance.setViewVisible( 5, false );
    }
    
    public final boolean isBackOverlayActive()
    {
        return GluCanvasOverlayGroup.instance != null
            && GluCanvasOverlayGroup.instance.isViewVisible( 5 );
    }
    
    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw( canvas );
        
        drawWebContent( canvas, true );
        
        // Invalidating from onDraw requests another draw, so the view redraws continuously while
        // it is shown.
        invalidate();
    }
    
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        DebugLog.log( "web view pressed=" + keyCode );
        return super.onKeyDown( keyCode, event );
    }
    
    @Override
    public boolean onKeyUp( int keyCode, KeyEvent event )
    {
        DebugLog.log( "web view released=" + keyCode );
        return super.onKeyUp( keyCode, event );
    }
    
    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        DebugLog.log( "web view ", event );
        return super.onTouchEvent( event );
    }
}
