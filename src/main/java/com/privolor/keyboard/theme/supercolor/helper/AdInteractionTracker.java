/*
 * Keeps four running counters in the ad_interactions preferences file, one per ad event kind. Each
 * on... method adds one through increment, and getCount reads a kind back, giving 0 for a kind
 * never counted.
 */
package com.privolor.keyboard.theme.supercolor.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts ad shows and clicks in its own preferences file, one count per kind.
 */
public class AdInteractionTracker {

    public static final String PREFS_NAME = "ad_interactions";
    public static final String INTERSTITIAL_CLICK = "interstitial_click";
    public static final String INTERSTITIAL_SHOW = "interstitial_show";
    public static final String NATIVE_SHOW = "native_show";
    public static final String NATIVE_CLICK = "native_click";

    private final SharedPreferences prefs;

    public AdInteractionTracker(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void onInterstitialClick() {
        increment(INTERSTITIAL_CLICK);
    }

    public void onInterstitialShow() {
        increment(INTERSTITIAL_SHOW);
    }

    public void onNativeShow() {
        increment(NATIVE_SHOW);
    }

    public void onNativeClick() {
        increment(NATIVE_CLICK);
    }

    public int getCount(String kind) {
        return prefs.getInt(kind, 0);
    }

    /**
     * synchronized stops concurrent increments on this instance from reading the same old count,
     * so two calls starting from 4 leave 6.
     */
    private synchronized void increment(String kind) {
        prefs.edit().putInt(kind, prefs.getInt(kind, 0) + 1).apply();
    }
}
