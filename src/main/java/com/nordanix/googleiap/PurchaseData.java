package com.nordanix.googleiap;

/** One order from the store's signed purchase-state data. */
public class PurchaseData {
    public String notificationId;
    /**
     * Fields stay null or 0 until filled in.
     */
    public int purchaseState;
    public String productId;
    public String orderId;
    public long purchaseTime;
    public String developerPayload;
}
