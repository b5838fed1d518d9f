package com.nordanix.android;

/** The product that the engine last described through GluJNICallback.iapRequest. */
public class IapRequest {
    /**
     * One shared instance; its fields hold the last product described.
     */
    public static final IapRequest current = new IapRequest();

    public String productId;
    public String productName;
    public String currency;
    public String price;
}
