package com.nordanix.android;

import javax.microedition.khronos.opengles.GL10;

/**
 * Tracks which GLThread owns the OpenGL ES context, with waiting threads woken through notifyAll.
 */
class GLThreadManager
{
    private GLThread owner;
    private boolean glesDriverChecked;
    private boolean multipleContextsAllowed;
    private int glesVersion;
    private boolean glesVersionChecked;

    /**
     * Runs only once. glesVersion is set to 0, so multipleContextsAllowed stays false.
     */
    private void checkGLESVersion()
    {
        if ( !glesVersionChecked )
        {
            glesVersion = 0;
            
            if ( glesVersion >= 131072 )
            {
                multipleContextsAllowed = true;
            }
            glesVersionChecked = true;
        }
    }

    public synchronized void onThreadExit( final GLThread thread )
    {
        DebugLog.logTagged( "GLThread", "exiting tid=" + thread.getId() );
        thread.exited = true;
        if ( owner == thread )
        {
            owner = null;
        }
        notifyAll();
    }

    /**
     * Tries to acquire the right to use an OpenGL ES context. This method will return true if the
     * the right to use an OpenGL ES context was acquired. This method will return false if some
     * other thread has exclusive access to the OpenGL ES context.
     * 
     * @param thread the thread trying to acquire the right to use an OpenGL ES context.
     */
    public boolean tryAcquire( final GLThread thread )
    {
        // Another owner holds the context, so the result tells whether sharing is allowed.
        boolean result;
        if ( ( owner != thread ) && ( owner != null ) )
        {
            checkGLESVersion();
            result = multipleContextsAllowed;
        }
        else
        {
            owner = thread;
            notifyAll();
            result = true;
        }
        return result;
    }

    public void release( final GLThread thread )
    {
        if ( owner == thread )
        {
            owner = null;
        }
        notifyAll();
    }

    /**
     * Runs only for the first context; afterwards the renderer string is queried and sharing is
     * turned off.
     */
    public synchronized void initGL( final GL10 gl )
    {
        if ( !glesDriverChecked )
        {
            checkGLESVersion();
            if ( glesVersion < 131072 )
            {
                gl.glGetString( GL10.GL_RENDERER );
                multipleContextsAllowed = false;
                notifyAll();
            }
            glesDriverChecked = true;
        }
    }

}
