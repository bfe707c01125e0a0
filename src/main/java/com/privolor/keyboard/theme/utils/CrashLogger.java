/*
 * Forwards log lines and exceptions to Crashlytics, falling back to logcat or a printed stack
 * trace when Crashlytics throws.
 */
package com.privolor.keyboard.theme.utils;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashLogger {

    public static void log(int priority, String tag, String message) {
        try {
            // For example, log("Ads", "loaded") uses Log.DEBUG, which is 3, and records 3/Ads:
            // loaded.
            String s = priority + "/" + tag + ": " + message;
            FirebaseCrashlytics.getInstance().log(s);
        } catch (Exception e) {
            Log.e("FabricHelper", "log", e);
        }
    }

    public static void log(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void logException(Throwable e) {
        try {
            // Written to logcat first, so the exception stays visible even if Crashlytics fails.
            Log.e("FabricHelper", "exception", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
