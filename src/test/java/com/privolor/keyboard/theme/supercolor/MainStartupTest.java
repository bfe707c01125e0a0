/*
 * Robolectric tests for Main's startup path: the splash and its progress text, consent routing,
 * config delivery, startup ads, the overlay permission request, call screen setup, back-press
 * reminders and the ConsentHelper privacy controls. They use TestSupport's backend, waitFor, idle
 * and logged, and the RealSleep shadow makes background sleeps take some real time. Every Main is
 * started through start(), which stores its controller in ctls, so tearDown can dismiss its dialog
 * fragments and drive it through pause, stop and destroy. tearDown then restores the singletons,
 * settings and locale that tests change. Several helpers pack many results into one string, so a
 * single assertEquals checks them all: consent yields seven 0/1 bits, callSetup three booleans,
 * and set plus back yield "flags=case screen".
 */
package com.privolor.keyboard.theme.supercolor;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.*;
import android.preference.PreferenceManager;
import android.text.*;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.airbnb.lottie.LottieAnimationView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import com.google.ads.consent.*;
import com.google.gson.Gson;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.receiver.DailyReceiver;
import com.privolor.keyboard.theme.supercolor.callscreen.*;
import com.privolor.keyboard.theme.supercolor.config.FeatureFlags;
import com.privolor.keyboard.theme.supercolor.config.SplitVariant;
import com.privolor.keyboard.theme.supercolor.customization.CustomizationActivity;
import com.privolor.keyboard.theme.supercolor.storage.ThemeStorage;
import com.privolor.keyboard.theme.supercolor.test.MainControlPanel;
import com.privolor.keyboard.theme.utils.*;
import com.privolor.livewallpaper.data.InstalledAppRepository;
import com.privolor.livewallpaper.util.AppState;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import java.util.*;
import java.io.File;
import java.util.concurrent.locks.LockSupport;
import static android.content.DialogInterface.*;
import static com.google.ads.consent.ConsentStatus.*;
import static com.privolor.keyboard.theme.supercolor.callscreen.CallServicePrefs.*;
import static com.privolor.keyboard.theme.supercolor.usage.AppUsageUtils.*;
import static com.privolor.keyboard.theme.utils.ConsentHelper.*;
import static androidx.core.view.GravityCompat.START;
import static com.privolor.keyboard.theme.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainStartupTest.RealSleep.class)
public class MainStartupTest {
    // off the main thread SystemClock.sleep takes 1/10 real time: startApp's ad wait lets the ad load
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class RealSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long ms) {
            // parkNanos(ms * 100_000) blocks for one tenth of the requested time, since a full
            // millisecond is 1_000_000 ns. For example, sleep(1000) on a worker thread parks for
            // 100 ms, and the paused clock is then advanced by the full 1000 ms. Calls on the main
            // thread only advance the clock.
            if (Looper.myLooper() != Looper.getMainLooper()) LockSupport.parkNanos(ms * 100_000);
            ShadowPausedSystemClock.sleep(ms);
        }
    }

    /**
     * Every Main started in a test is kept here, so tearDown can shut all of them down in order.
     */
    private final List<ActivityController<Main>> ctls = new ArrayList<>();
    /**
     * Splash texts seen while ready() polls. launchToMainScreen checks them for a percentage and a
     * theme name.
     */
    private final Set<String> seen = new HashSet<>();
    private Application app;
    private ShadowPackageManager pm;

    @Before
    public void setUp() throws Exception {
        // backend() is called before anything else. Later tests call it again to read its base URL
        // or set the client address.
        backend();
        app = RuntimeEnvironment.getApplication();
        pm = shadowOf(app.getPackageManager());
    }

    @After
    public void tearDown() {
        // These singletons, the overlay setting and the default locale are process-wide. Tests
        // that change them would otherwise affect later tests.
        FeatureFlags.getInstance().enabled = false;
        SplitVariant.getInstance().forgotEnabled = true;
        AppState.getInstance().config = null;
        ShadowSettings.setCanDrawOverlays(false);
        Locale.setDefault(Locale.US);
        for (ActivityController<Main> c : ctls) { // live fragments break onStop (lifecycle-runtime 2.0)
            // Every fragment still on Main is treated as a dialog and dismissed with state loss
            // allowed. executePendingTransactions then removes them before stop runs.
            for (Fragment f : c.get().getSupportFragmentManager().getFragments()) ((DialogFragment) f).dismissAllowingStateLoss();
            c.get().getSupportFragmentManager().executePendingTransactions();
            c.pause().stop().destroy();
        }
    }

    private void offline() {
        // A null active network makes Main treat the device as offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    private Main start() {
        // setup() drives the activity through create, start and resume before the test inspects
        // it.
        ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
        ctls.add(c);
        return c.get();
    }

    private static boolean shown(Main m) {
        View v = m.findViewById(R.id.loadingScreen);
        // A missing loading screen counts as not shown. Only an existing view set to GONE means
        // the main screen is visible.
        return v != null && v.getVisibility() == View.GONE;
    }

    // startup to the main screen, closing the startup ad, noting splash texts
    private Main ready(Main m) {
        // Each poll records the splash texts, closes any fullscreen ad dialog, and stops once the
        // main screen shows. The poll gives up after 30 s.
        assertTrue(waitFor(() -> {
            for (int id : new int[]{R.id.main_splash_progress_text, R.id.main_splash_progress_funny}) {
                TextView t = m.findViewById(id);
                if (t != null) seen.add(t.getText().toString());
            }
            closeAd();
            return shown(m);
        }, 30000));
        // A short idle after the main screen appears lets tasks posted during startup run before
        // assertions.
        idle(100);
        return m;
    }

    private static void closeAd() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs that contain the native fullscreen close button are clicked, so other
            // dialogs stay open.
            View c = d.findViewById(R.id.native_fullscreen_close);
            if (d.isShowing() && c != null) c.performClick();
        }
    }

    private String next(Activity m) {
        Intent i = shadowOf(m).getNextStartedActivity();
        // Gives the class name for an explicit intent, the action for an implicit one, or null
        // when nothing was started. The overlay settings request, for example, comes back as its
        // action string.
        return i == null ? null : i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
    }

    /**
     * Installing or removing a bare PackageInfo toggles whether Main sees the package as present.
     * No activities are registered for it.
     */
    private void install(String pkg, boolean on) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        if (on) pm.installPackage(p);
        else pm.removePackage(pkg);
    }

    // Job 1: SDKs, consent, splash, buttons, DailyReceiver alarm; rule: 2 s tap throttle
    @Test
    public void launchToMainScreen() throws Exception {
        Main m = ready(start());
        assertTrue(logged("FirebaseCrashlytics", "setCrashlyticsCollectionEnabled true"));
        // The \d+% pattern matches a progress text such as "42%" captured while the splash was
        // showing.
        assertTrue(isConsentFinished(app) && seen.stream().anyMatch(t -> t.matches("\\d+%")));
        assertTrue(Arrays.stream(ThemeNameIds.themeNameResIds).anyMatch(id -> seen.contains(m.getString(id))));
        // The alarm is matched by the component inside its PendingIntent's saved intent.
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream().anyMatch(a ->
                DailyReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())));
        View k = m.findViewById(R.id.set_keyboard);
        // Traces the 2 s throttle. Tap 0 opens CustomizationActivity, tap 1 comes right after and
        // starts nothing, and tap 2, after a 2000 ms sleep, opens it again.
        for (int n = 0; n < 3; n++) {
            if (n == 2) Thread.sleep(2000); // the throttle reads the wall clock
            k.performClick();
            idle(100);
            assertEquals(n == 1 ? null : CustomizationActivity.class.getName(), next(m));
        }
    }

    // Job 1: offline launch skips the splash; rule: progress text clamped to 0..100%
    @Test
    public void offlineLaunchSkipsSplash() throws Exception {
        offline();
        Main m = start();
        // Offline, the main screen must show within 1 s with no dialog at all, so no startup ad is
        // shown.
        assertTrue(waitFor(() -> shown(m), 1000));
        assertNull(ShadowDialog.getLatestDialog());
        TextView t = m.findViewById(R.id.main_splash_progress_text);
        // The private setProgressText(int) is reached by reflection. The cases trace the clamp:
        // 101 shows "100%", -1 shows "0%", and 42 is unchanged.
        var p = Main.class.getDeclaredMethod("setProgressText", int.class);
        p.setAccessible(true);
        for (int[] c : new int[][]{{101, 100}, {-1, 0}, {42, 42}}) {
            p.invoke(m, c[0]);
            idle(50);
            assertEquals(c[1] + "%", t.getText().toString());
        }
    }

    // Rule: a bar update more than 8 s after the progress started stays at the end (no update loop)
    @Test
    public void progressPastEightSeconds() throws Exception {
        Main m = start();
        LottieAnimationView[] p = new LottieAnimationView[1];
        // Waits for the Lottie view and its composition; without loaded frames, setProgress would
        // have nothing to show.
        assertTrue(waitFor(() -> (p[0] = m.findViewById(R.id.main_splash_progress)) != null && p[0].getComposition() != null, 5000));
        for (String f : new String[]{"progressStartTime", "progressFinishing"}) { // an update 8.5 s in, before finishProgress
            var t = Main.class.getDeclaredField(f);
            t.setAccessible(true);
            // The (Object) cast lets the conditional mix a long and a boolean. The start time is
            // set 8500 ms in the past and progressFinishing to false.
            t.set(m, f.endsWith("Time") ? (Object) (System.currentTimeMillis() - 8500) : false);
        }
        p[0].setProgress(0.5f);
        // A set to 0.5 is expected to leave the bar within 0.02 of 1, its last frame.
        assertEquals(1f, p[0].getProgress(), 0.02f); // the bar's last frame
    }

    // Job 2 rule: a cached config is delivered, and the backend's newer one still replaces it
    @Test
    public void cachedConfigRefreshed() throws Exception {
        String base = backend().baseUrl();
        // A cached config with a different CDN is saved first. The wait below passes only once the
        // backend's config has replaced it.
        new Gson().fromJson("{\"cdn\":\"http://a.example/\"}", ConfigResponse.class).save(app);
        InstalledAppRepository.get().setContext(app);
        InstalledAppRepository.get().fetchInstalledApps("test");
        // The installed-app list is fetched and must be non-empty before Main starts.
        assertTrue(waitFor(() -> !InstalledAppRepository.get().getInstalledApps().isEmpty(), 3000));
        start();
        assertTrue(waitFor(() -> base.equals(ConfigResponse.load(app).cdn), 5000));
    }

    // Job 2: config reaches Main: CDN, LW and rewards seeded once, paired call screen
    @Test
    public void serverConfigReachesMain() throws Exception {
        String base = backend().baseUrl();
        start();
        assertTrue(waitFor(() -> base.equals(ThemeStorage.getHost(app)), 5000));
        var lw = getMoreLiveWallpapers(app);
        var r = getRewardItems(app);
        // Both second entries are joined into one string, so one assertion checks the live
        // wallpaper list and the reward list.
        assertEquals("neonrain neonrain", lw.get(1).shortname + " " + r.get(1).app.shortname);
        // A freshly seeded reward item starts with all four state flags false.
        assertFalse(r.get(0).unlocked || r.get(0).claimed || r.get(0).downloaded || r.get(0).applied);
        assertEquals("equalizer_waves", getSelectedCallScreen(app));
        assertEquals(base, ConfigResponse.load(app).cdn);
        // The first reward is marked unlocked and both lists are cut to one entry. The second
        // start must keep these rather than seed again, which is how "seeded once" is checked.
        r.get(0).unlocked = true;
        setRewardItems(app, r.subList(0, 1));
        setMoreLiveWallpapers(app, lw.subList(0, 1));
        start();
        idle(300);
        assertEquals(1, getMoreLiveWallpapers(app).size());
        assertTrue(getRewardItems(app).size() == 1 && getRewardItems(app).get(0).unlocked);
    }

    // 0/1: dialog, CCPA user, GDPR user, consent, finished, remote config started, drawer unlocked
    private String consent(String addr, ConsentStatus st) throws Exception {
        // All stored consent flags are cleared and the consent SDK's status is set, so each call
        // starts from the same state apart from the client address and status passed in.
        setConsent(app, false);
        setCcpaUser(app, false);
        setGdprUser(app, false);
        setConsentFinished(app, false);
        ConsentInformation.getInstance(app).setConsentStatus(st);
        backend().setClientAddress(addr);
        Main m = start();
        // The result of the wait is ignored; a timeout shows up as wrong bits in the returned
        // string.
        waitFor(() -> gdpr(m) != null || m.findViewById(R.id.loadingScreen) != null, 5000);
        String s = "";
        // Bits in order are: dialog shown, CCPA user, GDPR user, has consent, consent finished,
        // loading screen present, drawer unlocked. For example, "0001111" means no dialog, neither
        // CCPA nor GDPR, consent given and finished, loading started and the drawer unlocked.
        for (boolean b : new boolean[]{gdpr(m) != null, isCcpaUser(app), isGdprUser(app),
                hasConsent(app), isConsentFinished(app), m.findViewById(R.id.loadingScreen) != null,
                ((DrawerLayout) m.findViewById(R.id.drawer_layout)).getDrawerLockMode(START) == DrawerLayout.LOCK_MODE_UNLOCKED}) {
            s += b ? 1 : 0;
        }
        return s;
    }

    private static DialogFragment gdpr(Main m) {
        return (DialogFragment) m.getSupportFragmentManager().findFragmentByTag("GdprAndPolicyDialog");
    }

    // Job 3: first launch outside California and the EEA
    @Test
    public void consentOnFirstLaunch() throws Exception {
        assertEquals("0001111", consent("127.0.0.1", UNKNOWN));
        assertTrue(logged("FirebaseAnalytics", "logEvent ccpa_success_not_required"));
    }

    // Rule: consent routes (California, EEA status, lookup error)
    @Test
    public void consentRoutes() throws Exception {
        // "1100001": a dialog is shown for a CCPA user, consent is not yet given, loading has not
        // started, and the drawer stays unlocked.
        assertEquals("1100001", consent("10.0.0.6", UNKNOWN));
        Locale.setDefault(Locale.GERMANY);
        // Under the German locale, "1010000" is a GDPR user with a dialog shown and the drawer
        // locked.
        assertEquals("1010000", consent("10.0.0.7", UNKNOWN));
        // A stored PERSONALIZED status skips the dialog and gives the same bits as the first
        // launch.
        assertEquals("0001111", consent("10.0.0.7", PERSONALIZED));
        // With this address, the German locale gives the GDPR route, and a ccpa_error event is
        // logged.
        assertEquals("1010000", consent("10.9.9.9", UNKNOWN));
        assertTrue(logged("FirebaseAnalytics", "logEvent ccpa_error"));
        Locale.setDefault(Locale.US);
        // The same address under the US locale gives "0001011". Consent is set but not marked
        // finished, loading starts and the drawer is unlocked.
        assertEquals("0001011", consent("10.9.9.9", UNKNOWN));
    }

    // Job 4: policy step, then consent step; yes/no reach Main
    @Test
    public void policyThenConsentDialog() throws Exception {
        consent("10.0.0.6", UNKNOWN);
        // consent() is this test's first start, so index 0 holds its controller.
        Main m = ctls.get(0).get();
        View v = gdpr(m).getView(), yes = v.findViewById(R.id.pozitive_button);
        TextView title = v.findViewById(R.id.title), text = v.findViewById(R.id.all_text);
        assertEquals(m.getString(R.string.app_name) + " " + m.getString(R.string.policy_title), title.getText().toString());
        // The policy text holds two clickable spans. The second opens the terms page, checked
        // through the next started activity.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[1].onClick(text);
        assertEquals("2 http://www.app-site.example/terms", links.length + " " + shadowOf(m).getNextStartedActivity().getDataString());
        // Declining the policy step shows a toast and keeps the dialog open, with the policy still
        // not accepted.
        v.findViewById(R.id.negative_button).performClick();
        idle(100);
        assertEquals(m.getString(R.string.screens_policy_declined), ShadowToast.getTextOfLatestToast());
        assertTrue(gdpr(m).getDialog().isShowing() && !isPolicyAccepted(app));
        // The first yes accepts the policy and turns the same dialog into the consent step, with a
        // new title and the by_clicking text hidden.
        yes.performClick();
        assertTrue(isPolicyAccepted(app) && gdpr(m).getDialog().isShowing() && !v.findViewById(R.id.by_clicking).isShown());
        assertEquals(m.getString(R.string.gdpr_title), title.getText().toString());
        // The second yes closes the dialog, grants consent and starts loading.
        yes.performClick();
        idle(200);
        assertTrue(gdpr(m) == null && hasConsent(app) && m.findViewById(R.id.loadingScreen) != null);
        new ConsentHelper(m).showConsentDialog(m.getSupportFragmentManager());
        idle(100);
        // The dialog is reopened through ConsentHelper and looked up again on each click. Positive
        // then negative must leave it closed with consent withdrawn.
        for (int id : new int[]{R.id.pozitive_button, R.id.negative_button}) gdpr(m).getView().findViewById(id).performClick();
        idle(200);
        assertTrue(gdpr(m) == null && !hasConsent(app));
    }

    // Job 14: seven taps on main_icon open MainControlPanel
    @Test
    public void sevenTapsOpenControlPanel() {
        Main m = start();
        for (int n = 1; n <= 7; n++) {
            m.findViewById(R.id.main_icon).performClick();
            // Taps 1 to 6 start nothing, and the seventh starts MainControlPanel.
            assertEquals(n == 7 ? MainControlPanel.class.getName() : null, next(m));
        }
    }

    // Job 14: a switch turned off in the control panel changes back press (forgot popups off: exit dialog)
    @Test
    public void controlPanelSwitchChangesBackPress() {
        offline();
        Main m = ready(start());
        for (int n = 0; n < 7; n++) m.findViewById(R.id.main_icon).performClick();
        // The panel is built from the intent Main started, so its switches act on the same app
        // state.
        Activity p = Robolectric.buildActivity(MainControlPanel.class, shadowOf(m).getNextStartedActivity()).setup().get();
        ViewGroup g = p.findViewById(R.id.control_panel_switches);
        for (int i = 0; i < g.getChildCount(); i++) {
            CompoundButton s = (CompoundButton) g.getChildAt(i);
            // Only a "Forgot popups" switch that is currently on is clicked, which turns it off.
            if (s.getText().toString().equals("Forgot popups") && s.isChecked()) s.performClick();
        }
        // With the popups off, back press is expected to show a plain AlertDialog.
        m.onBackPressed();
        idle(100);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // Job 20: ads disabled: overlay permission asked once; grant relaunches
    @Test
    public void drawOverAppsAskedOnce() throws Exception {
        // The config URL points at a path named "none" on the backend, so startup fetches no
        // config to replace the one set on the next line.
        AppConfig.configUrl = backend().baseUrl() + "none"; // no fetched config replaces the one below
        AppState.getInstance().config = new Gson().fromJson("{\"ads_enabled\":false}", ConfigResponse.class);
        Main m = start();
        // Startup ads are closed while waiting, for up to 30 s, for an activity started for
        // result.
        assertTrue(waitFor(() -> {
            closeAd();
            return shadowOf(m).peekNextStartedActivityForResult() != null;
        }, 30000));
        assertEquals("package:" + app.getPackageName(), shadowOf(m).getNextStartedActivityForResult().intent.getDataString());
        // The overlay settings intent has no component, so next() returns its action.
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", next(m));
        assertFalse(shown(m));
        ShadowSettings.setCanDrawOverlays(true);
        boolean relaunched = false;
        // The grant is polled in real time, up to 40 rounds of 100 ms sleep plus 50 ms idle, until
        // Main starts itself again.
        for (int n = 0; n < 40 && !relaunched; n++) {
            Thread.sleep(100); // the grant is polled in real time
            idle(50);
            relaunched = Main.class.getName().equals(next(m));
        }
        assertTrue(relaunched);
        ShadowSettings.setCanDrawOverlays(false);
        // The grant is withdrawn before the resume. The main screen showing with nothing started
        // proves the permission is asked only once.
        ctls.get(0).pause().resume();
        assertTrue(shown(m));
        assertNull(next(m));
    }

    private void noSecondAd(Main m) {
        idle(500);
        // Earlier starts are cleared, so the next started activity is the one from this click.
        shadowOf(m).clearNextStartedActivities();
        m.findViewById(R.id.set_keyboard).performClick();
        idle(100);
        // The default of true makes a missing extra fail, so the extra must be present and false.
        assertFalse(shadowOf(m).getNextStartedActivity().getBooleanExtra("extra_show_interstitial", true));
    }

    // Job 22: flag off: native fullscreen ad, then main screen, no second ad
    @Test
    public void startupNativeAd() {
        Main m = start();
        // With the flag off, the startup ad is a dialog, and the main screen stays hidden until it
        // is closed.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null, 30000));
        assertFalse(shown(m));
        closeAd();
        assertTrue(waitFor(() -> shown(m), 1000));
        noSecondAd(m);
    }

    // Job 22: flag on: interstitial activity, then main screen, no second ad
    @Test
    public void startupInterstitial() {
        FeatureFlags.getInstance().enabled = true;
        Main m = start();
        assertTrue(waitFor(() -> shadowOf(m).peekNextStartedActivityForResult() != null, 30000));
        var r = shadowOf(m).getNextStartedActivityForResult();
        // Main starts the interstitial activity with request code 100.
        assertEquals(100, r.requestCode);
        var ia = Robolectric.buildActivity(InterstitialAdActivity.class, r.intent).setup().get();
        assertTrue(waitFor(ia::isFinishing, 2000));
        assertEquals(Activity.RESULT_OK, shadowOf(ia).getResultCode());
        // The activity finished with RESULT_OK, and that result is handed back to Main. The pause
        // and resume then let Main show its main screen.
        shadowOf(m).receiveResult(r.intent, Activity.RESULT_OK, null);
        ctls.get(0).pause().resume();
        assertTrue(shown(m));
        noSecondAd(m);
    }

    // Job 25: setup once; caller only with overlay and no other Wave app
    @Test
    public void callScreenSetup() {
        offline();
        // The string reads: caller activated, PhoneCallService started, first setup complete.
        // Without overlay permission the service still starts, but the caller is not activated.
        assertEquals("false true true", callSetup());
        ShadowSettings.setCanDrawOverlays(true);
        // With first setup already complete, the next launch does not start the service again.
        assertEquals("false false true", callSetup());
        setFirstSetupComplete(app, false);
        install("com.privolor.keyboard.x", true);
        // First setup is reset, but the other package is installed, so the caller stays off.
        assertEquals("false false true", callSetup());
        setFirstSetupComplete(app, false);
        install("com.privolor.keyboard.x", false);
        // With the package removed, all three become true.
        assertEquals("true true true", callSetup());
        assertTrue(logged("AppEventsLogger", "Caller_Animations_Main_Loading"));
    }

    // caller activated, PhoneCallService started, first setup done
    private String callSetup() {
        // Services from earlier launches are cleared, so getNextStartedService reports only this
        // launch.
        shadowOf(app).clearStartedServices();
        ready(start());
        Intent i = shadowOf(app).getNextStartedService();
        return isCallerActivated(app) + " " + (i != null && PhoneCallService.class.getName()
                .equals(i.getComponent().getClassName())) + " " + isFirstSetupComplete(app);
    }

    // Job 15: splash, drawer, popups off without keyboard: exit dialog
    @Test
    public void backPress() throws Exception {
        SplitVariant.getInstance().forgotEnabled = false;
        offline();
        consent("10.0.0.6", UNKNOWN);
        Main m = ctls.get(0).get();
        // Back during the consent dialog must neither finish Main nor show an alert.
        m.onBackPressed();
        idle(100);
        assertTrue(!m.isFinishing() && ShadowAlertDialog.getLatestAlertDialog() == null);
        // Two positive clicks accept the policy and then consent, after which startup proceeds to
        // the main screen.
        for (int n = 0; n < 2; n++) gdpr(m).getView().findViewById(R.id.pozitive_button).performClick();
        ready(m);
        DrawerLayout d = m.findViewById(R.id.drawer_layout);
        d.openDrawer(START, false);
        m.onBackPressed();
        idle(500);
        // computeScroll completes the drawer's close animation, so isDrawerOpen reflects the
        // result of the back press.
        d.computeScroll();
        idle(100);
        assertTrue(!d.isDrawerOpen(START) && ShadowAlertDialog.getLatestAlertDialog() == null);
        ComponentName store = new ComponentName("store", "Store");
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme("market");
        pm.addActivityIfNotPresent(store);
        pm.addIntentFilterForActivity(store, f); // a market app to open the URL
        shadowOf(m).clearNextStartedActivities();
        // On the exit dialog, the positive button opens the keyboard store page and keeps Main
        // running, while the negative button finishes Main.
        for (int b : new int[]{BUTTON_POSITIVE, BUTTON_NEGATIVE}) {
            m.onBackPressed();
            ShadowAlertDialog.getLatestAlertDialog().getButton(b).performClick();
            idle(100);
            assertEquals(b == BUTTON_NEGATIVE, m.isFinishing());
        }
        // The only activity started by the two dialogs is the store page of the configured
        // keyboard URL, with a referrer.
        assertTrue(shadowOf(m).getNextStartedActivity().getDataString().startsWith(AppConfig.keyboardMarketUrl + "&referrer=utm_source%3D"));
    }

    // Rule: back-press case table; a reminder's Exit finishes Main
    @Test
    public void backPressCaseTable() {
        offline();
        Main m = ready(start());
        // Flags accumulate across steps, because only 'C' clears preferences. For example, "CL=1
        // WALLPAPER_DETAIL" clears preferences, removes the keyboard and selects the lw feature,
        // and back then shows reminder case 1 leading to WALLPAPER_DETAIL.
        for (String step : new String[]{"CL=1 WALLPAPER_DETAIL", "w=2 WALLPAPER_APPLY", "a=3 KEYBOARD_DETAIL",
                "k=5 KEYBOARD_DOWNLOAD", "C=6 KEYBOARD_DETAIL", "k=7 KEYBOARD_DOWNLOAD", "g=10 WALLPAPER_DETAIL",
                "w=11 WALLPAPER_APPLY", "Cki=8 WALLPAPER_DETAIL", "w=9 WALLPAPER_APPLY"}) {
            // The flags are the part of the step before '='. set() returns them with '=' appended,
            // and back() adds the outcome.
            assertEquals(step, set(step.substring(0, step.indexOf('='))) + back(m));
        }
        m.onBackPressed();
        idle(100);
        // After the last step, another back press shows ForgotApplyWallpaper, and its negative
        // button finishes Main.
        DialogFragment f = (DialogFragment) m.getSupportFragmentManager().findFragmentByTag("ForgotApplyWallpaper");
        ((androidx.appcompat.app.AlertDialog) f.getDialog()).getButton(BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(m.isFinishing());
        for (String step : new String[]{"CLwaki", "CkiwA", "Cfi"}) {
            // Each combination starts a new Main and must exit without a reminder. 'f' changes
            // SplitVariant, which tearDown restores.
            assertEquals(step + "=exit", set(step) + back(ready(start())));
        }
    }

    // C clear, L lw feature, w/a/A/k/g clicks, i keyboard installed, f popups off
    private String set(String flags) {
        for (char c : flags.toCharArray()) {
            // commit() writes the preferences synchronously, so the next back press reads the
            // cleared state.
            if (c == 'C') PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
            // 'C' also removes the keyboard package, while 'i' installs it.
            if (c == 'C' || c == 'i') install(AppConfig.keyboardPackage, c == 'i');
            if (c == 'L') setMainFeature(app, "lw");
            if (c == 'w') setWallpaperDetailOpened(app);
            if (c == 'a') setApplyLiveWallpaperClicked(app);
            if (c == 'A') setApplyWallpaperClicked(app);
            if (c == 'k') setKeyboardDetailOpened(app);
            if (c == 'g') setGetKeyboardClicked(app);
            if (c == 'f') SplitVariant.getInstance().forgotEnabled = false;
        }
        return flags + "=";
    }

    // back: the reminder shown (dismissed), exit or none
    private String back(Main m) {
        m.onBackPressed();
        idle(100);
        for (Fragment f : m.getSupportFragmentManager().getFragments()) {
            // The first dialog fragment found is dismissed, and its reminder_case and next_screen
            // arguments are reported. executePendingTransactions removes it before the next step.
            if (f instanceof DialogFragment) {
                ((DialogFragment) f).dismiss();
                m.getSupportFragmentManager().executePendingTransactions();
                return f.getArguments().getString("reminder_case") + " " + f.getArguments().getSerializable("next_screen");
            }
        }
        // With no dialog, the outcome depends on whether back finished Main.
        return m.isFinishing() ? "exit" : "none";
    }

    // each "Tag message" logged since the last check
    private static void told(String... lines) {
        // Each line is split at its first space into tag and message. The log is then cleared, so
        // the next call sees only new lines.
        for (String l : lines) assertTrue(l, logged(l.substring(0, l.indexOf(' ')), l.substring(l.indexOf(' ') + 1)));
        ShadowLog.clear();
    }

    // Job 5: ConsentHelper privacy controls: flags stored where read, SDK stand-ins told
    @Test
    public void privacyControls() throws Exception {
        allowPersonalizedAds(app);
        assertTrue(hasConsent(app));
        told("FirebaseAnalytics setUserProperty allow_personalized_ads true");
        denyPersonalizedAds(app);
        assertFalse(hasConsent(app));
        told("Adjust disableThirdPartySharing", "FirebaseAnalytics setUserProperty allow_personalized_ads false");
        // Tracking is turned off, then on. Each round expects the same five lines with the value
        // flipped, and Google Analytics' opt-out inverted.
        for (boolean on : new boolean[]{false, true}) {
            if (on) enableTracking(app);
            else disableTracking(app);
            assertEquals(on, isDataTrackingEnabled(app));
            told("GoogleAnalytics setAppOptOut " + !on, "FirebaseAnalytics setAnalyticsCollectionEnabled " + on, "Adjust setEnabled " + on,
                    "FirebaseCrashlytics setCrashlyticsCollectionEnabled " + on, "FacebookSdk setAutoLogAppEventsEnabled " + on);
        }
        // The gaClientId file is created so that revokeAllConsent can be seen deleting it.
        File ga = new File(app.getFilesDir(), "gaClientId");
        assertTrue(ga.createNewFile());
        revokeAllConsent(app);
        assertFalse(ga.exists());
        told("FirebaseAnalytics resetAnalyticsData", "Adjust gdprForgetMe");
    }
}
