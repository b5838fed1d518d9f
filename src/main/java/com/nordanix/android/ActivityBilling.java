package com.nordanix.android;

import android.content.Intent;

/** Billing that finishes its purchases through an activity result (request code -87368190). */
public interface ActivityBilling {
    /**
     * Results carrying other request codes do not belong to this billing.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
