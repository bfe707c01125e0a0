/*
 * Wraps one private SharedPreferences file behind a small reader and a chained editor, so every
 * caller reads and writes the same named flags. Each getDefaultSharedPreferences call makes a
 * fresh wrapper. Edits go through Editor and reach the file only when apply() is called.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;
import android.content.SharedPreferences;

/** Flags shared with the call-screen side (consent, call service); one preferences file. */
public class MultiprocessPreferences {

    private static final String FILE = "multiprocess_preferences";

    private final SharedPreferences prefs;

    private MultiprocessPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static MultiprocessPreferences getDefaultSharedPreferences(Context ctx) {
        return new MultiprocessPreferences(ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE));
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * Each call starts a new Editor, and values put on one Editor stay invisible to readers until
     * that Editor is applied.
     */
    public Editor edit() {
        return new Editor(prefs.edit());
    }

    public static class Editor {

        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        public Editor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        /**
         * Updates the in-memory values at once and writes the file in the background; nothing is
         * saved if apply is never called.
         */
        public void apply() {
            editor.apply();
        }
    }
}
