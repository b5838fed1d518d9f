/*
 * Stand-in for the platform's EGLContext, whose EGL is native and which this host lacks (the
 * renderer is not part of the project). It comes before android-all on the classpath, and getEGL()
 * hands out the renderer stand-in, com.google.android.gles_jni.StandInEGL.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext
{
    /**
     * Android builds a com.google.android.gles_jni.EGLImpl here instead.
     */
    private static final EGL EGL_INSTANCE = new com.google.android.gles_jni.StandInEGL();

    public static EGL getEGL()
    {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
