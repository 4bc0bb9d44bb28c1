// Stand-in for the Play Store's in-app billing interface (an AIDL file of the Play Store, served by
// no registry): the members the app calls. There is no Play Store here, so binding to it hands no
// service and the app runs unpaid; only a test's own Stub can answer with a purchase.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /**
     * An AIDL-generated Stub also has a descriptor and an onTransact that unpacks calls. This one
     * has neither, so it cannot serve the interface's methods to another process.
     */
    abstract class Stub extends Binder implements IInAppBillingService {

        /** The binder itself when it is a Stub of this process, else null (no remote service). */
        public static IInAppBillingService asInterface(IBinder obj) {
            // An AIDL-generated asInterface wraps any other non-null binder in a proxy to the
            // remote service. This one returns null for it, so a real billing service is never
            // reached.
            if (obj instanceof IInAppBillingService) {
                return (IInAppBillingService) obj;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
