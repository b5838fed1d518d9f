/*
 * Keeps one static BillingPoller; purchaseResponse logs each purchase-state change and hands the
 * state and product id to the poller when one is registered, otherwise drops it.
 */
package com.nordanix.googleiap;

import android.content.Context;

import com.nordanix.android.BillingPoller;
import com.nordanix.android.DebugLog;

/** Carries verified purchase-state changes to the registered poller. */
public class BillingBridge {
    private static BillingPoller poller;

    public static void register(BillingPoller p) {
        poller = p;
    }

    public static void unregister(BillingPoller p) {
        // Clears the poller whatever p is passed.
        poller = null;
    }

    public static void purchaseResponse(Context context, int purchaseState, String productId, String orderId,
            long purchaseTime, String developerPayload) {
        DebugLog.log("purchase " + orderId + " of " + productId + ": state " + purchaseState);
        if (poller != null) {
            poller.postPurchaseStateChange(purchaseState, productId);
        }
    }
}
