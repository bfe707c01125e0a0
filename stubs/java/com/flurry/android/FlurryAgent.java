// Stand-in for the Flurry SDK's FlurryAgent (no Flurry backend here): every event is written to the log with tag "FlurryAgent".
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i("FlurryAgent", "logEvent " + eventId + " " + parameters);
    }
}
