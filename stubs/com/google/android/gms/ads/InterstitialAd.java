// Stand-in for the Google Mobile Ads SDK's InterstitialAd (not served by Maven Central). There is
// no ad network here: an ad counts as loaded once loadAd is called (the listener hears onAdLoaded),
// and show() closes it at once (onAdClosed), so the app's own flow runs on.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // onAdLoaded fires before loadAd returns and loading never fails here, whereas the real
        // SDK loads asynchronously and may report failure.
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
