/*
 * Loads one unified native ad through a NativeAdLoader and shows it in a full-screen dialog over
 * an activity. load builds the loader and its two subscriptions on first use and asks it for
 * another ad on later calls. Results arrive in onResult, which stores the ad and reports READY or
 * ERROR through the status LiveData and the optional listener. show hands the stored ad to one
 * dialog and clears it, and closing that dialog destroys the ad, reports CLOSED and, with
 * autoReload, starts the next load.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.utils.ConsentHelper;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A native ad shown full screen over an activity, in a full-screen dialog with a close button.
 */
public class NativeFullscreenAd {

    /** Placeholder before a real ad exists: never loaded, show() does nothing. */
    public static final NativeFullscreenAd EMPTY = new NativeFullscreenAd(null, null, null, false, null);

    private final Context context;
    private final String adUnitId;
    private final String placement;
    private final boolean autoReload;
    private final AdConfig config;
    /**
     * Starts at CREATED; AdManager reads it to skip loads already LOADING.
     */
    private final MutableLiveData<AdStatus> status = new MutableLiveData<>(AdStatus.CREATED);
    private final CompositeDisposable disposables = new CompositeDisposable();

    private AdStateListener listener;
    private NativeAdLoader loader;
    /**
     * The ad ready to show; null before any result, after a failure and once shown, which is what
     * isLoaded reports.
     */
    private UnifiedNativeAd ad;

    public NativeFullscreenAd(Context context, String adUnitId, String placement, boolean autoReload, AdConfig config) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.placement = placement;
        this.autoReload = autoReload;
        this.config = config;
    }

    public void setListener(AdStateListener listener) {
        this.listener = listener;
    }

    public LiveData<AdStatus> getStatus() {
        return status;
    }

    public boolean isLoaded() {
        return ad != null;
    }

    /** Requests an ad; the first call builds the loader, which starts the request itself. */
    public void load() {
        // EMPTY has no context, so load does nothing for it and its status stays CREATED.
        if (context == null) return;
        setStatus(AdStatus.LOADING);
        if (loader == null) {
            // Asks for one ad with the consent flags read at the first load; later loads reuse
            // this loader and its flags.
            loader = new NativeAdLoader(context, adUnitId, placement, 1,
                    ConsentHelper.hasConsent(context), ConsentHelper.isCcpaUser(context), config);
            // A stream error is only logged, and the status stays LOADING.
            disposables.add(loader.getNativeAds().subscribe(this::onResult,
                    e -> Log.e("NativeFullscreenAd", "load", e)));
            disposables.add(loader.getEvents().subscribe(event -> {
                // Clicks reach the listener only while one is set.
                if (AdEvent.OPEN == event && listener != null) listener.onAdClicked();
            }));
        } else {
            loader.loadAd();
        }
    }

    private void onResult(NativeAdResult result) {
        // The failure marker, an empty NativeAd and any other result type all count as an error.
        if (result instanceof NativeAd && !result.isFailed() && !result.isEmpty()) {
            ad = ((NativeAd) result).appInstallAd;
            setStatus(AdStatus.READY);
            if (listener != null) listener.onAdLoaded();
        } else {
            // A failure also drops any earlier ad that was not shown.
            ad = null;
            setStatus(AdStatus.ERROR);
            if (listener != null) listener.onAdFailedToLoad();
        }
    }

    /** Shows the loaded ad over the activity it was built with; false when nothing was shown. */
    public boolean show() {
        // Works only when this ad was built with an Activity; with the application context given
        // by AdManager it returns false.
        return context instanceof Activity && show((Activity) context);
    }

    public boolean show(Activity activity) {
        // Returns false with no side effects when no ad is ready or the activity is finishing.
        if (ad == null || activity == null || activity.isFinishing()) return false;
        // Kept in a local so the dismiss listener destroys this ad even if another one has loaded
        // into the field by then.
        final UnifiedNativeAd shown = ad;
        ad = null; // one show per loaded ad
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View view = new AdViewFactory(activity).createView(shown, R.layout.native_fullscreen_ad);
        View close = view.findViewById(R.id.native_fullscreen_close);
        // The layout may have no close button; the dialog can still be dismissed with back.
        if (close != null) close.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        // Runs on every dismissal path, the close button and back alike.
        dialog.setOnDismissListener(d -> onClosed(shown));
        dialog.show();
        return true;
    }

    private void onClosed(UnifiedNativeAd shown) {
        shown.destroy();
        setStatus(AdStatus.CLOSED);
        if (listener != null) listener.onAdClosed();
        // With autoReload the next ad is requested as soon as one closes.
        if (autoReload) load();
    }

    private void setStatus(AdStatus value) {
        // setValue is allowed only on the main thread; from other threads the value goes through
        // postValue and is delivered later.
        if (Looper.myLooper() == Looper.getMainLooper()) status.setValue(value);
        else status.postValue(value);
    }
}
