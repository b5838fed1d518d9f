/*
 * Stand-in for the device's EGL (the renderer is not part of the project): handed out by the
 * EGLContext stand-in. It keeps what GLThread, its config chooser and its factories ask for: a
 * display, a config with the sizes asked for in eglChooseConfig, a context and a window surface. It
 * draws nothing; a swap waits about one frame, as a display does.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class StandInEGL implements EGL10
{
    /** A config with the attributes asked for; any other attribute is 0. */
    private static class Config extends EGLConfig
    {
        private final int[] attributes;

        Config(int[] attributes)
        {
            this.attributes = attributes;
        }

        int get(int attribute)
        {
            for (int i = 0; (i + 1 < attributes.length) && (attributes[i] != EGL_NONE); i += 2)
                if (attributes[i] == attribute)
                    return attributes[i + 1];
            return 0;
        }
    }

    public EGLDisplay eglGetDisplay(Object nativeDisplay)
    {
        return new EGLDisplayImpl(1);
    }

    public boolean eglInitialize(EGLDisplay display, int[] majorMinor)
    {
        majorMinor[0] = 1;
        majorMinor[1] = 0;
        return true;
    }

    public boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs, int size, int[] count)
    {
        count[0] = 1;
        if ((configs != null) && (size > 0))
            configs[0] = new Config(attributes);
        return true;
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value)
    {
        value[0] = ((Config) config).get(attribute);
        return true;
    }

    /**
     * share and attributes are ignored, so EGL_CONTEXT_CLIENT_VERSION has no effect, unlike on a
     * real EGL.
     */
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attributes)
    {
        return new EGLContextImpl(1);
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attributes)
    {
        return new EGLSurfaceImpl(1);
    }

    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context)
    {
        return true;
    }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface)
    {
        try
        {
            Thread.sleep(16);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface)
    {
        return true;
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context)
    {
        return true;
    }

    public boolean eglTerminate(EGLDisplay display)
    {
        return true;
    }

    public int eglGetError()
    {
        return EGL_SUCCESS;
    }

    // Not called by the game: nothing to answer.
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) { return false; }
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attributes) { return EGL_NO_SURFACE; }
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attributes) { return EGL_NO_SURFACE; }
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) { return false; }
    /**
     * This stays EGL_NO_CONTEXT after eglMakeCurrent; a real EGL returns the current context.
     */
    public EGLContext eglGetCurrentContext() { return EGL_NO_CONTEXT; }
    public EGLDisplay eglGetCurrentDisplay() { return EGL_NO_DISPLAY; }
    public EGLSurface eglGetCurrentSurface(int readDraw) { return EGL_NO_SURFACE; }
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return false; }
    /**
     * A real EGL answers EGL_VENDOR, EGL_VERSION and EGL_EXTENSIONS with strings; this gives null.
     */
    public String eglQueryString(EGLDisplay display, int name) { return null; }
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return false; }
    public boolean eglReleaseThread() { return false; }
    public boolean eglWaitGL() { return false; }
    public boolean eglWaitNative(int engine, Object bindTarget) { return false; }
}
