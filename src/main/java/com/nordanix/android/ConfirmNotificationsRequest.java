package com.nordanix.android;

import android.os.Bundle;

/** Tells the store that the purchases behind these notifications were delivered. */
class ConfirmNotificationsRequest extends BillingRequest {
    private final String[] notifyIds;

    ConfirmNotificationsRequest(int startId, String[] notifyIds) {
        super(startId);
        this.notifyIds = notifyIds;
    }

    @Override
    Bundle makeRequest() {
        Bundle request = newRequest("CONFIRM_NOTIFICATIONS");
        // All ids are confirmed in one request.
        request.putStringArray("NOTIFY_IDS", notifyIds);
        return request;
    }
}
