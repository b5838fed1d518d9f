package com.nordanix.android;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Products bought but not yet taken by the engine, one store product id a line in the app's file
 * (giapa.dat for purchases, giapr.dat for restores), so they outlive the process.
 */
class BillingStore {
    private final String fileName;
    private final ArrayList items = new ArrayList();

    BillingStore(String fileName) {
        this.fileName = fileName;
        try {
            // A missing file throws FileNotFoundException, an IOException, and leaves the list
            // empty.
            BufferedReader in = new BufferedReader(new InputStreamReader(GameLet.instance.openFileInput(fileName)));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                // Blank lines are skipped.
                if (line.length() > 0) {
                    items.add(line);
                }
            }
            in.close();
        } catch (IOException e) {
            DebugLog.log("no " + fileName + " yet");
        }
    }

    void recordRequest(String type, long requestId) {
        DebugLog.log(fileName + ": request " + requestId + " for " + type);
        // The request is kept as a purchase of that product.
        addPurchase(type);
    }

    /** Notifications may be confirmed once the file is safely written. */
    boolean canConfirm() {
        // Confirm only after the list is on disk, so the product is not lost if the process dies
        // once the store has been told.
        return save();
    }

    boolean hasPending() {
        return !items.isEmpty();
    }

    void addPurchase(String productId) {
        items.add(productId);
        save();
    }

    /** Offers the oldest product to the engine (event 5, forced or not); true when it took it. */
    boolean applyNext(boolean force) {
        // Precondition: hasPending(), since an empty list throws here.
        String productId = (String) items.get(0);
        // The store id is mapped back to the engine's spelling; an unknown id sends null. A
        // non-zero answer means the engine took the product.
        return taken(GluJNI.sendIapCallback(5, force ? 1 : 0, (String) BillingManager.nativeProductIds.get(productId)) != 0);
    }

    /** Hands the oldest restored product to the engine's purchase-state check (event 6). */
    boolean processNext() {
        return taken(GluGoogleIAP.instance.checkPurchaseState((String) items.get(0)));
    }

    private boolean taken(boolean taken) {
        if (taken) {
            // The product is removed and saved at once, so it is not offered again after a
            // restart.
            items.remove(0);
            save();
        }
        return taken;
    }

    private boolean save() {
        try {
            // MODE_PRIVATE replaces the file, so every save writes the whole list.
            PrintStream out = new PrintStream(GameLet.instance.openFileOutput(fileName, Context.MODE_PRIVATE));
            for (int i = 0; i < items.size(); i++) {
                out.println(items.get(i));
            }
            out.close();
            // PrintStream does not throw on write errors; checkError reports them after the close.
            return !out.checkError();
        } catch (IOException e) {
            DebugLog.log("could not write " + fileName + ": " + e);
            return false;
        }
    }
}
