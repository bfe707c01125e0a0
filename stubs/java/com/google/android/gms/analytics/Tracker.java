// Stand-in for Google Analytics v4's Tracker (no analytics backend here): every call is written to the log with tag "Tracker".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "Tracker";
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enabled) {
        Log.i(TAG, "enableExceptionReporting " + enabled);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.i(TAG, "enableAdvertisingIdCollection " + enabled);
    }

    public void enableAutoActivityTracking(boolean enabled) {
        Log.i(TAG, "enableAutoActivityTracking " + enabled);
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, "send " + params.get("&t") + " " + params);
    }
}
