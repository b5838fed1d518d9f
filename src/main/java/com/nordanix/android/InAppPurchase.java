package com.nordanix.android;

/** Holds the purchase URL that openUrlWithOptions() hands over before the game stops for it. */
public class InAppPurchase
{
    public static InAppPurchase instance = null;

    /**
     * Null until a URL is handed over.
     */
    public String purchaseUrl = null;

    public InAppPurchase()
    {
        instance = this;
    }
}
