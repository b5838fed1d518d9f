package com.nordanix.android;

import android.os.Bundle;

import com.nordanix.googleiap.ResponseCode;

/** Asks the store whether in-app billing works here; its answer makes billing ready or disables it. */
class BillingSupportCheck extends BillingRequest {
    BillingSupportCheck() {
        // -1 means the check is not tied to any start id.
        super(-1);
    }

    @Override
    Bundle makeRequest() {
        return newRequest("CHECK_BILLING_SUPPORTED");
    }

    @Override
    void responseReceived(ResponseCode code) {
        super.responseReceived(code);
        // Both flags come from the same answer, and any code but RESULT_OK turns billing off.
        GluGoogleIAP.iapReady = GluGoogleIAP.iapEnabled = (code == ResponseCode.RESULT_OK);
    }
}
