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

/**
 * Holds one ad buffer per detail screen, keyboard and live wallpaper, so each screen gets its own
 * ad and both are released together with the view model.
 */
public class NativeAdViewModel extends AndroidViewModel {

    private NativeAdBuffer keyboardAdLoader;
    private NativeAdBuffer liveWallpaperAdLoader;

    public NativeAdViewModel(@NonNull Application application) {
        super(application);

        NativeAdBuffer.NativeAdBufferBuilder b = NativeAdBuffer.newBuilder(application);
        b.setAdUnitId(getString3(R.string.admob_native_main));
        b.setPlacement("admob_native_set_wallpaper");
        b.setAdCount(0);
        // Consent is read once here; a later change applies only to loaders built by a new view
        // model.
        b.setPersonalizedAds(ConsentHelper.hasConsent(application));
        b.setRestrictDataProcessing(ConsentHelper.isCcpaUser(application));

        AdConfig.AdConfigBuilder acb = AdConfig.newBuilder();
        acb.setScreen("detail_kb");
        b.setConfig(acb.build());

        keyboardAdLoader = b.build();
        // Loading starts at construction, before any screen subscribes.
        keyboardAdLoader.requestAd();

        NativeAdBuffer.NativeAdBufferBuilder b2 = NativeAdBuffer.newBuilder(application);
        b2.setAdUnitId(getString3(R.string.admob_native_main));
        b2.setPlacement("admob_native_set_wallpaper");
        b2.setAdCount(0);
        b2.setPersonalizedAds(ConsentHelper.hasConsent(application));
        b2.setRestrictDataProcessing(ConsentHelper.isCcpaUser(application));

        AdConfig.AdConfigBuilder acb2 = AdConfig.newBuilder();
        acb2.setScreen("detail_lw");
        b2.setConfig(acb2.build());

        liveWallpaperAdLoader = b2.build();
        liveWallpaperAdLoader.requestAd();
    }

    public Observable<NativeAd> getKeyboardAd(boolean subscribe) {
        return keyboardAdLoader.getNativeAd(subscribe);
    }

    public Observable<NativeAd> getLiveWallpaperAd(boolean subscribe) {
        return liveWallpaperAdLoader.getNativeAd(subscribe);
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        // Both buffers are released when the view model is cleared.
        if (keyboardAdLoader != null) {
            keyboardAdLoader.dispose();
        }

        if (liveWallpaperAdLoader != null) {
            liveWallpaperAdLoader.dispose();
        }
    }

    private String getString3(int resid) {
        return getApplication().getString(resid);
    }
}
