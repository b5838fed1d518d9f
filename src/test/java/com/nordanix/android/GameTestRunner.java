package com.nordanix.android;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The tests' and the start's Robolectric runner. Robolectric loads the GL interface
 * (javax.microedition.khronos.opengles.GL) inside its sandbox but the other EGL and GL classes
 * outside it, so the GL thread's call of EGLContext.getGL() could not link. Here GL loads outside
 * with the rest, as on a device, where all of them are the platform's.
 */
public class GameTestRunner extends RobolectricTestRunner
{
    public GameTestRunner(Class<?> testClass) throws InitializationError
    {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
    {
        // The parent's configuration is copied field by field, so only shouldAcquire differs and
        // every other rule Robolectric set stays as it was.
        InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                b.packagesToNotInstrument, b.classesToNotInstrumentRegex)
        {
            @Override
            public boolean shouldAcquire(String name)
            {
                // Only the GL interface is left to the outer class loader. Every other name still
                // goes through the parent's rule, so nothing else leaves the sandbox.
                return !name.equals("javax.microedition.khronos.opengles.GL") && super.shouldAcquire(name);
            }
        };
    }
}
