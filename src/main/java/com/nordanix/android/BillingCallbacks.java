/*
 * Declares what a billing provider answers for BillingManager: whether in-app items and
 * subscriptions are supported, hooks for the activity's init, start, stop, pause and shutdown,
 * product id handling, purchasing and consuming, and tick and progress updates.
 */
package com.nordanix.android;

/** What the BillingManager asks of its billing provider. */
public interface BillingCallbacks {
    boolean supportsSubscriptions();

    boolean hasBillingSupport();

    void onBillingStop();

    void onBillingPause();

    void onBillingShutdown();

    void onBillingInit();

    void onBillingStart();

    String normalizeProductId(String sku);

    int acknowledgeProduct(String sku);

    boolean canPurchase(String sku);

    void tick(int dt);

    void onProgress(int elapsed);

    String getLocale();

    boolean consumeProduct(String sku);

    void purchaseProduct(String sku);

    void purchaseAndConfirm(String sku);

    String getExtraData(int productId, String where);

    boolean supportsInApp();

    int getApiVersion();

    void onProgressUpdate(int progress);
}
