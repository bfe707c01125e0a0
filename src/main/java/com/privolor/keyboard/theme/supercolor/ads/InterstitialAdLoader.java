/*
 * Loads and shows one AdMob interstitial and reports its status on two channels, a LiveData and a
 * BehaviorSubject, which loadAd and the listener always update together. The expected order is
 * construct, loadAd, wait for READY, then show. After the ad closes the status becomes CLOSED and,
 * with autoReload, a new load is posted 100 ms later. A click stamps lastOpenTime, and the next
 * close turns it into an ad_time_spent event.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.privolor.keyboard.theme.supercolor.helper.stats.StatisticsJobService;
import com.privolor.keyboard.theme.supercolor.usage.AppUsageUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

/**
 * This class handles loading and displaying an interstitial ad from AdMob.
 */
public class InterstitialAdLoader {

    /**
     * Made with the private constructor, so it has no InterstitialAd: isLoaded returns false and
     * show does nothing on it.
     */
    public static final InterstitialAdLoader INSTANCE = new InterstitialAdLoader();

    /**
     * Held weakly so the loader does not keep the context alive. Once it is cleared, click
     * bookkeeping and time-spent events are skipped.
     */
    private WeakReference<Context> contextRef;
    private boolean personalizedAds;
    private boolean restrictDataProcessing;

    private AdAnalyticsHelper analytics;

    /**
     * The interstitial ad.
     */
    private InterstitialAd interstitialAd;

    /**
     * Current status of the interstitial ad.
     */
    private MutableLiveData<AdStatus> statusLiveData;
    private Subject<AdStatus> statusSubject;

    private boolean autoReload;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private AdConfig config = AdConfig.DEFAULT;
    /**
     * Milliseconds of the last click, or 0 when no click is pending. Set in onAdClicked, cleared
     * in onAdClosed.
     */
    private long lastOpenTime;
    private String placement;

    /**
     * The InterstitialAd requests with adUnitId. placement is used only as the name in the
     * ad_time_spent event.
     */
    public InterstitialAdLoader(Context context,
                                String adUnitId,
                                String placement,
                                boolean personalizedAds,
                                boolean restrictDataProcessing,
                                boolean autoReload,
                                AdConfig config) {
        contextRef = new WeakReference<>(context);
        this.personalizedAds = personalizedAds;
        this.placement = placement;
        this.restrictDataProcessing = restrictDataProcessing;
        this.autoReload = autoReload;
        if (config != null)
            this.config = config;
        analytics = new AdAnalyticsHelper(context);

        // Create the InterstitialAd and set it up.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(adListener);

        statusLiveData = new MutableLiveData<>();
        // LiveData requires setValue on the main thread, so this constructor must be called there.
        // The listener uses postValue instead.
        statusLiveData.setValue(AdStatus.CREATED);

        statusSubject = BehaviorSubject.<AdStatus>create().toSerialized();
        // Seeding CREATED means observeStatus subscribers get a value at once, since a
        // BehaviorSubject replays its latest item.
        statusSubject.onNext(AdStatus.CREATED);
    }

    private InterstitialAdLoader() {
        statusLiveData = new MutableLiveData<>();
        statusLiveData.setValue(AdStatus.CREATED);

        statusSubject = BehaviorSubject.<AdStatus>create().toSerialized();
        statusSubject.onNext(AdStatus.CREATED);
    }

    private final AdListener adListener = new AdListener() {


        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.e("AdmobInterstitialLoader", "adListener - onAdFailedToLoad " + errorCode);
            // ERROR goes to both channels. Nothing here retries, so after a failure the caller
            // must call loadAd again, unless a later close triggers autoReload.
            statusLiveData.postValue(AdStatus.ERROR);
            statusSubject.onNext(AdStatus.ERROR);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded() {
            statusLiveData.postValue(AdStatus.READY);
            statusSubject.onNext(AdStatus.READY);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdClicked() {
            // This timestamp is what sendElapsedTimeEvent measures from when the ad closes.
            lastOpenTime = System.currentTimeMillis();

            Context context = contextRef.get();
            // Usage counters and statistics scheduling need a live context, but the analytics call
            // below runs even when the context is gone.
            if (context != null) {
                AppUsageUtils.recordAdClick(context);
                AppUsageUtils.incrementInterstitialClicks(context);
                AppUsageUtils.markAdClicked(context);
                StatisticsJobService.schedule(context);
            }

            analytics.onInterstitialClicked(config.screen);
            super.onAdClicked();
        }

        @Override
        public void onAdClosed() {
            statusLiveData.postValue(AdStatus.CLOSED);
            statusSubject.onNext(AdStatus.CLOSED);
            // The time-spent event must be sent before lastOpenTime is reset. In the other order
            // it would always see 0 and send nothing.
            sendElapsedTimeEvent();
            lastOpenTime = 0;
            // The reload is posted to the main looper after 100 ms, not started inside the close
            // callback.
            if (autoReload) mainHandler.postDelayed(() -> loadAd(), 100);
        }
    };


    private void sendElapsedTimeEvent() {
        Context context = contextRef.get();
        if (context == null)
            return;

        if (lastOpenTime <= 0)
            return;

        // Example: a click at 10,000 ms and a close at 75,500 ms give 65,500 ms, which toSeconds
        // truncates to 65.
        long ms = (System.currentTimeMillis() - lastOpenTime);
        int totalClick = AppUsageUtils.getInterstitialClicks(context) + AppUsageUtils.getNativeClicks(context);

        analytics.sendElapsedTimeSinceAdClick(this.placement, TimeUnit.MILLISECONDS.toSeconds(ms), totalClick);
    }

    public Observable<AdStatus> observeStatus() {
        return statusSubject;
    }



    public boolean isLoaded() {
        if (interstitialAd == null) return false;
        // On the main thread the SDK is asked directly. Other threads read the LiveData value,
        // which can lag because postValue delivers later, so a READY just posted may still read as
        // not loaded.
        if (Looper.getMainLooper() == Looper.myLooper())
            return interstitialAd.isLoaded();
        else
            return AdStatus.READY.equals(statusLiveData.getValue());
    }


    /**
     * Load an ad
     */
    public void loadAd() {
        // LOADING is published before the request is built, so observers see it even if the SDK
        // fails at once.
        statusLiveData.postValue(AdStatus.LOADING);
        statusSubject.onNext(AdStatus.LOADING);
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!personalizedAds) {
            // Request non-personalized ads using the extras Bundle.
            Bundle extras = new Bundle();
            if (restrictDataProcessing) {
                extras.putInt("rdp", 1);
            } else {
                extras.putString("npa", "1");
            }
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        AdRequest request = builder.build();
        interstitialAd.loadAd(request);
    }


    /**
     * Show an ad
     */
    public void show() {
        // When no ad is loaded, show does nothing and reports nothing. Analytics are recorded only
        // for an ad that was actually shown.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            Log.d("AdmobInterstitialLoader", "" + interstitialAd.getMediationAdapterClassName());
            analytics.onInterstitialShown(this.config.screen);
            analytics.sendActivityStateOnInterstitialShow();
        }
    }


    public LiveData<AdStatus> getStatus() {
        return statusLiveData;
    }
}
