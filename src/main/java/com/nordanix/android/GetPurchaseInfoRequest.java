package com.nordanix.android;

import android.os.Bundle;

import java.security.SecureRandom;

/** Asks the store for the purchase states behind notifications; they come as PURCHASE_STATE_CHANGED. */
class GetPurchaseInfoRequest extends BillingRequest {
    private final String[] notifyIds;

    /**
     * startId goes to BillingRequest as given; the array is kept, not copied.
     */
    GetPurchaseInfoRequest(int startId, String[] notifyIds) {
        super(startId);
        this.notifyIds = notifyIds;
    }

    @Override
    Bundle makeRequest() {
        Bundle request = newRequest("GET_PURCHASE_INFORMATION");
        // A new SecureRandom nonce for each request, so no two requests share one.
        request.putLong("NONCE", new SecureRandom().nextLong());
        request.putStringArray("NOTIFY_IDS", notifyIds);
        return request;
    }
}
