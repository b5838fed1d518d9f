/*
 * Makes and destroys the GL context for the view.
 */
package com.nordanix.android;

import android.opengl.GLSurfaceView.EGLContextFactory;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/** An OpenGL ES 1 context that shares nothing. */
class DefaultContextFactory implements EGLContextFactory
{
    DefaultContextFactory(ModifiedGLSurfaceView view)
    {
    }

    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
    {
        // EGL_NO_CONTEXT shares no objects with another context, and the null attribute list sets
        // no client version, so EGL uses its default of version 1.
        return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
    }

    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
    {
        egl.eglDestroyContext(display, context);
    }
}
