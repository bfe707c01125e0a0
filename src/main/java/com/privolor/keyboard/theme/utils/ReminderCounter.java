/*
 * Stores one int under the given key in the default shared preferences; an absent key reads as 0.
 */
package com.privolor.keyboard.theme.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** A persisted counter under one preference key. */
public class ReminderCounter {

    private final SharedPreferences prefs;
    private final String key;

    public ReminderCounter(Context ctx, String prefKey) {
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        key = prefKey;
    }

    public int getCount() {
        return prefs.getInt(key, 0);
    }

    /**
     * apply() updates the in-memory preferences at once, so a following getCount() already sees
     * the new value, e.g. 2 becomes 3.
     */
    public void increment() {
        prefs.edit().putInt(key, getCount() + 1).apply();
    }
}
