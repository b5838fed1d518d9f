/*
 * The UI thread's callbacks (surface created or destroyed, resize, pause, resume, exit) change
 * flags while holding the manager's lock and wake the loop with notifyAll. guardedRun reads those
 * flags under the same lock, frees or builds the EGL surface and context to match, and leaves the
 * lock only to draw. The GL wrapping, the renderer's calls and eglSwapBuffers run outside the
 * lock, so a callback never waits for a frame. However the loop ends (exit request, interrupt or
 * exception), run frees the surface and then the context before calling onThreadExit;
 * requestExitAndWait blocks on exited until then.
 */
package com.nordanix.android;

import android.opengl.GLSurfaceView.Renderer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * The render thread of a ModifiedGLSurfaceView. It waits until it has a sized surface and is not
 * paused, sets up EGL through the view's chooser and factories, and then calls the renderer for
 * each frame. Its state is guarded by the thread manager, which also hands out the context.
 */
class GLThread extends Thread
{
    private final ModifiedGLSurfaceView view;
    private final Renderer renderer;
    /**
     * Static on the view class, so every GLThread shares it; its monitor guards the flags below
     * and is the object the loop waits on and the callbacks notify.
     */
    private final GLThreadManager manager = ModifiedGLSurfaceView.sGLThreadManager;

    /** Read at each turn of the loop; the thread ends once it is set. */
    volatile boolean exitRequested;
    /** Set by the manager when the thread has ended. */
    boolean exited;

    private boolean paused;
    private boolean hasSurface;
    /**
     * Starts true, so the first pass that has a surface reports its size through onSurfaceChanged.
     */
    private boolean sizeChanged = true;
    private int width;
    private int height;

    private EGL10 egl;
    private EGLDisplay display;
    private EGLConfig config;
    private EGLContext context;
    private EGLSurface surface;

    GLThread(ModifiedGLSurfaceView view, Renderer renderer)
    {
        super("GLThread");
        this.view = view;
        this.renderer = renderer;
    }

    @Override
    public void run()
    {
        try
        {
            guardedRun();
        }
        catch (InterruptedException e)
        {
            // ends as asked
        }
        finally
        {
            synchronized (manager)
            {
                // The surface is unbound and destroyed before its context, and both happen under
                // the lock because destroyContext hands the context back to the manager.
                destroySurface();
                destroyContext();
            }
            manager.onThreadExit(this);
        }
    }

    private void guardedRun() throws InterruptedException
    {
        while (true)
        {
            boolean created = false;
            boolean changed = false;
            int w, h;

            synchronized (manager)
            {
                while (true)
                {
                    if (exitRequested)
                        return;

                    // A paused or surfaceless thread always drops its window surface; the context
                    // survives a pause only when the view asks to preserve it.
                    if (paused || !hasSurface)
                        destroySurface();
                    if (paused && !view.preserveContext)
                        destroyContext();

                    // A size of 0 keeps the thread waiting until onWindowResize reports a real
                    // one.
                    if (!paused && hasSurface && (width > 0) && (height > 0))
                    {
                        // tryAcquire can refuse; the thread then falls through to wait() and tries
                        // again on the next notifyAll.
                        if ((context == null) && manager.tryAcquire(this))
                        {
                            createContext();
                            created = true;
                        }
                        if ((context != null) && (surface == null))
                        {
                            surface = view.windowSurfaceFactory.createWindowSurface(egl, display, config, view.getHolder());
                            // On failure the loop waits, and the next callback's notifyAll leads
                            // to another attempt.
                            if ((surface == null) || (surface == EGL10.EGL_NO_SURFACE))
                            {
                                surface = null;
                                DebugLog.log("GLThread", "createWindowSurface failed: " + egl.eglGetError());
                            }
                            else
                            {
                                egl.eglMakeCurrent(display, surface, surface, context);
                                changed = true;
                            }
                        }
                        if (surface != null)
                        {
                            // A new surface or a resize since the last frame both lead to
                            // onSurfaceChanged.
                            changed |= sizeChanged;
                            sizeChanged = false;
                            // The size is copied while the lock is held, since the renderer runs
                            // after the lock is released.
                            w = width;
                            h = height;
                            break;
                        }
                    }
                    manager.wait();
                }
            }

            // The context is set here, because the loop only breaks with a surface, and a surface
            // is only made once a context exists.
            GL gl = context.getGL();
            if (view.glWrapperFactory != null)
                gl = view.glWrapperFactory.wrap(gl);

            // onSurfaceCreated comes before onSurfaceChanged, and only on the pass that made a new
            // context.
            if (created)
            {
                manager.initGL((GL10) gl);
                renderer.onSurfaceCreated((GL10) gl, config);
            }
            if (changed)
                renderer.onSurfaceChanged((GL10) gl, w, h);
            renderer.onDrawFrame((GL10) gl);

            // The loop never waits between frames while the surface is usable, so drawing runs
            // continuously.
            egl.eglSwapBuffers(display, surface);
        }
    }

    private void createContext()
    {
        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, new int[2]);
        config = view.configChooser.chooseConfig(egl, display);
        context = view.contextFactory.createContext(egl, display, config);
        if ((context == null) || (context == EGL10.EGL_NO_CONTEXT))
        {
            context = null;
            // The exception leaves run, whose finally still frees the surface and context and
            // calls onThreadExit.
            throw new RuntimeException("createContext failed: " + egl.eglGetError());
        }
    }

    private void destroySurface()
    {
        if (surface != null)
        {
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            view.windowSurfaceFactory.destroySurface(egl, display, surface);
            surface = null;
        }
    }

    private void destroyContext()
    {
        if (context != null)
        {
            view.contextFactory.destroyContext(egl, display, context);
            // The display is terminated with each context, and the context is handed back so
            // another thread's tryAcquire can succeed.
            egl.eglTerminate(display);
            context = null;
            manager.release(this);
        }
    }

    public void onSurfaceCreated()
    {
        synchronized (manager)
        {
            hasSurface = true;
            manager.notifyAll();
        }
    }

    public void onSurfaceDestroyed()
    {
        synchronized (manager)
        {
            hasSurface = false;
            manager.notifyAll();
        }
    }

    public void onWindowResize(int w, int h)
    {
        synchronized (manager)
        {
            width = w;
            height = h;
            sizeChanged = true;
            manager.notifyAll();
        }
    }

    /** Focus does not stop the drawing. */
    public void onWindowFocusChanged(boolean focus)
    {
    }

    public void requestPause()
    {
        synchronized (manager)
        {
            paused = true;
            manager.notifyAll();
        }
    }

    public void requestResume()
    {
        synchronized (manager)
        {
            paused = false;
            manager.notifyAll();
        }
    }

    /** Asks the thread to end and waits until it has. */
    public void requestExitAndWait()
    {
        synchronized (manager)
        {
            exitRequested = true;
            manager.notifyAll();
            while (!exited)
            {
                try
                {
                    manager.wait();
                }
                catch (InterruptedException e)
                {
                    // Keeps the caller's interrupt and returns before the thread has ended.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
