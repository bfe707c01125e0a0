package com.privolor.keyboard.theme.supercolor.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/** Two stored strings that WaveApp exposes; empty when not stored. */
public class AppInfo {

    public static String getStoredValueB(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("stored_value_b", "");
    }

    public static String getStoredValueC(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("stored_value_c", "");
    }
}
