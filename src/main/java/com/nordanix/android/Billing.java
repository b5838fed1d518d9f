package com.nordanix.android;

/**
 * The activity's hold on in-app billing: init() makes the BillingManager, whose provider hears the
 * activity's start, stop and shutdown.
 */
public class Billing {
    public static BillingManager instance = null;

    public static void init() {
        instance = new BillingManager();
    }

    public static void onStart() {
        // Precondition: init() has run since the last shutdown(), because shutdown() leaves
        // provider null.
        BillingManager.provider.onBillingStart();
    }

    public static void onStop() {
        BillingManager.provider.onBillingStop();
    }

    /** Also called by onCreate's cleanup before init. */
    public static void shutdown() {
        if (instance != null) {
            // The provider is told only when init() had run. The fields are cleared either way, so
            // calling shutdown() twice is harmless.
            BillingManager.provider.onBillingShutdown();
        }
        instance = null;
        BillingManager.instance = null;
        BillingManager.provider = null;
    }
}
