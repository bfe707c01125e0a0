/*
 * Checks the wave notification path end to end. Launching Main schedules an alarm for the wave
 * action about one day ahead. Firing that alarm posts notification 3003, whose content intent
 * carries a serialized WaveNotification. Relaunching Main with that intent logs a "Notification"
 * event to AppEventsLogger with the click action and the notification's fields. After that no wave
 * alarm is scheduled again.
 */
package com.privolor.keyboard.theme.supercolor.wavenotifications;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.privolor.keyboard.theme.TestSupport;
import com.privolor.keyboard.theme.supercolor.wavenotifications.local.LocalNotifier;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WaveNotificationSchedulerTest {

    /**
     * Picks the alarm whose PendingIntent wraps an intent with ACTION_WAVE, ignoring other alarms;
     * returns null when none is scheduled.
     */
    private static ScheduledAlarm wave(ShadowAlarmManager alarms) {
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (LocalNotifier.ACTION_WAVE.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
        }
        return null;
    }

    // Job 37: Main schedules the wave notification a day ahead when due; its tap logs the event bundle built from it.
    @Test
    public void mainSchedulesWaveNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Read before the launch, so the trigger must fall within 60 s of now + 86,400,000 ms,
        // which is 24 hours.
        long now = System.currentTimeMillis();
        TestSupport.launchMain(null);
        ScheduledAlarm a = wave(alarms);
        assertTrue(Math.abs(a.getTriggerAtMs() - now - 86400_000L) < 60_000);
        // Firing sends the alarm's PendingIntent; the idle gives the receiver time to post the
        // notification before it is looked up by id.
        alarms.fireAlarm(a);
        TestSupport.idle(50);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3003);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        WaveNotification w = (WaveNotification) open.getSerializableExtra("extra_notification_data");
        assertEquals("app_screen more_themes New themes for you", w.type + " " + w.value + " " + w.title);

        // Clearing the log leaves only the second launch's output. The loop keeps the last
        // matching "logEvent Notification" line.
        ShadowLog.clear();
        TestSupport.launchMain(open);
        String event = null;
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("AppEventsLogger")) {
            if (i.msg.startsWith("logEvent Notification ")) event = i.msg;
        }
        for (String p : new String[]{"action=click", "type=app_screen", "value=more_themes", "title=New themes for you"}) {
            // The event text is the failure message, so a mismatch shows the whole logged bundle.
            assertTrue(event, event.contains(p));
        }
        // not due again the same day
        assertNull(wave(alarms));
    }
}
