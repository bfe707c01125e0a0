/*
 * Reads and writes the call-screen flags and the selected call screen as keys in
 * MultiprocessPreferences' default store, with get and put wrapping the boolean access.
 * Draw-permission asking defaults to true; every other flag read here defaults to false.
 * applyPairedCallScreen copies the config's paired call screen into the selection when one is
 * present.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;

import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.livewallpaper.util.AppState;

/** The call-screen service's flags, kept in MultiprocessPreferences. */
public class CallServicePrefs {

    private static final String CALLER_ACTIVATED = "caller_activated";
    private static final String CALL_SCREEN_ENABLED = "call_screen_enabled";
    private static final String FIRST_SETUP_COMPLETE = "first_setup_complete";
    /**
     * Only written by this class; it has no getter for it.
     */
    private static final String CALL_SCREEN_SETUP_DONE = "call_screen_setup_done";
    private static final String ASK_DRAW_PERMISSION = "should_ask_draw_permission";
    /**
     * A string, set from the config's paired_csa.
     */
    private static final String SELECTED_CALL_SCREEN = "selected_call_screen";

    private static boolean get(Context ctx, String key, boolean defValue) {
        return MultiprocessPreferences.getDefaultSharedPreferences(ctx).getBoolean(key, defValue);
    }

    private static void put(Context ctx, String key, boolean value) {
        // apply writes asynchronously, so a read right after sees the value in this process at
        // once.
        MultiprocessPreferences.getDefaultSharedPreferences(ctx).edit().putBoolean(key, value).apply();
    }

    /** Selects the call screen the current (or stored) config pairs with this theme, if any. */
    public static void applyPairedCallScreen(Context ctx) {
        ConfigResponse cfg = AppState.getInstance().config;
        // Falls back to the stored config, which is empty when none was saved, so nothing changes
        // then.
        if (cfg == null) cfg = ConfigResponse.load(ctx);
        // Without a paired screen the earlier selection is kept, not cleared.
        if (cfg.hasPairedCSA()) {
            MultiprocessPreferences.getDefaultSharedPreferences(ctx).edit().putString(SELECTED_CALL_SCREEN, cfg.paired_csa).apply();
        }
    }

    public static String getSelectedCallScreen(Context ctx) {
        // null until a paired config has been applied.
        return MultiprocessPreferences.getDefaultSharedPreferences(ctx).getString(SELECTED_CALL_SCREEN, null);
    }

    public static boolean isCallerActivated(Context ctx) {
        return get(ctx, CALLER_ACTIVATED, false);
    }

    public static void setCallerActivated(Context ctx, boolean value) {
        put(ctx, CALLER_ACTIVATED, value);
    }

    public static boolean isCallScreenEnabled(Context ctx) {
        return get(ctx, CALL_SCREEN_ENABLED, false);
    }

    public static void setCallScreenEnabled(Context ctx, boolean value) {
        put(ctx, CALL_SCREEN_ENABLED, value);
    }

    public static boolean isFirstSetupComplete(Context ctx) {
        return get(ctx, FIRST_SETUP_COMPLETE, false);
    }

    public static void setFirstSetupComplete(Context ctx, boolean value) {
        put(ctx, FIRST_SETUP_COMPLETE, value);
    }

    public static void setCallScreenSetupDone(Context ctx, boolean value) {
        put(ctx, CALL_SCREEN_SETUP_DONE, value);
    }

    public static boolean shouldAskDrawPermission(Context ctx) {
        // Defaults to true, so the permission counts as needed until it is set false.
        return get(ctx, ASK_DRAW_PERMISSION, true);
    }

    public static void setShouldAskDrawPermission(Context ctx, boolean value) {
        put(ctx, ASK_DRAW_PERMISSION, value);
    }
}
