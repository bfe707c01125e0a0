/*
 * Turns ad show and click callbacks into analytics: each is recorded as a Countly event, passed to
 * AppInitializer, logged as a Facebook app event and counted by an AdInteractionTracker. The color
 * string is read once in the constructor and attached to native and interstitial events, so a
 * later color change is only seen by a newly built helper. Every Countly and Facebook send has its
 * own try/catch that logs and swallows exceptions, so a failing analytics backend does not
 * interrupt ad handling.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.privolor.keyboard.theme.supercolor.helper.AdInteractionTracker;
import com.privolor.keyboard.theme.supercolor.helper.AppInitializer;
import com.privolor.keyboard.theme.supercolor.usage.AppUsageUtils;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.util.AppState;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

public class AdAnalyticsHelper {

    /**
     * Bound to the context given to the constructor; every Facebook event in this class goes
     * through it.
     */
    private AppEventsLogger facebookLogger;

    /**
     * Snapshot of AppUsageUtils.getColor taken at construction; may be null or empty, which the
     * native Facebook events turn into "nocolor".
     */
    private String color;
    private AdInteractionTracker adTracker;

    public AdAnalyticsHelper(Context context) {
        facebookLogger = AppEventsLogger.newLogger(context);
        adTracker = new AdInteractionTracker(context);
        color = AppUsageUtils.getColor(context);
    }

    /**
     * Sends one segment with count 1. If the shared Countly instance is not initialized yet, it
     * returns at once, so events raised before initialization are dropped, not queued.
     */
    private void sendCountlyEvent(String event, String paramKey, String paramValue) {
        try {
            if (!Countly.sharedInstance().isInitialized())
                return;
            Map<String, String> segments = new HashMap<>();
            segments.put(paramKey, paramValue);
            Countly.sharedInstance().recordEvent(event, segments, 1);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "sendCountlyEvent", e);
        }
    }

    /**
     * Reports only when the activity state is not visible. An interstitial shown while the
     * activity is visible produces no event, and so does a null state.
     */
    void sendActivityStateOnInterstitialShow() {
        try {
            AppState.ActivityState activityState = AppState.getInstance().activityState;
            if (activityState == null)
                return;
            if (activityState.isVisible()) {
                return;
            }
            sendFacebookEvent("app_state_on_interstitial_show", "state", activityState.name());
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "activityStateOnAdmobInterstitialShow", e);
        }
    }


    /**
     * The same four steps run in the same order in each on... method: Countly, AppInitializer,
     * Facebook, tracker. The AppInitializer and tracker calls sit outside any try block, so an
     * exception from them reaches the caller and skips the steps after it.
     */
    void onInterstitialClicked(String screen) {
        sendCountlyEvent("click_admob_interstitial", "color", this.color);
        AppInitializer.logInterstitialClick(this.color);
        sendInterstitialClickEvent(screen);
        adTracker.onInterstitialClick();
    }

    void onInterstitialShown(String screen) {
        sendCountlyEvent("show_admob_interstitial", "color", this.color);
        AppInitializer.logInterstitialShow(this.color);
        sendInterstitialShowEvent(screen);
        adTracker.onInterstitialShow();
    }

    void onNativeShown(String screen) {
        sendCountlyEvent("show_admob_native", "color", this.color);
        AppInitializer.logNativeShow(this.color);
        sendNativeShowEvent(this.color, screen);
        adTracker.onNativeShow();
    }

    /**
     * count is the caller's running native click total. Only when it equals 4 is an extra
     * fb_mobile_level_achieved event sent with fb_level "4": going from 3 to 4 clicks fires it
     * once, and clicks 5, 6 and on do not.
     */
    void onNativeClicked(int count, String screen) {
        sendCountlyEvent("click_admob_native", "color", this.color);
        AppInitializer.logNativeClick(this.color);
        sendNativeClickEvent(this.color, count, screen);

        if (4 == count) {
            sendFacebookEvent("fb_mobile_level_achieved", "fb_level", String.valueOf(4));
        }
        adTracker.onNativeClick();
    }


    private void sendNativeClickEvent(String color, int count, String screen) {
        try {
            // Null or empty becomes "nocolor", so this Facebook event always carries a color. The
            // Countly event sent from onNativeClicked uses the raw field instead.
            String colorName = StringUtils.isNullOrEmpty(color) ? "nocolor" : color;
            Bundle params = new Bundle();
            params.putString("color", colorName);
            params.putInt("count", count);
            params.putString("screen", screen);
            facebookLogger.logEvent("click_admob_native", params);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "sendFacebookEvent", e);
        }
    }

    private void sendNativeShowEvent(String color, String screen) {
        try {

            String colorName = StringUtils.isNullOrEmpty(color) ? "nocolor" : color;
            Bundle params = new Bundle();
            params.putString("color", colorName);
            params.putString("screen", screen);
            facebookLogger.logEvent("show_admob_native", params);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "sendFacebookEventAdmobNativeShow", e);
        }
    }

    public void onAdmobBannerShow(String screen) {
        try {
            Bundle params = new Bundle();
            params.putString("screen", screen);
            facebookLogger.logEvent("show_admob_banner", params);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "onAdmobBannerShow", e);
        }
    }

    public void onAdmobBannerClick(String screen) {
        try {
            Bundle params = new Bundle();
            params.putString("screen", screen);
            facebookLogger.logEvent("click_admob_banner", params);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "onAdmobBannerClick", e);
        }
    }

    /**
     * The loaders call this when an ad closes after a click. elapsedSeconds is already truncated
     * to whole seconds, and totalClick is the sum of the stored interstitial and native click
     * counters.
     */
    public void sendElapsedTimeSinceAdClick(String placement, long elapsedSeconds, int totalClick) {
        try {
            Bundle params = new Bundle();
            params.putString("name", placement);
            params.putLong("duration", elapsedSeconds);
            params.putInt("clicks_total", totalClick);
            facebookLogger.logEvent("ad_time_spent", params);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "sendElapsedTimeSinceAdClick", e);
        }
    }

    private void sendFacebookEvent(String eventName, String key, String value) {
        try {
            Bundle params = new Bundle();
            params.putString(key, value);
            facebookLogger.logEvent(eventName, params);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "sendFacebookEvent", e);
        }
    }


    /**
     * The screen given to onInterstitialClicked arrives here as action and goes under the "action"
     * key, as in sendInterstitialShowEvent; native and banner events use "screen".
     */
    private void sendInterstitialClickEvent(String action) {
        try {
            Bundle params = new Bundle();
            params.putString("action", action);
            facebookLogger.logEvent("click_admob_interstitial", params);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "sendFacebookEventAdmobNativeShow", e);
        }
    }

    private void sendInterstitialShowEvent(String screen) {
        try {
            Bundle params = new Bundle();
            params.putString("action", screen);
            facebookLogger.logEvent("show_admob_interstitial", params);
        } catch (Exception e) {
            Log.e("AdAnalyticsHelper", "sendFacebookEventAdmobNativeShow", e);
        }
    }


}
