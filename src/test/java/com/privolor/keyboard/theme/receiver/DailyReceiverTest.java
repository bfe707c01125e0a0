package com.privolor.keyboard.theme.receiver;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import com.privolor.keyboard.theme.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyReceiverTest {
    private static final long H = 3600_000L, DAYS2 = 48 * H;
    private Application app;
    private AlarmManager am;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        alarms = shadowOf(am);
    }

    private ScheduledAlarm boot(Long last) {
        if (last != null) PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("last_time_scheduled", last).apply();
        if (alarms.peekNextScheduledAlarm() != null) am.cancel(alarms.peekNextScheduledAlarm().operation);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(TestSupport.waitFor(() -> alarms.getScheduledAlarms().size() == 1, 2000));
        return alarms.peekNextScheduledAlarm();
    }

    // Job 27: boot re-arms the 2-day alarm; the alarm with no keyboard app posts notification 123 and counts reminders.
    @Test
    public void bootRearmsAndAlarmReminds() {
        long last = System.currentTimeMillis() - 30 * H;
        ScheduledAlarm a = boot(last);
        assertEquals(last + DAYS2, a.getTriggerAtMs(), 5e3);
        assertEquals(DAYS2, a.getIntervalMs());
        assertEquals(DailyReceiver.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());

        alarms.fireAlarm(a);
        TestSupport.idle(50);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(123);
        assertNotNull(n);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getDataString(), open.getDataString().startsWith("market://details?id=com.privolor.keyboard&referrer=utm_source%3D"
                + app.getPackageName() + "%26utm_medium%3Dkbt_iwave_reminder"));
        assertTrue(TestSupport.logged("AppEventsLogger", "logEvent Show_InstallWave_Reminder Bundle[{reminder_count=reminder_0}]"));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        TestSupport.idle(50);
        assertTrue(TestSupport.logged("AppEventsLogger", "reminder_count=reminder_1"));
        // with the keyboard app installed the alarm reminds no more
        PackageInfo kb = new PackageInfo();
        kb.packageName = "com.privolor.keyboard";
        shadowOf(app.getPackageManager()).installPackage(kb);
        nm.cancelAll();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        TestSupport.idle(50);
        assertNull(shadowOf(nm).getNotification(123));
    }

    // Rule: the next alarm after boot keeps the 2-day cadence from last_time_scheduled; bad values restart it.
    @Test
    public void bootCadence() {
        long now = System.currentTimeMillis();
        assertEquals(now + DAYS2, boot(null).getTriggerAtMs(), 5e3);
        assertEquals(now + DAYS2, boot(now + H).getTriggerAtMs(), 5e3);
        assertEquals(now + DAYS2, boot(now - 50 * H).getTriggerAtMs(), 5e3);
        long last = now - 10 * H;
        assertEquals(last + DAYS2, boot(last).getTriggerAtMs(), 5e3);
        // a second boot before the alarm keeps the same cadence
        assertEquals(last + DAYS2, boot(null).getTriggerAtMs(), 5e3);
    }
}
