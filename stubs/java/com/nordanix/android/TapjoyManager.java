// Stand-in for the Tapjoy offer wall: keeps what the engine sets and answers from it; no offers
// are loaded, so the balance and counts stay at zero.
package com.nordanix.android;

public class TapjoyManager
{
	public static TapjoyManager instance = new TapjoyManager();

	int limit = 0;
	int delay = 0;
	boolean ready = false;
	boolean debug = false;
	boolean offersRequested = false;
	int balance = 0;
	int count = 0;
	int rewardCount = 0;

	/** Ready once the engine has set the start delay (event 5, the one allowed before). */
	public boolean isReady()
	{
		return this.ready;
	}

	public void setDelay(final int delay)
	{
		this.delay = delay;
		this.ready = true;
	}

	public void setLimit(final int limit)
	{
		this.limit = limit;
	}

	public void requestOffers()
	{
		DebugLog.log("TapjoyManager.requestOffers(): stand-in, nothing is loaded");
		this.offersRequested = true;
	}

	public int getBalance()
	{
		return this.balance;
	}

	public boolean isOfferComplete(final int offer)
	{
		return false;
	}

	public boolean hasCoupons()
	{
		return false;
	}

	public boolean hasVideo()
	{
		return false;
	}

	public int getCount()
	{
		return this.count;
	}

	public void setDebug(final boolean debug)
	{
		this.debug = debug;
	}

	public int getRewardCount()
	{
		return this.rewardCount;
	}

	public void clearPending()
	{
		this.rewardCount = 0;
	}

	public boolean isSdkEnabled()
	{
		return this.ready;
	}

	public int getValue(final int id)
	{
		return 0;
	}

	public String getString(final int id)
	{
		return "";
	}
}
