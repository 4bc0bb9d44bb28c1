// Stand-in for the Google Mobile Ads SDK's AdListener (not served by Maven Central).
package com.google.android.gms.ads;

/**
 * Only these two callbacks exist here. The SDK's AdListener has more, such as onAdFailedToLoad and
 * onAdOpened.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
