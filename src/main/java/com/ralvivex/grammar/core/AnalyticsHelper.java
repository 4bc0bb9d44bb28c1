/*
 * Logs a view-item analytics event carrying a category and, optionally, an item name. It goes
 * through the analytics instance held by the application object, which is cast to EngGrammarApp,
 * so any other Application type fails with a ClassCastException.
 */
package com.ralvivex.grammar.core;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralvivex.grammar.EngGrammarApp;

public class AnalyticsHelper {

    public static void logViewItem(Application application, String category) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        ((EngGrammarApp)application).getAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    /**
     * Sends the same event as the one-argument form, with the item name added to the bundle.
     */
    public static void logViewItem(Application application, String category, String item) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item);
        ((EngGrammarApp)application).getAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

}
