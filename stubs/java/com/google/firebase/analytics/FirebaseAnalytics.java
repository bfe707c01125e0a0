// Stand-in for Firebase Analytics (no Firebase backend here): every call is written to the log with tag "FirebaseAnalytics".
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        // No name check here; the real SDK drops events with overlong, reserved or malformed
        // names.
        Log.i(TAG, "logEvent " + name + " " + params);
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "setUserProperty " + name + " " + value);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        Log.i(TAG, "setAnalyticsCollectionEnabled " + enabled);
    }

    public void resetAnalyticsData() {
        Log.i(TAG, "resetAnalyticsData");
    }
}
