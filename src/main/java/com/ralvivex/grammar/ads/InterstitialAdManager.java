/*
 * Loads an interstitial ad when constructed and shows it on request at most once per minute. The
 * caller's onFinished runs either right away, when no ad can be shown, or after the shown ad is
 * closed. A new load starts after every close, and after a skipped show when the last load began
 * more than two minutes earlier.
 */
package com.ralvivex.grammar.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralvivex.grammar.R;

public class InterstitialAdManager {

    private Context context;
    private InterstitialAd interstitialAd;
    private long lastShownTime = 0;
    private long lastLoadTime = 0;

    public InterstitialAdManager(Context context) {
        this.context = context;

        initAd();
    }

    private void initAd() {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));

        requestAd();
    }

    private void requestAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        interstitialAd.loadAd(builder.build());
        lastLoadTime = System.currentTimeMillis();
    }

    public void showAd(final Runnable onFinished) {
        long now = System.currentTimeMillis();

        // Any one of three conditions skips the ad: no ad object, the ad not yet loaded, or 60000
        // ms or less since the last show. For example, with a show at t=0, a call at t=60000 is
        // still skipped.
        if (interstitialAd == null || !interstitialAd.isLoaded() || now <= lastShownTime + 60000) {
            if (onFinished != null) {
                onFinished.run();
            }

            // Retry loading after 2 minutes
            if (now > lastLoadTime + 120000) {
                requestAd();
            }
        } else {
            // The listener is replaced on each show, so the close handler runs this call's
            // onFinished and then starts loading the next ad.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {}

                @Override
                public void onAdClosed() {
                    if (onFinished != null) {
                        onFinished.run();
                    }

                    requestAd();
                }
            });

            interstitialAd.show();
            lastShownTime = now;
        }
    }

}
