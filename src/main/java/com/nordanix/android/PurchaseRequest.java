package com.nordanix.android;

import android.os.Bundle;

/** Asks the store to sell one product; the result arrives through GluGoogleIAP.purchaseResult. */
class PurchaseRequest extends BillingRequest {
    private final String productId;

    PurchaseRequest(String productId) {
        super(-1);
        this.productId = productId;
    }

    @Override
    Bundle makeRequest() {
        Bundle request = newRequest("REQUEST_PURCHASE");
        // Only the product id is sent; unlike the info and restore requests, no nonce.
        request.putString("ITEM_ID", productId);
        return request;
    }
}
