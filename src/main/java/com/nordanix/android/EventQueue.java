package com.nordanix.android;

import java.util.Vector;

/**
 * Touch and key input from the UI thread, held until the render loop hands it to the native side
 * at the start of its next frame.
 */
public class EventQueue
{
    public static final int POINTER_PRESSED = 0;
    public static final int POINTER_DRAGGED = 1;
    public static final int POINTER_RELEASED = 2;
    public static final int KEY_PRESSED = 3;
    public static final int KEY_RELEASED = 4;

    /**
     * The last EventQueue constructed; GameSurface's input goes here.
     */
    public static EventQueue instance = null;

    /** Each entry is { type, x or key code, y, radius }. */
    private final Vector events = new Vector();

    public EventQueue()
    {
        instance = this;
    }

    public synchronized void add(int type, int a, int b, int c)
    {
        // Key events pass 0 for y and radius.
        events.addElement(new int[] { type, a, b, c });
    }

    public synchronized int size()
    {
        return events.size();
    }

    /** Sends the queued events to GluJNI in the order they came; called on the render thread. */
    public void dispatch()
    {
        Object[] queued;
        // The events are taken and emptied under the lock, then sent outside it, so add() on the
        // UI thread never waits for native code.
        synchronized (this)
        {
            queued = events.toArray();
            events.removeAllElements();
        }

        for (int i = 0; i < queued.length; i++)
        {
            int[] e = (int[]) queued[i];
            // An unknown type is dropped.
            switch (e[0])
            {
                case POINTER_PRESSED:
                    GluJNI.pointerPressed(e[1], e[2], e[3]);
                    break;
                case POINTER_DRAGGED:
                    GluJNI.pointerDragged(e[1], e[2], e[3]);
                    break;
                case POINTER_RELEASED:
                    GluJNI.pointerReleased(e[1], e[2], e[3]);
                    break;
                case KEY_PRESSED:
                    GluJNI.keyPressed(e[1]);
                    break;
                case KEY_RELEASED:
                    GluJNI.keyReleased(e[1]);
                    break;
            }
        }
    }
}
