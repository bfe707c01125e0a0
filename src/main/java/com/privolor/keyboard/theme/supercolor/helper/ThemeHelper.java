package com.privolor.keyboard.theme.supercolor.helper;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.utils.AppUtils;

/** Opens the reward flow and logs theme-level events. */
public class ThemeHelper {
    private static final String TAG = "ThemeHelper";
    private final Context context;

    public ThemeHelper(Context context) {
        this.context = context;
    }

    /** Shows the daily reward dialog over the activity, unless its state is already saved. */
    public void openReward() {
        logEvent("reward_opened");
        if (context instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            if (!fm.isStateSaved()) {
                AppUtils.showDailyRewardDialog(fm);
            }
        }
    }

    public void logEvent(String name) {
        logEvent(context, name, new Bundle());
    }

    /** Sends one event to Firebase Analytics and the Facebook logger. */
    public static void logEvent(Context context, String name, Bundle params) {
        try {
            FirebaseAnalytics.getInstance(context).logEvent(name, params);
            AppEventsLogger.newLogger(context).logEvent(name, params);
        } catch (Exception e) {
            Log.e(TAG, "logEvent " + name, e);
        }
    }
}
