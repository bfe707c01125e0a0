/*
 * Robolectric tests for the main screen's buttons and drawer items. Each test clicks a view or
 * triggers a menu action, then checks the next started activity, a shown dialog, a fragment tag or
 * a logged event. setUp resets the ad singleton, launches Main and drains every intent started
 * during startup, so each test sees only what its own clicks produce. Main throttles taps for 2 s,
 * so tests sleep 2100 ms between navigations, and tearDown restores the premium flag because the
 * singleton lives across tests. The static helpers freshAds, next, opens and fb are also used by
 * other tests in the package.
 */
package com.privolor.keyboard.theme.supercolor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.*;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.privolor.keyboard.theme.TestSupport;
import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.about.AboutDialog;
import com.privolor.keyboard.theme.supercolor.ads.AdManager;
import com.privolor.keyboard.theme.supercolor.callscreen.CallScreenAnimationsSettingsActivity;
import com.privolor.keyboard.theme.supercolor.config.PremiumFlags;
import com.privolor.keyboard.theme.supercolor.customization.CustomizationActivity;
import com.privolor.keyboard.theme.supercolor.morethemes.MoreThemesActivity;
import com.privolor.keyboard.theme.supercolor.my_data.MyDataActivity;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6-13: the main screen's buttons and drawer items. */
@RunWith(RobolectricTestRunner.class)
public class MainNavigationTest {
    private Main m;

    // Fresh ad loaders (none left from other tests); a store app answers market: links.
    static void freshAds() throws Exception {
        // Reflection clears AdManager's static instance, so the next access builds new loaders
        // rather than reusing ones left by earlier tests.
        java.lang.reflect.Field f = AdManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        MainLaunchHelpersTest.install("com.android.vending", "market");
    }

    /**
     * This idles the main looper for ms and then pops one started activity. It returns null when
     * none is left, which setUp's drain loop relies on.
     */
    static Intent next(long ms) {
        TestSupport.idle(ms);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void opens(Class<?> c, Intent i) {
        // Only the component class name is compared, so i must be non-null and explicit.
        assertEquals(c.getName(), i.getComponent().getClassName());
    }

    // One Facebook event line with its name and a parameter.
    static boolean fb(String event, String param) {
        // The trailing space after the event name keeps "buttonClick" from matching longer event
        // names. The parameter may appear anywhere in the log line.
        return ShadowLog.getLogsForTag("AppEventsLogger").stream()
                .anyMatch(l -> l.msg.startsWith("logEvent " + event + " ") && l.msg.contains(param));
    }

    @Before
    public void setUp() throws Exception {
        freshAds();
        // Startup may itself start activities. The loop that follows discards them until next
        // returns null.
        m = TestSupport.launchMain(null);
        while (next(0) != null) ;
    }

    @After
    public void tearDown() {
        PremiumFlags.getInstance().premiumEnabled = false;
    }

    private void click(int id) {
        // performClick runs the listener synchronously; any activity it starts is read afterwards
        // through next.
        m.findViewById(id).performClick();
    }

    /**
     * The menu action is run directly, without opening the drawer. Drawer-driven navigations are
     * given a 400 ms idle in the tests.
     */
    private void drawer(int id) {
        ((NavigationView) m.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    // Job 6 + ad rule through Main: of two navigations in a row exactly one shows the (loaded) ad.
    @Test
    public void setKeyboard() throws Exception {
        click(R.id.set_keyboard);
        Intent i = next(100);
        opens(CustomizationActivity.class, i);
        // Records whether the first navigation carried the interstitial flag. The third click must
        // carry the opposite, so exactly one of the two navigations shows the ad.
        boolean ad = i.getBooleanExtra("extra_show_interstitial", false);
        assertTrue(fb("buttonClick", "label=set_keyboard"));
        click(R.id.set_keyboard);
        // The second tap comes within 2 s of the first, so it must start nothing.
        assertNull("2 s tap throttle", next(100));
        // 2100 ms of real sleep passes the throttle window.
        Thread.sleep(2100);
        click(R.id.set_keyboard);
        // Using ad as the default makes a missing extra fail the assertion, so the extra must be
        // present and must hold !ad.
        assertEquals(!ad, next(100).getBooleanExtra("extra_show_interstitial", ad));
    }

    // Job 7: set wallpaper button and drawer "my wallpapers".
    @Test
    public void setWallpaper() throws Exception {
        click(R.id.set_wallpaper);
        opens(WallpaperActivity.class, next(100));
        Thread.sleep(2100);
        drawer(R.id.nav_my_wallpapers);
        opens(WallpaperActivity.class, next(400));
    }

    // Job 30: a detail screen shows its native ad; job 33: the wallpaper detail previews the paired wallpaper's image.
    @Test
    public void detailScreensShowNativeAdAndPreview() throws Exception {
        click(R.id.set_keyboard);
        // The activity is built from the intent Main started, so it receives the same extras.
        Activity k = Robolectric.buildActivity(CustomizationActivity.class, next(100)).setup().get();
        ViewGroup slot = k.findViewById(R.id.detail_native_ad);
        assertTrue(TestSupport.waitFor(() -> slot.getChildCount() > 0 && slot.getChildAt(0).isShown(), 3000));
        Thread.sleep(2100);
        click(R.id.set_wallpaper);
        Activity w = Robolectric.buildActivity(WallpaperActivity.class, next(100)).setup().get();
        RecyclerView list = w.findViewById(R.id.wallpaper_previews);
        // The wait is up to 5000 ms, for the first preview row to exist and to have an image
        // drawable set.
        assertTrue(TestSupport.waitFor(() -> list.getChildCount() > 0 && ((ImageView) list.getChildAt(0)
                .findViewById(R.id.item_gallery_image)).getDrawable() != null, 5000)); // served for the paired name only
        assertTrue(list.getChildAt(0).findViewById(R.id.item_gallery_image).isShown());
    }

    // Job 8: more themes.
    @Test
    public void moreThemes() {
        click(R.id.more_themes);
        opens(MoreThemesActivity.class, next(100));
    }

    // Job 9: best theme: store page of the premium app with referrer; premium enabled -> detail fragment.
    @Test
    public void bestTheme() throws Exception {
        click(R.id.best_theme_parent);
        String url = next(100).getDataString();
        // The package name is inserted unencoded, because a package name contains no characters
        // that need escaping.
        assertTrue(url.startsWith("market://details?id=com.privolor.keyboard&referrer=utm_source%3D"
                + m.getPackageName() + "%26utm_medium%3Dkbt_premium"));
        assertTrue(fb("buttonClick", "label=free_premium_keyboard"));
        // With premium enabled, the same button is expected to open the WallpaperDetailFragV2
        // fragment instead of the store. tearDown resets the flag.
        PremiumFlags.getInstance().premiumEnabled = true;
        Thread.sleep(2100);
        click(R.id.best_theme_parent);
        TestSupport.idle(200);
        assertNotNull(m.getSupportFragmentManager().findFragmentByTag("WallpaperDetailFragV2"));
    }

    // Job 10: reward group and daily reward button open the daily reward dialog, once.
    @Test
    public void dailyReward() {
        // The daily reward button starts GONE, but performClick still runs its listener. Clicking
        // both views and still finding one DailyRewardDialog shows the second click adds no
        // duplicate.
        assertEquals(View.GONE, m.findViewById(R.id.main_btn_daily_reward).getVisibility());
        assertEquals(View.VISIBLE, m.findViewById(R.id.main_reward_group).getVisibility());
        click(R.id.main_reward_group);
        TestSupport.idle(200);
        click(R.id.main_btn_daily_reward);
        TestSupport.idle(200);
        assertEquals(1, m.getSupportFragmentManager().getFragments().stream()
                .filter(f -> "DailyRewardDialog".equals(f.getTag())).count());
    }

    // Job 11: rate this theme online (dialog, OK -> market page) and offline (message).
    @Test
    public void rateTheme() {
        click(R.id.rate_theme);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=" + m.getPackageName(), next(100).getDataString());
        // Setting the active network info to null makes the app see no connection. The second tap
        // then shows a message and starts nothing.
        shadowOf((ConnectivityManager) m.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.rate_theme);
        assertEquals(m.getString(R.string.you_need_internet),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(next(100));
    }

    // Job 12: call screen settings from its button, btn_csa, the drawer and the launch extra.
    @Test
    public void callScreenSettings() throws Exception {
        click(R.id.animatedCallScreen);
        opens(CallScreenAnimationsSettingsActivity.class, next(100));
        click(R.id.btn_csa);
        opens(CallScreenAnimationsSettingsActivity.class, next(100));
        drawer(R.id.nav_call_screen);
        opens(CallScreenAnimationsSettingsActivity.class, next(400));
        // A fresh Main launched with the extra opens the call screen settings. The extra is
        // removed from its intent, so recreating that Main does not open them again.
        Main m2 = TestSupport.launchMain(new Intent().putExtra("extra_open_call_screen_themes", true));
        opens(CallScreenAnimationsSettingsActivity.class, next(100));
        assertFalse(m2.getIntent().hasExtra("extra_open_call_screen_themes"));
    }

    // Job 13: drawer about (one dialog at a time) and my data.
    @Test
    public void drawerAboutAndMyData() {
        drawer(R.id.nav_about);
        TestSupport.idle(400);
        drawer(R.id.nav_about);
        TestSupport.idle(400);
        int shown = 0;
        // Only AboutDialog instances still showing are counted, so two drawer taps must leave
        // exactly one open.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AboutDialog && d.isShowing()) shown++;
        }
        assertEquals(1, shown);
        drawer(R.id.nav_my_data);
        opens(MyDataActivity.class, next(400));
    }
}
