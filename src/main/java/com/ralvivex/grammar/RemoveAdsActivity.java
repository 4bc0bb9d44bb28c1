/*
 * Offers one button that asks the bound billing service for a buy intent for the ad-removal sku
 * and launches the store's purchase screen with it. The store's answer comes back to
 * onActivityResult under REQUEST_CODE. Only a RESULT_OK there reruns the base's billing-connected
 * handling, which loads the purchases again and so updates the ads. With no service bound, the
 * button only shows an unavailable dialog.
 */
package com.ralvivex.grammar;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.ralvivex.grammar.core.AnalyticsHelper;
import com.ralvivex.grammar.util.AdGate;

/**
 * Sells the ad removal through the billing service the base binds. A successful purchase loads
 * the purchases again, which hides the ads.
 */
public class RemoveAdsActivity extends ShareBaseActivity {
    /**
     * Marks the store's answer to the buy intent in onActivityResult.
     */
    static final int REQUEST_CODE = 1001;

    /**
     * Starts the store's buy screen for the ad removal, or says in a dialog that purchases are
     * unavailable when no billing service is bound.
     */
    private void buyRemoveAds() {
        // billingService is a field of the base; when it is null no request can be made, so the
        // user gets a dialog instead of a purchase screen.
        if (billingService == null) {
            new AlertDialog.Builder(this, R.style.MyDialogStyle)
                    .setMessage(R.string.purchase_unavailable)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }

        try {
            // The arguments are API version 3, the product type "inapp" and an empty developer
            // payload; the returned bundle carries a response code and, on success, the pending
            // intent.
            Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), AdGate.SKU_REMOVE_ADS, "inapp", "");
            // Any RESPONSE_CODE other than 0 (e.g. 7, already owned) starts nothing.
            if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
                PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
                // The three zeros are the fill-in intent's flag mask, flag values and extra flags,
                // so the pending intent is sent as the store built it; the answer arrives in
                // onActivityResult under REQUEST_CODE.
                startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
            }
        } catch (IntentSender.SendIntentException e) {
            // Both failures are only logged: the screen stays as it was and the user sees no
            // message.
            Log.e("RemoveAdsActivity", "Starting the buy intent failed", e);
        } catch (RemoteException e) {
            Log.e("RemoveAdsActivity", "Asking for the buy intent failed", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ads);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.remove_ads);
        }

        Button removeAdsButton = (Button)findViewById(R.id.but_removeads);
        removeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyRemoveAds();
            }
        });

        AnalyticsHelper.logViewItem(getApplication(), "Remove Ads Screen");
    }

    /**
     * A cancelled or failed purchase leaves the ads as they are.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the request code and RESULT_OK must match; any other result reaching this activity
        // passes through with no reload.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // Passing the current service again makes the base redo its post-connection work, so
            // the new purchase is picked up.
            onBillingConnected(billingService);
        }
    }
}
