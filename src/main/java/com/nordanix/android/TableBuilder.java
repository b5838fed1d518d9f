package com.nordanix.android;

import java.util.Hashtable;

/** A Hashtable filled by chained put() calls. */
public class TableBuilder extends Hashtable
{
    /**
     * Returns this instead of the previous value, so puts chain; like any Hashtable, null keys or
     * values throw.
     */
    @Override
    public TableBuilder put(Object key, Object value)
    {
        super.put(key, value);
        return this;
    }
}
