/*
 * Holds the product catalogue and answers the engine's billing queries, passing purchases,
 * consumption and ownership checks to the provider. ProductConfig.productPrices is read once into
 * a sorted id array and a lower-case lookup map. Indexes returned by getProductIndex point into
 * that array, and getProductInfo and queryProduct read them back. The provider, the instance and
 * the environment, quantity and sandbox settings are shared static or instance state.
 */
package com.nordanix.android;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Answers the engine's iapEvent and iapGetter calls. Products and prices come from ProductConfig;
 * purchases go to the provider, the Market billing service made here.
 */
public class BillingManager {
    public static BillingManager instance = null;
    static GluGoogleIAP provider;
    /** The store's (lower case) product id to the id the engine knows. */
    static final HashMap nativeProductIds = new HashMap();
    /**
     * Built from the price map's keys, so every price lookup by products[i] finds an entry.
     */
    static final String[] products = (String[]) ProductConfig.productPrices.keySet().toArray(new String[0]);
    private static final String[] eventNames = { "0", "AVAILABLE", "PURCHASE", "RESTORE", "REFRESH", "STATUS",
            "ENVIRONMENT", "QUERY", "OWNED", "PENDING", "QUANTITY", "SANDBOX", "SUBSCRIPTION", "CONSUME", "VALID",
            "READY" };

    static {
        // Sorting fixes the order of the product indexes and of getAllProducts, whatever order the
        // map's keys come in.
        Arrays.sort(products);
        for (int i = 0; i < products.length; i++) {
            // Maps each lower-case id back to its stored case, e.g. "gold_pack" to "Gold_Pack", so
            // a store id in any case finds the engine's id.
            nativeProductIds.put(products[i].toLowerCase(), products[i]);
        }
    }

    int environment;
    int quantity;
    int sandbox;

    BillingManager() {
        instance = this;
        // The provider is used on the next line, so it must already be set once the GluGoogleIAP
        // constructor returns.
        new GluGoogleIAP(this);
        provider.onBillingInit();
    }

    static String getEventName(int eventID) {
        // Ids outside the table print as their number: 2 gives "PURCHASE", 16 gives "16".
        return (eventID >= 0 && eventID < eventNames.length) ? eventNames[eventID] : String.valueOf(eventID);
    }

    static String buildLocale(String language, String country) {
        // For example "en" and "US" give "en_US".
        return language + "_" + country;
    }

    static boolean isAvailable() {
        // False before Billing.init() and after Billing.shutdown(), when instance is null.
        return instance != null && provider.supportsInApp();
    }

    static int getStatus() {
        return GluGoogleIAP.purchaseResult;
    }

    static boolean hasPendingPurchase() {
        return provider != null && provider.isPurchasePending();
    }

    static boolean isProductValid(String pid) {
        // Case-insensitive through the lower-case map; unlike getProductIndex, it does not trim
        // the id.
        return nativeProductIds.containsKey(pid.toLowerCase());
    }

    static boolean isReady() {
        return GluGoogleIAP.iapReady;
    }

    void purchase(String pid) {
        provider.purchaseProduct(pid);
    }

    void restorePurchases() {
        DebugLog.log("restorePurchases(): the billing service restores on its own tick");
    }

    void refresh() {
        provider.onBillingInit();
    }

    void setEnvironment(int environment) {
        this.environment = environment;
    }

    void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    void setSandbox(int sandbox) {
        this.sandbox = sandbox;
    }

    /** The product's price, 0 for an unknown product. */
    int queryProduct(String pid) {
        int index = getProductIndex(pid);
        // Prices are stored as Long and narrowed to int.
        return (index < 0) ? 0 : ((Long) ProductConfig.productPrices.get(products[index])).intValue();
    }

    boolean isOwned(String pid) {
        // A product counts as owned when the provider says it can no longer be bought.
        return !provider.canPurchase(provider.normalizeProductId(pid));
    }

    boolean hasSubscription() {
        return provider.supportsSubscriptions();
    }

    void consume(String pid) {
        provider.consumeProduct(pid);
    }

    /** Every product id, comma-separated. */
    String getAllProducts() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < products.length; i++) {
            // Puts a comma before every id but the first: "A" and "B" give "A,B"; no products give
            // "".
            sb.append(i == 0 ? "" : ",").append(products[i]);
        }
        return sb.toString();
    }

    /** The id may carry the native buffer's padding. */
    int getProductIndex(String pid) {
        // Trimming drops the padding; the scan then returns the first case-insensitive match, or
        // -1.
        pid = pid.trim();
        for (int i = 0; i < products.length; i++) {
            if (products[i].equalsIgnoreCase(pid)) {
                return i;
            }
        }
        return -1;
    }

    /** 100: the product id, 101: its price; "@" for anything unknown. */
    String getProductInfo(int arg, int index) {
        // Takes an index from getProductIndex, so an unknown product's -1 yields "@".
        if (index < 0) {
            return "@";
        } else if (arg == 100) {
            return products[index];
        } else if (arg == 101) {
            return String.valueOf(ProductConfig.productPrices.get(products[index]));
        }
        return "@";
    }
}
