/*
 * Robolectric tests for Main's static launch helpers, checking the intents they start when the
 * target apps are missing and when they are installed. install registers a fake package with the
 * shadow package manager, either as a launcher activity or as a handler for a URL scheme, so that
 * each helper's choice between a store page and a direct launch can be steered. setUp resets the
 * ad loaders, which also installs a market: handler, builds a plain AppCompatActivity, and saves a
 * config whose paired live wallpaper short name is "equalizer". The expected URLs, extras and file
 * names all reuse that short name. Each check pops the next started activity through
 * MainNavigationTest.next.
 */
package com.privolor.keyboard.theme.supercolor;

import android.content.*;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.TestSupport;
import com.privolor.keyboard.theme.supercolor.usage.AppUsageUtils;
import com.privolor.livewallpaper.data.AppAttrib;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.*;

import static com.privolor.keyboard.theme.supercolor.MainNavigationTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 26: Main's static launch helpers. */
@RunWith(RobolectricTestRunner.class)
public class MainLaunchHelpersTest {
    /**
     * The referrer is URL-encoded, with %3D for '=' and %26 for '&'. Tests append a medium value
     * and its trailing %26 (for example kbt_dialog%26) and then match with startsWith, so anything
     * the helper adds after that point does not affect the result.
     */
    private static final String REF = "&referrer=utm_source%3Dcom.privolor.keyboard.theme.equalizeranimatedkeyboard%26utm_medium%3D";
    private AppCompatActivity a;

    // Installs pkg with a launcher activity, or a viewer of the URL scheme.
    static void install(String pkg, String... scheme) {
        ComponentName c = new ComponentName(pkg, pkg + ".A");
        // A call with no scheme gives a MAIN/LAUNCHER filter. A call with a scheme gives a
        // VIEW/DEFAULT filter, and only scheme[0] is used. For example,
        // install("com.android.vending", "market") makes market: links resolve to that package's
        // ".A" activity.
        boolean v = scheme.length > 0;
        IntentFilter f = new IntentFilter(v ? Intent.ACTION_VIEW : Intent.ACTION_MAIN);
        f.addCategory(v ? Intent.CATEGORY_DEFAULT : Intent.CATEGORY_LAUNCHER);
        if (v) f.addDataScheme(scheme[0]);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // addActivityIfNotPresent keeps a repeated install of the same package from adding a
        // second activity, but each call still adds another filter.
        pm.addActivityIfNotPresent(c);
        pm.addIntentFilterForActivity(c, f);
    }

    @Before
    public void setUp() throws Exception {
        // freshAds also installs the market: handler, which storePagesWithoutApps relies on: store
        // links then start a resolvable activity instead of failing.
        MainNavigationTest.freshAds();
        a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ConfigResponse cfg = new ConfigResponse();
        cfg.pairedLW = new AppAttrib();
        cfg.pairedLW.shortname = "equalizer";
        // The saved config must be present before any helper runs, because the live wallpaper URL,
        // the shortName extra and equalizer.jpg all come from pairedLW.shortname.
        cfg.save(a);
    }

    // The helpers with no app installed: store pages, download dialog.
    @Test
    public void storePagesWithoutApps() {
        // The keyboard package stored here is the one the keyboard store link names, which is why
        // com.kb.x appears in the expected id.
        AppUsageUtils.setKeyboardApp(a, "com.kb.x");
        Main.openKeyboardMarket(a);
        assertTrue(next(0).getDataString().startsWith("market://details?id=com.kb.x" + REF + "kbt_dialog%26"));
        Main.openPremiumApp(a);
        assertTrue(next(0).getDataString().startsWith("market://details?id=com.privolor.keyboard" + REF + "kbt_premium%26"));
        Main.openThemeApp(a, "ocean");
        // The theme store link is compared exactly, so it must carry no referrer at all.
        assertEquals("market://details?id=com.privolor.keyboard.theme.ocean", next(0).getDataString());
        Main.openLiveWallpaper(a);
        assertEquals("market://details?id=com.privolor.livewallpaper" + REF + "kbt_setLWButton%26shortName%3Dequalizer",
                next(0).getDataString());
        // With no keyboard app installed, applyTheme is expected to show the ForgotApplyKeyboard
        // fragment instead of starting an activity. idle(100) lets the fragment transaction commit
        // before the lookup.
        Main.applyTheme(a, "ocean");
        TestSupport.idle(100);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("ForgotApplyKeyboard"));
    }

    // applyTheme, openLiveWallpaper, openThemeApp with the apps installed.
    @Test
    public void installedAppsOpened() {
        // Once launcher activities exist, the same helpers are expected to launch the apps
        // directly, with extras, instead of opening store pages.
        install("com.privolor.keyboard");
        install("com.privolor.livewallpaper");
        install("com.privolor.keyboard.theme.ocean");
        Main.applyTheme(a, "ocean");
        Intent i = next(0);
        assertEquals("com.privolor.keyboard", i.getComponent().getPackageName());
        assertEquals("local", i.getStringExtra("intent_type"));
        assertEquals("com.privolor.keyboard.theme.ocean", i.getStringExtra("theme_name"));
        Main.openLiveWallpaper(a);
        i = next(0);
        assertEquals("com.privolor.livewallpaper", i.getComponent().getPackageName());
        assertEquals("detail", i.getStringExtra("appScreen"));
        assertEquals("equalizer", i.getStringExtra("shortName"));
        Main.openThemeApp(a, "ocean");
        assertEquals("com.privolor.keyboard.theme.ocean", next(0).getComponent().getPackageName());
    }

    // attachWallpaperThumb: JPEG written and offered through the FileProvider.
    @Test
    public void attachWallpaperThumb() throws Exception {
        // This is called with the application context, not the activity. The started intent wraps
        // the attach intent as its EXTRA_INTENT, and the assertions check the inner one.
        Main.attachWallpaperThumb(RuntimeEnvironment.getApplication());
        Intent i = next(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, i.getAction());
        assertEquals("image/jpeg", i.getType());
        // The FileProvider authority is the package name plus ".provider".
        assertEquals(a.getPackageName() + ".provider", i.getData().getAuthority());
        assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = new FileInputStream(new File(a.getExternalFilesDir(null), "equalizer.jpg"))) {
            // 0xFF followed by 0xD8 is the JPEG start-of-image marker. It shows the file named
            // after the paired short name holds JPEG data.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }
}
