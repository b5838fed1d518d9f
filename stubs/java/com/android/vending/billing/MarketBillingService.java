/*
 * Stand-in for the store app's billing service, the one bound by the intent
 * "com.android.vending.billing.MarketBillingService.BIND". Android binds it only where the store app
 * is installed; here whoever plays the device hands its onBind() binder to that intent (under
 * Robolectric: shadowOf(application).setComponentNameAndServiceForBindServiceForIntent). Its answers
 * go, as the store's broadcasts would through the app's receiver, to GluGoogleIAP.onStart on the main
 * thread. Every purchase is answered unpaid (RESULT_USER_CANCELED); only a test's setPaid(true)
 * makes it answer paid, with a signature that no key made, so it never verifies.
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.nordanix.android.GluGoogleIAP;

public class MarketBillingService extends Service {
    private static boolean paid = false;
    private static long nextRequestId = 1;
    private static String paidItem;

    /** For tests only. */
    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IMarketBillingService.Stub() {
            public Bundle sendBillingRequest(Bundle request) {
                String method = request.getString("BILLING_REQUEST");
                Bundle response = new Bundle();
                response.putInt("RESPONSE_CODE", 0);
                if ("CHECK_BILLING_SUPPORTED".equals(method)) {
                    return response;
                }
                long requestId = nextRequestId++;
                response.putLong("REQUEST_ID", requestId);
                // The store's REQUEST_PURCHASE answer also carries a PURCHASE_INTENT for its
                // checkout screen; this one carries none.
                if ("REQUEST_PURCHASE".equals(method)) {
                    answer(requestId, paid ? 0 : 1);
                    if (paid) {
                        paidItem = request.getString("ITEM_ID");
                        deliver(new Intent("com.nordanix.googleiap.GET_PURCHASE_INFORMATION")
                                .putExtra("notification_id", "n" + requestId));
                    }
                } else {
                    answer(requestId, 0);
                    if ("GET_PURCHASE_INFORMATION".equals(method)) {
                        deliver(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                                .putExtra("inapp_signed_data", "{\"nonce\":" + request.getLong("NONCE")
                                        + ",\"orders\":[{\"notificationId\":\"" + request.getStringArray("NOTIFY_IDS")[0]
                                        + "\",\"orderId\":\"" + requestId + "\",\"productId\":\"" + paidItem
                                        + "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":0}]}")
                                .putExtra("inapp_signature", "unsigned"));
                    }
                }
                return response;
            }
        };
    }

    private static void answer(long requestId, int responseCode) {
        deliver(new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", requestId)
                .putExtra("response_code", responseCode));
    }

    private static void deliver(final Intent intent) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                GluGoogleIAP.instance.onStart(intent, 0);
            }
        });
    }
}
