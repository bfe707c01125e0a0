// Stand-in for the Countly SDK's Countly (sends nothing over the network): every call is written to the log with tag "Countly".
package ly.count.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class Countly {
    private static final String TAG = "Countly";
    private static final Countly INSTANCE = new Countly();
    private boolean initialized;

    public static Countly sharedInstance() {
        return INSTANCE;
    }

    public synchronized Countly init(Context context, String serverURL, String appKey, String deviceID, DeviceId.Type idMode) {
        // Only the app key is checked; the real init also rejects an invalid server URL.
        if (appKey == null || appKey.isEmpty()) throw new IllegalArgumentException("valid appKey is required");
        initialized = true;
        Log.i(TAG, "init " + serverURL + " " + idMode);
        return this;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    public Countly setLoggingEnabled(boolean enableLogging) {
        Log.i(TAG, "setLoggingEnabled " + enableLogging);
        return this;
    }

    public synchronized void onStart(Activity activity) {
        // No init check, unlike the real onStart, which throws before init.
        Log.i(TAG, "onStart " + (activity == null ? null : activity.getClass().getSimpleName()));
    }

    public synchronized void onStop() {
        Log.i(TAG, "onStop");
    }

    public synchronized void recordEvent(String key, Map<String, String> segmentation, int count) {
        if (!initialized) throw new IllegalStateException("Countly.sharedInstance().init must be called before recordEvent");
        Log.i(TAG, "recordEvent " + key + " " + segmentation + (count == 1 ? "" : " " + count));
    }
}
