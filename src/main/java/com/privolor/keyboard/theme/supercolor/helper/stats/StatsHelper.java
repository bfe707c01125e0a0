package com.privolor.keyboard.theme.supercolor.helper.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.privolor.keyboard.theme.utils.ConsentHelper;

/**
 * The statistics switch: a stored flag (on by default) that also needs the tracking consent.
 */
public class StatsHelper {

    public static final String KEY_STATS_ENABLED = "stats_enabled";

    private StatsHelper() {
    }

    /** Stores the default (on) the first time, so the switch is kept from then on. */
    public static void init(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.contains(KEY_STATS_ENABLED)) {
            prefs.edit().putBoolean(KEY_STATS_ENABLED, true).apply();
        }
    }

    public static boolean isEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_STATS_ENABLED, true)
                && ConsentHelper.isDataTrackingEnabled(context);
    }

    public static void setEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_STATS_ENABLED, enabled).apply();
    }
}
