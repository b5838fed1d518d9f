package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.vending.billing.MarketBillingService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;

/**
 * In-app purchase from the engine's iapEvent calls to the store's billing service stand-in, which
 * the launch binds as a device with the store app does. The engine's callbacks only print, so the
 * tests read how each purchase ended from the log.
 */
public class BillingTest extends GameTestSupport
{
    @After
    public void unpaid()
    {
        // The paid setting lives on the service class, so each test starts unpaid.
        MarketBillingService.setPaid(false);
    }

    /** Render loop frames of 100 ms: the GL thread ticks GluGoogleIAP.instance, then the main thread works. */
    private static void frames(int count) throws InterruptedException
    {
        for (int i = 0; i < count; i++)
            GameTestSupport.frame(100);
    }

    /** Buys through the one-second delay; a second purchase meanwhile is ignored. */
    private static void buy(String productId) throws InterruptedException
    {
        GluJNICallback.iapEvent(2, 0, productId.getBytes());
        // Taken before the second call, which must not start another thread.
        Thread delay = GluGoogleIAP.purchaseThread;
        // Made during the delay, so it must leave the pending product as it is.
        GluJNICallback.iapEvent(2, 0, "com.nordanix.deerchal.CREDITS_PACK5".getBytes());
        // Waits out the one-second delay before the pending product is checked.
        delay.join();
        // The pending id still maps to the first product, so the second request changed nothing.
        assertEquals(productId, BillingManager.nativeProductIds.get(GluGoogleIAP.pendingProductId));
    }

    /** How a purchase ended: "GIAP Cancelled.", "GIAP Failure." or "Purchase timed out.", with the product. */
    private static boolean ended(String how, String productId)
    {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(DebugLog.TAG))
            if (item.msg.startsWith(how) && item.msg.endsWith(" / " + productId))
                return true;
        return false;
    }

    @Test
    public void purchaseFromTheGameEndsUnpaidInTheCancelCallback() throws Exception
    {
        GameTestSupport.startGame();
        assertEquals(1, GluJNICallback.iapEvent(1, 0, null));
        frames(3);
        assertEquals(1, GluJNICallback.iapEvent(15, 0, null));

        buy("com.nordanix.deerchal.HUNTER_POINTS_PACK1");
        frames(1);
        assertTrue(ended("GIAP Cancelled.", "com.nordanix.deerchal.HUNTER_POINTS_PACK1"));
        assertEquals(0, GluJNICallback.iapEvent(9, 0, null));

        String products = new String(GluJNICallback.iapGetter(105, null));
        // Ten product ids, separated by commas.
        assertEquals(10, products.split(",").length);
        assertTrue(products.contains("com.nordanix.deerchal.HUNTER_POINTS_PACK1"));
    }

    @Test
    public void withoutTheStoreAPurchaseEndsInTheFailCallback() throws Exception
    {
        // Binding to the billing service now fails, as on a device without the store app.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.MarketBillingService.BIND");
        GameTestSupport.startGame();
        frames(3);
        // 0 here where the bound service gave 1 in the test above.
        assertEquals(0, GluJNICallback.iapEvent(15, 0, null));
        buy("com.nordanix.deerchal.HUNTER_POINTS_PACK2");
        frames(1);
        assertTrue(ended("GIAP Failure.", "com.nordanix.deerchal.HUNTER_POINTS_PACK2"));
    }

    @Test
    public void paidAnswerWithUnverifiableSignatureBuysNothingAndTimesOutAfter60s() throws Exception
    {
        GameTestSupport.startGame();
        // From here purchases are answered as paid.
        MarketBillingService.setPaid(true);
        frames(3);
        buy("com.nordanix.deerchal.CREDITS_PACK2");
        frames(3);
        // 3 × 100 + 59600 = 59900 ms of frames, just under the 60 s timeout, so the purchase is
        // still pending; the next 100 ms frame passes it.
        GameTestSupport.frame(59600);
        assertTrue(BillingManager.hasPendingPurchase());
        frames(1);
        assertFalse(BillingManager.hasPendingPurchase());
        assertTrue(ended("Purchase timed out.", "com.nordanix.deerchal.CREDITS_PACK2"));
        // Nothing verified, so nothing is written to the store file.
        assertEquals(0, new File(RuntimeEnvironment.getApplication().getFilesDir(), "giapa.dat").length());
    }

    @Test
    public void purchaseLeftInTheStoreFileGoesToTheEngineAtTheNextLaunch() throws Exception
    {
        File store = new File(RuntimeEnvironment.getApplication().getFilesDir(), "giapa.dat");
        FileWriter out = new FileWriter(store);
        // Written in lower case, unlike the ids the game asks for.
        out.write("com.nordanix.deerchal.hunter_points_pack3\n");
        out.close();
        GameTestSupport.startGame();
        // it goes out before any new purchase; the engine takes it, and no purchase starts
        GluJNICallback.iapEvent(2, 0, "com.nordanix.deerchal.CREDITS_PACK1".getBytes());
        assertNull(GluGoogleIAP.purchaseThread);
        // The file is emptied once its purchase is handed over.
        assertEquals(0, store.length());
    }
}
