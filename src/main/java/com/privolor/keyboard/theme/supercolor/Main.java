/*
 * Drives the app's main activity. Startup first settles consent: a region lookup for CCPA, then
 * the GDPR consent request. It then fetches remote config, and that fetch's completion inflates
 * the layout, starts the splash and runs startApp. startApp polls for a startup ad on a background
 * thread for up to 8 s, then posts the next step to the main thread. That step may show an ad, ask
 * for the overlay permission or open a reward; each of those sets continueStartupOnResume, so
 * onResume calls continueStartup until showMainScreen runs. Taps pass a 2-second throttle into
 * MainViewModel, whose user-action LiveData nextActionObserver turns into activity launches.
 */
package com.privolor.keyboard.theme.supercolor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.airbnb.lottie.LottieAnimationView;
import com.daasuu.ei.Ease;
import com.daasuu.ei.EasingInterpolator;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.flurry.android.FlurryAgent;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.privolor.keyboard.data.ApiClient;
import com.privolor.keyboard.data.ConfigManager;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.data.GeoLocationApi;
import com.privolor.keyboard.theme.DailyLimiter;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.receiver.DailyReceiver;
import com.privolor.keyboard.theme.supercolor.about.AboutDialog;
import com.privolor.keyboard.theme.supercolor.ads.AdConfig;
import com.privolor.keyboard.theme.supercolor.ads.AdGate;
import com.privolor.keyboard.theme.supercolor.ads.AdResult2;
import com.privolor.keyboard.theme.supercolor.ads.AdStateListener;
import com.privolor.keyboard.theme.supercolor.ads.AdStatus;
import com.privolor.keyboard.theme.supercolor.ads.AdViewFactory;
import com.privolor.keyboard.theme.supercolor.ads.ContentAd;
import com.privolor.keyboard.theme.supercolor.ads.NativeAd;
import com.privolor.keyboard.theme.supercolor.ads.NativeFullscreenAd;
import com.privolor.keyboard.theme.supercolor.callscreen.CallScreenAnimationsSettingsActivity;
import com.privolor.keyboard.theme.supercolor.callscreen.CallScreenManager;
import com.privolor.keyboard.theme.supercolor.callscreen.CallServicePrefs;
import com.privolor.keyboard.theme.supercolor.callscreen.OverlayHelper;
import com.privolor.keyboard.theme.supercolor.callscreen.PhoneCallService;
import com.privolor.keyboard.theme.supercolor.callscreen.WaveAppsCounter;
import com.privolor.keyboard.theme.supercolor.config.AdSplitConfig;
import com.privolor.keyboard.theme.supercolor.config.BestThemeBlock;
import com.privolor.keyboard.theme.supercolor.config.BestThemeFlags;
import com.privolor.keyboard.theme.supercolor.config.CallConfig;
import com.privolor.keyboard.theme.supercolor.config.FeatureFlags;
import com.privolor.keyboard.theme.supercolor.config.LayoutConfig;
import com.privolor.keyboard.theme.supercolor.config.PremiumFlags;
import com.privolor.keyboard.theme.supercolor.config.RewardConfig;
import com.privolor.keyboard.theme.supercolor.config.SplitVariant;
import com.privolor.keyboard.theme.supercolor.customization.CustomizationActivity;
import com.privolor.keyboard.theme.supercolor.customization.ForgotApplyKeyboardDialog;
import com.privolor.keyboard.theme.supercolor.helper.DeepLinkInfo;
import com.privolor.keyboard.theme.supercolor.helper.InstallReferrerSaver;
import com.privolor.keyboard.theme.supercolor.helper.ThemeHelper;
import com.privolor.keyboard.theme.supercolor.helper.stats.StatsHelper;
import com.privolor.keyboard.theme.supercolor.morethemes.MoreThemesActivity;
import com.privolor.keyboard.theme.supercolor.my_data.MyDataActivity;
import com.privolor.keyboard.theme.supercolor.premiumapp.PremiumAppDetailFragment;
import com.privolor.keyboard.theme.supercolor.reward.RewardItem;
import com.privolor.keyboard.theme.supercolor.reward.RewardsViewModel;
import com.privolor.keyboard.theme.supercolor.usage.AppUsageUtils;
import com.privolor.keyboard.theme.supercolor.storage.ThemeStorage;
import com.privolor.keyboard.theme.supercolor.test.MainControlPanel;
import com.privolor.keyboard.theme.supercolor.wallpaper.ForgotApplyWallpaperDialog;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperActivity;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperDownloader;
import com.privolor.keyboard.theme.supercolor.wavenotifications.WaveNotificationDialog;
import com.privolor.keyboard.theme.supercolor.wavenotifications.WaveNotificationScheduler;
import com.privolor.keyboard.theme.supercolor.wavenotifications.local.LocalNotifier;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;
import com.privolor.keyboard.theme.utils.AppConfig;
import com.privolor.keyboard.theme.utils.AppUtils;
import com.privolor.keyboard.theme.utils.ConsentHelper;
import com.privolor.keyboard.theme.utils.CrashLogger;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.keyboard.theme.utils.ThemeNameIds;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.AppDiskManager;
import com.privolor.livewallpaper.data.InstalledAppRepository;
import com.privolor.livewallpaper.reward.RewardState;
import com.privolor.livewallpaper.util.AppState;
import com.squareup.otto.Subscribe;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import ly.count.android.sdk.Countly;

/**
 * Also serves as the navigation drawer's item listener, which setupNavigationDrawer registers only
 * once one of the consent flags is set.
 */
public class Main extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "Main";

    /**
     * Label of the last tracked main-screen tap, written by the click handlers before they send
     * analytics. Being static, it is shared by every Main instance and survives recreation.
     */
    public static String lastClickedButton = "";
    /**
     * Analytics tracker, created by initAnalytics only when data tracking is enabled. Until then
     * it stays null and sendGaEvent drops every event.
     */
    public static Tracker tracker;
    /**
     * Built in the constructor, like the other final listeners below, because they capture
     * Main.this; onCreate attaches this one and the next to the view model's LiveData.
     */
    private final Observer<Boolean> loadingObserver; // Handles changes to the loading overlay
    private final Observer<MainViewModel.UserAction> nextActionObserver; // Handles user's action
    private final View.OnClickListener callScreenClickListener; // Handles taps on call screen animations
    private final View.OnClickListener buttonClickListener;
    /**
     * Native ad observer that showMainScreen attaches; onStart detaches it again when
     * holdNativeOnStart is set and the main screen was shown before.
     */
    private Observer<AdResult2> nativeAdObserver;
    /**
     * Registered with the split install manager in onCreate and removed in onDestroy; it only logs
     * each session state and changes nothing on screen.
     */
    private SplitInstallStateUpdatedListener moduleInstallListener;
    /**
     * Set when a wallpaper flow returns RESULT_OK; onResume shows the success toast once and
     * clears it.
     */
    private boolean wallpaperSetSuccess;
    /**
     * Kept so that choosing About again dismisses the dialog already showing before a new one
     * opens.
     */
    private AboutDialog aboutDialog;

    private DailyLimiter dailyLimiter;
    public boolean hasLiveWallpaper = false;
    private View loadingOverlay;
    private View rewardGroup;
    private View rewardBadge;

    /**
     * Wall-clock time of the last tap that passed isClickTooSoon. It starts at 0, so the first tap
     * always passes.
     */
    private long lastClickTime;
    /**
     * Set when startup was launched for a reward; openWallpaperDetail consumes it and adds the
     * reward extra to that one launch only.
     */
    private boolean rewardActionPending;

    /**
     * Millisecond timestamps used only by logProfiling: start of the consent request, arrival of
     * the consent result, and end of the splash wait.
     */
    private long consentStartTime;
    private long consentEndTime;
    private long loadingEndTime;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Toolbar toolbar;
    private ViewGroup callScreenButton;
    private Button csaButton;
    private TextView setKeyboardButton;
    private TextView setWallpaperButton;
    private View moreThemesButton;
    private View dailyRewardButton;
    private View bestThemeButton;
    private TextView bestThemeText;
    private View moreThemesAdLogo;
    private ImageView mainIcon;
    private ImageView dailyRewardHighlight;
    private LottieAnimationView splashAnimation;
    private LottieAnimationView splashProgress;
    private TextView splashFunnyText;
    private TextView splashProgressText;

    private View nativeMaxHeight;
    private ViewGroup nativeAdButtonContainer;
    private ViewGroup nativeBottom;
    private TextView debugSplitVariant;
    private SplitInstallManager splitInstallManager;
    private MainViewModel viewModel;
    private RewardsViewModel rewardsViewModel;
    /**
     * Starts as NativeFullscreenAd.EMPTY in onCreate. onRemoteConfigReady replaces it only when
     * FeatureFlags is disabled.
     */
    private NativeFullscreenAd startupFullscreenNative;
    // if lifecycle blocks activity from showing native fullscreen, try again when resumed
    private boolean showStartupAdOnResume;
    private ConsentHelper consentHelper;
    private ConsentInfoUpdateListener consentListener;
    private CallScreenManager callScreenManager;
    /**
     * Counts taps on the main icon; the seventh tap opens the control panel and resets the count.
     * There is no time window, so taps add up for the life of the activity.
     */
    private int iconTapCount;
    /**
     * Set when the splash wait in startApp ends, or at once when offline. Until then onBackPressed
     * does nothing.
     */
    private boolean splashFinished;
    // continue the startup flow when the activity is resumed
    private boolean continueStartupOnResume;
    // wait for activity to be resumed before showing consent form
    private boolean showConsentFormOnResume;
    /**
     * Set by onRemoteConfigReady before it calls startApp. The polling loop in startApp can end
     * early only once this is true.
     */
    private boolean remoteConfigReady;
    /**
     * True when onCreate received a saved state; startApp then does not wait for the startup ad.
     */
    private boolean recreated;
    private boolean splashRepeated;
    // stops progress and moves to next screen
    private boolean progressFinishing;
    /**
     * System time when the progress animation started. 0 means not started, and the update
     * listener ignores frames until it is set.
     */
    private long progressStartTime;
    // true while the update listener sets the bar, which notifies the listener again
    private boolean settingProgress;
    /**
     * Time of the last random loading-text change, used to refresh the text every 2.4 s.
     */
    private long lastTextChangeTime;
    /**
     * Seconds waited so far in startApp's polling loop; it is written from that background thread.
     */
    private float loadingSeconds = 0.0F;
    /**
     * Created on the thread that constructs the activity, the main thread. Every post therefore
     * applies view updates there, including those coming from startApp's background thread.
     */
    private Handler handler = new Handler();
    private AppEventsLogger fbLogger;
    private ThemeHelper themeHelper;
    public String fbAdReferrer;
    /**
     * Fires the rating task once, 600000 ms (10 minutes) after onCreate schedules it. The task
     * runs on the timer's own background thread, and onDestroy cancels the timer.
     */
    Timer timer = new Timer();
    TimerTask ratingNotificationTask = new TimerTask() {
        @Override
        public void run() {
            showRatingNotification();
        }
    };
    private AnimatorSet rewardHintAnimator;
    private CompositeDisposable disposables;

    /**
     * Emits each processed deep link. A PublishSubject does not replay, so
     * shouldAutoDownloadWallpaper sees only links that arrive while it is subscribed; the stored
     * main-feature check covers what was stored earlier.
     */
    private PublishSubject<DeepLinkInfo> deepLinkSubject;
    /**
     * Holds the latest config from ConfigManager. A BehaviorSubject replays it, so the deep-link
     * subscription made on each resume still gets a config that arrived before it.
     */
    private BehaviorSubject<ConfigResponse> configResponseSubject;
    /**
     * Set once WallpaperDownloader starts, so later emissions of the deep-link stream don't start
     * a second download from this instance.
     */
    private boolean wallpaperDownloadStarted;

    /**
     * The CCPA region lookup; onDestroy disposes it if it is still running.
     */
    private Disposable ccpaDisposable;

    public Main() {
        // Routes main-button taps by view id. A tap within 2 s of the last accepted one is dropped
        // before any routing or analytics.
        buttonClickListener = view -> {
            if (isClickTooSoon()) {
                return; // tap throttle
            }
            switch (view.getId()) {
                case R.id.best_theme_parent:
                    onBestThemeClick();
                    break;
                case R.id.main_btn_daily_reward:
                    onDailyRewardClick();
                    break;
                case R.id.more_themes:
                    onMoreThemesClick();
                    break;
                case R.id.set_keyboard:
                    onSetKeyboardClick();
                    break;
                case R.id.set_wallpaper:
                    onSetWallpaperClick();
                    break;
                default:
                    break;
            }
        };
        loadingObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visible) {
                // A null value from the LiveData counts as hidden, the same as false.
                int visibility = visible == null || !visible ? View.GONE : View.VISIBLE;
                // The overlay is looked up on each change, and the change is posted to the handler
                // so it applies on the main thread.
                final LinearLayout layout = findViewById(R.id.loadingOverlay);
                final int finalVisibility = visibility;
                handler.post(() -> layout.setVisibility(finalVisibility));
            }
        };
        nextActionObserver = new Observer<MainViewModel.UserAction>() {
            @Override
            public void onChanged(MainViewModel.UserAction next) {
                Log.d(TAG, "nextActionObserver - next " + next);
                if (next == null) {
                    Log.d(TAG, "nextActionObserver - next screen is null. Skipping.");
                    return;
                }
                // Both ad variants of a destination (interstitial and native fullscreen) open the
                // screen with showInterstitial true; the plain action passes false.
                switch (next) {
                    case KEYBOARD_DETAIL:
                        openKeyboardDetail(false);
                        break;
                    case KEYBOARD_DETAIL_INTERSTITIAL:
                    case KEYBOARD_DETAIL_NATIVE_FS:
                        openKeyboardDetail(true);
                        break;
                    case WALLPAPER_DETAIL:
                        openWallpaperDetail(false);
                        break;
                    case WALLPAPER_DETAIL_INTERSTITIAL:
                    case WALLPAPER_DETAIL_NATIVE_FS:
                        openWallpaperDetail(true);
                        break;
                    case MORE_THEMES:
                        openMoreThemes(false);
                        break;
                    case MORE_THEMES_INTERSTITIAL:
                    case MORE_THEMES_NATIVE_FS:
                        openMoreThemes(true);
                        break;
                    case PREMIUM_APP:
                        // With premium enabled, the in-app detail fragment opens. Otherwise the
                        // store page of the premium app opens and the tap is logged to both
                        // analytics back ends.
                        if (PremiumFlags.getInstance().premiumEnabled) {
                            new PremiumAppDetailFragment().show(getSupportFragmentManager(), "WallpaperDetailFragV2");
                        } else {
                            openPremiumApp(Main.this);
                            sendGaEvent("button_click", "free_premium_keyboard", AppUtils.toEventLabel(InstallReferrerSaver.getPremiumAppId(Main.this)));
                            Bundle params = new Bundle();
                            params.putString("label", "free_premium_keyboard");
                            getFbLogger(Main.this).logEvent("buttonClick", params);
                        }
                        break;
                    case MY_DATA:
                        // open my data activity
                        startActivity(new Intent(Main.this, MyDataActivity.class));
                        break;
                }
            }
        };
        // Every ad result from the view model goes to displayAd, which ignores null, errored and
        // empty results.
        nativeAdObserver = adResult -> displayAd(adResult);

        callScreenClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendGaEvent("button_click", "csa_settings", InstallReferrerSaver.getShortName());
                Bundle params = new Bundle();
                params.putString("label", "csa_settings");
                getFbLogger(Main.this).logEvent("buttonClick", params);

                openCallScreenSettings();
            }
        };
        // Logs installed, failed, confirmation-required and unknown states; every other status
        // falls through silently.
        moduleInstallListener = state -> {
            Log.d(TAG, "moduleInstallListener - state.status() " + state.status());
            switch (state.status()) {
                case SplitInstallSessionStatus.INSTALLED:
                    Log.d(TAG, "moduleInstallListener - Status INSTALLED");
                    break;
                case SplitInstallSessionStatus.FAILED:
                    Log.d(TAG, "moduleInstallListener - Install failed with error " + state.errorCode());
                    break;
                case SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION:
                    Log.d(TAG, "moduleInstallListener - Status REQUIRES_USER_CONFIRMATION");
                    break;
                case SplitInstallSessionStatus.UNKNOWN:
                    Log.d(TAG, "moduleInstallListener - Status UNKNOWN");
                    break;
                default:
                    break;
            }
        };
    }

    /**
     * Loops an AnimatorSet by starting it again each time it ends. Cancelling the set calls
     * onAnimationCancel before onAnimationEnd, so the flag set there stops the restart; the
     * listener also removes itself, so each new start needs a fresh listener.
     */
    private static class RestartOnEndListener extends AnimatorListenerAdapter {
        boolean cancelled = false;
        private AnimatorSet animatorSet;

        public RestartOnEndListener(AnimatorSet animatorSet) {
            this.animatorSet = animatorSet;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (!cancelled) {
                animatorSet.start();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            cancelled = true;
            animatorSet.removeListener(this);
        }
    }

    /**
     * REQUEST_STATIC and REQUEST_LIVE mark the default and the alternate wallpaper flows. Either result records the
     * selection. Only RESULT_OK sets the toast shown in onResume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result of setting the wallpaper (default or alternate flow)
        if (ForgotApplyWallpaperDialog.REQUEST_STATIC == requestCode || ForgotApplyWallpaperDialog.REQUEST_LIVE == requestCode) {
            // Only RESULT_OK records which flow applied the wallpaper: the static request stores
            // "default" and the live one stores "alternate".
            if (ForgotApplyWallpaperDialog.REQUEST_STATIC == requestCode && RESULT_OK == resultCode) {
                AppUsageUtils.putString(this, "wallpaper_set", "default");
            } else if (ForgotApplyWallpaperDialog.REQUEST_LIVE == requestCode && RESULT_OK == resultCode) {
                AppUsageUtils.putString(this, "wallpaper_set", "alternate");
            }
            // The selection event is logged for either request code, whatever the result, using
            // the stored wallpaper short name.
            String wallpaperName = AppUsageUtils.getString(this, "wallpaper_shortname");
            // Wallpaper selected
            onWallpaperSelected(wallpaperName);

            if (RESULT_OK == resultCode) {
                wallpaperSetSuccess = true;
            }
        }

        // Request code 100 is the one showInterstitial uses. onResume runs after this callback and
        // finishes startup because of the flag; RESULT_OK also tells the view model to suppress
        // further ads.
        if (100 == requestCode) {
            // interstitial was shown and closed
            continueStartupOnResume = true;
            if (RESULT_OK == resultCode) {
                viewModel.suppressAds();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            //Check if the navigation is open
            drawerLayout.closeDrawer(GravityCompat.START);//If its open, close it
        } else {

            // Back is ignored until the splash wait in startApp has ended, so it cannot exit or
            // open a reminder during the splash.
            if (!splashFinished) {
                Log.d(TAG, "onBackPressed - Splash Loading not finished yet. Skipping.");
                return;
            }
            // These six flags choose the reminder. Each reminder passes its case string to the
            // dialog for logging.
            boolean isWaveKeyboardInstalled = isWaveKeyboardInstalled(this);
            boolean mainFeature = AppUsageUtils.isMainFeatureLw(this);
            boolean isSetKeyboardClicked = AppUsageUtils.isSetKeyboardClicked(this);
            boolean isGetKeyboardClicked = AppUsageUtils.isGetKeyboardClicked(this);
            boolean isSetWallpaperClicked = AppUsageUtils.isSetWallpaperClicked(this);
            boolean isApplyWallpaperClicked = AppUsageUtils.isApplyWallpaperClicked(this) || AppUsageUtils.isApplyLiveWallpaperClicked(this);
            Log.d(TAG, "onBackPressed -\n isWaveKeyboardInstalled " + isWaveKeyboardInstalled +
                    "\n isMainFeatureLw " + mainFeature +
                    "\n isSetKeyboardClicked " + isSetKeyboardClicked +
                    "\n isGetKeyboardClicked " + isGetKeyboardClicked +
                    "\n isSetWallpaperClicked " + isSetWallpaperClicked +
                    "\n isApplyWallpaperClicked " + isApplyWallpaperClicked +
                    "\n");
            // With the reminder popup disabled, back exits when either keyboard package is
            // installed and otherwise shows the install prompt.
            if (!SplitVariant.getInstance().forgotEnabled) {
                // if forgot popup is disabled, close the app like normal
                if (isWaveKeyboardInstalled) {
                    exitApp(); //If keyboard is installed then go ahead & Close the app
                } else {
                    showExitDialog(); //Otherwise Show a dialog box to download the keyboard
                }
            } else {
                // When the main feature is the live wallpaper, the wallpaper steps come first. For
                // example, set clicked but apply not clicked gives case "2" and opens the apply
                // step. Once both wallpaper steps and set keyboard are done but no keyboard
                // package is installed, case "5" offers the download.
                if (mainFeature) {
                    if (!isSetWallpaperClicked) {
                        showApplyWallpaperReminder(ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_DETAIL, "1", true);
                    } else if (isSetWallpaperClicked && !isApplyWallpaperClicked) {
                        showApplyWallpaperReminder(ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_APPLY, "2", true);
                    } else if (isSetWallpaperClicked && isApplyWallpaperClicked && !isSetKeyboardClicked) {
                        showApplyThemeReminder(ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DETAIL, "3", true);
                    } else if (isSetWallpaperClicked && isApplyWallpaperClicked && isSetKeyboardClicked && !isWaveKeyboardInstalled) {
                        showApplyThemeReminder(ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DOWNLOAD, "5", true);
                    } else {
                        exitApp();
                    }
                } else {
                    // Otherwise the keyboard steps come first. For example, set keyboard clicked,
                    // get keyboard not clicked and no keyboard installed gives case "7"; the same
                    // state with a keyboard installed and set wallpaper not clicked gives case
                    // "8". Any state that matches no branch exits.
                    if (!isSetKeyboardClicked) {
                        showApplyThemeReminder(ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DETAIL, "6", true);
                    } else if (isSetKeyboardClicked && !isGetKeyboardClicked && !isWaveKeyboardInstalled) {
                        showApplyThemeReminder(ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DOWNLOAD, "7", true);
                    } else if (isSetKeyboardClicked && !isGetKeyboardClicked && isWaveKeyboardInstalled && !isSetWallpaperClicked) {
                        showApplyWallpaperReminder(ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_DETAIL, "8", true);
                    } else if (isSetKeyboardClicked && !isGetKeyboardClicked && isWaveKeyboardInstalled && isSetWallpaperClicked && !isApplyWallpaperClicked) {
                        showApplyWallpaperReminder(ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_APPLY, "9", true);
                    } else if (isSetKeyboardClicked && isGetKeyboardClicked && !isSetWallpaperClicked) {
                        showApplyWallpaperReminder(ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_DETAIL, "10", true);
                    } else if (isSetKeyboardClicked && isGetKeyboardClicked && isSetWallpaperClicked && !isApplyWallpaperClicked) {
                        showApplyWallpaperReminder(ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_APPLY, "11", true);
                    } else {
                        exitApp();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both subjects must exist before the deferred app-link fetch below, because its callback
        // calls processDeepLink, which emits on deepLinkSubject.
        deepLinkSubject = PublishSubject.create();
        configResponseSubject = BehaviorSubject.create();

        MobileAds.initialize(this, getString(R.string.admob_app_id));

        AppLinkData.fetchDeferredAppLinkData(this, appLinkData -> processDeepLink(appLinkData));

        InstalledAppRepository.get().setContext(this);
        InstalledAppRepository.get().fetchInstalledApps("app onCreate()");

        StatsHelper.init(this);
        // The session counter is reset on every activity creation, including recreation after a
        // configuration change.
        AppUsageUtils.setSessionCounter(this, 0);
        setContentView(R.layout.activity_main);

        // use this variable to know if activity is being recreated
        recreated = (savedInstanceState != null);

        callScreenButton = findViewById(R.id.animatedCallScreen);
        callScreenButton.setOnClickListener(callScreenClickListener);
        csaButton = findViewById(R.id.btn_csa);
        csaButton.setOnClickListener(callScreenClickListener);
        // The call-screen button stays hidden but keeps its listener, because the drawer's
        // call-screen item triggers it with performClick.
        csaButton.setVisibility(View.GONE);

        // rating notification after 10 minutes
        timer.schedule(ratingNotificationTask, 600000L);

        // The two LiveData observers are bound to this activity's lifecycle, so they only receive
        // values while the activity is started.
        viewModel = ViewModelProviders.of(this).get(MainViewModel.class);
        viewModel.getLoadingLiveData().observe(this, loadingObserver);
        viewModel.getUserActionLiveData().observe(this, nextActionObserver);
        viewModel.start();
        rewardsViewModel = ViewModelProviders.of(this).get(RewardsViewModel.class);
        initAnalytics();

        callScreenManager = new CallScreenManager(this);

        // Runs when a server config is available. It stores the CDN, pushes the config to
        // configResponseSubject for the deep-link stream, and seeds the stored lists the first
        // time.
        ConfigManager.get().onAvailableRequest(this, cfg -> {
            Log.d(TAG, "onAvailableRequest " + cfg);

            ThemeStorage.setCdn(Main.this, cfg.cdn);
            configResponseSubject.onNext(cfg);

            // The more-live-wallpaper list and the reward items are written only when none are
            // stored (null or empty), so a later config never resets the user's reward progress.
            if (cfg.hasMoreLivewallpapers()) {
                List<AppAttrib> installedAppsOldList = AppUsageUtils.getMoreLiveWallpapers(this);
                if (installedAppsOldList == null || installedAppsOldList.size() <= 0) {
                    AppUsageUtils.setMoreLiveWallpapers(this, cfg.more_lw);
                }
                List<RewardItem> rewardItems = AppUsageUtils.getRewardItems(this);
                if (rewardItems == null || rewardItems.size() <= 0) {
                    // Each offered live wallpaper becomes one reward item with every state flag
                    // false.
                    List<RewardItem> rewardItemsList = new ArrayList<>();
                    for (AppAttrib attr : cfg.more_lw) {
                        RewardItem.Builder builder = RewardItem.builder();
                        builder.setApp(attr);
                        builder.setUnlocked(false);
                        builder.setClaimed(false);
                        builder.setDownloaded(false);
                        builder.setApplied(false);
                        rewardItemsList.add(builder.build());
                    }
                    AppUsageUtils.setRewardItems(this, rewardItemsList);
                }
            }

            // onConfigLoaded runs only when no loading screen is visible. A failure here is logged
            // so it cannot escape the config callback.
            try {
                View loadingScreen = findViewById(R.id.loadingScreen);
                if (loadingScreen == null || loadingScreen.getVisibility() != View.VISIBLE) {
                    onConfigLoaded();
                }
            } catch (Exception e) {
                Log.e(TAG, "onAvailableRequest", e);
            }

            if (cfg.hasPairedCSA()) {
                CallServicePrefs.applyPairedCallScreen(this);
            }
        });

        setupExtras();

        // The window is TimeUnit.DAYS.toMillis(1000), that is 1000 days. shouldRun followed by
        // markRun records the first run in that window.
        dailyLimiter = new DailyLimiter(this, "one_day_after", TimeUnit.DAYS.toMillis(1000L));
        if (dailyLimiter.shouldRun()) {
            dailyLimiter.markRun();
        }
        // EMPTY lets isLoaded and show be called before onRemoteConfigReady replaces it. It also
        // stays in place when FeatureFlags routes the startup ad through the view model.
        startupFullscreenNative = NativeFullscreenAd.EMPTY;

        AppState.getInstance().activityState = AppState.ActivityState.Created;
        // Views must be found before checkConsent, which may call setupNavigationDrawer using the
        // toolbar and drawer, and before showLoadingOverlay uses loadingOverlay.
        findViews();
        checkConsent();
        scheduleWaveNotifications();
        showLoadingOverlay();
        splitInstallManager = SplitInstallManagerFactory.create(this);
        splitInstallManager.registerListener(moduleInstallListener);
        // Refreshes only when the view model lacks either the config or the installed-app list.
        if (!viewModel.hasConfig() || !viewModel.hasInstalledApps()) {
            viewModel.refresh();
        }
        String color = AppUsageUtils.getColor(this);
        // When a real deep-link color is stored, the test event is sent again at startup as long
        // as the stored deep-link event count is at most 3.
        if (StringUtils.isNotEmpty(color) && !"nocolor".equals(color) && AppUsageUtils.getDeeplinkEventCount(this) <= 3) {
            sendTestDeeplinkFbEvent();
        }
    }

    @Override
    protected void onDestroy() {
        AppState.getInstance().activityState = AppState.ActivityState.Destroyed;
        // Undoes the listener registration made in onCreate.
        splitInstallManager.unregisterListener(moduleInstallListener);
        if (ccpaDisposable != null && !ccpaDisposable.isDisposed()) {
            ccpaDisposable.dispose();
        }
        // The rating notification task is this instance's; a new Main schedules its own.
        timer.cancel();
        super.onDestroy();
    }

    @Subscribe
    public void onExitAppEvent(ExitAppEvent event) {
        exitApp();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent checks (notification, reward and skip-ad
        // extras) see it.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        AppState.getInstance().activityState = AppState.ActivityState.Paused;
        disposeSubscriptions();
        super.onPause();
    }

    @Subscribe
    public void onReceiveGdprConsentEvent(ConsentHelper.ConsentEvent event) {
        // A null event counts as refusal. Either way the drawer is set up and remote config is
        // fetched, which moves startup on.
        ConsentHelper.setConsent(this, (event != null && event.granted));
        setupNavigationDrawer();
        initRemoteConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        AppState.getInstance().activityState = AppState.ActivityState.Resumed;
        // Subscribed on every resume. AutoDispose scoped from onResume ends the subscription at
        // the matching ON_PAUSE, so at most one subscription is live at a time.
        subscribeDeepLinkStream();
        // processDeepLink sets the intent to null after reading it, so the same app link is not
        // handled again on the next resume.
        processFbDeeplink();
        DailyReceiver.scheduleNext(this);

        // Shows a consent form that was deferred because the activity was not resumed or its state
        // was already saved.
        if (showConsentFormOnResume) {
            showConsentFormOnResume = false;
            consentHelper.showConsentDialog(getSupportFragmentManager());
        }

        // Replays a startup step that startApp reached while the activity was paused: the
        // fullscreen native ad first, then the interstitial, and otherwise the rest of startup
        // through continueStartup below.
        if (showStartupAdOnResume) {
            showStartupAdOnResume = false;
            if (startupFullscreenNative.isLoaded()) {
                startupFullscreenNative.show();
            } else if (viewModel.isPremiumAdReady()) {
                showInterstitial();
            } else {
                continueStartupOnResume = true;
            }
        }

        // continueStartup returns false when it opened a permission screen or the reward flow; the
        // buttons and reward views are then left for a later resume.
        if (continueStartupOnResume && !continueStartup()) {
            return;
        }

        enableButtons();
        updateRewardViews();

        if (wallpaperSetSuccess) {
            wallpaperSetSuccess = false;
            Toast.makeText(this, R.string.wallpaper_set_success, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs the remaining startup steps in order: overlay permission, reward launch, then the main
     * screen. Each of the first two re-arms continueStartupOnResume and clears its own trigger:
     * the permission flag is cleared and the reward intent is removed. The retry on the next
     * resume therefore moves on.
     */
    private boolean continueStartup() {
        if (askForDrawPermissionIfNeeded()) {
            waitForDrawPermission();
            continueStartupOnResume = true;
            return false;
        }

        if (isLaunchedFromReward()) {
            processRewardPopupIntent();
            continueStartupOnResume = true;
            return false;
        }

        // nothing more to display
        continueStartupOnResume = false;

        hideStartLoading();
        showMainScreen();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.register(this);

        if (Countly.sharedInstance().isInitialized()) {
            Countly.sharedInstance().onStart(this);
        }

        // Reward UI states not yet handled refresh the reward views, and marking a state handled
        // stops that same state from triggering again. Subscribed in onStart, it ends at ON_STOP.
        rewardsViewModel.getUiStateStream()
                .filter(state -> !state.handled)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(state -> {
                    if (state.showRewardPopup) {
                        state.handled = true;
                        updateRewardViews();
                    }
                }, e -> Log.e(TAG, "getUiStateStream", e));

        // After the main screen has been shown once, a start with holdNativeOnStart set detaches
        // the native ad observer and empties its container, so no old ad shows until
        // showMainScreen attaches the observer again.
        if (AdSplitConfig.getInstance().holdNativeOnStart && AppUsageUtils.isMainScreenShown(this)) {
            viewModel.getNativeAdLiveData().removeObserver(nativeAdObserver);
            if (nativeAdButtonContainer != null) {
                nativeAdButtonContainer.removeAllViews();
                nativeAdButtonContainer.setVisibility(View.INVISIBLE);
            }
        }
        // Startup is waiting for a resume after an ad or another screen, so the splash and overlay
        // are hidden now rather than reappearing on return.
        if (continueStartupOnResume) {
            hideStartLoading();
        }
    }

    @Override
    public void onStop() {
        EventBus.unregister(this);
        if (Countly.sharedInstance().isInitialized()) {
            Countly.sharedInstance().onStop();
        }
        if (callScreenManager != null) {
            callScreenManager.stop();
        }
        super.onStop();
    }

    private void enableButtons() {
        setKeyboardButton.setEnabled(true);
        setWallpaperButton.setEnabled(true);
        moreThemesButton.setEnabled(true);
        bestThemeButton.setEnabled(true);
        callScreenButton.setEnabled(true);
    }

    private void exitApp() {
        // Buttons are disabled first, so no further taps are handled while the activity finishes.
        disableButtons();
        finish();
    }

    /**
     * A launch counts as coming from a notification when either the remote notification extra or
     * the local action extra is present; such launches skip the startup ad.
     */
    private boolean isLaunchedFromNotification() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        return (intent.hasExtra("extra_notification_data") ||
                intent.hasExtra("extra_local_notification_action"));
    }

    private void scheduleWaveNotifications() {
        if (WaveNotificationScheduler.shouldSchedule(this)) {
            WaveNotificationScheduler scheduler = new WaveNotificationScheduler();
            scheduler.schedule(this);
        }
    }

    private void setupExtras() {
    }

    private boolean hasSkipStartupAdExtra() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        return intent.hasExtra("extra_skip_startup_ad");
    }

    /**
     * Deferred so the stored main feature is read at subscription time. It emits true for the
     * live-wallpaper feature and otherwise completes without a value.
     */
    private Observable<Boolean> mainFeatureLwStream() {
        return Observable.defer(() -> AppUsageUtils.isMainFeatureLw(this) ? Observable.just(true) : Observable.<Boolean>empty());
    }

    /**
     * Static, so it needs only a Context. OK opens this app's store page and logs the choice; the
     * negative button cancels the dialog and logs that.
     */
    private static void showRateDialog(final Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context)
                .setTitle(R.string.rateapp)
                .setMessage(R.string.ifyoulike);

        alertDialogBuilder.setPositiveButton(R.string.text_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String url = "market://details?id=" + InstallReferrerSaver.getAppId();
                        openUrl(context, url);

                        Bundle ratethemeBundle = new Bundle();
                        ratethemeBundle.putString("action", "rate_theme_ok");
                        AppEventsLogger.newLogger(context).logEvent("buttonClick", ratethemeBundle);
                    }
                });
        alertDialogBuilder.setNegativeButton(R.string.nothanks,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();

                        Bundle ratethemeBundle = new Bundle();
                        ratethemeBundle.putString("action", "rate_theme_cancel");
                        AppEventsLogger.newLogger(context).logEvent("buttonClick", ratethemeBundle);
                    }
                });
        alertDialogBuilder.create().show();
    }

    private boolean isLaunchedFromReward() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        return intent.hasExtra("extra_reward_action");
    }

    private boolean isClickTooSoon() {
        final long timeStamp = System.currentTimeMillis();
        // For example, with the last accepted tap at 5000 ms, a tap at 6500 ms is 1500 ms later,
        // under 2000, and is dropped. lastClickTime is not updated, so dropped taps don't extend
        // the window.
        final boolean tooSoon = TimeUnit.SECONDS.toMillis(2L) > timeStamp - lastClickTime;
        if (tooSoon) {
            return true;
        }

        lastClickTime = timeStamp;
        return false;
    }

    private void logProfiling() {
        // Prints the differences in seconds; for example, 1500 ms shows as 1.5 s.
        Log.d(TAG, "logProfiling - elapsedGDPR " + (consentEndTime - consentStartTime) / 1000.0F + " s");
        Log.d(TAG, "logProfiling - elapsedLoading " + (loadingEndTime - consentStartTime) / 1000.0F + " s");
    }

    private void onSetKeyboardClick() {
        lastClickedButton = "set_keyboard";
        sendGaEvent("button_click", lastClickedButton, InstallReferrerSaver.getShortName());
        Bundle params = new Bundle();
        params.putString("label", "set_keyboard");
        getFbLogger(this).logEvent("buttonClick", params);
        // The view model picks the user action, and nextActionObserver then opens the matching
        // screen.
        viewModel.openKeyboardDetail(true);
    }

    private void onDailyRewardClick() {
        AppUtils.showDailyRewardDialog(getSupportFragmentManager());
    }

    private void onMainIconClick() {
        ++iconTapCount;

        // hidden control panel after 7 taps on the icon
        if (iconTapCount >= 7) {
            iconTapCount = 0;
            openControlPanel();
        }
    }

    private void onMoreThemesClick() {
        lastClickedButton = "more_themes";
        sendGaEvent("button_click", lastClickedButton, InstallReferrerSaver.getShortName());
        Bundle params = new Bundle();
        params.putString("label", "more_themes");
        getFbLogger(this).logEvent("buttonClick", params);
        viewModel.openMoreThemes();
    }

    private void onMyDataClick() {
        // The view model answers with MY_DATA, which nextActionObserver turns into a
        // MyDataActivity launch.
        viewModel.openMyData();
    }

    private void onBestThemeClick() {
        lastClickedButton = "best_theme";
        // The analytics label is the premium app id, not the button name stored in
        // lastClickedButton.
        sendGaEvent("button_click", "free_premium_keyboard", AppUtils.toEventLabel(InstallReferrerSaver.getPremiumAppId(this)));
        Bundle params = new Bundle();
        params.putString("label", "free_premium_keyboard");
        getFbLogger(this).logEvent("buttonClick", params);
        viewModel.openPremiumApp();
    }

    /**
     * Runs when the remote config fetch completes, whether it succeeded or not. It initializes
     * ads, starts loading the startup ad unless that ad will be skipped, inflates the configured
     * layout, and starts the splash and the loading wait.
     */
    private void onRemoteConfigReady() {
        remoteConfigReady = true;
        if (!viewModel.isAdsInitialized()) {
            viewModel.initAds();
        }
        // don't show the startup ad when launched from a notification, with the skip extra or for a reward
        boolean skipStartupAd = isLaunchedFromNotification() || hasSkipStartupAdExtra() || isLaunchedFromReward() && !isRewardStartupAllowed();

        // In skipStartupAd, && binds tighter than ||, so the reward clause applies only to reward
        // launches, and because isRewardStartupAllowed returns false, every reward launch skips
        // the ad. With FeatureFlags on, the view model loads the startup ad; otherwise a local
        // NativeFullscreenAd is built here, and startApp polls it directly.
        if (FeatureFlags.getInstance().enabled) {
            if (!skipStartupAd) {
                viewModel.loadStartupAd();
            }
        } else {
            String startupAdUnitId = getString(R.string.admob_native_fullscreen_startup);
            AdConfig.AdConfigBuilder builder = AdConfig.newBuilder();
            builder.setScreen("on_start");
            AdConfig config = builder.build();
            startupFullscreenNative = new NativeFullscreenAd(this, startupAdUnitId, "admob_native_fs_startup", false, config);
            startupFullscreenNative.setListener(new AdStateListener() {
                @Override
                public void onAdFailedToLoad() {
                    Log.w(TAG, "NativeFullscreenAd - loading error");
                }

                @Override
                public void onAdLoaded() {
                    Log.d(TAG, "NativeFullscreenAd - ad loaded");
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdClosed() {
                    // Closing the ad re-arms the startup flow and tells the view model to suppress
                    // further ads.
                    continueStartupOnResume = true;
                    viewModel.suppressAds();
                    // The ad is a dialog over this activity, so no onResume follows its close.
                    if (AppState.getInstance().activityState.isResumed()) {
                        continueStartup();
                    }
                }
            });

            if (!skipStartupAd) {
                startupFullscreenNative.load();
            }
        }

        sendSplitEvent("split_ads_testing", AdSplitConfig.getInstance().testing);

        // The layout resource comes from LayoutConfig and is added to main_parent before the
        // splash views are looked up and the wait starts. startApp runs last because its loop
        // depends on remoteConfigReady, which is already set above.
        ViewGroup mainParent = findViewById(R.id.main_parent);
        View v = LayoutInflater.from(this).inflate(LayoutConfig.getInstance().layoutRes, mainParent, false);
        mainParent.addView(v);

        showLoadingScreen();
        findSplashViews();
        startSplashAnimation();
        startApp();
    }

    private void onSetWallpaperClick() {
        lastClickedButton = "set_wallpaper";
        sendGaEvent("button_click", lastClickedButton, InstallReferrerSaver.getShortName());
        Log.d("event", "event: buttonClick");
        Bundle params = new Bundle();
        params.putString("label", "set_wallpaper");
        getFbLogger(this).logEvent("buttonClick", params);
        viewModel.openWallpaperDetail(true);
    }

    private void openCallScreenSettings() {
        Intent intent = new Intent(this, CallScreenAnimationsSettingsActivity.class);
        startActivity(intent);
    }

    private void openControlPanel() {
        Intent intent = new Intent(this, MainControlPanel.class);
        startActivity(intent);
    }

    /**
     * Builds the highlight animation once: a 1000 ms delay, an 800 ms eased sweep from -800 to 800
     * px, then a 1000 ms hold at -1000 px that keeps the highlight out of view. The start delay
     * applies on every restart, so one cycle lasts about 2.8 s.
     */
    private void startRewardHint() {
        if (rewardHintAnimator == null) {
            dailyRewardHighlight.setImageResource(R.drawable.overlay_hint);
            dailyRewardHighlight.setTranslationX(-1000.0F);
            ObjectAnimator hintInsideParentAnimator = ObjectAnimator.ofFloat(dailyRewardHighlight, View.TRANSLATION_X, -800.0F, 800.0F);
            hintInsideParentAnimator.setDuration(800L);
            hintInsideParentAnimator.setInterpolator(new EasingInterpolator(Ease.QUAD_IN_OUT));
            hintInsideParentAnimator.setRepeatMode(ValueAnimator.RESTART);

            ObjectAnimator hintOutParentAnimator = ObjectAnimator.ofFloat(dailyRewardHighlight, View.TRANSLATION_X, -1000.0F, 1000.0F);
            hintOutParentAnimator.setDuration(600L);
            hintOutParentAnimator.setRepeatMode(ValueAnimator.RESTART);

            ObjectAnimator disparAnimator = ObjectAnimator.ofFloat(dailyRewardHighlight, View.TRANSLATION_X, -1000.0F, -1000.0F);
            disparAnimator.setDuration(1000L);
            disparAnimator.setRepeatMode(ValueAnimator.RESTART);

            rewardHintAnimator = new AnimatorSet();
            rewardHintAnimator.setStartDelay(1000L);
            rewardHintAnimator.playSequentially(hintInsideParentAnimator, disparAnimator);
        }
        // Listeners are cleared first, so repeated calls from updateRewardViews leave a single
        // restart listener instead of stacking them.
        rewardHintAnimator.removeAllListeners();
        rewardHintAnimator.addListener(new RestartOnEndListener(rewardHintAnimator));
        rewardHintAnimator.start();
    }

    /**
     * Handles a launch from a reward. The pending flag is set before the view model is asked for
     * the wallpaper screen, because openWallpaperDetail reads the flag when that action arrives.
     */
    private void processRewardPopupIntent() {
        if (!isLaunchedFromReward()) {
            Log.d(TAG, "processRewardPopupIntent - not launched from reward. Skipping.");
            return;
        }
        Log.d(TAG, "processRewardPopupIntent");
        rewardActionPending = true;
        viewModel.openWallpaperDetail(false);

        // reset intent
        setIntent(null);

        // With the intent cleared, isLaunchedFromReward returns false from now on, so
        // continueStartup goes on to the main screen at the next resume. ThemeHelper then opens
        // the reward.
        getThemeHelper(this).openReward();
    }

    private void processNotificationIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // Remote notification data takes precedence over a local action when both extras are
        // present.
        if (isLaunchedFromNotification()) {
            if (intent.hasExtra("extra_notification_data")) {
                processWaveNotification(intent);
            } else if (intent.hasExtra("extra_local_notification_action")) {
                processLocalNotification(intent);
            }
        }

        // The call-screen extra is removed once handled, so a later showMainScreen doesn't open
        // the settings again.
        if (intent.hasExtra("extra_open_call_screen_themes")) {
            intent.removeExtra("extra_open_call_screen_themes");
            openCallScreenSettings();
        }
    }

    private void processFbDeeplink() {
        try {
            // fb deeplink
            AppLinkData appLinkData = AppLinkData.createFromActivity(this);
            if (appLinkData != null) {
                processDeepLink(appLinkData);
            }
        } catch (Exception e) {
            // Any failure while reading the link is reported and swallowed, so onResume carries
            // on.
            CrashLogger.logException(new Exception("Deeplink error", e));
        }
    }

    private void updateRewardViews() {
        // The reward views are found in showMainScreen; before that, this method does nothing.
        if (rewardBadge == null) return;

        if (!RewardConfig.getInstance().enabled) {
            // Reward feature disabled by server.
            rewardGroup.setVisibility(View.GONE);
            return;
        }

        boolean rewardAvailable = RewardState.isRewardAvailable(this);

        // Without the daily reward slot, the reward group shows, with its badge when a reward is
        // available. With the slot, the group is hidden and the daily reward highlight animates
        // only when a reward is available and both set keyboard and set wallpaper were tapped.
        if (!CallConfig.getInstance().dailyRewardActive) {
            rewardGroup.setVisibility(View.VISIBLE);
            rewardBadge.setVisibility(rewardAvailable ? View.VISIBLE : View.GONE);
        } else {
            rewardGroup.setVisibility(View.GONE);
            rewardBadge.setVisibility(View.GONE);
            if (rewardAvailable && AppUsageUtils.isSetKeyboardClicked(this) && AppUsageUtils.isSetWallpaperClicked(this)) {
                startRewardHint();
            } else {
                stopRewardHint();
            }
        }
    }

    private void relaunch() {
        // Explicitly relaunch the main activity
        Intent intent = new Intent(this, Main.class);
        // CLEAR_TOP with SINGLE_TOP brings this activity back to the front; when it is already on
        // top, it receives onNewIntent instead of being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private boolean isRewardStartupAllowed() {
        return false;
    }

    /**
     * Equal to isLaunchedFromReward, because isRewardStartupAllowed returns false.
     */
    private boolean isRewardLaunch() {
        return isLaunchedFromReward() && !isRewardStartupAllowed();
    }

    private void applyPairedCallScreen() {
        CallServicePrefs.applyPairedCallScreen(this);
    }

    private void sendTestDeeplinkFbEvent() {
        try {
            getFbLogger(this).logEvent("test_deeplink");
        } catch (Exception e) {
            Log.e(TAG, "sendTestDeeplinkFbEvent", e);
            CrashLogger.logException(e);
        }
    }

    /**
     * The paired call screen is applied before startPhoneCallService decides whether to run the
     * service.
     */
    private void setupCallScreen() {
        applyPairedCallScreen();

        startPhoneCallService();
    }

    private void findSplashViews() {
        splashAnimation = findViewById(R.id.main_splash_anim);
        splashProgress = findViewById(R.id.main_splash_progress);
        splashFunnyText = findViewById(R.id.main_splash_progress_funny);
        splashProgressText = findViewById(R.id.main_splash_progress_text);
    }

    private void setupNavigationDrawer() {
        // The drawer stays locked closed, as findViews left it, until consent is granted, the user
        // is marked as a CCPA user, or consent is marked finished.
        if (!ConsentHelper.hasConsent(this) && !ConsentHelper.isCcpaUser(this) && !ConsentHelper.isConsentFinished(this)) {
            return;
        }

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //Handles toggle button in the top of navigation drawer
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(toggle);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        toggle.syncState();

        //Set the listener to the navigation view for handling menu item click
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void initRemoteConfig() {
        //firebase analytics and remote config init
        if (StatsHelper.isEnabled(this)) {
            FirebaseAnalytics.getInstance(this); // init analytics
        }
        // Remote config values are fetched again at most once every 3600 s (60 minutes).
        long cacheExpiration = TimeUnit.MINUTES.toSeconds(60L);
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        configSettings.setMinimumFetchIntervalInSeconds(cacheExpiration);

        remoteConfig.setConfigSettingsAsync(configSettings.build());
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // onRemoteConfigReady runs on completion whether the fetch succeeded or failed, so startup
        // continues with the defaults when offline.
        remoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            onRemoteConfigReady();
        });
    }

    private void initAnalytics() {
        // Analytics collection, automatic event logging and the tracker are set up only when data
        // tracking is enabled.
        if (!ConsentHelper.isDataTrackingEnabled(this)) return;

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);

        FacebookSdk.setAutoLogAppEventsEnabled(true);

        tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.GAnalytics));
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }

    private void findViews() {
        // The test panel and the split-variant label are hidden. The drawer is locked closed until
        // setupNavigationDrawer unlocks it.
        findViewById(R.id.main_testing_cp).setVisibility(View.GONE);
        debugSplitVariant = findViewById(R.id.main_debug_split_variant);
        debugSplitVariant.setVisibility(View.GONE);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        toolbar = findViewById(R.id.toolbar);

        //main button
        loadingOverlay = findViewById(R.id.main_loading_overlay);
        setKeyboardButton = findViewById(R.id.set_keyboard);
        setWallpaperButton = findViewById(R.id.set_wallpaper);
        moreThemesButton = findViewById(R.id.more_themes);

        dailyRewardButton = findViewById(R.id.main_btn_daily_reward);
        bestThemeButton = findViewById(R.id.best_theme_parent);
        bestThemeText = findViewById(R.id.best_theme_text);
        moreThemesAdLogo = findViewById(R.id.main_slot3_ad_logo);

        mainIcon = findViewById(R.id.main_icon);
        mainIcon.setOnClickListener((View v) -> onMainIconClick());

        dailyRewardHighlight = findViewById(R.id.main_btn_daily_reward_highlight);
        nativeMaxHeight = findViewById(R.id.main_native_max_height);
        nativeAdButtonContainer = findViewById(R.id.main_native_ad_button);
        nativeBottom = findViewById(R.id.main_native_bottom);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        findViewById(R.id.main_native_ad).setBackgroundResource(R.color.white);
    }

    /**
     * Emits true at most once: right away if the stored main feature is live wallpaper, otherwise
     * at the first deep link after which it is. concat subscribes to the deep-link part only after
     * the immediate check completes empty.
     */
    private Observable<Boolean> shouldAutoDownloadWallpaper() {
        return Observable.concat(mainFeatureLwStream(), deepLinkSubject.flatMap(info -> mainFeatureLwStream()))
                .filter(isLw -> {
                    return isLw;
                })
                .firstElement()
                .toObservable()
                .doOnNext(isLw -> {
                    Log.d(TAG, "shouldAutoDownloadWallpaper - onNext");
                });
    }

    private void showInterstitial() {
        // onActivityResult matches request code 100 to continue startup after the ad closes.
        startActivityForResult(InterstitialAdActivity.newIntent(this), 100);
    }

    /**
     * OK opens the keyboard's store page with referrer parameters naming this app and logs the
     * click; Exit finishes the activity. The show event is logged after the dialog opens.
     */
    private void showExitDialog() {
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            //If Confirmed bring the dialog to download the keyboard
            String url = AppConfig.keyboardMarketUrl;
            url += "&referrer=utm_source%3D" + InstallReferrerSaver.getAppId() + "%26utm_medium%3Dkbt_dialog_exit%26utm_term%3Ddownload%252Bwave%252Bkeyboard%26shortName%3D" + InstallReferrerSaver.getShortName();
            openUrl(Main.this, url);

            // Send Facebook callback to attribute Install Wave Keyboard dialogue action
            try {
                Bundle params = new Bundle();
                params.putString("type", "kb");
                params.putString("action", "click_ok");
                getFbLogger(this).logEvent("Popup_Exit", params);
            } catch (Exception e) {
                Log.e(TAG, "sendFbEvent", e);
                CrashLogger.logException(e);
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set the prompt and the icon
        builder.setIcon(R.drawable.ic_warning_white_24dp);
        // Set Alert Title
        builder.setTitle(R.string.exit_title);

        // Set Alert Message
        builder.setMessage(R.string.exit_message);

        // Set Click Listener
        builder.setPositiveButton(R.string.text_ok, dialogClickListener);
        builder.setNegativeButton(R.string.text_exit, (dialog, which) -> {
            exitApp(); // exit if pressed cancel on Prompt
        });
        // Show the alert
        builder.create().show();
        // Send Facebook callback to attribute Install Wave Keyboard dialogue action
        try {
            Bundle params = new Bundle();
            params.putString("type", "kb");
            params.putString("action", "show");
            getFbLogger(this).logEvent("Popup_Exit", params);
        } catch (Exception e) {
            Log.e(TAG, "sendFbEvent", e);
            CrashLogger.logException(e);
        }
    }

    private void startSplashAnimation() {
        // The splash animation loops until hideSplashAnimation cancels it. The progress bar is a
        // separate animation, played once and starting at 0.1.
        splashAnimation.setRepeatCount(ValueAnimator.INFINITE);
        splashAnimation.setRepeatMode(ValueAnimator.RESTART);
        splashAnimation.setVisibility(View.VISIBLE);
        splashAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                if (!splashRepeated) {
                    splashRepeated = true;
                }
            }
        });
        splashAnimation.playAnimation();
        splashProgress.setRepeatCount(0);
        splashProgress.setVisibility(View.VISIBLE);
        splashProgress.setProgress(0.1f);
        final long downloadTime = TimeUnit.SECONDS.toMillis(8L);
        splashProgress.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                showRandomLoadingText();
                progressStartTime = System.currentTimeMillis();
                lastTextChangeTime = progressStartTime;
            }
        });
        splashProgress.addAnimatorUpdateListener((animation) -> {
            if (progressFinishing) {
                int progress = (int) Math.ceil(splashProgress.getProgress() * 100.f);
                setProgressText(progress);
                return;
            }

            // progressStartTime stays 0 until onAnimationStart sets it; updates before that are
            // ignored, and so is the update that the setProgress below causes (Lottie clamps the
            // frame below the one asked for near the end and notifies again).
            if (progressStartTime <= 0 || settingProgress) {
                return;
            }
            final long timeStamp = System.currentTimeMillis();
            long download = timeStamp - progressStartTime;
            // The text refreshes every 3 × 800 = 2400 ms; for example, a frame 2500 ms after the
            // last change picks a new random text.
            final long LOADING_TEXT_REFRESH_RATE = 3 * 800;
            if (timeStamp - lastTextChangeTime > LOADING_TEXT_REFRESH_RATE) {
                lastTextChangeTime = timeStamp;
                showRandomLoadingText();
            }
            // The bar tracks elapsed time against 8 s, not the Lottie timeline. For example, 4000
            // ms elapsed gives 0.5 and "50%". Past 8 s the fraction exceeds 1; the bar is clamped
            // to 1 here and setProgressText clamps the text to 100.
            float fraction = download / (float) downloadTime;
            settingProgress = true;
            splashProgress.setProgress(Math.min(fraction, 1f));
            settingProgress = false;
            int progress = (int) (fraction * 100.f);
            setProgressText(progress);
        });
        splashProgress.playAnimation();
    }

    /**
     * Decides on the first run whether to turn on call-screen animations and start the phone call
     * service.
     */
    private void startPhoneCallService() {
        // If the caller or the call screen is already on, the service is started on every call.
        if (CallServicePrefs.isCallerActivated(this) || CallServicePrefs.isCallScreenEnabled(this)) {
            Log.d(TAG, "startPhoneCallService - already enabled. Skipping.");
            PhoneCallService.start(this);
            return;
        }

        if (CallServicePrefs.isFirstSetupComplete(this)) {
            Log.d(TAG, "startPhoneCallService - first setup complete. Skipping.");
            return;
        }
        // mark that the user went through first-time setup
        CallServicePrefs.setFirstSetupComplete(this, true);

        // Setup is marked complete before the remaining checks, so each early return below still
        // ends the first-run path for good. Any other app counted by WaveAppsCounter for the given
        // package prefix stops it here.
        int otherWaveApps = WaveAppsCounter.countInstalledApps(this, "com.privolor.keyboard");
        boolean multipleCallServicePresent = (otherWaveApps > 0);
        if (multipleCallServicePresent) {
            Log.d(TAG, "startPhoneCallService - " + otherWaveApps + " other Wave apps installed. Skipping.");
            return;
        }

        // Without the overlay permission the caller stays off, but setup is still marked done and
        // the service is still started.
        boolean allPermissionsCheckPassed = OverlayHelper.canDrawOverlays(this);
        if (allPermissionsCheckPassed) {
            Log.d(TAG, "startPhoneCallService - activate caller. Deactivate other callers if exist.");
            sendFbEvent("Caller_Animations_Main_Loading", "caller_activated");

            CallServicePrefs.setCallerActivated(this, true);
        } else {
            Log.d(TAG, "startPhoneCallService - missing draw over apps. Call screen animations not enabled.");
        }
        CallServicePrefs.setCallScreenSetupDone(this, true);
        PhoneCallService.start(this);
    }

    private void checkConsent() {
        // Users with stored consent, or already marked as GDPR users, go straight to the drawer
        // and remote config. Everyone else gets the CCPA region check, which hands over to the
        // GDPR request when CCPA does not apply.
        boolean requiresConsent = ConsentHelper.hasConsent(this) || ConsentHelper.isGdprUser(this);
        if (requiresConsent) {
            setupNavigationDrawer();
            initRemoteConfig();
            return;
        }

        if (consentHelper == null) {
            consentHelper = new ConsentHelper(Main.this);
        }
        checkCcpaStatus(this);
    }

    private void stopRewardHint() {
        // Cancelling first triggers the restart listener's cancel path, which ends the loop; the
        // highlight is then moved back out of view.
        final AnimatorSet animatorSet = rewardHintAnimator;
        if (animatorSet == null) {
            return;
        }
        animatorSet.cancel();
        animatorSet.removeAllListeners();
        if (dailyRewardHighlight != null) {
            dailyRewardHighlight.setTranslationX(-1000);
        }
    }

    private void hideSplashAnimation() {
        // The splash views are looked up only in onRemoteConfigReady, and hideStartLoading can run
        // before that.
        if (splashAnimation == null) {
            return;
        }
        splashAnimation.setVisibility(View.GONE);
        splashAnimation.cancelAnimation();
        splashProgress.setVisibility(View.GONE);
        splashProgress.cancelAnimation();
    }

    private void subscribeDeepLinkStream() {
        // download the paired live wallpaper once a deep link is detected and the config is ready
        Observable.combineLatest(
                shouldAutoDownloadWallpaper(),
                configResponseSubject.doOnNext(response -> {
                    Log.d(TAG, "subscribeDeepLinkStream - configResponseStream onNext");
                }),
                (isLw, response) -> {
                    Log.d(TAG, "subscribeDeepLinkStream - received pair");
                    return new Pair<>(isLw, response);
                })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(Main.this)))
                .subscribe(pair -> {
                    if (wallpaperDownloadStarted) {
                        Log.d(TAG, "subscribeDeepLinkStream - LW download started. Skipping.");
                        return;
                    }
                    Log.d(TAG, "subscribeDeepLinkStream - Deep link detected. Config ready. Try download live wallpaper.");

                    // The build-time pairedlw string takes priority. Only when it is empty or
                    // "none" is the config's paired live wallpaper used.
                    String shortName = getString(R.string.pairedlw);
                    if (StringUtils.isEmpty(shortName) || "none".equals(shortName)) {
                        // paired LW not indicated via build config
                        boolean pairedListOfLw = pair.second != null && pair.second.pairedLW != null && StringUtils.isNotEmpty(pair.second.pairedLW.shortname);
                        if (pairedListOfLw) {
                            shortName = pair.second.pairedLW.shortname;
                        }
                    }
                    if (StringUtils.isEmpty(shortName)) {
                        Log.d(TAG, "subscribeDeepLinkStream - Empty paired LW. Skipping.");
                        return;
                    }
                    // For example, short name "ocean" gives package
                    // "com.privolor.livewallpaper.ocean".
                    String packageName = "com.privolor.livewallpaper." + shortName;
                    // Skips the download when the wallpaper's resources are already on disk.
                    boolean extracted = AppDiskManager.appResourcesExist(this, packageName, shortName);
                    if (extracted) {
                        Log.d(TAG, "subscribeDeepLinkStream - LW resources exist. Skipping.");
                        return;
                    }

                    wallpaperDownloadStarted = true;
                    WallpaperDownloader.start(this, packageName);
                }, e -> Log.e(TAG, "subscribeDeepLinkStream", e));
    }

    private void showRandomLoadingText() {
        Random rand = new Random();
        // nextInt's bound is exclusive and must be positive, so every entry can be picked.
        int max = ThemeNameIds.themeNameResIds.length;
        int themeNum = rand.nextInt(max);
        int themeNameRes = ThemeNameIds.themeNameResIds[themeNum];
        // Posted so the text changes on the main thread.
        handler.post(() -> {
            splashFunnyText.setText(themeNameRes);
        });
    }

    private boolean askForDrawPermissionIfNeeded() {
        // With ads enabled, the permission is never requested here. Otherwise it is asked at most
        // once, because the flag is cleared before settings open, and a true return tells the
        // caller to stop and wait.
        if (AdGate.getInstance().adsEnabled) {
            return false;
        }

        boolean showDrawPermission = !OverlayHelper.canDrawOverlays(this)
                && CallServicePrefs.shouldAskDrawPermission(this);
        if (showDrawPermission) {
            CallServicePrefs.setShouldAskDrawPermission(this, false);

            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 9797);
            postDrawPermissionCheck(this);
        }
        return showDrawPermission;
    }

    /**
     * Watching starts 700 ms later, after the settings screen has been launched.
     */
    private void postDrawPermissionCheck(Main targetActivity) {
        // check if user has granted draw permission
        handler.postDelayed(() -> OverlayHelper.watchDrawPermission(targetActivity), 700L);
    }

    private void waitForDrawPermission() {
        // awaitDrawPermission is given a deferred check, so the permission is read fresh at each
        // subscription. The subscription lasts until ON_DESTROY, so it survives the pause while
        // settings are open, and the first emission relaunches Main.
        Observable<Boolean> drawPermissionStream = OverlayHelper.awaitDrawPermission(
                Observable.defer(() -> Observable.just(OverlayHelper.canDrawOverlays(this))));

        drawPermissionStream
                .observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this,
                        Lifecycle.Event.ON_DESTROY)))
                .subscribe(granted -> {
                    relaunch();
                }, e -> {
                    Log.e(TAG, "askForDrawPermissionIfNeeded", e);
                }, () -> {
                });
    }

    private void finishProgress() {
        // chance of destroyed view when user taps back button
        if (splashProgress == null) {
            return;
        }
        // The flag stops the update listener from writing time-based progress. The view update is
        // posted because startApp calls this from its background thread.
        progressFinishing = true;
        handler.post(() -> {
            splashProgress.setProgress(1.0f);
        });
        setProgressText(100);
    }

    private void disableButtons() {
        setKeyboardButton.setEnabled(false);
        setWallpaperButton.setEnabled(false);
        moreThemesButton.setEnabled(false);
        bestThemeButton.setEnabled(false);
        callScreenButton.setEnabled(false);
    }

    private void disposeSubscriptions() {
        // A local copy, so the null check and dispose act on the same reference.
        CompositeDisposable disposable = disposables;
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * The loading screen is null-checked because it may not be in the view tree yet.
     */
    public void hideStartLoading() {
        Log.d(TAG, "hideStartLoading ");
        loadingOverlay.setVisibility(View.GONE);
        hideSplashAnimation();
        View loadingScreen = findViewById(R.id.loadingScreen);
        if (loadingScreen != null) {
            loadingScreen.setVisibility(View.GONE);
        }
    }

    public void onConfigLoaded() {
    }

    /**
     * Called on the timer thread. The preference holds "1" once the notification has been posted,
     * so it is posted at most once; it is also skipped when the keyboard package is not installed.
     */
    public void showRatingNotification() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean hasGetKeyboardBeenTapped = !pref.getString("rating_notification", "").equals("");
        if (hasGetKeyboardBeenTapped) {
            return;
        }
        boolean hideRatingNotification = !isPackageInstalled(this, AppConfig.keyboardPackage);
        if (hideRatingNotification) {
            return;
        }
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.notification_icon);
        mBuilder.setColor(getResources().getColor(R.color.w_color));
        mBuilder.setLargeIcon(BitmapFactory
                .decodeResource(this.getResources(), R.drawable.icon));
        mBuilder.setAutoCancel(true);
        mBuilder.setContentTitle(getString(R.string.noti_rate_title));
        mBuilder.setContentText(getString(R.string.noti_rate_second_half));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + InstallReferrerSaver.getAppId()));
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and the fixed
        // notification id 12345 means a repost replaces the earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(12345, mBuilder.build());
        pref.edit().putString("rating_notification", "1").apply();
    }

    public void showLoadingOverlay() {
        loadingOverlay.setVisibility(View.VISIBLE);
    }

    public void showMainScreen() {
        // At most one ad layout branch applies, checked in order. Hidden or skipped ads hide the
        // bottom slot but still observe native ads; the top and button variants hide the
        // max-height slot instead.
        AdSplitConfig config = AdSplitConfig.getInstance();
        if (config.hideAds || config.skipAds) {
            nativeBottom.setVisibility(View.GONE);
            viewModel.getNativeAdLiveData().observe(this, nativeAdObserver);
        } else if (config.nativeTopVariant) {
            nativeMaxHeight.setVisibility(View.GONE);
            nativeBottom.setVisibility(View.INVISIBLE);
            showVariantEAds();
        } else if (config.nativeButtonVariant) {
            nativeMaxHeight.setVisibility(View.GONE);
            nativeBottom.setVisibility(View.INVISIBLE);
            showVariantDAds();
        }

        setupCallScreen();

        LocalNotifier.scheduleReminders(this);

        // hasLiveWallpaper becomes true only when a stored config exists and lists a live
        // wallpaper; it is never reset to false here.
        ConfigResponse savedConfig = ConfigResponse.load(this);
        if (!savedConfig.isEmpty() && savedConfig.hasLiveWallpaper()) {
            hasLiveWallpaper = true;
        }

        Bundle tapBundle = new Bundle();
        tapBundle.putString("Screen", "main_screen");
        getFbLogger(this).logEvent("Show_Screen", tapBundle);
        Log.d(TAG, "haslive: " + hasLiveWallpaper);

        rewardBadge = findViewById(R.id.main_reward_badge);
        rewardGroup = findViewById(R.id.main_reward_group);
        rewardGroup.setOnClickListener(v -> {
            onDailyRewardClick();
        });

        ImageView setKButton = findViewById(R.id.main_anim_setkeyboard);
        ImageView setWButton = findViewById(R.id.main_anim_setwallpaper);
        ImageView themesButton = findViewById(R.id.more_themes_anim);
        Button rateTheme = findViewById(R.id.rate_theme);
        ImageView bestThemeAnim = findViewById(R.id.best_theme_anim);

        String mainFeature = AppUsageUtils.getMainFeature(this);
        boolean showWallpaperOption = mainFeature.equals("lw");

        // When the layout handles clicks itself, the buttons get no listener here and the tap
        // throttle does not apply.
        if (!LayoutConfig.getInstance().clicksHandledByLayout) {
            setKeyboardButton.setOnClickListener(buttonClickListener);
            setWallpaperButton.setOnClickListener(buttonClickListener);
            moreThemesButton.setOnClickListener(buttonClickListener);
            bestThemeButton.setOnClickListener(buttonClickListener);
            dailyRewardButton.setOnClickListener(buttonClickListener);
        }

        rateTheme.setOnClickListener(v -> {
            lastClickedButton = "rate_theme";
            // Rating needs a network connection; offline, only a message dialog appears.
            if (AppUtils.isOnline(Main.this)) {
                sendGaEvent("button_click", "love_this_theme", InstallReferrerSaver.getShortName());
                Bundle params = new Bundle();
                params.putString("label", "love_this_theme");
                getFbLogger(this).logEvent("buttonClick", params);
                showRateDialog(Main.this);
            } else {
                showMessageDialog("no_title", getString(R.string.you_need_internet),
                        getString(R.string.text_ok));
            }
        });

        View bestThemeAdLogo = findViewById(R.id.best_theme_ad_logo);
        if (BestThemeFlags.getInstance().hideLogo) {
            bestThemeAdLogo.setVisibility(View.GONE);
        } else {
            bestThemeAdLogo.setVisibility(View.VISIBLE);
        }

        bestThemeText.setText(AppUsageUtils.getBestThemeName(this));
        if (BestThemeBlock.getInstance().hidden) {
            bestThemeButton.setVisibility(View.GONE);
        } else {
            bestThemeButton.setVisibility(View.VISIBLE);
        }

        // The daily-reward flag swaps the more-themes slot, together with its ad logo, for the
        // daily reward button.
        if (!CallConfig.getInstance().dailyRewardActive) {
            moreThemesButton.setVisibility(View.VISIBLE);
            moreThemesAdLogo.setVisibility(View.VISIBLE);
            dailyRewardButton.setVisibility(View.GONE);
        } else {
            moreThemesButton.setVisibility(View.GONE);
            moreThemesAdLogo.setVisibility(View.GONE);
            dailyRewardButton.setVisibility(View.VISIBLE);
        }

        // Recorded so a later onStart knows the main screen was shown. Notifications are processed
        // last, so any dialog opens over the finished screen.
        AppUsageUtils.setMainScreenShown(this, true);
        processNotificationIntent();
        updateRewardViews();
    }

    public void showLoadingScreen() {
        findViewById(R.id.loadingScreen).setVisibility(View.VISIBLE);
    }

    public void startApp() {
        // Offline there is no ad to wait for, so the splash ends and the main screen shows at
        // once.
        if (!AppUtils.isOnline(this)) {
            splashFinished = true;
            hideStartLoading();
            showMainScreen();
            return;
        }
        // Polls on a plain background thread; every view change from it goes through the handler
        // or the posting helpers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadingSeconds = 0.0F;
                boolean fromNotification = isLaunchedFromNotification();
                boolean fromReward = isLaunchedFromReward();
                boolean rewardLaunch = isRewardLaunch();
                boolean skipStartupAd = hasSkipStartupAdExtra();
                // wait up to 8 seconds for the startup ad, polling every 200 ms
                while (loadingSeconds < 8.0F) {
                    AdStatus status = viewModel.getAdStatus();
                    boolean adReady = AdStatus.READY.equals(status);
                    boolean fullscreenLoaded = startupFullscreenNative.isLoaded() || viewModel.isPremiumAdReady();
                    boolean adLoaded = adReady && fullscreenLoaded;
                    boolean skipWait = fromNotification || rewardLaunch || skipStartupAd || recreated;
                    // The wait ends early only when remote config is ready and either the ad
                    // status is READY with a fullscreen ad loaded, or the wait is not needed
                    // (notification, reward, skip extra or recreation). Setting loadingSeconds to
                    // 8 ends the loop after this pass; otherwise about 40 passes of 200 ms reach 8
                    // s.
                    if (remoteConfigReady && (adLoaded || skipWait)) {
                        Log.d(TAG, "Second: " + loadingSeconds + " AD LOADED");
                        loadingSeconds = 8.0F;
                    }
                    loadingSeconds = loadingSeconds + 0.2F;
                    SystemClock.sleep(200L);
                }
                // After the wait the bar jumps to 100%, and the 400 ms sleep keeps it visible
                // before the next step.
                finishProgress();
                SystemClock.sleep(400L);
                loadingEndTime = System.currentTimeMillis();
                logProfiling();
                splashFinished = true;
                // The next step runs on the main thread in priority order: fullscreen native ad,
                // premium interstitial, overlay permission, reward, then the main screen. Each
                // path that shows something sets continueStartupOnResume so onResume finishes
                // startup later.
                handler.post(() -> {
                    if (isDestroyed()) {
                        Log.d(TAG, "startApp - Activity destroyed. Skipping.");
                        return;
                    }
                    // While paused, the ad step is deferred to onResume through
                    // showStartupAdOnResume.
                    if (AppState.getInstance().activityState.isPaused()) {
                        Log.d(TAG, "startApp - Activity paused. Skipping.");
                        showStartupAdOnResume = true;
                        return;
                    }
                    if (!viewModel.isAdsInitialized()) {
                        viewModel.initAds();
                    }
                    if (startupFullscreenNative.isLoaded()) {
                        Log.d(TAG, "startupFullscreenNative.isLoaded");
                        // If show returns false, control falls through to the interstitial check.
                        if (startupFullscreenNative.show()) {
                            continueStartupOnResume = true;
                            return;
                        }
                    } else {
                        Log.d(TAG, "startupFullscreenNative not loaded");
                    }
                    if (viewModel.isPremiumAdReady()) {
                        continueStartupOnResume = true;
                        showInterstitial();
                        return;
                    }
                    if (askForDrawPermissionIfNeeded()) {
                        waitForDrawPermission();
                        continueStartupOnResume = true;
                        return;
                    }
                    // fromReward was read when the thread started, before processRewardPopupIntent
                    // clears the intent.
                    if (fromReward) {
                        processRewardPopupIntent();
                        continueStartupOnResume = true;
                        return;
                    }
                    hideStartLoading();
                    showMainScreen();
                });
            }
        }).start();
    }

    private void showVariantEAds() {
    }

    private void showVariantDAds() {
    }

    private void setProgressText(final int progress) {
        // Clamps to the range 0 to 100; for example, 130 shows "100%" and -5 shows "0%".
        int clamped = progress;
        if (clamped < 0) {
            clamped = 0;
        }
        if (clamped > 100) {
            clamped = 100;
        }
        final int shownProgress = clamped;
        handler.post(() -> {
            splashProgressText.setText(shownProgress + "%");
        });
    }

    /**
     * A stored keyboard short name replaces the default store URL with the one for that name; the
     * referrer parameters are appended in both cases.
     */
    public static void openKeyboardMarket(Context ctx) {
        String url = AppConfig.keyboardMarketUrl;
        String shortNameW = AppUsageUtils.getKeyboardShortName(ctx);
        if (StringUtils.isNotEmpty(shortNameW)) {
            url = AppConfig.marketUrlPrefix + shortNameW;
        }
        url += "&referrer=utm_source%3D" + InstallReferrerSaver.getAppId() + "%26utm_medium%3Dkbt_dialog%26utm_term%3Ddownload%252Bwave%252Bkeyboard%26shortName%3D" + InstallReferrerSaver.getShortName();
        openUrl(ctx, url);
    }

    ///////////////////////////////////////
    // LW LAUNCH
    ///////////////////////////////////////
    public static void openLiveWallpaper(Context ctx) {
        // Uses the paired wallpaper's short name from the stored config, or an empty string. If
        // the live wallpaper app is installed it opens its detail screen; otherwise the store page
        // opens when something can handle it.
        String setDefaultWallpaper = "";
        ConfigResponse config = ConfigResponse.load(ctx);
        if (!config.isEmpty() && config.hasPairedLW()) {
            setDefaultWallpaper = config.pairedLW.shortname;
        }
        if (isPackageInstalled(ctx, AppConfig.livewallpaperPackage)) {
            jumpWaveLw(ctx, "detail", setDefaultWallpaper);
        } else {
            String url = AppConfig.livewallpaperMarketUrl;
            url += "&referrer=utm_source%3D" + InstallReferrerSaver.getAppId() + "%26utm_medium%3Dkbt_setLWButton%26shortName%3D" + setDefaultWallpaper;
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(ctx.getPackageManager()) != null) {
                ctx.startActivity(intent);
            }
        }
    }

    /**
     * The store link carries the premium app id and referrer parameters that name this app as the
     * source.
     */
    public static void openPremiumApp(Context context) {
        String source = InstallReferrerSaver.getAppId();
        String utm = "id=" + InstallReferrerSaver.getPremiumAppId(context) + "&referrer=utm_source%3D" + source + "%26utm_medium%3Dkbt_premium%26utm_term%3Dfree%252Bpremium%252Bkeyboard";
        String premiumAppUrl = "market://details?" + utm;
        openUrl(context, premiumAppUrl);
    }

    public static void openThemeApp(Context ctx, String shortName) {
        // For example, short name "blue" gives package com.privolor.keyboard.theme.blue. An
        // installed package is launched; otherwise the market link is tried, then the web store
        // page when no app handles market links.
        String pkg = "com.privolor.keyboard.theme" + "." + shortName;
        if (isPackageInstalled(ctx, pkg)) {
            try {
                Intent launchCsaIntent = ctx.getPackageManager().getLaunchIntentForPackage(pkg);
                ctx.startActivity(launchCsaIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "market://details?id=" + pkg)));
        } catch (ActivityNotFoundException anfe) {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=" + pkg)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * skipGdprPopup is true when the CCPA check found no requirement; a result that needs no form
     * then also marks consent finished.
     */
    private void requestGdprConsent(boolean skipGdprPopup) {
        if (consentHelper == null) {
            consentHelper = new ConsentHelper(Main.this);
        }

        consentListener = new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                consentEndTime = System.currentTimeMillis();

                // A form is needed only when the status is still UNKNOWN and the request location
                // is in the EEA or unknown.
                boolean consentFormRequired = (consentStatus == ConsentStatus.UNKNOWN &&
                        ConsentInformation.getInstance(Main.this).isRequestLocationInEeaOrUnknown());

                // In the form branch, remote config is not fetched here; onReceiveGdprConsentEvent
                // fetches it when the consent event arrives.
                if (consentFormRequired) {
                    ConsentHelper.setGdprUser(Main.this, true);

                    final FragmentManager currentFragmentManager = getSupportFragmentManager();
                    boolean canShowForm = AppState.getInstance().activityState.isResumed() && currentFragmentManager != null && !currentFragmentManager.isStateSaved();
                    if (canShowForm) {
                        consentHelper.showConsentDialog(getSupportFragmentManager());
                    } else {
                        // wait for activity to be resumed before showing consent form
                        showConsentFormOnResume = true;
                    }
                } else {
                    if (skipGdprPopup) {
                        ConsentHelper.setConsentFinished(Main.this, true);
                    }
                    ConsentHelper.setConsent(Main.this, true);
                    initRemoteConfig();
                }

                setupNavigationDrawer();
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                consentEndTime = System.currentTimeMillis();

                setupNavigationDrawer();
                initRemoteConfig();
            }
        };

        consentStartTime = System.currentTimeMillis();

        consentHelper.requestConsentInfo(consentListener);
    }

    public static boolean isWaveKeyboardInstalled(Context context) {
        // Either the full or the lite keyboard package counts as installed.
        return (isPackageInstalled(context, AppConfig.keyboardPackage) || isPackageInstalled(context, AppConfig.liteKeyboardPackage));
    }

    /**
     * Prefers the full package's launch intent and falls back to the lite one. The result is null
     * when neither has one, and both callers catch any exception that follows.
     */
    private static Intent getWaveKeyboardLaunchIntent(Context ctx) {
        Intent launchCsaIntent = ctx.getPackageManager().getLaunchIntentForPackage(AppConfig.keyboardPackage);
        if (launchCsaIntent == null) {
            launchCsaIntent = ctx.getPackageManager().getLaunchIntentForPackage(AppConfig.liteKeyboardPackage);
        }

        return launchCsaIntent;
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        // Reports installed unless the package manager throws NameNotFoundException.
        boolean isInstalled = true;
        try {
            context.getPackageManager().getPackageInfo(pkg,
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    public static void jumpWaveKeyboard(Context ctx, String intentType) {
        try {
            Intent intent = getWaveKeyboardLaunchIntent(ctx);
            intent.putExtra("intent_type", intentType);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // "local" launches also pass this app's id as theme_name and a random rid from 0 to
            // 999, and show a thank-you toast.
            if (intentType.equals("local")) {
                intent.putExtra("theme_name", InstallReferrerSaver.getAppId());
                intent.putExtra("rid", String.valueOf(new Random().nextInt(1000)));
            }
            if (intentType.equals("local")) {
                Toast.makeText(ctx, ctx.getString(R.string.thanks_continued), Toast.LENGTH_SHORT).show();
            }
            ctx.startActivity(intent);
        } catch (Exception e) {
            CrashLogger.logException(e);
            Log.e(TAG, "jumpWaveKeyboard", e);
        }
    }

    public static void jumpWaveLw(Context ctx, String appScreen, String shortName) {
        try {
            // "detail" launches also pass the short name and a random rid from 0 to 999. Any
            // failure is logged and nothing opens.
            Intent launchCsaIntent = ctx.getPackageManager().getLaunchIntentForPackage(AppConfig.livewallpaperPackage);
            launchCsaIntent.putExtra("appScreen", appScreen);
            launchCsaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (appScreen.equals("detail")) {
                launchCsaIntent.putExtra("shortName", shortName);
                launchCsaIntent.putExtra("rid", String.valueOf(new Random().nextInt(1000)));
            }
            ctx.startActivity(launchCsaIntent);
        } catch (Exception e) {
            Log.e(TAG, "jumpWAVELW", e);
        }
    }

    private void processLocalNotification(Intent intent) {
        // Maps the four reminder actions: the A variants open the detail screen directly and the B
        // variants show the reminder dialog, each after logging its case.
        String action = intent.getStringExtra("extra_local_notification_action");
        // Apply action from reminder notification
        if ("action_open_set_wallpaper_screen".equals(action)) {
            sendReminderEvent("Notification_Remind_Lw", "A");
            viewModel.openWallpaperDetail(false);
        } else if ("action_open_remind_lw_exit_popup".equals(action)) {
            sendReminderEvent("Notification_Remind_Lw", "B");
            showApplyWallpaperReminder(ForgotApplyWallpaperDialog.NextScreen.WALLPAPER_APPLY,
                    "B", false);
        } else if ("action_open_set_keyboard_screen".equals(action)) {
            sendReminderEvent("Notification_Remind_Kb", "A");
            viewModel.openKeyboardDetail(false);
        } else if ("action_open_remind_kb_exit_popup".equals(action)) {
            sendReminderEvent("Notification_Remind_Kb", "B");
            showApplyThemeReminder(ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DOWNLOAD, "B", false);
        }
    }

    private void openWallpaperDetail(boolean showInterstitial) {
        NavigationSession.getInstance().start();
        Intent launchWallpaper = new Intent(this, WallpaperActivity.class);
        launchWallpaper.putExtra("extra_show_interstitial", showInterstitial);
        // The reward extra goes on one launch only, and the view model's reward action is consumed
        // with it.
        if (rewardActionPending) {
            rewardsViewModel.consumeRewardAction();
            launchWallpaper.putExtra("extra_reward_action", true);
            rewardActionPending = false;
        }
        startActivity(launchWallpaper);
    }

    private void processWaveNotification(Intent intent) {

        // The notification arrives as a serializable extra and is passed on unchanged in the
        // dialog's arguments.
        WaveNotification notification = (WaveNotification) intent.getSerializableExtra(
                "extra_notification_data");

        AppEventsLogger fbLogger = getFbLogger(this);
        if (fbLogger == null) {
            Log.d(TAG, "processWaveNotificationsIntent - fbLogger null");
            CrashLogger.log("Main", "processWaveNotificationsIntent - fbLogger null");
        } else {
            Bundle tapNotiBundle = WaveNotificationScheduler.createEventBundle("click", notification);
            fbLogger.logEvent("Notification", tapNotiBundle);
        }

        Bundle data = new Bundle();
        data.putSerializable("extra_notification_data", notification);

        // open the right section
        if ("app_screen".equals(notification.type)) {
            switch (notification.value) {
                case "new":
                    break;
                case "top":
                    break;
                case "local":
                    break;
                case "custom_theme":
                    break;
                case "more_themes":
                    startActivity(new Intent(this, MoreThemesActivity.class));
                    break;
                default:
                    break;
            }
            return;
        }

        FragmentManager manager = getSupportFragmentManager();
        // Showing a dialog fragment after state is saved throws, so the dialog is skipped then.
        if (isDestroyed() || manager.isStateSaved()) {
            Log.d(TAG, "processNotificationsIntent - activity destroyed. Skipping notification dialog.");
            CrashLogger.log("Main", "processNotificationsIntent - activity destroyed. Skipping notification dialog.");
            return;
        }

        WaveNotificationDialog dialog = new WaveNotificationDialog();
        dialog.setArguments(data);
        dialog.show(manager, "WaveNotificationDialog");
    }

    /**
     * Created lazily with the first context passed, then reused.
     */
    private ThemeHelper getThemeHelper(Context context) {
        if (themeHelper == null) {
            themeHelper = new ThemeHelper(context);
        }
        return themeHelper;
    }

    private void openKeyboardDetail(boolean showInterstitial) {
        NavigationSession.getInstance().start();
        Intent launchThemes = new Intent(this, CustomizationActivity.class);
        launchThemes.putExtra("extra_show_interstitial", showInterstitial);
        startActivity(launchThemes);
    }

    /**
     * With either keyboard package installed, it jumps to the keyboard with this app's theme.
     * Otherwise a download reminder dialog opens, and a show failure after state save is logged.
     */
    public static void applyTheme(FragmentActivity context) {
        if (isWaveKeyboardInstalled(context)) {
            jumpWaveKeyboard(context, "local");
            return;
        }
        DialogFragment dialog = ForgotApplyKeyboardDialog.newInstance(
                ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DOWNLOAD, "", false);
        try {
            dialog.show(context.getSupportFragmentManager(), "ForgotApplyKeyboard");
        } catch (IllegalStateException e) {
            CrashLogger.logException(e);
            Log.e(TAG, "applyTheme", e);
        }
        sendGaEvent("install_wave_dialog", "open",
                InstallReferrerSaver.getShortName());
    }

    private AppEventsLogger getFbLogger(Context context) {
        if (fbLogger == null) {
            fbLogger = AppEventsLogger.newLogger(context);
        }
        return fbLogger;
    }

    //If user tries to use the default theme & There's no wave keyboard
    public static void applyTheme(FragmentActivity context, String selectedLW) {
        // Same as the single-argument applyTheme, but for a chosen live wallpaper: the jump
        // carries that theme name and the dialog receives the selection.
        if (isWaveKeyboardInstalled(context)) {
            jumpWaveKeyboardWithTheme(context, "local", selectedLW);
            return;
        }
        DialogFragment dialog = ForgotApplyKeyboardDialog.newInstance(
                ForgotApplyKeyboardDialog.NextScreen.KEYBOARD_DOWNLOAD,
                "",
                false,
                true,
                selectedLW);
        try {
            dialog.show(context.getSupportFragmentManager(), "ForgotApplyKeyboard");
        } catch (IllegalStateException e) {
            CrashLogger.logException(e);
            Log.e(TAG, "applyTheme", e);
        }
        sendGaEvent("install_wave_dialog", "open", selectedLW);
    }

    public static void openUrl(Context ctx, String url) {
        Log.d(TAG, "openURL " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The URL opens only when some activity can handle it, so no ActivityNotFoundException is
        // thrown.
        if (intent.resolveActivity(ctx.getPackageManager()) != null) {
            ctx.startActivity(intent);
        }
    }

    private void sendFbEvent(String eventName, String action) {
        try {
            Bundle params = new Bundle();
            params.putString("action", action);
            getFbLogger(this).logEvent(eventName, params);
        } catch (Exception e) {
            Log.e(TAG, "sendFbEvent", e);
            CrashLogger.logException(e);
        }
    }

    /**
     * The parameters shift roles: action becomes the event category, label the event action and
     * value the event label.
     */
    public static void sendGaEvent(String action, String label, String value) {
        Tracker gaTracker = tracker;
        if (gaTracker == null) {
            return;
        }
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory(action);
        eventBuilder.setAction(label);
        eventBuilder.setLabel(value);
        gaTracker.send(eventBuilder.build());
    }

    public static void jumpWaveKeyboardWithTheme(Context ctx, String intentType, String themeShortName) {
        try {
            Intent intent = getWaveKeyboardLaunchIntent(ctx);
            intent.putExtra("intent_type", intentType);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (intentType.equals("local")) {
                // theme_name joins ConfigManager.THEME_WAVE_PACKAGE_SUFFIX and the short name with
                // a dot.
                intent.putExtra("theme_name", ConfigManager.THEME_WAVE_PACKAGE_SUFFIX + "." + themeShortName);
                intent.putExtra("rid", String.valueOf(new Random().nextInt(1000)));
            }
            if (intentType.equals("local")) {
                Toast.makeText(ctx, ctx.getString(R.string.thanks_continued), Toast.LENGTH_SHORT).show();
            }
            ctx.startActivity(intent);
        } catch (Exception e) {
            CrashLogger.logException(e);
            Log.e(TAG, "jumpWaveKeyboard", e);
        }
    }

    private void displayAd(AdResult2 adResult) {
        Log.d(TAG, "displayAd");
        // Null or errored results are logged and skipped, and empty results show nothing. Content
        // ads and native ads each go to their own layouts.
        if (adResult != null && !adResult.hasError()) {
            if (!adResult.isEmpty()) {
                if (adResult.isContentAd()) {
                    displayAdmobNative(((ContentAd) adResult).ad);
                } else if (adResult.isNativeAd()) {
                    displayUnifiedNative(((NativeAd) adResult).appInstallAd);
                }
            }
            return;
        }
        Log.d(TAG, "displayNative - error. Skipping.");
    }

    private void displayAdmobNative(com.google.android.gms.ads.formats.NativeAd nativeAd) {
        Log.d(TAG, "displayAdmobNative");
        AdViewFactory factory = new AdViewFactory(this);
        ViewGroup container;
        View view;
        // With the plus-icon layout, the ad goes into the button container and the max-height slot
        // is hidden. Otherwise the content and app-install layouts go into main_native_ad.
        if (BestThemeFlags.getInstance().plusIconLayout) {
            nativeMaxHeight.setVisibility(View.GONE);
            container = nativeAdButtonContainer;
            view = factory.createView(nativeAd, R.layout.admob_native_home_plus_icon);
        } else {
            view = factory.createView(nativeAd,
                    R.layout.admob_customization_native_content,
                    R.layout.admob_customization_native_app_install);
            container = findViewById(R.id.main_native_ad);
        }
        container.addView(view);
    }

    private void displayUnifiedNative(UnifiedNativeAd nativeAd) {
        Log.d(TAG, "displayAdmobNative");
        AdViewFactory factory = new AdViewFactory(this);
        // Unified native ads always use the plus-icon layout in the button container.
        nativeMaxHeight.setVisibility(View.GONE);
        View view = factory.createView(nativeAd, R.layout.admob_native_home_plus_icon);
        nativeAdButtonContainer.addView(view);
    }

    private void onWallpaperSelected(String shortName) {
        // The same event goes to three analytics services, and each send has its own try so one
        // failure doesn't skip the others.
        Bundle bundle = new Bundle();
        bundle.putString("shortName", shortName);
        bundle.putString("screen", "popup_exit");
        try {
            getFbLogger(this).logEvent("WallpaperSet", bundle);
        } catch (Exception e) {
            Log.e(TAG, "onWallpaperSelected", e);
            CrashLogger.logException(e);
        }
        try {
            FirebaseAnalytics.getInstance(this).logEvent("WallpaperSet", bundle);
        } catch (Exception e) {
            Log.e(TAG, "onWallpaperSelected", e);
            CrashLogger.logException(e);
        }
        Map<String, String> params = new HashMap<>();
        params.put("shortName", shortName);
        params.put("screen", "popup_exit");
        try {
            FlurryAgent.logEvent("WallpaperSet", params);
        } catch (Exception e) {
            Log.e(TAG, "onWallpaperSelected", e);
            CrashLogger.logException(e);
        }
    }

    private void showApplyWallpaperReminder(ForgotApplyWallpaperDialog.NextScreen screen, String reminderCase, boolean fromExit) {
        ForgotApplyWallpaperDialog.newInstance(AppUsageUtils.getWallpaperShortName(this), screen, fromExit, reminderCase)
                .show(getSupportFragmentManager(), "ForgotApplyWallpaper");
    }

    private void showApplyThemeReminder(ForgotApplyKeyboardDialog.NextScreen screen, String reminderCase, boolean fromExit) {
        DialogFragment dialog = ForgotApplyKeyboardDialog.newInstance(screen, reminderCase, fromExit);
        try {
            dialog.show(getSupportFragmentManager(), "ForgotApplyKeyboard");
        } catch (IllegalStateException e) {
            CrashLogger.logException(e);
            Log.e(TAG, "showApplyThemeReminder", e);
        }
    }

    private void processDeepLink(AppLinkData appLinkData) {
        // Stores the link's query parameters as usage settings; any of them may be null. Clearing
        // the intent first keeps the same link from being processed again through getIntent.
        try {
            if (appLinkData == null) {
                Log.w(TAG, "processDeepLink - Empty data. Skipping.");
                return;
            }
            Log.d(TAG, "processDeepLink");
            setIntent(null);
            Uri uri = appLinkData.getTargetUri();
            String keyboardApp = uri.getQueryParameter("keyboardapp");
            AppUsageUtils.setKeyboardApp(this, keyboardApp);
            String firstButton = uri.getQueryParameter("firstbutton");
            AppUsageUtils.setFirstButton(this, firstButton);
            AppUsageUtils.setMainFeature(this, uri.getQueryParameter("mainfeature"));
            String color = uri.getQueryParameter("color");
            AppUsageUtils.setColor(this, color);
            if (StringUtils.isNotEmpty(color) && !"nocolor".equals(color)) {
                sendTestDeeplinkFbEvent();
                AppUsageUtils.getDeeplinkEventCount(this);
            }
            Bundle featureBundle = new Bundle();
            featureBundle.putString("label", "lw");
            getFbLogger(this).logEvent("Main_Feature_Set", featureBundle);
            FirebaseAnalytics.getInstance(this).setUserProperty("Ad_Type_KB_or_LW", firstButton);
            if (StringUtils.isNotEmpty(keyboardApp)) {
                Bundle deepLinkBundle = new Bundle();
                deepLinkBundle.putString("label", "keyboardapp");
                deepLinkBundle.putString("App_Name", keyboardApp);
                getFbLogger(this).logEvent("FB_Deep_Link", deepLinkBundle);
            }
            // The ad referrer is kept URL-encoded as UTF-8.
            fbAdReferrer = uri.getQueryParameter("referrerfbad");
            if (StringUtils.isNotEmpty(fbAdReferrer)) {
                try {
                    fbAdReferrer = URLEncoder.encode(fbAdReferrer, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Emitted last, so shouldAutoDownloadWallpaper rechecks the main feature just stored
            // above.
            deepLinkSubject.onNext(DeepLinkInfo.from(appLinkData));
        } catch (Exception e) {
            CrashLogger.logException(new Exception("Deeplink error", e));
        }
    }

    private void sendReminderEvent(String eventName, String reminderCase) {
        try {
            Bundle params = new Bundle();
            params.putString("action", "click");
            params.putString("case", reminderCase);
            params.putString("type", AppUsageUtils.getFirstButton(getApplicationContext()));
            getFbLogger(getApplicationContext()).logEvent(eventName, params);
        } catch (Exception e) {
            Log.e(TAG, "sendFbEvent", e);
            CrashLogger.logException(e);
        }
    }

    private void showMessageDialog(String title, String message, String btnmessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
        // The value "no_title" means the dialog shows without a title.
        if (!title.equals("no_title")) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(btnmessage,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        builder.create().show();
    }

    private void sendSplitEvent(String eventName, String variant) {
        try {
            Bundle params = new Bundle();
            params.putString("variant", variant);
            getFbLogger(this).logEvent(eventName, params);
        } catch (Exception e) {
            Log.e(TAG, "sendFbEvent", e);
            CrashLogger.logException(e);
        }
    }

    private void openMoreThemes(boolean showInterstitial) {
        Intent launchThemes = new Intent(this, MoreThemesActivity.class);
        launchThemes.putExtra("extra_show_interstitial", showInterstitial);
        startActivity(launchThemes);
    }

    /**
     * Chooses the consent path from the user's region, and the lookup times out after 3 s. A
     * region named California, in any letter case, needs CCPA consent. Any other region goes to
     * the GDPR request with the popup skippable, and an error or timeout goes to the GDPR request
     * without that option.
     */
    private void checkCcpaStatus(Context context) {
        GeoLocationApi geoLocationApi = ApiClient.create(GeoLocationApi.class);
        getThemeHelper(this).logEvent("ccpa_started");
        // CCPA consent is only required for users located in California
        ccpaDisposable = geoLocationApi.getLocation("YOUR_GEOLOCATION_API_KEY").timeout(3L, TimeUnit.SECONDS)
                .map(response -> {
                    return response != null && response.getRegionName() != null
                            && response.getRegionName().toLowerCase().equals("california");
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(required -> {
                    if (required) {
                        consentEndTime = System.currentTimeMillis();
                        getThemeHelper(this).logEvent("ccpa_success_required");
                        ConsentHelper.setCcpaUser(context, true);
                        FragmentManager manager = getSupportFragmentManager();
                        // The form needs a resumed activity whose state is not yet saved;
                        // otherwise it waits for onResume.
                        if (AppState.getInstance().activityState.isResumed() && !manager.isStateSaved()) {
                            consentHelper.showConsentDialog(getSupportFragmentManager());
                        } else {
                            showConsentFormOnResume = true;
                        }
                        setupNavigationDrawer();
                    } else {
                        getThemeHelper(this).logEvent("ccpa_success_not_required");
                        requestGdprConsent(true);
                    }
                }, error -> {
                    error.printStackTrace();
                    getThemeHelper(this).logEvent("ccpa_error");
                    requestGdprConsent(false);
                });
    }

    public static void attachWallpaperThumb(Context context) {

        // The bundled thumbnail is written as a quality-100 JPEG, named after the short name, in
        // the app's external files directory. It is then offered through the FileProvider
        // authority packageName + ".provider" with read permission granted.
        File intentLocation = new File(context.getExternalFilesDir(null), InstallReferrerSaver.getShortName() + ".jpg");
        Bitmap theImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.wallpaper_thumb);

        try (OutputStream os = new FileOutputStream(intentLocation)) {
            theImage.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
        } catch (IOException e) {
            Log.w("ExternalStorage", "Error writing " + intentLocation, e);
        }

        Uri socialImage = FileProvider.getUriForFile(
                context,
                context.getApplicationContext()
                        .getPackageName() + ".provider",
                intentLocation);

        Intent shareIt = new Intent();
        shareIt.setAction(Intent.ACTION_ATTACH_DATA);
        shareIt.setDataAndType(socialImage, "image/jpeg");
        shareIt.putExtra("mimeType", "image/jpeg");
        shareIt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooserIntent = Intent.createChooser(shareIt, "Select service");
        chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooserIntent);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The drawer closes first and the action runs 200 ms later. The wallpaper and call-screen
        // items reuse their buttons through performClick, so the buttons' own listeners handle
        // them, and returning false leaves the item unselected.
        drawerLayout.closeDrawer(GravityCompat.START);
        new Handler().postDelayed(() -> {
            switch (menuItem.getItemId()) {
                case R.id.nav_my_wallpapers:
                    setWallpaperButton.performClick();
                    break;
                case R.id.nav_call_screen:
                    csaButton.performClick();
                    break;
                case R.id.nav_about:
                    Dialog dialog = aboutDialog;
                    if (dialog != null && dialog.isShowing()) {
                        aboutDialog.dismiss();
                    }
                    aboutDialog = new AboutDialog(this);
                    aboutDialog.show();
                    break;
                case R.id.nav_my_data:
                    onMyDataClick();
                    break;
                default:
                    break;
            }
        }, 200L);
        return false;
    }


    /**
     * Event with no data; posting it on the event bus makes a registered Main finish.
     */
    public static class ExitAppEvent {
    }
}
