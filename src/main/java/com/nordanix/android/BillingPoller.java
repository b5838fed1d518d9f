package com.nordanix.android;

import android.os.Handler;

/**
 * Registered with BillingBridge while the game runs; takes each purchase-state change from the
 * store to GluGoogleIAP.purchaseResult on the handler's thread.
 */
public class BillingPoller {
    private final Handler handler;

    public BillingPoller(Handler handler) {
        this.handler = handler;
    }

    /** The store's states: 0 purchased, 1 canceled, 2 refunded. */
    public void postPurchaseStateChange(final int purchaseState, final String productId) {
        // The change is applied on the handler's thread, not the caller's.
        handler.post(new Runnable() {
            public void run() {
                // Under stateLock, so pendingProductId is read and purchaseResult set as one step.
                synchronized (GluGoogleIAP.stateLock) {
                    // Changes to any product other than the pending one are dropped.
                    if (productId.equals(GluGoogleIAP.pendingProductId)) {
                        // State 0 gives 1, state 1 gives 3, and any other state, refunded
                        // included, gives 2.
                        GluGoogleIAP.purchaseResult = (purchaseState == 0) ? 1 : (purchaseState == 1) ? 3 : 2;
                    }
                }
            }
        });
    }
}
