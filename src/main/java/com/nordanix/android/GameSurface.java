/*
 * Turns the UI thread's touch and key callbacks into EventQueue entries; the RenderLoop set in
 * init hands them to native code on the render thread. Touches and the key presses the game keeps
 * reset the idle timer; key releases do not.
 */
package com.nordanix.android;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

/** The GL surface the game draws on; its touches and keys are queued for the render loop. */
public class GameSurface extends ModifiedGLSurfaceView
{
    public GameSurface(Context context)
    {
        super(context);
    }

    public void init()
    {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setRenderer(new RenderLoop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int type;
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                type = EventQueue.POINTER_PRESSED;
                break;
            case MotionEvent.ACTION_MOVE:
                type = EventQueue.POINTER_DRAGGED;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                type = EventQueue.POINTER_RELEASED;
                break;
            default:
                // Other actions, such as a second finger going down, are not consumed and reach no
                // queue.
                return false;
        }

        GameLet.instance.resetIdleTimer();
        // The radius is half the touch's major axis, cut to an int: a major axis of 30.6 gives 15.
        EventQueue.instance.add(type, (int) event.getX(), (int) event.getY(), (int) (event.getTouchMajor() / 2));
        return true;
    }

    /** The overlays (popup, web view) take a key first, through the activity; the game gets the rest. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (!GameLet.instance.onKeyDown(keyCode, event))
        {
            GameLet.instance.resetIdleTimer();
            EventQueue.instance.add(EventQueue.KEY_PRESSED, keyCode, 0, 0);
        }
        // Keys are reported as handled even when the activity took them, so the system's default
        // handling never sees them.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (!GameLet.instance.onKeyUp(keyCode, event))
            EventQueue.instance.add(EventQueue.KEY_RELEASED, keyCode, 0, 0);
        return true;
    }
}
