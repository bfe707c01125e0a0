/*
 * Posts and schedules local notifications that reopen Main. Alarms set through setAlarm come back
 * to AlarmReceiver, which either posts a wave notification built from the intent's extras or runs
 * remindIfNeeded. remindIfNeeded picks at most one reminder, based on the split variant's flags
 * and the user's progress. Each notification posted here opens a fresh Main task with an extra
 * that tells Main what to do, and once a reminder has been shown, no further reminders are
 * scheduled or shown.
 */
package com.privolor.keyboard.theme.supercolor.wavenotifications.local;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.config.SplitVariant;
import com.privolor.keyboard.theme.supercolor.usage.AppUsageUtils;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;

/** Posts the local notifications (reminders, scheduled wave notifications) that open Main. */
public class LocalNotifier {
    /**
     * Notification ids, also used as PendingIntent request codes, so each kind replaces its own
     * earlier notification and content intent.
     */
    public static final int WALLPAPER_REMINDER_ID = 3001;
    public static final int KEYBOARD_REMINDER_ID = 3002;
    public static final int WAVE_NOTIFICATION_ID = 3003;
    public static final String ACTION_REMINDER = "com.privolor.keyboard.theme.action.REMINDER";
    public static final String ACTION_WAVE = "com.privolor.keyboard.theme.action.WAVE_NOTIFICATION";
    private static final long DAY = 24 * 60 * 60 * 1000L;

    public static void showWallpaperReminder(Context context, String action) {
        showReminder(context, WALLPAPER_REMINDER_ID, R.string.screens_remind_lw_title, R.string.screens_remind_lw_text, action);
    }

    public static void showKeyboardReminder(Context context, String action) {
        showReminder(context, KEYBOARD_REMINDER_ID, R.string.screens_remind_kb_title, R.string.screens_remind_kb_text, action);
    }

    private static void showReminder(Context context, int id, int title, int text, String action) {
        Intent open = mainIntent(context).putExtra("extra_local_notification_action", action);
        post(context, id, context.getString(title), context.getString(text), open);
        // Recorded after posting; scheduleReminders and remindIfNeeded both check this flag, so
        // reminders stop after the first one.
        AppUsageUtils.setRemindNotificationShown(context);
    }

    /** A reminder check a day from now (replacing an earlier one), unless a reminder was shown already. */
    public static void scheduleReminders(Context context) {
        if (AppUsageUtils.isRemindNotificationShown(context)) return;
        setAlarm(context, new Intent(ACTION_REMINDER), DAY);
    }

    /** A fresh Main, even when one is alive, so that its startup handles the notification's extras. */
    public static Intent mainIntent(Context context) {
        return new Intent(context, Main.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    public static void post(Context context, int id, String title, String text, Intent open) {
        // With FLAG_UPDATE_CURRENT and the id as request code, posting again for the same id
        // replaces the extras of the earlier pending intent instead of keeping the old ones.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }

    /** Delivers the intent to AlarmReceiver after delayMillis; one alarm per action. */
    public static void setAlarm(Context context, Intent intent, long delayMillis) {
        intent.setClass(context, AlarmReceiver.class);
        // The request code is the action's hash, so a second alarm for the same action matches the
        // same PendingIntent and replaces the first, while reminder and wave alarms stay separate.
        PendingIntent pi = PendingIntent.getBroadcast(context, intent.getAction().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An RTC alarm does not wake the device; the broadcast is delivered when the device is
        // next awake.
        am.set(AlarmManager.RTC, System.currentTimeMillis() + delayMillis, pi);
    }

    static void remindIfNeeded(Context context) {
        // Nothing is shown once a reminder has been shown or when reminders are disabled.
        if (AppUsageUtils.isRemindNotificationShown(context) || !AppUsageUtils.isRemindEnabled(context)) return;
        SplitVariant variant = SplitVariant.getInstance();
        // The wallpaper reminder takes priority when both variant flags are on and the wallpaper
        // detail was never opened; only one reminder is posted per alarm.
        if (variant.hasWallpaperReminder && !AppUsageUtils.isSetWallpaperClicked(context)) {
            showWallpaperReminder(context, "action_open_set_wallpaper_screen");
        } else if (variant.hasKeyboardReminder && !Main.isWaveKeyboardInstalled(context)) {
            // Sends the exit-popup action if the keyboard detail screen was opened before, and the
            // set-keyboard screen action otherwise.
            showKeyboardReminder(context, AppUsageUtils.isSetKeyboardClicked(context)
                    ? "action_open_remind_kb_exit_popup" : "action_open_set_keyboard_screen");
        }
    }

    /**
     * Dispatches on the intent action; any other action is ignored.
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_WAVE.equals(intent.getAction())) {
                // Rebuilds the notification from the extras put by
                // WaveNotificationScheduler.schedule and passes it to Main as the serializable
                // extra that WaveNotificationDialog later reads.
                WaveNotification n = new WaveNotification(intent.getStringExtra("type"), intent.getStringExtra("value"),
                        intent.getStringExtra("title"), intent.getStringExtra("message"));
                post(context, WAVE_NOTIFICATION_ID, n.title, n.message, mainIntent(context).putExtra("extra_notification_data", n));
            } else if (ACTION_REMINDER.equals(intent.getAction())) {
                remindIfNeeded(context);
            }
        }
    }
}
