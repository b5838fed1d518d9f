package com.nordanix.android;

import android.opengl.GLSurfaceView.EGLConfigChooser;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks the first config with exactly the colour sizes asked for and at least the depth and
 * stencil sizes.
 */
class ComponentSizeChooser implements EGLConfigChooser
{
    private final int[] spec;

    ComponentSizeChooser(ModifiedGLSurfaceView view, int redSize, int greenSize, int blueSize,
        int alphaSize, int depthSize, int stencilSize)
    {
        // Attribute and size pairs ending in EGL_NONE; the size for the attribute at index k sits
        // at k + 1.
        spec = new int[] { EGL10.EGL_RED_SIZE, redSize, EGL10.EGL_GREEN_SIZE, greenSize,
            EGL10.EGL_BLUE_SIZE, blueSize, EGL10.EGL_ALPHA_SIZE, alphaSize,
            EGL10.EGL_DEPTH_SIZE, depthSize, EGL10.EGL_STENCIL_SIZE, stencilSize, EGL10.EGL_NONE };
    }

    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
    {
        int[] count = new int[1];
        // The first call only counts the matches.
        egl.eglChooseConfig(display, spec, null, 0, count);
        // Throws instead of returning null when no config meets even the minimums.
        if (count[0] <= 0)
            throw new IllegalArgumentException("No configs match configSpec");

        EGLConfig[] configs = new EGLConfig[count[0]];
        // eglChooseConfig treats colour sizes as minimums, so the exact check below is still
        // needed.
        egl.eglChooseConfig(display, spec, configs, count[0], count);

        int[] value = new int[1];
        for (int i = 0; i < configs.length; i++)
        {
            boolean match = true;
            // colour sizes at even spec indices 0 to 6 must match, depth and stencil (8, 10) may be larger
            for (int k = 0; match && (k < 12); k += 2)
            {
                egl.eglGetConfigAttrib(display, configs[i], spec[k], value);
                // Asking for 5,6,5,0 with depth 16 accepts a depth of 24 but rejects 8,8,8,8.
                match = (k < 8) ? (value[0] == spec[k + 1]) : (value[0] >= spec[k + 1]);
            }
            if (match)
                return configs[i];
        }
        // Null when configs matched the minimums but none had the exact colour sizes.
        return null;
    }
}
