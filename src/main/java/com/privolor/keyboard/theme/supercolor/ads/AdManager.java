/*
 * Keeps one lazily created singleton, bound to the application context, that owns an interstitial
 * loader per placement and one native fullscreen ad. The startup loader exists from construction,
 * while the four other loaders and the native ad stay placeholders until loadAds replaces them and
 * starts their loads. loadAds and reloadAds call each other depending on adsLoaded, so either may
 * be called first. Each loader takes the consent, CCPA and color values current when it is
 * created.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;

import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.usage.AppUsageUtils;
import com.privolor.keyboard.theme.utils.ConsentHelper;

/**
 * Application-wide owner of one interstitial loader per placement and of the shared native
 * fullscreen ad. Before loadAds() the getters return the placeholders, except the startup ad.
 */
public class AdManager {

    /**
     * Created on the first getInstance and never reset.
     */
    private static AdManager instance;

    private final Context context;
    private InterstitialAdLoader startupAd;
    private InterstitialAdLoader keyboardAd = InterstitialAdLoader.INSTANCE;
    private InterstitialAdLoader wallpaperAd = InterstitialAdLoader.INSTANCE;
    private InterstitialAdLoader moreThemesAd = InterstitialAdLoader.INSTANCE;
    private InterstitialAdLoader premiumAppAd = InterstitialAdLoader.INSTANCE;
    private NativeFullscreenAd nativeFullscreenAd = NativeFullscreenAd.EMPTY;
    /**
     * Set by the first loadAds; decides whether loadAds and reloadAds build everything or only
     * reload.
     */
    private boolean adsLoaded;

    private AdManager(Context context) {
        this.context = context;
        // Built here, but this class never starts its load.
        startupAd = createStartupAd();
    }

    /**
     * Synchronized so two threads cannot build two instances; the application context is stored so
     * no activity is held.
     */
    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context.getApplicationContext());
        }
        return instance;
    }

    private InterstitialAdLoader createStartupAd() {
        // The only placement created with autoReload off.
        return create(R.string.admob_interstitial_startup, "admob_interstitial_startup", "on_start", false);
    }

    /** Consent flags are read now, so a loader follows the consent at its creation. */
    private InterstitialAdLoader create(int adUnitRes, String name, String screen, boolean autoReload) {
        AdConfig config = AdConfig.newBuilder().setColor(AppUsageUtils.getColor(context)).setScreen(screen).build();
        return new InterstitialAdLoader(context, context.getString(adUnitRes), name,
                ConsentHelper.hasConsent(context), ConsentHelper.isCcpaUser(context), autoReload, config);
    }

    public InterstitialAdLoader getStartupAd() {
        return startupAd;
    }

    public InterstitialAdLoader getKeyboardAd() {
        return keyboardAd;
    }

    public InterstitialAdLoader getWallpaperAd() {
        return wallpaperAd;
    }

    public InterstitialAdLoader getMoreThemesAd() {
        return moreThemesAd;
    }

    public InterstitialAdLoader getPremiumAppAd() {
        return premiumAppAd;
    }

    public NativeFullscreenAd getNativeFullscreenAd() {
        return nativeFullscreenAd;
    }

    /** Builds the placement loaders and starts their loads; runs once (later calls reload). */
    public void loadAds() {
        // A repeat call only reloads what is neither loaded nor loading.
        if (adsLoaded) {
            reloadAds();
            return;
        }
        adsLoaded = true;
        // A startup loader never used yet is rebuilt, so it takes the consent settled by now.
        if (AdStatus.CREATED.equals(startupAd.getStatus().getValue())) {
            // A startup loader that has left CREATED, by loading or showing, is kept as it is.
            startupAd = createStartupAd();
        }
        // Each placement gets its own ad unit, analytics name and screen tag, all with autoReload
        // on.
        keyboardAd = create(R.string.admob_interstitial_keyboard, "admob_interstitial_keyboard", "detail_kb", true);
        wallpaperAd = create(R.string.admob_interstitial_wallpaper, "admob_interstitial_wallpaper", "detail_lw", true);
        moreThemesAd = create(R.string.admob_interstitial_more_themes, "admob_interstitial_more_themes", "more_themes", true);
        premiumAppAd = create(R.string.admob_interstitial_premium_app, "admob_interstitial_premium_app", "premium_app", true);
        // The native ad uses the startup native unit with the "home" screen tag and reloads after
        // each close.
        nativeFullscreenAd = new NativeFullscreenAd(context, context.getString(R.string.admob_native_fullscreen_startup),
                "admob_native_fs", true,
                AdConfig.newBuilder().setColor(AppUsageUtils.getColor(context)).setScreen("home").build());
        // The four placements and the native ad start loading at once; the startup loader is not
        // loaded here.
        keyboardAd.loadAd();
        wallpaperAd.loadAd();
        moreThemesAd.loadAd();
        premiumAppAd.loadAd();
        nativeFullscreenAd.load();
    }

    /** Loads again every placement ad that is neither ready nor loading. */
    public void reloadAds() {
        // Before the first build the full build runs instead, so the placements are created before
        // they are reloaded.
        if (!adsLoaded) {
            loadAds();
            return;
        }
        // startupAd is not in this list, so reloadAds never reloads it.
        for (InterstitialAdLoader ad : new InterstitialAdLoader[]{keyboardAd, wallpaperAd, moreThemesAd, premiumAppAd}) {
            // Skips loaders that report loaded or whose status is LOADING, so no second request
            // starts on a busy loader.
            if (!ad.isLoaded() && !AdStatus.LOADING.equals(ad.getStatus().getValue())) {
                ad.loadAd();
            }
        }
        // The native ad counts as loaded only while it holds an unshown ad; after a show or a
        // failure it is loaded again here.
        if (!nativeFullscreenAd.isLoaded() && !AdStatus.LOADING.equals(nativeFullscreenAd.getStatus().getValue())) {
            nativeFullscreenAd.load();
        }
    }
}
