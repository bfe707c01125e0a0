/*
 * Application class that sets up split-install support, crash reporting, the analytics SDKs and an
 * idle reminder timer. Each activity pause schedules remindRunnable 60 seconds later on the main
 * looper. Any activity create, start or resume cancels it, so the reminder fires only after the
 * app has stayed out of the foreground for a full minute. notifyRemind then chooses a wallpaper or
 * keyboard reminder from the user's preference and the SplitVariant flags, trying the other kind
 * when the preferred one is not shown. The static getters read stored values through the context
 * saved in onCreate.
 */
package com.privolor.keyboard.theme.supercolor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.helper.AppInitializer;
import com.privolor.keyboard.theme.supercolor.usage.AppUsageUtils;
import com.privolor.keyboard.theme.supercolor.config.SplitVariant;
import com.privolor.keyboard.theme.supercolor.wavenotifications.local.LocalNotifier;
import com.privolor.keyboard.theme.utils.ConsentHelper;
import com.privolor.keyboard.theme.utils.CrashLogger;

import com.google.android.play.core.splitcompat.SplitCompat;

import java.util.concurrent.TimeUnit;

import ly.count.android.sdk.Countly;
import ly.count.android.sdk.DeviceId;

public class WaveApp extends MultiDexApplication {

    private Handler handler;
    /**
     * Null until onCreate runs. The static getters return an empty string before then.
     */
    private static Context appContext;

    /**
     * 60,000 ms from an activity pause until the reminder check runs.
     */
    private static final long REMIND_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(60L);

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Runs in attachBaseContext, before onCreate, so that the code and resources of installed
        // split modules are reachable by the application.
        SplitCompat.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // FirebaseApp is initialised before initCrashlytics because
        // FirebaseCrashlytics.getInstance needs the default Firebase app.
        FirebaseApp.initializeApp(this);
        initCrashlytics();
        AppInitializer.init(this);
        initCountly();
        initAdjust();
    }

    private void initAdjust() {
        // Adjust is skipped when the enabling string resource is empty or when data-tracking
        // consent is off.
        if (getString(R.string.adjust_analytics_enabled).isEmpty()) {
            return;
        }

        if (!ConsentHelper.isDataTrackingEnabled(this)) {
            return;
        }

        AdjustConfig adjustConfig = new AdjustConfig(this, getString(R.string.adjust_api_key), AdjustConfig.ENVIRONMENT_PRODUCTION);
        Adjust.onCreate(adjustConfig);
    }

    private void initCountly() {
        String ck = getString(R.string.countly_api_key);
        // The literal key "none" means Countly is not configured for this build.
        if ("none".equals(ck)) {
            Log.w("WaveApp", "setupCountly - empty api key. Skipping.");
            return;
        }
        // Uses the advertising ID as the Countly device id and turns SDK logging on.
        Countly.sharedInstance().init(this, "http://203.0.113.10", ck, null, DeviceId.Type.ADVERTISING_ID);
        Countly.sharedInstance().setLoggingEnabled(true);
    }

    private void initCrashlytics() {
        try {
            // Crash collection follows the consent flag in both directions. Any exception is
            // logged instead of breaking startup.
            if (ConsentHelper.isDataTrackingEnabled(this)) {
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            } else {
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashLogger.logException(e);
        }
    }

    public static String getStoredValueB() {
        if (appContext == null) return "";
        return com.privolor.keyboard.theme.supercolor.prefs.AppInfo.getStoredValueB(appContext);
    }

    public static String getStoredValueC() {
        if (appContext == null) return "";
        return com.privolor.keyboard.theme.supercolor.prefs.AppInfo.getStoredValueC(appContext);
    }

    /**
     * Only create, start, resume and pause take part in the reminder timer; the other callbacks do
     * nothing.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // removeCallbacks drops every pending post of remindRunnable, so one cancel clears
            // pauses that stacked up.
            handler.removeCallbacks(remindRunnable);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // The Adjust pause and resume calls are paired with the activity lifecycle here.
            handler.postDelayed(remindRunnable, REMIND_DELAY_MILLIS);
            Adjust.onPause();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            handler.removeCallbacks(remindRunnable);
            Adjust.onResume();
        }

        @Override
        public void onActivityStarted(Activity activity) {
            handler.removeCallbacks(remindRunnable);
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    };

    private final Runnable remindRunnable = this::notifyRemind;

    /**
     * Stops if a reminder has already been shown or reminders are disabled. Otherwise it tries the
     * preferred kind first and falls back to the other kind only when the first returns false.
     */
    private void notifyRemind() {
        Context context = getApplicationContext();

        if (AppUsageUtils.isRemindNotificationShown(context)) {
            Log.d(TAG, "notifyRemindApplyWallpaper - Notification shown. Skipping.");
            return;
        }

        if (!AppUsageUtils.isRemindEnabled(context)) return;

        boolean preferSetWallpaper = AppUsageUtils.isWallpaperPreferred(context);

        SplitVariant splitVariant = SplitVariant.getInstance();

        // For example, if wallpaper is preferred but the variant lacks a wallpaper reminder,
        // notifyRemindSetWallpaper returns false and the keyboard reminder is tried.
        if (preferSetWallpaper) {
            if (!notifyRemindSetWallpaper(splitVariant)) {
                notifyRemindSetKeyboard(splitVariant);
            }
        } else {
            if (!notifyRemindSetKeyboard(splitVariant)) {
                notifyRemindSetWallpaper(splitVariant);
            }
        }
    }

    private boolean notifyRemindSetWallpaper(SplitVariant splitVariant) {
        // Returning false here lets notifyRemind fall back to the keyboard reminder.
        if (!splitVariant.hasWallpaperReminder) {
            Log.d(TAG, "notifyRemindApplyWallpaper - Split variant " + splitVariant.name + " does not have notification reminder. Skipping.");
            return false;
        }

        Context context = getApplicationContext();
        boolean isSetWallpaperClicked = AppUsageUtils.isSetWallpaperClicked(context);
        boolean isApplyWallpaperClicked = AppUsageUtils.isApplyWallpaperClicked(context);
        boolean isPopupExitApplyLwClicked = AppUsageUtils.isPopupExitApplyLwClicked(context);

        Log.d(TAG, "notifyRemindApplyWallpaper - isSetWallpaperClicked " + isSetWallpaperClicked
                + " isApplyWallpaperClicked " + isApplyWallpaperClicked
                + " isPopupExitApplyLwClicked " + isPopupExitApplyLwClicked);


        // Case A applies when neither set-wallpaper nor the exit popup was clicked. Case B applies
        // when set-wallpaper was clicked but neither apply nor the popup was. For example,
        // clicking both set and apply matches neither case, so the method returns false.
        boolean remindSetWallpaper = !isSetWallpaperClicked && !isPopupExitApplyLwClicked;
        boolean remindLwExit = isSetWallpaperClicked && !isApplyWallpaperClicked && !isPopupExitApplyLwClicked;

        String action = "";
        String notificationCase = "";

        if (remindSetWallpaper) {
            action = "action_open_set_wallpaper_screen";
            notificationCase = "A";
        } else if (remindLwExit) {
            action = "action_open_remind_lw_exit_popup";
            notificationCase = "B";
        }

        boolean notificationShown = false;

        if (remindSetWallpaper || remindLwExit) {
            LocalNotifier.showWallpaperReminder(getApplicationContext(), action);
            notificationShown = true;
            sendFbEvent("Notification_Remind_Lw", notificationCase);
        }

        return notificationShown;
    }

    private boolean notifyRemindSetKeyboard(SplitVariant splitVariant) {
        // Returning false here lets notifyRemind fall back to the wallpaper reminder.
        if (!splitVariant.hasKeyboardReminder) return false;

        boolean isKeyboardInstalled = Main.isWaveKeyboardInstalled(this);
        Context context = getApplicationContext();
        boolean isSetKeyboardClicked = AppUsageUtils.isSetKeyboardClicked(context);

        Log.d(TAG, "notifyRemindApplyWallpaper - isSetKeyboardClicked " + isSetKeyboardClicked
                + " isGetKeyboardClicked " + AppUsageUtils.isGetKeyboardClicked(getApplicationContext()));

        // A keyboard reminder is due whenever the keyboard is not installed. The set-keyboard
        // click only picks case A (not clicked) or case B (clicked), and an installed keyboard
        // gives false.
        boolean remindSetKeyboard = !isSetKeyboardClicked && !isKeyboardInstalled;
        boolean remindKeyboardExit = isSetKeyboardClicked && !isKeyboardInstalled;

        String action = "";
        String notificationCase = "";

        if (remindSetKeyboard) {
            action = "action_open_set_keyboard_screen";
            notificationCase = "A";
        } else if (remindKeyboardExit) {
            action = "action_open_remind_kb_exit_popup";
            notificationCase = "B";
        }

        boolean notificationShown = false;

        if (remindSetKeyboard || remindKeyboardExit) {
            LocalNotifier.showKeyboardReminder(getApplicationContext(), action);
            notificationShown = true;
            sendFbEvent("Notification_Remind_Kb", notificationCase);
        }

        return notificationShown;
    }

    /**
     * The notification is already posted when this runs, and a failure while logging is caught so
     * the reminder result stays true.
     */
    private void sendFbEvent(String eventName, String notificationCase) {
        try {
            Bundle b = new Bundle();
            b.putString("action", "show");
            b.putString("case", notificationCase);
            b.putString("type", AppUsageUtils.getType(getApplicationContext()));
            getFbLogger(getApplicationContext()).logEvent(eventName, b);
        } catch (Exception e) {
            Log.e(TAG, "sendFbEvent", e);
            CrashLogger.logException(e);
        }
    }

    private AppEventsLogger fbLogger;

    /**
     * Created once and then reused. It is reached only through sendFbEvent on the main-looper
     * reminder path.
     */
    private AppEventsLogger getFbLogger(Context context) {
        if (fbLogger == null) {
            fbLogger =  AppEventsLogger.newLogger(context);
        }
        return fbLogger;
    }

    private static final String TAG = "WaveApp";
}
