/*
 * Checks the reminder notification posted after the app stays in the background for 60 seconds,
 * using a real Activity controller and the main looper's clock. posted() reads notifications 3001
 * and 3002 and turns each into its id plus the action extra of its content intent, so each test
 * compares a single string. remind() clears preferences, sets main_feature and the given flags,
 * and cancels notifications. It then resumes and pauses the activity and waits 60 seconds.
 * tearDown restores both SplitVariant reminder flags because the variant is a shared singleton.
 */
package com.privolor.keyboard.theme.supercolor;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.privolor.keyboard.theme.TestSupport;
import com.privolor.keyboard.theme.supercolor.config.SplitVariant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WaveAppReminderTest {
    /**
     * These are the expected posted() strings: the id, a space, then the action. 3002 carries the
     * keyboard actions and 3001 the wallpaper ones. The exit-popup forms are chosen once the
     * matching detail screen has been opened.
     */
    private static final String KB_A = "3002 action_open_set_keyboard_screen", KB_B = "3002 action_open_remind_kb_exit_popup",
            LW_A = "3001 action_open_set_wallpaper_screen", LW_B = "3001 action_open_remind_lw_exit_popup";
    private Application app;
    private NotificationManager nm;
    private ActivityController<Activity> a;
    private final SplitVariant v = SplitVariant.getInstance();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // setup() takes the activity through create, start and resume, so each test begins with it
        // in the foreground.
        a = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() {
        v.hasWallpaperReminder = true;
        v.hasKeyboardReminder = true;
    }

    private static void advance(int seconds) {
        // Moves the main looper's clock forward and runs the delayed messages that fall due, so
        // the 60 s timer fires without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The reminders posted as "id action", or "" for none. */
    private String posted() {
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{3001, 3002}) {
            Notification n = shadowOf(nm).getNotification(id);
            // If both ids are present, their strings are joined with no separator; the tests
            // expect at most one.
            if (n != null) s.append(id).append(' ').append(shadowOf(n.contentIntent).getSavedIntent()
                    .getStringExtra("extra_local_notification_action"));
        }
        return s.toString();
    }

    /** Leaves the app for 60 s with fresh flags; returns the reminder posted. */
    private String remind(String mainFeature, String... clicked) {
        // clear() also removes remind_notification_shown left by the previous call. Without it,
        // the once-only rule would block every reminder after the first.
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit().clear().putString("main_feature", mainFeature);
        for (String k : clicked) e.putBoolean(k, true);
        e.apply();
        nm.cancelAll();
        a.resume().pause();
        advance(60);
        return posted();
    }

    // Job 29: 60 s after an activity pauses the keyboard reminder is posted, opening Main with its action; once only.
    @Test
    public void reminderAfterLeavingApp() {
        a.pause();
        // Nothing is posted at 59 s and the reminder appears at 60 s, which pins the delay at
        // exactly 60 seconds.
        advance(59);
        assertEquals("", posted());
        advance(1);
        assertEquals(KB_A, posted());
        assertEquals(Main.class.getName(), shadowOf(shadowOf(nm).getNotification(3002).contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(TestSupport.logged("AppEventsLogger", "logEvent Notification_Remind_Kb"));
        nm.cancelAll();
        // Preferences are not cleared here, so the shown flag from the first reminder stays set.
        // Getting nothing this time proves the reminder is posted only once.
        a.resume().pause();
        advance(60);
        assertEquals("", posted());
    }

    // Rule: create, start or resume of an activity within the 60 s cancels the reminder.
    @Test
    public void cancelledByCreateStartResume() {
        a.pause();
        // Each phase pauses, waits 30 s, then triggers one lifecycle event: a resume, a restart,
        // and then the creation of a second activity. The 60 s wait after each proves the pending
        // timer was cancelled.
        advance(30);
        a.resume();
        advance(60);
        a.pause().stop();
        advance(30);
        a.restart();
        advance(60);
        a.resume().pause();
        advance(30);
        Robolectric.buildActivity(Activity.class).create();
        advance(60);
        assertEquals("", posted());
    }

    // Rule: split variant flags x clicked flags -> which reminder, or none.
    @Test
    public void reminderCases() {
        assertEquals(KB_A, remind(""));
        assertEquals(KB_B, remind("", "keyboard_detail_opened"));
        assertEquals(LW_A, remind("lw"));
        assertEquals(LW_B, remind("lw", "wallpaper_detail_opened"));
        // Once the wallpaper has been applied, the keyboard reminder is posted even though
        // main_feature is lw.
        assertEquals(KB_A, remind("lw", "wallpaper_detail_opened", "apply_wallpaper_clicked"));
        // popup_exit_apply_lw_clicked also counts as the wallpaper being done. The fallback is the
        // keyboard reminder, here in its exit-popup form because the keyboard detail was opened.
        assertEquals(KB_B, remind("lw", "popup_exit_apply_lw_clicked", "keyboard_detail_opened"));
        assertEquals("", remind("", "remind_notification_shown"));
        v.hasKeyboardReminder = false;
        // With the keyboard reminder off, the wallpaper reminder is used whatever main_feature
        // says. Once the wallpaper is applied, nothing is left to post.
        assertEquals(LW_A, remind(""));
        assertEquals("", remind("", "wallpaper_detail_opened", "apply_wallpaper_clicked"));
        v.hasKeyboardReminder = true;
        v.hasWallpaperReminder = false;
        assertEquals(KB_A, remind("lw"));
        PackageInfo kb = new PackageInfo();
        kb.packageName = "com.keyboard.animated";
        shadowOf(app.getPackageManager()).installPackage(kb);
        // With com.keyboard.animated installed, no keyboard reminder is posted. The wallpaper
        // reminder returns once its flag is restored below.
        assertEquals("", remind(""));
        v.hasWallpaperReminder = true;
        assertEquals(LW_A, remind(""));
    }
}
