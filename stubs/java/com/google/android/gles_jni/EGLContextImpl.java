/*
 * Stand-in for the platform's EGL context, which holds a native GL (EGL10.EGL_NO_CONTEXT is built
 * from it). It comes before android-all on the classpath and has no native GL: its GL is a proxy
 * over GL10 that answers glGetString with the stand-in renderer's name and draws nothing.
 */
package com.google.android.gles_jni;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Unlike in the platform class, equals here is identity, not a comparison of handles.
 */
public class EGLContextImpl extends EGLContext
{
    private final GL gl = (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
        new InvocationHandler()
        {
            public Object invoke(Object proxy, Method method, Object[] args)
            {
                if (method.getName().equals("glGetString"))
                    return "stand-in renderer";
                return (method.getReturnType() == int.class) ? Integer.valueOf(0) : null;
            }
        });

    /** EGL10 builds EGL_NO_CONTEXT with the handle 0; the stand-in's contexts are 1. */
    public EGLContextImpl(long context)
    {
    }

    @Override
    public GL getGL()
    {
        return gl;
    }
}
