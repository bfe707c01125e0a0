package com.privolor.keyboard.theme.supercolor.helper;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.supercolor.WaveApp;
import com.privolor.keyboard.theme.utils.ConsentHelper;

/**
 * Application-level analytics start-up, and the ad events logged with the deep-link colour.
 */
public class AppInitializer {

    private static Context appContext;

    private AppInitializer() {
    }

    /** Starts the Facebook SDK; automatic app events follow the tracking consent. */
    public static void init(WaveApp app) {
        appContext = app.getApplicationContext();
        FacebookSdk.sdkInitialize(appContext);
        FacebookSdk.setAutoLogAppEventsEnabled(ConsentHelper.isDataTrackingEnabled(appContext));
    }

    public static void logInterstitialClick(String color) {
        log("admob_interstitial_click", color);
    }

    public static void logInterstitialShow(String color) {
        log("admob_interstitial_show", color);
    }

    public static void logNativeShow(String color) {
        log("admob_native_show", color);
    }

    public static void logNativeClick(String color) {
        log("admob_native_click", color);
    }

    /** Skipped before init(); a missing colour is sent as "nocolor". */
    private static void log(String event, String color) {
        if (appContext == null) return;
        Bundle params = new Bundle();
        params.putString("color", color == null || color.isEmpty() ? "nocolor" : color);
        FirebaseAnalytics.getInstance(appContext).logEvent(event, params);
    }
}
