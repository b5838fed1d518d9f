/*
 * A SurfaceView that renders on its own GLThread, which setRenderer starts once. The config
 * chooser and the context and window surface factories must be set before setRenderer; after it,
 * checkRendererNotSet rejects further changes. The view registers itself as its holder's callback
 * and forwards surface, size, focus and lifecycle events to the thread, so setRenderer must run
 * before any of those events arrive. All instances share one static GLThreadManager.
 */
package com.nordanix.android;

import android.content.Context;
import android.opengl.GLSurfaceView.EGLConfigChooser;
import android.opengl.GLSurfaceView.EGLContextFactory;
import android.opengl.GLSurfaceView.EGLWindowSurfaceFactory;
import android.opengl.GLSurfaceView.GLWrapper;
import android.opengl.GLSurfaceView.Renderer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ModifiedGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
    final static GLThreadManager sGLThreadManager = new GLThreadManager();
    
    private GLThread glThread;
    
    EGLConfigChooser configChooser;
    EGLContextFactory contextFactory;
    EGLWindowSurfaceFactory windowSurfaceFactory;
    GLWrapper glWrapperFactory;
    
    /**
     * Throws IllegalStateException once glThread exists. This is how setRenderer and
     * setEGLConfigChooser enforce the configure-then-start order and a single renderer per view.
     */
    private void checkRendererNotSet()
    {
        if( glThread != null )
        {
            throw new IllegalStateException(
                "setRenderer has already been called for this instance." );
        }
    }

    int renderMode;
    boolean preserveContext = true;
    int debugFlags;

    public ModifiedGLSurfaceView( Context context )
    {
        super( context );
        initSurfaceHolder();
    }

    public ModifiedGLSurfaceView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        initSurfaceHolder();
    }

    private void initSurfaceHolder()
    {
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
    }

    /**
     * Wraps the six component sizes in a ComponentSizeChooser and goes through the checked setter,
     * so this call also fails after setRenderer.
     */
    public void setEGLConfigChooser( int redSize, int greenSize, int blueSize,
        int alphaSize, int depthSize, int stencilSize )
    {
        setEGLConfigChooser( new ComponentSizeChooser( this, redSize,
            greenSize, blueSize, alphaSize, depthSize, stencilSize ) );
    }

    public void setRenderer( Renderer renderer )
    {
        checkRendererNotSet();
        // Any factory not supplied beforehand gets a default, so the thread always starts with all
        // three set.
        if (configChooser == null)
        {
            configChooser = new SimpleEGLConfigChooser( this, true );
        }
        if (contextFactory == null)
        {
            contextFactory = new DefaultContextFactory( this );
        }
        if (windowSurfaceFactory == null)
        {
            windowSurfaceFactory = new DefaultWindowSurfaceFactory();
        }
        glThread = new GLThread(this, renderer);

        glThread.start();
    }

    public void setEGLConfigChooser( EGLConfigChooser configChooser )
    {
        checkRendererNotSet();
        this.configChooser = configChooser;
    }

    public void onPause()
    {
        glThread.requestPause();
    }

    public void onResume()
    {
        glThread.requestResume();
        
        DebugLog.log( "GLView", "onResume()" );
    }
    
    public void onDestroy()
    {
        // The exit flag is set before requestResume, so it is already raised when the thread is
        // resumed; the caller then blocks for 100 ms.
        glThread.exitRequested = true;
        glThread.requestResume();
        GameUtils.sleep(100L);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Unlike onDestroy, this waits for the thread through requestExitAndWait rather than
        // sleeping for a fixed time.
        glThread.requestExitAndWait();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        glThread.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void surfaceChanged( SurfaceHolder holder, int format, int w, int h )
    {
        glThread.onWindowResize(w, h);
    }

    @Override
    public void surfaceCreated( SurfaceHolder holder )
    {
        glThread.onSurfaceCreated();
    }

    @Override
    public void surfaceDestroyed( SurfaceHolder holder )
    {
        glThread.onSurfaceDestroyed();
    }
}
