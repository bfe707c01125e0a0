/*
 * Limits and schedules the local wave notification. shouldSchedule asks a DailyLimiter, under one
 * fixed key, whether a day has passed since the last run. schedule records the run and sets an
 * alarm whose intent carries the notification's fields. createEventBundle turns a notification
 * into event parameters, which WaveNotificationDialog logs.
 */
package com.privolor.keyboard.theme.supercolor.wavenotifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.privolor.keyboard.theme.DailyLimiter;
import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.wavenotifications.local.LocalNotifier;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;

/** Schedules at most one wave notification a day; it opens Main with extra_notification_data. */
public class WaveNotificationScheduler {
    private static final String KEY = "wave_notification_scheduled";
    private static final long DAY = 24 * 60 * 60 * 1000L;

    public static boolean shouldSchedule(Context context) {
        return new DailyLimiter(context, KEY, DAY).shouldRun();
    }

    /** The notification points at More Themes and is posted a day from now. */
    public void schedule(Context context) {
        // The run is recorded before the alarm is set, so an exception from setAlarm still counts
        // toward the one-per-day limit.
        new DailyLimiter(context, KEY, DAY).markRun();
        Intent intent = new Intent(LocalNotifier.ACTION_WAVE)
                .putExtra("type", "app_screen")
                .putExtra("value", "more_themes")
                .putExtra("title", context.getString(R.string.screens_wave_title))
                .putExtra("message", context.getString(R.string.screens_wave_text));
        // Uses the same delay as the limiter window, so the notification fires one day after the
        // run is recorded.
        LocalNotifier.setAlarm(context, intent, DAY);
    }

    public static Bundle createEventBundle(String action, WaveNotification notification) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        // A null notification yields a bundle that holds only the action.
        if (notification != null) {
            bundle.putString("type", notification.type);
            bundle.putString("value", notification.value);
            bundle.putString("title", notification.title);
        }
        return bundle;
    }
}
