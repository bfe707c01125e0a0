/*
 * Keeps small pieces of app state in the default SharedPreferences: boolean flags set by user
 * actions, string values from deep links, JSON-encoded lists and integer counters. The public
 * methods are thin wrappers over a few helpers (is, set, increment, getList, putList and the
 * public putString and getString), and each wrapper reads or writes one fixed key. Several getters
 * share a key with a setter of another name, so the key string is what links a writer to its
 * readers. Every write uses apply(), which updates the in-memory values at once and writes to disk
 * in the background.
 */
package com.privolor.keyboard.theme.supercolor.usage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.reward.RewardItem;
import com.privolor.livewallpaper.data.AppAttrib;

import java.lang.reflect.Type;
import java.util.List;

/** The app's usage flags, deep-link values, stored lists and ad-click counters, in the default preferences. */
public class AppUsageUtils {

    private static SharedPreferences prefs(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * A missing key reads as false, so every flag getter built on this returns false until its
     * setter has run.
     */
    private static boolean is(Context ctx, String key) {
        return prefs(ctx).getBoolean(key, false);
    }

    private static void set(Context ctx, String key, boolean value) {
        prefs(ctx).edit().putBoolean(key, value).apply();
    }

    /**
     * Read-modify-write on an int. It is synchronized on the class, so two callers of this method
     * cannot both read the same value and store the same n. A missing key starts from 0, so the
     * first call stores and returns 1.
     */
    private static synchronized int increment(Context ctx, String key) {
        int n = prefs(ctx).getInt(key, 0) + 1;
        prefs(ctx).edit().putInt(key, n).apply();
        return n;
    }

    /**
     * Returns null both when the key was never written and when Gson throws on the stored JSON, so
     * callers cannot tell the two apart; RewardsViewModel treats null as having no claimable
     * reward.
     */
    private static <T> List<T> getList(Context ctx, String key, Type type) {
        String json = prefs(ctx).getString(key, null);
        try {
            return json == null ? null : new Gson().fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * A null list stores a null string, which SharedPreferences treats as removing the key, so
     * getList returns null for it afterwards.
     */
    private static void putList(Context ctx, String key, List<?> list) {
        prefs(ctx).edit().putString(key, list == null ? null : new Gson().toJson(list)).apply();
    }

    // Plain strings by key (e.g. "wallpaper_set", "wallpaper_shortname").
    public static void putString(Context ctx, String key, String value) {
        prefs(ctx).edit().putString(key, value).apply();
    }

    public static String getString(Context ctx, String key) {
        return prefs(ctx).getString(key, null);
    }

    // Deep-link values.
    public static void setKeyboardApp(Context ctx, String value) {
        putString(ctx, "keyboard_app", value);
    }

    /**
     * Reads the same "keyboard_app" value that setKeyboardApp writes; getMarketAppId below returns
     * the identical string.
     */
    public static String getKeyboardShortName(Context ctx) {
        return getString(ctx, "keyboard_app");
    }

    public static String getMarketAppId(Context ctx) {
        return getString(ctx, "keyboard_app");
    }

    public static void setFirstButton(Context ctx, String value) {
        putString(ctx, "first_button", value);
    }

    public static String getFirstButton(Context ctx) {
        return getString(ctx, "first_button");
    }

    /**
     * Reads the same "first_button" key as getFirstButton.
     */
    public static String getType(Context ctx) {
        return getString(ctx, "first_button");
    }

    public static void setMainFeature(Context ctx, String value) {
        putString(ctx, "main_feature", value);
    }

    /**
     * Never returns null: a missing value becomes the empty string.
     */
    public static String getMainFeature(Context ctx) {
        String value = getString(ctx, "main_feature");
        return value == null ? "" : value;
    }

    /**
     * True only for the exact string "lw"; isWallpaperPreferred returns the same answer.
     */
    public static boolean isMainFeatureLw(Context ctx) {
        return "lw".equals(getMainFeature(ctx));
    }

    public static boolean isWallpaperPreferred(Context ctx) {
        return isMainFeatureLw(ctx);
    }

    public static void setColor(Context ctx, String value) {
        putString(ctx, "color", value);
    }

    public static String getColor(Context ctx) {
        return getString(ctx, "color");
    }

    /** Returns the count so far, then counts this call. */
    public static int getDeeplinkEventCount(Context ctx) {
        return increment(ctx, "deeplink_event_count") - 1;
    }

    public static String getWallpaperShortName(Context ctx) {
        return getString(ctx, "wallpaper_shortname");
    }

    // What the user did.
    public static void setKeyboardDetailOpened(Context ctx) {
        set(ctx, "keyboard_detail_opened", true);
    }

    /**
     * Reads the flag written by setKeyboardDetailOpened. In the same way, isSetWallpaperClicked
     * reads the flag written by setWallpaperDetailOpened.
     */
    public static boolean isSetKeyboardClicked(Context ctx) {
        return is(ctx, "keyboard_detail_opened");
    }

    public static void setWallpaperDetailOpened(Context ctx) {
        set(ctx, "wallpaper_detail_opened", true);
    }

    public static boolean isSetWallpaperClicked(Context ctx) {
        return is(ctx, "wallpaper_detail_opened");
    }

    public static void setGetKeyboardClicked(Context ctx) {
        set(ctx, "get_keyboard_clicked", true);
    }

    public static boolean isGetKeyboardClicked(Context ctx) {
        return is(ctx, "get_keyboard_clicked");
    }

    public static void setApplyWallpaperClicked(Context ctx) {
        set(ctx, "apply_wallpaper_clicked", true);
    }

    public static boolean isApplyWallpaperClicked(Context ctx) {
        return is(ctx, "apply_wallpaper_clicked");
    }

    public static void setApplyLiveWallpaperClicked(Context ctx) {
        set(ctx, "apply_live_wallpaper_clicked", true);
    }

    public static boolean isApplyLiveWallpaperClicked(Context ctx) {
        return is(ctx, "apply_live_wallpaper_clicked");
    }

    public static void setPopupExitApplyLwClicked(Context ctx) {
        set(ctx, "popup_exit_apply_lw_clicked", true);
    }

    public static boolean isPopupExitApplyLwClicked(Context ctx) {
        return is(ctx, "popup_exit_apply_lw_clicked");
    }

    // Reminders, sessions, install referrer.
    public static void setRemindNotificationShown(Context ctx) {
        set(ctx, "remind_notification_shown", true);
    }

    public static boolean isRemindNotificationShown(Context ctx) {
        return is(ctx, "remind_notification_shown");
    }

    /**
     * Unlike the other flags, this one defaults to true, so reminders stay enabled until false is
     * stored under "remind_enabled".
     */
    public static boolean isRemindEnabled(Context ctx) {
        return prefs(ctx).getBoolean("remind_enabled", true);
    }

    public static void setSessionCounter(Context ctx, int value) {
        prefs(ctx).edit().putInt("session_counter", value).apply();
    }

    public static void setMainScreenShown(Context ctx, boolean value) {
        set(ctx, "main_screen_shown", value);
    }

    public static boolean isMainScreenShown(Context ctx) {
        return is(ctx, "main_screen_shown");
    }

    /**
     * Falls back to the bundled default name resource when no name is stored.
     */
    public static String getBestThemeName(Context ctx) {
        return prefs(ctx).getString("best_theme_name", ctx.getString(R.string.best_theme_default_name));
    }

    public static void setInstallReferrerRead(Context ctx) {
        set(ctx, "install_referrer_read", true);
    }

    public static boolean isInstallReferrerRead(Context ctx) {
        return is(ctx, "install_referrer_read");
    }

    // Lists kept as JSON.
    public static List<AppAttrib> getMoreLiveWallpapers(Context ctx) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // AppAttrib objects rather than generic maps.
        return getList(ctx, "more_live_wallpapers", new TypeToken<List<AppAttrib>>() { }.getType());
    }

    public static void setMoreLiveWallpapers(Context ctx, List<AppAttrib> list) {
        putList(ctx, "more_live_wallpapers", list);
    }

    public static List<RewardItem> getRewardItems(Context ctx) {
        return getList(ctx, "reward_items", new TypeToken<List<RewardItem>>() { }.getType());
    }

    public static void setRewardItems(Context ctx, List<RewardItem> list) {
        putList(ctx, "reward_items", list);
    }

    // Ad clicks.
    public static void recordAdClick(Context ctx) {
        // Bumps the total ad click count; the new value is not returned.
        increment(ctx, "ad_clicks");
    }

    public static int incrementNativeClicks(Context ctx) {
        return increment(ctx, "native_clicks");
    }

    public static int incrementInterstitialClicks(Context ctx) {
        return increment(ctx, "interstitial_clicks");
    }

    /**
     * Reads the counter without changing it; the result is 0 before the first
     * incrementNativeClicks call.
     */
    public static int getNativeClicks(Context ctx) {
        return prefs(ctx).getInt("native_clicks", 0);
    }

    public static int getInterstitialClicks(Context ctx) {
        return prefs(ctx).getInt("interstitial_clicks", 0);
    }

    public static void markAdClicked(Context ctx) {
        set(ctx, "ad_clicked", true);
    }
}
