// Stand-in for Google Mobile Ads' InterstitialAd (no ad network here): fills for a unit id; show() reports opened, then closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;

public final class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private boolean loading;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest request) {
        // Unlike the real ad, which throws IllegalStateException, a missing unit id only reports a
        // failure here.
        final boolean fill = adUnitId != null && !adUnitId.isEmpty();
        loading = true;
        main.post(() -> {
            loading = false;
            loaded = fill;
            if (adListener == null) return;
            if (fill) adListener.onAdLoaded();
            else adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        main.post(() -> {
            if (adListener != null) adListener.onAdOpened();
        });
        // Closed follows at once; a real interstitial waits for the user.
        main.post(() -> {
            if (adListener != null) adListener.onAdClosed();
        });
    }

    public String getMediationAdapterClassName() {
        return adUnitId == null || adUnitId.isEmpty() ? null : AdMobAdapter.class.getName();
    }
}
