// Stand-in for the Google Mobile Ads SDK's banner AdView (not served by Maven Central). There is no
// ad network here: loadAd only keeps the request, and the view shows as a plain empty strip.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The SDK's AdView is a ViewGroup that hosts the ad's content. This one is a plain View with no
 * children.
 */
public class AdView extends View {

    private AdRequest request;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The SDK's loadAd throws IllegalStateException when no ad size or ad unit ID is set. This one
     * checks nothing and even accepts null.
     */
    public void loadAd(AdRequest request) {
        this.request = request;
    }

    /** The last request handed to loadAd, or null when none was. */
    public AdRequest getRequest() {
        // getRequest has no counterpart in the SDK's AdView.
        return request;
    }
}
