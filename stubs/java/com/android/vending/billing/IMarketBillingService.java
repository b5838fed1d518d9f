/*
 * Stand-in for the store app's in-app billing interface (the Market's IMarketBillingService AIDL):
 * one call, sendBillingRequest(Bundle). Only an in-process binder (MarketBillingService's) is read.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {
    Bundle sendBillingRequest(Bundle request) throws RemoteException;

    abstract class Stub extends Binder implements IMarketBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMarketBillingService asInterface(IBinder obj) {
            IInterface local = (obj == null) ? null : obj.queryLocalInterface(DESCRIPTOR);
            // A remote binder gives null; generated AIDL code wraps it in a Proxy.
            return (local instanceof IMarketBillingService) ? (IMarketBillingService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
