package com.nordanix.android;

/**
 * Runs a pending purchase request after a one-second delay, then clears the shared thread
 * reference.
 */
class IapDelayThread extends Thread
{
    final GluGoogleIAP iap;
    
    IapDelayThread(GluGoogleIAP iap)
    {
        this.iap = iap;
    }

    @Override
    public void run()
    {
        // Wait a second before processing the pending request
        GameUtils.sleep(1000L);
        this.iap.requestPurchase(GluGoogleIAP.pendingProductId);
        GluGoogleIAP.purchaseThread = null;
    }

}
