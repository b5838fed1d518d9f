/*
 * Acts as an Android service that bridges the game to the Market in-app billing service through
 * IMarketBillingService. All state is static: initStatics resets it when the BillingManager
 * constructor runs, while the no-argument instance created by the system leaves it alone. Incoming
 * intents are routed by action into requests or BillingBridge calls, and queued requests in
 * pendingRequests run from tick once the service is bound. tick also counts down a purchase and
 * turns purchaseResult into exactly one native callback, and it drives two retry timers that apply
 * purchases saved in the two BillingStores. tick and onRequestResponse hold stateLock while they
 * touch purchaseResult.
 */
package com.nordanix.android;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.android.vending.billing.IMarketBillingService;
import com.nordanix.googleiap.BillingBridge;
import com.nordanix.googleiap.PurchaseData;
import com.nordanix.googleiap.PurchaseParser;
import com.nordanix.googleiap.ResponseCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class GluGoogleIAP extends Service implements ServiceConnection, BillingCallbacks {
    /**
     * Set only by the constructor that takes a BillingManager; onStart ignores intents while it is
     * null.
     */
    public static GluGoogleIAP instance = null;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected.
     */
    static IMarketBillingService billingService;
    /**
     * A FIFO queue of BillingRequest objects; runPendingRequests removes each one only after it
     * has run.
     */
    static LinkedList pendingRequests;
    /**
     * Maps a request id to its request until the response for that id arrives.
     */
    static HashMap requestsById;
    /**
     * Created in initStatics on the constructing thread and handed to the BillingPoller.
     */
    private static Handler handler;
    private static BillingPoller purchaseMonitor;
    static boolean iapReady;
    /**
     * Starts true and becomes false when the billing support check cannot be sent; while it is
     * false, tick never starts a restore.
     */
    static boolean iapEnabled;
    // The timers below hold 16435934 while they are stopped.
    private static int fallbackTimeout;
    /**
     * Counts down from 60000 in the same units as tick's dt while a purchase is running.
     */
    private static int purchaseTimeout;
    /**
     * Set to 60000 at reset and re-armed after each pass, so saved purchases are retried
     * periodically.
     */
    private static int restoreTimer;
    private static int asyncApplyTimer;
    /**
     * Read by tick as 1 for success, 2 for failure and 3 for cancellation; 0 means no outcome yet.
     */
    static int purchaseResult;
    /**
     * Holds whether the legacy restore request was sent; while it is true, tick starts no other
     * restore.
     */
    private static boolean restorePending;
    private static boolean restoreStarted;
    /**
     * Holds the lower-cased SKU of the purchase in progress, or null.
     */
    static String pendingProductId;
    private static boolean initDone;
    /**
     * purchaseProduct refuses to start while this is non-null.
     */
    static Thread purchaseThread;
    /**
     * Backed by giapa.dat, while restoreStore is backed by giapr.dat.
     */
    private static BillingStore purchaseStore;
    private static BillingStore restoreStore;
    final static Object stateLock = new Object();

    /**
     * Used when the system creates the service; no statics are reset.
     */
    public GluGoogleIAP() {
        DebugLog.log("ggiap instantiated by system. (don't initialize anything)");
    }

    /**
     * Resets every static, registers this object as BillingManager.provider and attaches the
     * activity as base context, so Context calls such as bindService work on an object that the
     * system did not create.
     */
    public GluGoogleIAP(BillingManager owner) {
        initStatics();
        DebugLog.log("ggiap instantiated intentionally");
        BillingManager.provider = this;
        instance = this;
        attachBaseContext(GameLet.instance);
    }

    private void handleCommand(Intent intent, int startId) {
        // A null intent returns at once without any action.
        if (intent == null) {
            if (GameLet.instance != null) {
                DebugLog.log("Why the hell are we getting null intents here? GAH...");
            }
            return;
        }

        String action = intent.getAction();
        DebugLog.log("handleCommand() action: " + action);
        if ("com.nordanix.googleiap.CONFIRM_NOTIFICATION".equals(action)) {
            String[] notifyIds = intent.getStringArrayExtra("notification_id");
            confirmNotifications(startId, notifyIds);
        } else if ("com.nordanix.googleiap.GET_PURCHASE_INFORMATION".equals(action)) {
            String notifyId = intent.getStringExtra("notification_id");
            getPurchaseInfo(startId, notifyId);
        } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
            String signedData = intent.getStringExtra("inapp_signed_data");
            String signature = intent.getStringExtra("inapp_signature");
            onPurchaseStateChanged(startId, signedData, signature);
        } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            // A missing response code defaults to RESULT_ERROR, which counts as a failure for
            // purchase requests.
            long requestId = intent.getLongExtra("request_id", -1L);
            int responseCodeIndex = intent.getIntExtra("response_code",
                    ResponseCode.RESULT_ERROR.ordinal());
            onRequestResponse(requestId, ResponseCode.fromOrdinal(responseCodeIndex));
        }
    }

    private void onPurchaseStateChanged(int startId, String signedData, String signature) {
        DebugLog.log("onPurchaseStateChanged(" + startId + ", " + signedData + ", " + signature + ")");
        // A null result ends handling with no BillingBridge calls and no confirmation.
        ArrayList data = PurchaseParser.verifyPurchase(signedData, signature);

        if (data == null) {
            return;
        }

        ArrayList notifyIds = new ArrayList();
        for (Iterator i = data.iterator(); i.hasNext();) {
            PurchaseData pd = (PurchaseData) i.next();
            if (pd.notificationId != null) {
                notifyIds.add(pd.notificationId);
            }
            // Every purchase is forwarded, including those without a notification id.
            BillingBridge.purchaseResponse(this, pd.purchaseState, pd.productId, pd.orderId, pd.purchaseTime, pd.developerPayload);
        }

        if (!notifyIds.isEmpty()) {
            String[] ids = (String[]) notifyIds.toArray(new String[notifyIds.size()]);
            // Notifications are confirmed only when purchaseStore allows it; otherwise they are
            // left unconfirmed.
            if (purchaseStore.canConfirm()) {
                confirmNotifications(startId, ids);
            }
        }
    }

    private void onRequestResponse(long requestId, ResponseCode code) {
        DebugLog.log("received response for request " + requestId + ": " + code);
        // The long id is autoboxed to Long for the lookup; an unknown id is ignored.
        BillingRequest request = (BillingRequest) requestsById.get(requestId);
        if (request != null) {
            synchronized (stateLock) {
                // Only a purchase request with a non-OK code sets a result: a user cancel gives 3
                // and any other error gives 2. An OK response leaves the outcome to the
                // purchase-state path.
                if (request instanceof PurchaseRequest && code != ResponseCode.RESULT_OK) {
                    if (code == ResponseCode.RESULT_USER_CANCELED) {
                        purchaseResult = 3;
                    } else {
                        purchaseResult = 2;
                    }
                }
            }
            request.responseReceived(code);
            // Removed after the callback so that each id is handled once.
            requestsById.remove(requestId);
        }
    }

    private boolean confirmNotifications(int startId, String[] notifyIds) {
        // Each helper builds one request and returns the result of its send call.
        ConfirmNotificationsRequest r = new ConfirmNotificationsRequest(startId, notifyIds);
        return r.send();
    }

    private boolean getPurchaseInfo(int startId, String notifyId) {
        GetPurchaseInfoRequest request = new GetPurchaseInfoRequest(startId, new String[]{notifyId});
        return request.send();
    }

    private boolean checkBillingSupported() {
        BillingSupportCheck c = new BillingSupportCheck();
        return c.send();
    }

    private boolean restoreLegacy() {
        LegacyRestoreRequest r = new LegacyRestoreRequest();
        return r.send();
    }

    private void storeRequest(String type, long requestId) {
        purchaseStore.recordRequest(type, requestId);
    }

    private void recordRestore(String type, long requestId) {
        restoreStore.recordRequest(type, requestId);
    }

    /**
     * Returns false when no activity exists yet, when the bind is refused or when a
     * SecurityException is thrown. A true result only means the bind was accepted, because the
     * connection arrives later in onServiceConnected.
     */
    final boolean bindBillingService() {
        if (GameLet.instance == null) {
            DebugLog.log("bindBillingService() before activity instantiated.");
            return false;
        }

        try {
            DebugLog.log("binding to Market billing service");
            Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
            // Since Android 5 a service intent must name its package, or bindService throws.
            intent.setPackage("com.android.vending");
            if (intent != null) {
                boolean bindResult = bindService(intent, this, Context.BIND_AUTO_CREATE);
                if (bindResult) {
                    return true;
                } else {
                    DebugLog.log("Could not bind to service.");
                }
            } else {
                DebugLog.log("Could not create market billing service intent...");
            }
        } catch (SecurityException e) {
            DebugLog.log("Security exception: " + e);
        }
        return false;
    }

    /**
     * A request that cannot be sent is recorded as failure 2, which tick reports through
     * failPurchase while the countdown runs.
     */
    final void requestPurchase(String product) {
        DebugLog.log("Requesting purchase for " + product);
        if (!sendPurchaseRequest(product)) {
            DebugLog.log("Request purchase failed for some reason. (probably bad connection)");
            purchaseResult = 2;
        }

    }

    final boolean checkPurchaseState(String server) {
        // Native event 6 with the native id mapped from the server id; a non-zero reply means
        // true.
        return GluJNI.sendIapCallback(6, 0, (String) BillingManager.nativeProductIds.get(server)) != 0;
    }

    private boolean sendPurchaseRequest(String product) {
        PurchaseRequest purchase = new PurchaseRequest(product);
        return purchase.send();
    }

    private boolean notifyNative(String server, boolean force) {
        // Native event 5, with param1 set to 1 when force is true.
        return GluJNI.sendIapCallback(5, force ? 1 : 0, (String) BillingManager.nativeProductIds.get(server)) != 0;
    }

    @Override
    public final boolean supportsSubscriptions() {
        return true;
    }

    @Override
    public boolean hasBillingSupport() {
        return true;
    }

    public void unbindBillingService() {
        try {
            // unbindService throws IllegalArgumentException when not bound; swallowing it makes
            // the call harmless in that case.
            unbindService(this);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Drains the queue in order and stops at the first request that cannot run yet, leaving it at
     * the head, rebinding and waiting for a later tick. Once the queue is empty, stopSelf receives
     * the highest startId handled; requests with startIds 3, 7 and 5 give stopSelf(7). A value of
     * -1 means nothing ran, so no stop is made.
     */
    private void runPendingRequests() {
        DebugLog.log("runPendingRequests()");
        int maxStartId = -1;
        for (;;) {
            BillingRequest request = (BillingRequest) pendingRequests.peek();
            if (request == null) {
                if (maxStartId >= 0) {
                    DebugLog.log("stopping service, startId: " + maxStartId);
                    stopSelf(maxStartId);
                }
                DebugLog.log("end runPendingRequests()");
                return;
            }
            if (request.runIfConnected()) {
                pendingRequests.remove();
                if (maxStartId < request.getStartId()) {
                    maxStartId = request.getStartId();
                }
            } else {
                DebugLog.log("short circuited out");
                bindBillingService();
                return;
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        DebugLog.log("ggi ~~ onstart");
        // Intents are handled only when the intentional instance and the activity both exist.
        if (instance != null && GameLet.instance != null) {
            handleCommand(intent, startId);
        } else {
            if (GameLet.instance != null) {
                DebugLog.log("Unauthorized GluGoogleIAP service creation blocked.");
            }
        }
    }

    @Override
    public IBinder onBind(Intent i) {
        DebugLog.log("on service bind");
        // Returning null means no client can bind to this service.
        return null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        DebugLog.log("on service connected");
        billingService = IMarketBillingService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        DebugLog.log("on service disconnected");
        billingService = null;
    }

    /* bridge methods */
    @Override
    public void onBillingStop() {
        // The poller exists only after onBillingInit, so stop and start act only after init.
        if (initDone) {
            BillingBridge.unregister(purchaseMonitor);
        }
    }

    @Override
    public void onBillingPause() {
    }

    @Override
    public void onBillingShutdown() {
        BillingBridge.unregister(null);
        unbindBillingService();
    }

    @Override
    public void onBillingInit() {
        DebugLog.log("init (google)");
        // On the first call, the poller is created and registered, and each retry timer starts if
        // its store already holds pending entries.
        if (!initDone) {
            purchaseMonitor = new BillingPoller(handler);
            BillingBridge.register(purchaseMonitor);

            if (purchaseStore.hasPending()) {
                restoreTimer = 60000;
            }
            if (restoreStore.hasPending()) {
                asyncApplyTimer = 60000;
            }
        }

        // Support is checked on every call; if the check cannot be sent, in-app billing is
        // disabled and fallbackTimeout starts at 10000.
        if (!checkBillingSupported()) {
            iapEnabled = false;
            fallbackTimeout = 10000;
        }
        initDone = true;
    }

    @Override
    public void onBillingStart() {
        if (initDone) {
            BillingBridge.register(purchaseMonitor);
        }
    }

    @Override
    public String normalizeProductId(String sku) {
        // Uses the default locale; a null sku throws NullPointerException.
        return sku.toLowerCase();
    }

    final boolean isPurchasePending() {
        // True while the purchase countdown is running.
        return purchaseTimeout != 16435934;
    }

    @Override
    public int acknowledgeProduct(String sku) {
        // The normalized value is discarded and 1 is always returned.
        normalizeProductId(sku);
        DebugLog.log("this getting called? hope not...");
        return 1;
    }

    @Override
    public final boolean canPurchase(String sku) {
        return true;
    }

    /**
     * Success sends no native callback here; the product goes into purchaseStore and is applied
     * later by tick or purchaseProduct.
     */
    private void finishPurchase() {
        purchaseStore.addPurchase(pendingProductId);
        pendingProductId = null;
        purchaseTimeout = 16435934;
        purchaseResult = 0;
    }

    private void cancelPurchase() {
        // Cancel, fail and timeout send native events 1, 4 and 8 for the pending product, then
        // reset the same three fields as finishPurchase.
        GluJNI.sendIapCallback(1, 0, (String) BillingManager.nativeProductIds.get(pendingProductId));
        pendingProductId = null;
        purchaseTimeout = 16435934;
        purchaseResult = 0;
    }

    final void failPurchase() {
        GluJNI.sendIapCallback(4, 0, (String) BillingManager.nativeProductIds.get(pendingProductId));
        pendingProductId = null;
        purchaseTimeout = 16435934;
        purchaseResult = 0;
    }

    private void timeoutPurchase() {
        GluJNI.sendIapCallback(8, 0, (String) BillingManager.nativeProductIds.get(pendingProductId));
        pendingProductId = null;
        purchaseTimeout = 16435934;
        purchaseResult = 0;
    }

    private void restoreTransactions() {
        // Both reads use the same key, so the legacy restore is sent exactly when db_initialized
        // is false. When the flag is set, restorePending becomes true and restoreStarted is
        // cleared, so no restore request is made.
        if (!restoreStarted) {
            DebugLog.log("restoreTransactions() [FIXME: this is not complete]");
            restoreStarted = true;
            {
                SharedPreferences prefs = GameLet.instance.getPreferences(Context.MODE_PRIVATE);
                boolean resultLoaded = prefs.getBoolean("db_initialized", false);
                if (!prefs.getBoolean("db_initialized", false) || !resultLoaded) {
                    restorePending = restoreLegacy();
                } else {
                    restorePending = true;
                    restoreStarted = false;
                }
            }
        }
    }

    @Override
    public void tick(int dt) {
        if (pendingRequests.peek() != null) {
            runPendingRequests();
        } else if (!restorePending && iapEnabled && iapReady) {
            restoreTransactions();
        }

        synchronized (stateLock) {
            // The result is checked before the timeout, so an outcome that arrives in the final
            // tick still wins; with dt=16, a 60000 countdown lasts about 3750 ticks.
            if (purchaseTimeout != 16435934) {
                purchaseTimeout -= dt;
                if (purchaseResult == 1) {
                    DebugLog.log("GIAP Success. " + pendingProductId + " / "
                            + GameUtils.toReadable((String) BillingManager.nativeProductIds.get(pendingProductId)));
                    finishPurchase();
                } else if (purchaseResult == 2) {
                    DebugLog.log("GIAP Failure. " + pendingProductId + " / "
                            + GameUtils.toReadable((String) BillingManager.nativeProductIds.get(pendingProductId)));
                    failPurchase();
                } else if (purchaseResult == 3) {
                    DebugLog.log("GIAP Cancelled. " + pendingProductId + " / "
                            + GameUtils.toReadable((String) BillingManager.nativeProductIds.get(pendingProductId)));
                    cancelPurchase();
                } else if (purchaseTimeout <= 0) {
                    DebugLog.log("Purchase timed out. Will need to apply items asynchronously later if applicable. "
                            + pendingProductId + " / "
                            + GameUtils.toReadable((String) BillingManager.nativeProductIds.get(pendingProductId)));
                    timeoutPurchase();
                }
            }

            if (restoreTimer != 16435934) {
                boolean asyncApplyPossible = false;
                restoreTimer -= dt;
                // Applies saved purchases until the store is empty or one fails, always re-arms at
                // 60000 and fires native event 9 if at least one purchase was applied.
                if (restoreTimer <= 0) {
                    while (purchaseStore.hasPending()) {
                        if (purchaseStore.applyNext(false)) {
                            asyncApplyPossible = true;
                        } else {
                            break;
                        }
                    }
                    restoreTimer = 60000;
                    if (asyncApplyPossible) {
                        GluJNI.iapCallbackEvent(9, 0, null);
                    }
                }
            }

            if (asyncApplyTimer != 16435934) {
                asyncApplyTimer -= dt;
                if (asyncApplyTimer <= 0) {
                    while (restoreStore.hasPending()) {
                        // A failed entry stops the pass and re-arms the timer at 60000. Draining
                        // the store leaves the timer at zero or below, and the check that follows
                        // then stops it.
                        if (!restoreStore.processNext()) {
                            asyncApplyTimer = 60000;
                            break;
                        }
                    }
                }
                if (asyncApplyTimer <= 0) {
                    asyncApplyTimer = 16435934;
                }
            }
        }
    }

    @Override
    public void onProgress(int elapsed) {
    }

    @Override
    public String getLocale() {
        return BillingManager.buildLocale("en", "US");
    }

    @Override
    public boolean consumeProduct(String sku) {
        normalizeProductId(sku);
        DebugLog.log("or is this getting called? still hope not...");
        return true;
    }

    @Override
    public void purchaseProduct(String sku) {
        // Saved purchases are applied first and must succeed. If any were applied, event 9 is sent
        // and no new purchase starts, so the caller must ask again. Otherwise a 60000 countdown
        // starts together with an IapDelayThread.
        sku = normalizeProductId(sku);
        if (purchaseThread != null) {
            DebugLog.log("Attempted to buy product while purchase in progress.");
            return;
        }

        boolean tookStoredPurchase = false;
        while (purchaseStore.hasPending()) {
            if (!purchaseStore.applyNext(true)) {
                throw new RuntimeException("this MUST succeed. fix your native code.");
            }
            tookStoredPurchase = true;
        }

        if (tookStoredPurchase) {
            GluJNI.iapCallbackEvent(9, 0, null);
        } else {
            pendingProductId = sku;
            purchaseTimeout = 60000;
            purchaseResult = 0;
            purchaseThread = new IapDelayThread(this);
            purchaseThread.start();
        }
    }

    @Override
    public void purchaseAndConfirm(String sku) {
        // The result is discarded; purchaseProduct normalizes the SKU itself.
        normalizeProductId(sku);
        purchaseProduct(sku);
    }

    @Override
    public String getExtraData(int productId, String where) {
        return "~";
    }

    @Override
    public boolean supportsInApp() {
        // SDK versions below 4 never report in-app support.
        return (GameLet.instance.sdkVersion < 4) ? false : iapEnabled;
    }

    @Override
    public final int getApiVersion() {
        return 1;
    }

    private void initStatics() {
        // Every static is reset here. restoreTimer starts running at 60000, while the other timers
        // start stopped.
        DebugLog.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\ninitializing statics\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        billingService = null;
        pendingRequests = new LinkedList();
        requestsById = new HashMap();
        handler = new Handler();
        purchaseMonitor = null;
        iapReady = false;
        iapEnabled = true;
        fallbackTimeout = 16435934;
        purchaseTimeout = 16435934;
        restoreTimer = 60000;
        asyncApplyTimer = 16435934;
        purchaseResult = 0;
        restorePending = false;
        restoreStarted = false;
        pendingProductId = null;
        initDone = false;
        purchaseThread = null;
        purchaseStore = new BillingStore("giapa.dat");
        restoreStore = new BillingStore("giapr.dat");
    }

    @Override
    public void onProgressUpdate(int progress) {
    }
}
