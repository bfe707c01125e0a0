// Stand-in for the Facebook SDK's FacebookSdk (no Facebook backend here): calls are logged with tag "FacebookSdk".
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static boolean initialized;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        Log.i("FacebookSdk", "setAutoLogAppEventsEnabled " + enabled);
    }
}
