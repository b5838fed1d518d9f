package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

/**
 * In-app purchase from the engine's iapEvent calls to the store's billing service stand-in. The
 * engine's callbacks only print, so the tests read GluGoogleIAP's purchase state.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
    @After
    public void unpaid()
    {
        MarketBillingService.setPaid(false);
    }

    /** The device has the store app: its billing service answers the bind intent. */
    private static void installStore()
    {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", MarketBillingService.class.getName()),
                new MarketBillingService().onBind(null));
    }

    /** Render loop frames of 100 ms (RenderLoop ticks GluGoogleIAP.instance), each followed by the main thread's work. */
    private static void frames(int count)
    {
        for (int i = 0; i < count; i++)
        {
            GluGoogleIAP.instance.tick(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Buys through the one-second delay; a second purchase meanwhile is ignored. */
    private static void buy(String productId) throws InterruptedException
    {
        GluJNICallback.iapEvent(2, 0, productId.getBytes());
        Thread delay = GluGoogleIAP.purchaseThread;
        GluJNICallback.iapEvent(2, 0, "com.nordanix.deerchal.CREDITS_PACK5".getBytes());
        delay.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void purchaseFromTheGameEndsUnpaidInTheCancelCallback() throws Exception
    {
        GameTestSupport.startGame();
        installStore();
        assertEquals(1, GluJNICallback.iapEvent(1, 0, null));
        frames(3);
        assertEquals(1, GluJNICallback.iapEvent(15, 0, null));

        buy("com.nordanix.deerchal.HUNTER_POINTS_PACK1");
        assertEquals(3, GluGoogleIAP.purchaseResult);
        assertEquals("com.nordanix.deerchal.HUNTER_POINTS_PACK1",
                BillingManager.nativeProductIds.get(GluGoogleIAP.pendingProductId));
        frames(1);
        assertEquals(0, GluJNICallback.iapEvent(9, 0, null));

        String products = new String(GluJNICallback.iapGetter(105, null));
        assertEquals(10, products.split(",").length);
        assertTrue(products.contains("com.nordanix.deerchal.HUNTER_POINTS_PACK1"));
    }

    @Test
    public void paidAnswerWithUnverifiableSignatureBuysNothingAndTimesOutAfter60s() throws Exception
    {
        GameTestSupport.startGame();
        installStore();
        MarketBillingService.setPaid(true);
        frames(3);
        buy("com.nordanix.deerchal.CREDITS_PACK2");
        frames(599);
        assertEquals(0, GluGoogleIAP.purchaseResult);
        assertTrue(BillingManager.hasPendingPurchase());
        frames(1);
        assertFalse(BillingManager.hasPendingPurchase());
        assertEquals(0, new File(RuntimeEnvironment.getApplication().getFilesDir(), "giapa.dat").length());
    }

    @Test
    public void purchaseLeftInTheStoreFileGoesToTheEngineAtTheNextLaunch() throws Exception
    {
        File store = new File(RuntimeEnvironment.getApplication().getFilesDir(), "giapa.dat");
        FileWriter out = new FileWriter(store);
        out.write("com.nordanix.deerchal.hunter_points_pack3\n");
        out.close();
        GameTestSupport.startGame();
        // it goes out before any new purchase; the engine stand-in answers 0, which refuses it
        try
        {
            GluJNICallback.iapEvent(2, 0, "com.nordanix.deerchal.CREDITS_PACK1".getBytes());
            fail();
        }
        catch (RuntimeException e)
        {
            assertEquals("this MUST succeed. fix your native code.", e.getMessage());
        }
        assertEquals("com.nordanix.deerchal.hunter_points_pack3\n", new String(Files.readAllBytes(store.toPath())));
    }
}
