// Stand-in for the Adjust SDK's Adjust (no Adjust backend here): every call is written to the log with tag "Adjust".
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

public final class Adjust {
    private static final String TAG = "Adjust";
    private static boolean enabled = true;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig config) {
        Log.i(TAG, "onCreate " + config.appToken + " " + config.environment);
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void gdprForgetMe(Context context) {
        Log.i(TAG, "gdprForgetMe");
    }

    public static void disableThirdPartySharing(Context context) {
        Log.i(TAG, "disableThirdPartySharing");
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
        Log.i(TAG, "setEnabled " + enable);
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
