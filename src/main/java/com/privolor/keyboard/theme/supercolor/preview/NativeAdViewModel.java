/*
 * Holds two native ad loaders for as long as this ViewModel lives. One is tagged for the keyboard
 * detail screen and one for the live wallpaper detail screen. Both use the same ad unit and
 * placement, differ only in the AdConfig screen value, and start requesting an ad as soon as the
 * ViewModel is created. Views subscribe through the two getters, and onCleared disposes both
 * loaders when the owner goes away.
 */
package com.privolor.keyboard.theme.supercolor.preview;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdConfig;
import com.privolor.keyboard.theme.supercolor.ads.NativeAd;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdBuffer;
import com.privolor.keyboard.theme.utils.ConsentHelper;

import io.reactivex.Observable;

public class NativeAdViewModel extends AndroidViewModel {

    private NativeAdBuffer keyboardAdLoader;
    private NativeAdBuffer liveWallpaperAdLoader;

    public NativeAdViewModel(@NonNull Application application) {
        super(application);

        NativeAdBuffer.NativeAdBufferBuilder keyboardBuilder = NativeAdBuffer.newBuilder(application);
        keyboardBuilder.setAdUnitId(getString(R.string.admob_native_main));
        keyboardBuilder.setPlacement("admob_native_set_wallpaper");
        keyboardBuilder.setAdCount(0);
        // The consent and CCPA flags are read once here, so a later change stored through
        // ConsentHelper only affects loaders built by a new ViewModel.
        keyboardBuilder.setPersonalizedAds(ConsentHelper.hasConsent(application));
        keyboardBuilder.setRestrictDataProcessing(ConsentHelper.isCcpaUser(application));

        AdConfig.AdConfigBuilder keyboardConfig = AdConfig.newBuilder();
        keyboardConfig.setScreen("detail_kb");
        keyboardBuilder.setConfig(keyboardConfig.build());

        keyboardAdLoader = keyboardBuilder.build();
        keyboardAdLoader.requestAd();

        NativeAdBuffer.NativeAdBufferBuilder liveWallpaperBuilder = NativeAdBuffer.newBuilder(application);
        liveWallpaperBuilder.setAdUnitId(getString(R.string.admob_native_main));
        liveWallpaperBuilder.setPlacement("admob_native_set_wallpaper");
        liveWallpaperBuilder.setAdCount(0);
        liveWallpaperBuilder.setPersonalizedAds(ConsentHelper.hasConsent(application));
        liveWallpaperBuilder.setRestrictDataProcessing(ConsentHelper.isCcpaUser(application));

        AdConfig.AdConfigBuilder liveWallpaperConfig = AdConfig.newBuilder();
        liveWallpaperConfig.setScreen("detail_lw");
        liveWallpaperBuilder.setConfig(liveWallpaperConfig.build());

        liveWallpaperAdLoader = liveWallpaperBuilder.build();
        liveWallpaperAdLoader.requestAd();
    }

    /**
     * Passes the subscribe flag straight to the keyboard loader's getNativeAd; NativeAdBuffer
     * decides what the flag changes.
     */
    public Observable<NativeAd> getKeyboardAd(boolean subscribe) {
        return keyboardAdLoader.getNativeAd(subscribe);
    }

    public Observable<NativeAd> getLiveWallpaperAd(boolean subscribe) {
        return liveWallpaperAdLoader.getNativeAd(subscribe);
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        // onCleared runs when the owning screen is finished for good, not on a configuration
        // change, so the loaders and their ads survive rotations and are released only here.
        if (keyboardAdLoader != null) {
            keyboardAdLoader.dispose();
        }

        if (liveWallpaperAdLoader != null) {
            liveWallpaperAdLoader.dispose();
        }
    }

    /**
     * Resolves resources through the Application, because the ViewModel holds no Activity context.
     */
    private String getString(int resid) {
        return getApplication().getString(resid);
    }
}
