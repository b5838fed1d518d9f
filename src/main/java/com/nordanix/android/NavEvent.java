package com.nordanix.android;

/**
 * A Global Nav event from the engine, queued while GlobalNavActivity does not exist.
 */
public class NavEvent
{
	/** The event id. */
	public int type;

	/** The event's argument. */
	public int subtype;

	public byte[] responseData;

	public char[] cookie;

	public NavEvent(final int evtType, final int subtype, final byte[] responseData, final char[] cookie)
	{
		this.type = evtType;
		this.subtype = subtype;
		this.responseData = responseData;
		this.cookie = cookie;
	}

	/** Takes this event off the queue and hands it to gnsEvent again, now that the activity exists. */
	public void dispatch()
	{
		// Taken off first, so gnsEvent sees the queue without it. NavEvent has no equals(), so
		// removeElement drops this very object.
		GlobalNavActivity.pendingEvents.removeElement(this);
		GluJNICallback.gnsEvent(this.type, this.subtype, this.responseData, this.cookie);
	}
}
