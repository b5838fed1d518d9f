package com.nordanix.android;

import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.nordanix.googleiap.ResponseCode;

/**
 * A request to the store's billing service. It runs at once while the service is bound; otherwise
 * it starts a bind and waits in GluGoogleIAP.pendingRequests until tick runs it.
 */
abstract class BillingRequest {
    private final int startId;

    /**
     * BillingSupportCheck passes -1.
     */
    BillingRequest(int startId) {
        this.startId = startId;
    }

    int getStartId() {
        return startId;
    }

    /** False only when the request can neither run nor wait for a bind. */
    boolean send() {
        // While the service is bound, the request runs at once and is never queued.
        if (runIfConnected()) {
            return true;
        }
        // Queued only when a bind could be started. Otherwise send() reports failure.
        if (GluGoogleIAP.instance.bindBillingService()) {
            GluGoogleIAP.pendingRequests.add(this);
            return true;
        }
        return false;
    }

    /**
     * An answer that carries a request id comes later through the RESPONSE_CODE intent; any other
     * is handed back now.
     */
    boolean runIfConnected() {
        // Read once into a local, so the service used for the call cannot change partway through.
        IMarketBillingService service = GluGoogleIAP.billingService;
        if (service == null) {
            return false;
        }
        try {
            Bundle response = service.sendBillingRequest(makeRequest());
            long requestId = response.getLong("REQUEST_ID", -1L);
            // A request id of 0 or more means the answer arrives later, matched by this id in
            // requestsById.
            if (requestId >= 0) {
                GluGoogleIAP.requestsById.put(requestId, this);
            } else {
                // Without an id, the answer is immediate. A missing RESPONSE_CODE counts as
                // RESULT_ERROR.
                responseReceived(ResponseCode.fromOrdinal(response.getInt("RESPONSE_CODE",
                        ResponseCode.RESULT_ERROR.ordinal())));
            }
            return true;
        } catch (RemoteException e) {
            DebugLog.log("billing service lost: " + e);
            // Clearing the service makes the next send() bind again. Returning false here lets
            // send() queue this request for that bind.
            GluGoogleIAP.billingService = null;
            return false;
        }
    }

    abstract Bundle makeRequest();

    static Bundle newRequest(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        // Every request states API version 1 and the app's own package.
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", GameLet.instance.getPackageName());
        return request;
    }

    /**
     * The default only logs. Subclasses override this to act on the code.
     */
    void responseReceived(ResponseCode code) {
        DebugLog.log(getClass().getSimpleName() + " answered " + code);
    }
}
