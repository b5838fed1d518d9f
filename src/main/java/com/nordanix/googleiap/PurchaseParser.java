package com.nordanix.googleiap;

import com.nordanix.android.DebugLog;

import java.util.ArrayList;

/** Reads the store's signed purchase-state data. */
public class PurchaseParser {
    /**
     * The orders in signedData, or null when the signature does not verify. Verifying needs the
     * store's public key for this app; no key is in the code and none is made, so every signature
     * is refused.
     */
    public static ArrayList verifyPurchase(String signedData, String signature) {
        DebugLog.log("purchase signature refused: no key to verify it with");
        // Null on every call, whatever the input, so no purchase ever counts as verified.
        return null;
    }
}
