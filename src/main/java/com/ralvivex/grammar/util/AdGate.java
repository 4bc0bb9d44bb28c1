/*
 * Wraps the billing service's getPurchases call. loadPurchases turns the two parallel lists in the
 * reply into a table of AdGate values keyed by sku, and records in a static flag whether any
 * purchase exists. Failures are reported to the listener rather than thrown and always give an
 * empty table, so callers can treat an empty table as "show ads". The static flag is process-wide
 * and is overwritten by every call, failed ones included.
 */
package com.ralvivex.grammar.util;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * One in-app purchase, with its sku and the purchase data JSON the store returned. Purchases are
 * passed around as a table keyed by sku, and any purchase in it removes the ads.
 */
public class AdGate {

    /**
     * The one product the app sells: removing the ads.
     */
    public static final String SKU_REMOVE_ADS = "remove_ads";

    /**
     * What the last loadPurchases found, so screens without a billing callback can ask.
     */
    private static boolean adRemoved = false;

    public final String sku;
    public final String purchaseData;

    public AdGate(String sku, String purchaseData) {
        this.sku = sku;
        this.purchaseData = purchaseData;
    }

    /**
     * Screens that bind the billing service get its answers through this.
     */
    public interface BillingListener {
        void onBillingUnavailable();

        void onPurchasesLoaded(Hashtable<String, AdGate> purchases);
    }

    /**
     * Asks the service for the "inapp" purchases of this app (API 3). A RESPONSE_CODE other than 0
     * gives an empty table. With no service, or when the call fails, the listener hears
     * onBillingUnavailable and the table is empty. onPurchasesLoaded is left to the caller.
     */
    public static Hashtable<String, AdGate> loadPurchases(Context context, IInAppBillingService service, BillingListener listener) {
        Hashtable<String, AdGate> purchases = new Hashtable<String, AdGate>();
        if (service == null) {
            listener.onBillingUnavailable();
        } else {
            try {
                // A null continuation token asks for the first page, and the reply is read once,
                // with no follow-up request.
                Bundle owned = service.getPurchases(3, context.getPackageName(), "inapp", null);
                if (owned.getInt("RESPONSE_CODE") == 0) {
                    // The two lists run in parallel: entry i of each belongs to the same purchase.
                    ArrayList<String> skus = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    for (int i = 0; i < skus.size(); ++i) {
                        // A sku that appears twice keeps its later entry, since put replaces.
                        // Example: lists ["remove_ads", "other"] and ["d1", "d2"] give a table of
                        // two entries, with "other" mapped to data "d2".
                        purchases.put(skus.get(i), new AdGate(skus.get(i), data.get(i)));
                    }
                }
            } catch (RemoteException e) {
                // A failed remote call leaves the table empty, so the flag below becomes false
                // even if an earlier call found a purchase.
                listener.onBillingUnavailable();
            }
        }
        // Set on every path, including no service and failure, so isAdRemoved reflects only the
        // latest call.
        adRemoved = hasPurchase(purchases);
        return purchases;
    }

    /**
     * Any purchase removes the ads, so an empty table is the only one that keeps them.
     */
    public static boolean hasPurchase(Hashtable<String, AdGate> purchases) {
        return !purchases.isEmpty();
    }

    /**
     * False until a loadPurchases call has found a purchase.
     */
    public static boolean isAdRemoved() {
        return adRemoved;
    }
}
