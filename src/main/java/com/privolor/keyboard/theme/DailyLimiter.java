package com.privolor.keyboard.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Lets an action run once per period; the last run time is kept under the given key. */
public class DailyLimiter {

    private final SharedPreferences prefs;
    private final String key;
    private final long periodMillis;

    public DailyLimiter(Context ctx, String key, long periodMillis) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        this.key = "limiter_" + key;
        this.periodMillis = periodMillis;
    }

    public boolean shouldRun() {
        long last = prefs.getLong(key, 0L);
        return last == 0L || System.currentTimeMillis() - last >= periodMillis;
    }

    public void markRun() {
        prefs.edit().putLong(key, System.currentTimeMillis()).apply();
    }
}
