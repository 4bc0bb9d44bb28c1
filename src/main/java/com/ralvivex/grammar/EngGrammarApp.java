/*
 * Creates the analytics instance once, when the process starts, and hands it to screens through
 * getAnalytics. The two static helpers read integer resources through whatever Context they are
 * given, so a caller does not need the application object.
 */
package com.ralvivex.grammar;

import android.app.Application;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The application named in the manifest. It holds the analytics instance the screens log their
 * views through, and reads the app's id and type from the resources.
 */
public class EngGrammarApp extends Application {

    private FirebaseAnalytics analytics;

    @Override
    public void onCreate() {
        super.onCreate();

        // getInstance is given the application itself, so the instance is tied to the process-wide
        // context rather than to any screen.
        analytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Null before onCreate has run.
     */
    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public static int getAppId(Context context) {
        return context.getResources().getInteger(R.integer.app_id);
    }

    public static int getAppType(Context context) {
        return context.getResources().getInteger(R.integer.app_type);
    }
}
