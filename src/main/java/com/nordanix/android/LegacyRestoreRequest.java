package com.nordanix.android;

import android.content.Context;
import android.os.Bundle;

import com.nordanix.googleiap.ResponseCode;

import java.security.SecureRandom;

/**
 * Asks the store to send the state of every past purchase again; once it has, the preference
 * db_initialized keeps later launches from asking.
 */
class LegacyRestoreRequest extends BillingRequest {
    LegacyRestoreRequest() {
        super(-1);
    }

    @Override
    Bundle makeRequest() {
        Bundle request = newRequest("RESTORE_TRANSACTIONS");
        request.putLong("NONCE", new SecureRandom().nextLong());
        return request;
    }

    @Override
    void responseReceived(ResponseCode code) {
        super.responseReceived(code);
        if (code == ResponseCode.RESULT_OK) {
            // Set only on RESULT_OK, so any other code leaves the flag unset. commit() writes
            // before returning.
            GameLet.instance.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("db_initialized", true).commit();
        }
    }
}
