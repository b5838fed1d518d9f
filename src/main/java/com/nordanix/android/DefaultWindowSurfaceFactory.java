/*
 * Makes and destroys the EGL window surface the view renders into.
 */
package com.nordanix.android;

import android.opengl.GLSurfaceView.EGLWindowSurfaceFactory;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/** A window surface on the view's surface holder. */
class DefaultWindowSurfaceFactory implements EGLWindowSurfaceFactory
{
    public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow)
    {
        // The null attribute list gives the surface EGL's default attributes; the surface renders
        // into nativeWindow.
        return egl.eglCreateWindowSurface(display, config, nativeWindow, null);
    }

    public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface)
    {
        egl.eglDestroySurface(display, surface);
    }
}
