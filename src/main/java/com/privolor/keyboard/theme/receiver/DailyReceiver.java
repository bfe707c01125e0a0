/*
 * Keeps a repeating two-day wake-up alarm aimed back at this receiver. Each time the alarm fires,
 * the receiver posts a market-page notification unless Main.isWaveKeyboardInstalled reports true.
 * After a boot it rebuilds the alarm from the period start saved in default shared preferences, so
 * the cadence survives restarts. Both scheduleNext and the boot path go through scheduleAlarm,
 * which cancels the earlier alarm before setting the new one and records the new period start.
 */
package com.privolor.keyboard.theme.receiver;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.helper.InstallReferrerSaver;
import com.privolor.keyboard.theme.supercolor.usage.AppUsageUtils;
import com.privolor.keyboard.theme.utils.AppConfig;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.keyboard.theme.utils.ReminderCounter;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class DailyReceiver extends BroadcastReceiver {

    private static final String TAG = "DailyReceiver";

    /**
     * Two days in milliseconds, 172,800,000. It is both the repeat interval and the length of one
     * period in the boot calculation.
     */
    public static final long REMINDER_INTERVAL = TimeUnit.DAYS.toMillis(2);

    /**
     * triggerAtMillis is the first firing time. The intent, target and request code 0 are the same
     * on every call, so each call addresses the same PendingIntent and replaces the schedule
     * instead of adding a second one.
     */
    private static void scheduleAlarm(Context context, long triggerAtMillis) {
        Calendar calNow = toCalendar(triggerAtMillis);
        Intent alarmIntent = new Intent(context, DailyReceiver.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // schedule repeating
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Removes any alarm set with an equal PendingIntent, so only the schedule being set below
        // stays active.
        alarmManager.cancel(pIntent);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calNow.getTimeInMillis(), REMINDER_INTERVAL, pIntent);
        // Logs whole hours until the first firing. scheduleNext logs 48, and the boot path logs
        // the remaining part of the current period.
        Log.d(TAG, "schedule in " + TimeUnit.MILLISECONDS.toHours(calNow.getTimeInMillis() - System.currentTimeMillis()) + " hours ");
        // Stores the start of the current period (trigger minus interval), so a later boot keeps
        // the cadence; boot handling measures elapsed time from this value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("last_time_scheduled", triggerAtMillis - REMINDER_INTERVAL).apply();
    }

    /**
     * Starts a fresh full period from now, so the first reminder comes two days later.
     */
    public static void scheduleNext(Context context) {
        Log.d(TAG, "scheduleNext ");
        scheduleAlarm(context, System.currentTimeMillis() + REMINDER_INTERVAL);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive action: " + intent.getAction());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as 0. That makes timeSince roughly the whole epoch time, which
        // exceeds the interval and leads to a fresh schedule.
        long lastScheduled = sp.getLong("last_time_scheduled", 0);
        // Any action other than boot is treated as a reminder. This includes the alarm's own
        // intent, which carries no action.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            long timeSince = System.currentTimeMillis() - lastScheduled;
            // A gap longer than one period, or a zero or negative gap such as after the clock
            // moved back, cannot be trusted, so a new full period starts.
            if (timeSince > REMINDER_INTERVAL || timeSince <= 0) { // invalid info
                scheduleNext(context);
            } else {
                // Fires at the end of the saved period. For example, if 30 hours have passed since
                // the saved start, the trigger is now plus 48 minus 30, which is 18 hours from
                // now.
                scheduleAlarm(context, System.currentTimeMillis() + REMINDER_INTERVAL - timeSince);
            }
        } else {
            // reminder
            if (!Main.isWaveKeyboardInstalled(context)) {
                showReminderNotification(context);
            }
        }
    }

    private static Calendar toCalendar(long mills) {
        Calendar calNow = Calendar.getInstance();
        calNow.setTimeInMillis(mills);
        return calNow;
    }

    /**
     * Builds the store link, posts it as an auto-cancelling notification, and then logs an
     * analytics event with the reminder count.
     */
    public void showReminderNotification(Context context){
        String marketUrl = AppConfig.keyboardMarketUrl;
        String marketAppId = AppUsageUtils.getMarketAppId(context);
        // A non-empty market app id from AppUsageUtils replaces the default AppConfig URL with the
        // prefix plus that id.
        if (StringUtils.isNotEmpty(marketAppId)){
            marketUrl = AppConfig.marketUrlPrefix + marketAppId;
        }

        NotificationCompat.Builder b = new NotificationCompat.Builder(context);
        b.setSmallIcon(R.drawable.icon);
        b.setAutoCancel(true);
        b.setContentTitle(context.getString(R.string.reminder_title));
        b.setContentText(context.getString(R.string.reminder_subtitle));
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The referrer parameters are joined to the market URL with '&', and the package name and
        // InstallReferrerSaver's short name are embedded in them.
        i.setData(Uri.parse(marketUrl + "&referrer=utm_source%3D"+ context.getPackageName()
                + "%26utm_medium%3Dkbt_iwave_reminder%26shortName%3D"+ InstallReferrerSaver.getShortName()));
        PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        b.setContentIntent(pi);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 123 makes each new reminder replace the previous one instead of stacking.
        nm.notify(123, b.build());

        // The Facebook SDK is initialised here because this runs from a broadcast, where no
        // activity has set it up first.
        FacebookSdk.sdkInitialize(context);
        AppEventsLogger logger =  AppEventsLogger.newLogger(context);
        ReminderCounter rc = new ReminderCounter(context, "reminder_count");
        Bundle bundle = new Bundle();
        // getCount is read before increment(), so each event carries the counter value as it stood
        // before this reminder.
        bundle.putString("reminder_count", "reminder_" + rc.getCount());
        logger.logEvent("Show_InstallWave_Reminder", bundle);
        rc.increment();
    }

}
