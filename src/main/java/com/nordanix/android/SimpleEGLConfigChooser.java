package com.nordanix.android;

/** An RGB 565 config, with a 16-bit depth buffer when asked for. */
class SimpleEGLConfigChooser extends ComponentSizeChooser
{
    SimpleEGLConfigChooser(ModifiedGLSurfaceView view, boolean withDepthBuffer)
    {
        // Red 5, green 6, blue 5 bits, no alpha, no stencil.
        super(view, 5, 6, 5, 0, withDepthBuffer ? 16 : 0, 0);
    }
}
