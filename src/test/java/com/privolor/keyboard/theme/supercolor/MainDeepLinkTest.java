package com.privolor.keyboard.theme.supercolor;

import android.app.*;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.theme.TestSupport;
import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.customization.CustomizationActivity;
import com.privolor.keyboard.theme.supercolor.morethemes.MoreThemesActivity;
import com.privolor.keyboard.theme.supercolor.usage.AppUsageUtils;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperActivity;
import com.privolor.keyboard.theme.supercolor.wavenotifications.local.LocalNotifier;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.privolor.keyboard.theme.TestSupport.logged;
import static com.privolor.keyboard.theme.TestSupport.waitFor;
import static com.privolor.keyboard.theme.supercolor.MainNavigationTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16-19, 21: Main reached by launch intent, notification, result or timer task. */
@RunWith(RobolectricTestRunner.class)
public class MainDeepLinkTest {
    private Application app;
    private ActivityController<Main> c;
    private Main m;

    @Before
    public void setUp() throws Exception {
        freshAds();
        app = RuntimeEnvironment.getApplication();
    }

    private Main start(Intent i) throws Exception {
        TestSupport.backend();
        c = Robolectric.buildActivity(Main.class, i).setup();
        return m = c.get();
    }

    private Main startSkippingAd() throws Exception {
        start(new Intent().putExtra("extra_skip_startup_ad", true));
        assertTrue(waitFor(() -> {
            View l = m.findViewById(R.id.loadingScreen);
            return l != null && l.getVisibility() == View.GONE;
        }, 20000));
        return m;
    }

    private Intent started() {
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        return next(0);
    }

    private void openAndLeave(Class<? extends Activity> screen) {
        Intent i = started();
        opens(screen, i);
        Robolectric.buildActivity(screen, i).setup().pause().stop().destroy();
    }

    private void tapPositive(String reminderAfterBack, String reminderCase) {
        shadowOf(app).clearNextStartedActivities();
        m.onBackPressed();
        TestSupport.idle(100);
        DialogFragment f = (DialogFragment) m.getSupportFragmentManager().findFragmentByTag(reminderAfterBack);
        assertEquals(reminderCase, f.getArguments().getString("reminder_case"));
        ((androidx.appcompat.app.AlertDialog) f.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
    }

    private boolean hasFragment(String tag) {
        return m.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    // Job 16: rating notification 12345 only with the keyboard installed, once.
    @Test
    public void ratingNotification() throws Exception {
        startSkippingAd().showRatingNotification();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(12345));
        MainLaunchHelpersTest.install("com.privolor.keyboard");
        m.showRatingNotification();
        Notification n = shadowOf(nm).getNotification(12345);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(n.contentIntent).getSavedIntent().getDataString());
        nm.cancelAll();
        m.showRatingNotification();
        assertNull(shadowOf(nm).getNotification(12345));
    }

    // Job 17: deep link values stored, events sent, paired LW downloaded unless its files exist.
    @Test
    public void deepLink() throws Exception {
        Intent i = new Intent(null, Uri.parse("https://l.example/?keyboardapp=kbx&firstbutton=lw&mainfeature=lw&color=red"));
        start(i);
        assertEquals("kbx lw true red", AppUsageUtils.getKeyboardShortName(app) + " " + AppUsageUtils.getFirstButton(app)
                + " " + AppUsageUtils.isMainFeatureLw(app) + " " + AppUsageUtils.getColor(app));
        assertTrue(logged("AppEventsLogger", "logEvent test_deeplink"));
        assertTrue(logged("AppEventsLogger", "logEvent Main_Feature_Set"));
        assertTrue(fb("FB_Deep_Link", "App_Name=kbx"));
        File dir = new File(app.getFilesDir(), "equalizer");
        assertTrue(waitFor(() -> dir.list() != null && dir.list().length > 0, 20000));
        start(new Intent(i));
        assertTrue(waitFor(() -> logged("Main", "LW resources exist"), 10000));
    }

    // Job 18: wave notification (event + dialog, or More Themes) and local reminder actions A/B.
    @Test
    public void notificationLaunches() throws Exception {
        start(new Intent().putExtra("extra_notification_data", new WaveNotification("url", "https://x.example", "Hi", "M")));
        assertTrue(waitFor(() -> hasFragment("WaveNotificationDialog"), 20000));
        assertTrue(fb("Notification", "action=click"));
        start(new Intent().putExtra("extra_notification_data", new WaveNotification("app_screen", "more_themes", "T", "M")));
        opens(MoreThemesActivity.class, started());
        assertFalse(hasFragment("WaveNotificationDialog"));
        start(new Intent().putExtra("extra_local_notification_action", "action_open_set_keyboard_screen"));
        opens(CustomizationActivity.class, started());
        assertTrue(fb("Notification_Remind_Kb", "case=A"));
        start(new Intent().putExtra("extra_local_notification_action", "action_open_remind_lw_exit_popup"));
        assertTrue(waitFor(() -> hasFragment("ForgotApplyWallpaper"), 20000));
        assertTrue(fb("Notification_Remind_Lw", "case=B"));
    }

    // Job 29: a reminder tapped while Main is stopped opens its screen
    @Test
    public void reminderTappedWhileMainStopped() throws Exception {
        startSkippingAd();
        c.pause().stop();
        shadowOf(app).clearNextStartedActivities();
        LocalNotifier.showKeyboardReminder(app, "action_open_set_keyboard_screen");
        Intent tap = shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(LocalNotifier.KEYBOARD_REMINDER_ID).contentIntent).getSavedIntent();
        if ((tap.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) start(tap); // a fresh Main in a cleared task
        else c.newIntent(tap).restart().resume(); // the live singleTop Main gets it in onNewIntent
        opens(CustomizationActivity.class, started());
    }

    // Job 19: back presses alone, each reminder's button taps the next step (details opened and left); results 4321/1234: stored, events with
    // the wallpaper detail's short name, toast only on RESULT_OK.
    @Test
    public void wallpaperSetResult() throws Exception {
        startSkippingAd();
        tapPositive("ForgotApplyKeyboard", "6");
        openAndLeave(CustomizationActivity.class);
        tapPositive("ForgotApplyKeyboard", "7");
        tapPositive("ForgotApplyWallpaper", "10");
        openAndLeave(WallpaperActivity.class);
        tapPositive("ForgotApplyWallpaper", "11");
        ShadowActivity.IntentForResult apply = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(4321, apply.requestCode);
        shadowOf(m).receiveResult(apply.intent, Activity.RESULT_OK, null);
        assertEquals("alternate", AppUsageUtils.getString(m, "wallpaper_set"));
        assertTrue(fb("WallpaperSet", "shortName=equalizer"));
        assertTrue(logged("FirebaseAnalytics", "WallpaperSet"));
        assertTrue(logged("FlurryAgent", "shortName=equalizer"));
        c.pause().resume();
        assertEquals(m.getString(R.string.wallpaper_set_success), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        shadowOf(m).callOnActivityResult(1234, Activity.RESULT_CANCELED, null);
        c.pause().resume();
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("alternate", AppUsageUtils.getString(m, "wallpaper_set"));
        shadowOf(m).callOnActivityResult(1234, Activity.RESULT_OK, null);
        assertEquals("default", AppUsageUtils.getString(m, "wallpaper_set"));
    }

    // Job 21: reward launch -> wallpaper detail with the reward extra, reward flow opened, then the main screen.
    @Test
    public void rewardLaunch() throws Exception {
        start(new Intent().putExtra("extra_reward_action", true));
        Intent w = started();
        opens(WallpaperActivity.class, w);
        assertTrue(w.getBooleanExtra("extra_reward_action", false));
        TestSupport.idle(200);
        assertTrue(hasFragment("DailyRewardDialog"));
        assertNull(m.getIntent());
        c.pause().resume();
        assertEquals(View.GONE, m.findViewById(R.id.loadingScreen).getVisibility());
        m.findViewById(R.id.set_wallpaper).performClick();
        assertFalse(next(100).hasExtra("extra_reward_action"));
    }
}
