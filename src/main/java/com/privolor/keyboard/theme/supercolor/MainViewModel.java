/*
 * Holds main-screen state for gating ads before navigation. Each open* request decides whether an
 * interstitial, a native fullscreen ad or no ad comes first, and posts the resulting UserAction to
 * userActionLiveData for the UI to act on. initAds must run first: it has AdManager load the ads,
 * keeps the loader references, and attaches their statuses and the main native ad to the two
 * mediator LiveData objects. start() reads the install referrer once and requests the dynamic
 * feature modules when either one is missing. refresh() fetches the config and the installed-apps
 * list again.
 */
package com.privolor.keyboard.theme.supercolor;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.tasks.Task;
import com.privolor.keyboard.data.ConfigManager;
import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdConfig;
import com.privolor.keyboard.theme.supercolor.ads.AdManager;
import com.privolor.keyboard.theme.supercolor.ads.AdResult2;
import com.privolor.keyboard.theme.supercolor.ads.AdStatus;
import com.privolor.keyboard.theme.supercolor.ads.InterstitialAdLoader;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdLoader;
import com.privolor.keyboard.theme.supercolor.ads.NativeFullscreenAd;
import com.privolor.keyboard.theme.supercolor.usage.AppUsageUtils;
import com.privolor.keyboard.theme.utils.ConsentHelper;
import com.privolor.keyboard.theme.utils.CrashLogger;
import com.privolor.keyboard.theme.utils.ReferrerHelper;
import com.privolor.livewallpaper.data.InstalledAppRepository;
import com.privolor.livewallpaper.util.AppState;

public class MainViewModel extends AndroidViewModel {

    /**
     * The _INTERSTITIAL and _NATIVE_FS variants tell the observer which ad to show before opening
     * the destination, and the plain ones mean open it directly.
     */
    public enum UserAction {
        MAIN,
        KEYBOARD_DETAIL,
        KEYBOARD_DETAIL_INTERSTITIAL,
        KEYBOARD_DETAIL_NATIVE_FS,
        WALLPAPER_DETAIL,
        WALLPAPER_DETAIL_INTERSTITIAL,
        WALLPAPER_DETAIL_NATIVE_FS,
        MORE_THEMES,
        MORE_THEMES_INTERSTITIAL,
        MORE_THEMES_NATIVE_FS,
        PREMIUM_APP,
        MY_DATA
    }

    private AdManager adsManager;
    private InterstitialAdLoader keyboardAd;
    private InterstitialAdLoader wallpaperAd;
    private InterstitialAdLoader moreThemesAd;
    private InterstitialAdLoader premiumAppAd;
    private NativeFullscreenAd nativeFullscreenAd;
    private NativeAdLoader nativeMainAd;

    /**
     * Set to true by initAds and to false after every open* call. shouldShowAd reads it only
     * together with adsSuppressed.
     */
    private boolean canShowAd = true;

    private boolean adsInitialized;

    private MediatorLiveData<UserAction> userActionLiveData;
    private MediatorLiveData<AdResult2> nativeAdLiveData;
    /**
     * The most recent navigation target. Each open* method overwrites it before posting.
     */
    private UserAction userAction = UserAction.MAIN;

    /**
     * Starts as false, and nothing in this class changes it afterwards.
     */
    private MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<Boolean>();

    SplitInstallManager splitInstallManager;

    /**
     * True when the last navigation chose an ad. For example, if a keyboard detail shows an
     * interstitial, the next open* finds shouldShowAd false and goes direct, resetting this to
     * false, so the one after that may show an ad again.
     */
    private boolean adShown;
    private boolean adsSuppressed;

    public MainViewModel(Application application) {
        super(application);

        loadingLiveData.setValue(false);

        adsManager = AdManager.getInstance(getApplication());
        userActionLiveData = new MediatorLiveData<>();
        nativeAdLiveData = new MediatorLiveData<>();
        // Used by start() and the has*Module checks to see which dynamic feature modules are
        // installed.
        splitInstallManager = SplitInstallManagerFactory.create(application);
    }

    /**
     * Attached to every ad status source in initAds. MediatorLiveData only observes its sources
     * while it has active observers of its own.
     */
    private final Observer<AdStatus> statusObserver = new Observer<AdStatus>() {
        @Override
        public void onChanged(AdStatus status) {
            if (AdStatus.CLOSED.equals(status)) {

            }
        }
    };

    /**
     * Forwards a successful native result with postValue. A null or failed result attaches a
     * loader again only when nativeMainAd is still null; otherwise nothing is posted and the last
     * value stays.
     */
    private final Observer<AdResult2> nativeObserver = new Observer<AdResult2>() {
        @Override
        public void onChanged(AdResult2 adResult) {

            if (adResult != null && !adResult.isFailed()) {
                nativeAdLiveData.postValue(adResult);
            } else {
                if (nativeMainAd == null) {
                    nativeAdLiveData.addSource(getOrCreateNativeAd(), nativeObserver);
                }
            }
        }
    };

    private String getString(int stringId) {
        return getApplication().getString(stringId);
    }

    /**
     * Builds the loader on first use for the "home" screen, with one ad and the ad unit from a
     * string resource. The consent and CCPA flags are read only at that moment, so the cached
     * loader keeps them.
     */
    private NativeAdLoader getOrCreateNativeAd() {
        if (nativeMainAd == null) {
            AdConfig.AdConfigBuilder builder = AdConfig.newBuilder();
            builder.setScreen("home");
            AdConfig adConfig = builder.build();

            nativeMainAd = new NativeAdLoader(getApplication(), getString(R.string.admob_native_main), "admob_native_main", 1,
                    ConsentHelper.hasConsent(getApplication()), ConsentHelper.isCcpaUser(getApplication()), adConfig);
        }

        return nativeMainAd;
    }

    /**
     * Gives false when the loaded config turns ads off, and the config check is skipped while no
     * config exists. suppressAds blocks ads only while canShowAd is true, which is after initAds
     * and before the first open* call; after that only adShown decides.
     */
    private boolean shouldShowAd() {

        if (AppState.getInstance().config != null && !AppState.getInstance().config.isAdsEnabled()) {
            return false;
        }

        if (canShowAd && adsSuppressed) {
            return false;
        }

        return !adShown;
    }

    public LiveData<AdResult2> getNativeAdLiveData() {
        return nativeAdLiveData;
    }

    public LiveData<UserAction> getUserActionLiveData() {
        return userActionLiveData;
    }

    public LiveData<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }

    /**
     * Must run before any navigation can choose an ad, because the ad fields stay null until here.
     * All five status sources share one observer, and the native main ad feeds nativeAdLiveData.
     */
    public void initAds() {
        adsManager.loadAds();

        keyboardAd = adsManager.getKeyboardAd();
        wallpaperAd = adsManager.getWallpaperAd();
        moreThemesAd = adsManager.getMoreThemesAd();
        premiumAppAd = adsManager.getPremiumAppAd();
        nativeFullscreenAd = adsManager.getNativeFullscreenAd();

        userActionLiveData.addSource(keyboardAd.getStatus(), statusObserver);
        userActionLiveData.addSource(wallpaperAd.getStatus(), statusObserver);
        userActionLiveData.addSource(moreThemesAd.getStatus(), statusObserver);
        userActionLiveData.addSource(premiumAppAd.getStatus(), statusObserver);
        userActionLiveData.addSource(nativeFullscreenAd.getStatus(), statusObserver);

        NativeAdLoader ad = getOrCreateNativeAd();
        nativeAdLiveData.addSource(ad, nativeObserver);

        canShowAd = true;
        adsInitialized = true;
    }

    public boolean isAdsInitialized() {
        return adsInitialized;
    }

    /**
     * Matches by module name against the set of installed split modules.
     */
    public boolean hasLibgdxModule() {
        return splitInstallManager.getInstalledModules().contains("LibgdxModule");
    }

    public boolean hasResourcesModule() {
        return splitInstallManager.getInstalledModules().contains("ResourcesModule");
    }

    /**
     * Reports whether the startup interstitial is loaded, which is the same ad
     * InterstitialAdActivity shows for the STARTUP placement.
     */
    public boolean isPremiumAdReady() {
        return adsManager.getStartupAd().isLoaded();
    }

    public void refreshAds() {
        adsManager.reloadAds();
    }

    public void suppressAds() {
        adsSuppressed = true;
    }

    /**
     * Reports LOADING until initAds has stored the keyboard ad. After that it returns the current
     * LiveData value, which may still be null.
     */
    public AdStatus getKeyboardAdStatus() {
        if (keyboardAd == null) {
            return AdStatus.LOADING;
        }

        return keyboardAd.getStatus().getValue();
    }

    /**
     * Status of the startup interstitial, the ad that loadStartupAd loads.
     */
    public AdStatus getAdStatus() {
        return adsManager.getStartupAd().getStatus().getValue();
    }

    public void loadStartupAd() {
        adsManager.getStartupAd().loadAd();
    }

    /**
     * One-shot start-up work: the install referrer, then the dynamic modules when one is missing.
     */
    public void start() {
        checkInstallReferrer();
        if (!hasLibgdxModule() || !hasResourcesModule()) {
            installModules();
        }
    }

    public boolean hasConfig() {
        return AppState.getInstance().config != null;
    }

    public boolean hasInstalledApps() {
        return !InstalledAppRepository.get().getInstalledApps().isEmpty();
    }

    /**
     * Requests the config and the installed-apps list again.
     */
    public void refresh() {
        ConfigManager.get().fetch(getApplication());
        InstalledAppRepository.get().fetchInstalledApps("refresh");
    }

    /**
     * Records the open even when no ad follows. It prefers the keyboard interstitial and falls
     * back to the native fullscreen ad, otherwise it goes direct. postValue lets this run from any
     * thread, but if several values are posted before the main thread runs, observers see only the
     * latest.
     */
    public void openKeyboardDetail(boolean showAd) {
        AppUsageUtils.setKeyboardDetailOpened(getApplication());

        userAction = UserAction.KEYBOARD_DETAIL;

        if (showAd && shouldShowAd() && keyboardAd != null && keyboardAd.isLoaded()) {
            adShown = true;
            userAction = UserAction.KEYBOARD_DETAIL_INTERSTITIAL;
            userActionLiveData.postValue(userAction);
        } else if (showAd && shouldShowAd() && nativeFullscreenAd != null && nativeFullscreenAd.isLoaded()) {
            adShown = true;
            userAction = UserAction.KEYBOARD_DETAIL_NATIVE_FS;
            userActionLiveData.postValue(userAction);
        } else {
            adShown = false;
            userActionLiveData.postValue(userAction);
        }

        // Cleared after every navigation, so suppressAds no longer affects later choices.
        canShowAd = false;
    }

    /**
     * Passes showAd as false, so no ad is chosen.
     */
    void openKeyboardDetailNoAd() {
        openKeyboardDetail(false);
    }

    /**
     * Same choice as openKeyboardDetail, but using the wallpaper interstitial.
     */
    public void openWallpaperDetail(boolean showAd) {
        AppUsageUtils.setWallpaperDetailOpened(getApplication());

        userAction = UserAction.WALLPAPER_DETAIL;

        if (showAd && shouldShowAd() && wallpaperAd != null && wallpaperAd.isLoaded()) {
            adShown = true;
            userAction = UserAction.WALLPAPER_DETAIL_INTERSTITIAL;
            userActionLiveData.postValue(userAction);
        } else if (showAd && shouldShowAd() && nativeFullscreenAd != null && nativeFullscreenAd.isLoaded()) {
            adShown = true;
            userAction = UserAction.WALLPAPER_DETAIL_NATIVE_FS;
            userActionLiveData.postValue(userAction);
        } else {
            adShown = false;
            userActionLiveData.postValue(userAction);
        }

        canShowAd = false;
    }

    /**
     * Takes no showAd flag, so an ad is always considered here, subject to shouldShowAd.
     */
    void openMoreThemes() {
        userAction = UserAction.MORE_THEMES;

        if (shouldShowAd() && moreThemesAd != null && moreThemesAd.isLoaded()) {
            adShown = true;
            userAction = UserAction.MORE_THEMES_INTERSTITIAL;
            userActionLiveData.postValue(userAction);
        } else if (shouldShowAd() && nativeFullscreenAd != null && nativeFullscreenAd.isLoaded()) {
            adShown = true;
            userAction = UserAction.MORE_THEMES_NATIVE_FS;
            userActionLiveData.postValue(userAction);
        } else {
            adShown = false;
            userActionLiveData.postValue(userAction);
        }

        canShowAd = false;
    }

    public void openWallpaperDetailNoAd() {
        openWallpaperDetail(false);
    }

    /**
     * Never shows an ad, and resets adShown so the next navigation may show one.
     */
    void openMyData() {
        userAction = UserAction.MY_DATA;
        adShown = false;
        userActionLiveData.postValue(userAction);

        canShowAd = false;
    }

    /**
     * Opens the destination with no ad and resets adShown, like openMyData.
     */
    void openPremiumApp() {
        userAction = UserAction.PREMIUM_APP;
        adShown = false;
        userActionLiveData.postValue(userAction);

        canShowAd = false;
    }

    /**
     * Returns early once the referrer has been read. The read flag is set only after a successful
     * read and save, so any failure means the next call tries again.
     */
    public void checkInstallReferrer() {
        final Context context = getApplication();
        if (AppUsageUtils.isInstallReferrerRead(context)) return;

        final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        client.startConnection(new InstallReferrerStateListener() {

            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                boolean success = false;
                String errorMessage = "";

                // Any response code not listed leaves success false and errorMessage empty.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        success = true;
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        errorMessage = "FEATURE_NOT_SUPPORTED";
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        errorMessage = "SERVICE_UNAVAILABLE";
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
                        errorMessage = "DEVELOPER_ERROR";
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED:
                        errorMessage = "SERVICE_DISCONNECTED";
                        break;
                }

                if (success) {
                    // A failure while reading or saving the referrer is logged and reported to the
                    // crash logger, and it does not mark the referrer as read.
                    try {
                        ReferrerDetails response = client.getInstallReferrer();
                        String installReferrer = response.getInstallReferrer();
                        Log.i(TAG, "installReferrer " + installReferrer);
                        new ReferrerHelper().saveReferrer(context,  installReferrer);
                        AppUsageUtils.setInstallReferrerRead(context);
                    } catch (Exception e) {
                        Log.e(TAG, "readInstallReferrer", e);
                        CrashLogger.logException(e);
                    }
                } else {
                    Log.w(TAG, "onInstallReferrerSetupFinished - error code: " + errorMessage);
                }

                // The connection is closed after every setup result, whether it succeeded or
                // failed.
                client.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    /**
     * Requests both modules in one request, even if one is already installed. The listeners only
     * report whether the install request started, not whether the install finished.
     */
    public void installModules() {
        SplitInstallRequest.Builder builder = SplitInstallRequest.newBuilder();
        builder.addModule("LibgdxModule");
        builder.addModule("ResourcesModule");
        SplitInstallRequest request = builder.build();
        Task<Integer> task = splitInstallManager.startInstall(request);
        task.addOnSuccessListener(sessionId -> Log.d(TAG, "Install starting LibgdxModule"));
        task.addOnFailureListener(e -> Log.e(TAG, "Install request error LibgdxModule", e));
    }

    private static final String TAG = "MainViewModel";

}
