/*
 * Requests native ads from AdMob through an AdLoader built with adCount and consent extras, and
 * starts the first load from the constructor. Each delivered ad or failure becomes this LiveData's
 * value and is pushed to nativeAdSubject. Impressions go to statusSubject as IMPRESSION and opens
 * go to eventSubject as OPEN, and both are reported to AdAnalyticsHelper. An open stamps
 * lastOpenTime, and the next close sends the time spent.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.privolor.keyboard.theme.supercolor.helper.stats.StatisticsJobService;
import com.privolor.keyboard.theme.supercolor.usage.AppUsageUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.concurrent.TimeUnit;

/**
 * This class handles loading native ads from AdMob.
 */
@SuppressWarnings("unused")
public class NativeAdLoader extends MutableLiveData<NativeAdResult> {

    /**
     * Made with the private constructor, which completes nativeAdSubject, so subscribers to this
     * instance's getNativeAds get only completion.
     */
    public static final NativeAdLoader INSTANCE = new NativeAdLoader();

    /**
     * The native ad loader.
     */
    private AdLoader adLoader;

    /**
     * Set when an ad is delivered and reset by each loadAd. isReady combines it with the current
     * value.
     */
    private boolean loaded;

    /**
     * A BehaviorSubject, so a late subscriber still gets the latest ad or failure.
     */
    private Subject<NativeAdResult> nativeAdSubject = BehaviorSubject.<NativeAdResult>create().toSerialized();
    private Subject<AdStatus> statusSubject = BehaviorSubject.<AdStatus>create().toSerialized();

    private Subject<AdEvent> eventSubject = PublishSubject.<AdEvent>create().toSerialized();


    private boolean personalizedAds;
    private boolean restrictDataProcessing;

    private AdAnalyticsHelper analytics;
    private String placement;

    private AdConfig config = AdConfig.DEFAULT;
    private long lastOpenTime;

    /**
     * Always overwritten by the constructor argument. A NativeAdBuffer builder whose setAdCount
     * was never called passes 0 here.
     */
    private int adCount = 1;

    public NativeAdLoader(Context context,
                          String adUnitId,
                          String placement,
                          int adCount,
                          boolean personalizedAds,
                          boolean restrictDataProcessing,
                          AdConfig config) {
        this.adCount = adCount;
        this.personalizedAds = personalizedAds;
        this.restrictDataProcessing = restrictDataProcessing;
        this.placement = placement;
        if (config != null)
            this.config = config;
        analytics = new AdAnalyticsHelper(context);

        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);

        // Runs once for each delivered ad, possibly several times per request when adCount is
        // above 1.
        builder.forUnifiedNativeAd(nativeAd -> {
            loaded = true;
            publishAd(NativeAdResult.of(nativeAd));
        });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("AdmobNativeLoader", "onAdFailedToLoad errorCode " + errorCode);
                // A failure is published as NativeAdFailure.INSTANCE, and loaded stays false, so
                // isReady is false.
                publishAd(NativeAdFailure.INSTANCE);
            }

            @Override
            public void onAdImpression() {
                Log.d("AdmobNativeLoader", "onAdImpression");
                analytics.onNativeShown(NativeAdLoader.this.config.screen);
                // IMPRESSION is the status NativeAdBuffer uses to move a fresh ad into its seen
                // slot and request the next one.
                statusSubject.onNext(AdStatus.IMPRESSION);
                super.onAdImpression();
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("AdmobNativeLoader", "onAdLeftApplication");
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                Log.d("AdmobNativeLoader", "onAdLoaded");
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                Log.d("AdmobNativeLoader", "onAdOpened");
                // An open counts as the native click. The new total from incrementNativeClicks
                // goes to onNativeClicked, where a total of exactly 4 adds the level event.
                eventSubject.onNext(AdEvent.OPEN);
                lastOpenTime = System.currentTimeMillis();
                AppUsageUtils.recordAdClick(context);
                int clicks = AppUsageUtils.incrementNativeClicks(context);
                AppUsageUtils.markAdClicked(context);
                StatisticsJobService.schedule(context);
                analytics.onNativeClicked(clicks, NativeAdLoader.this.config.screen);
                super.onAdOpened();
            }

            @Override
            public void onAdClicked() {
                Log.d("AdmobNativeLoader", "onAdClicked");
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                Log.d("AdmobNativeLoader", "onAdClosed");
                // Time spent is sent before lastOpenTime is reset. In the other order it would see
                // 0 and send nothing.
                sendElapsedTime(context);
                lastOpenTime = 0;
                super.onAdClosed();
            }
        });

        NativeAdOptions.Builder optionsBuilder = new NativeAdOptions.Builder();
        optionsBuilder.setAdCount(this.adCount);

        builder.withNativeAdOptions(optionsBuilder.build());

        adLoader = builder.build();
        // Loading starts at construction, so callers need no first loadAd call.
        loadAd();
    }

    private NativeAdLoader() {
        nativeAdSubject.onComplete();
    }


    public Observable<AdEvent> getEvents() {
        return eventSubject;
    }

    public Observable<NativeAdResult> getNativeAds() {
        return nativeAdSubject.observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<AdStatus> getStatuses() {
        return statusSubject;
    }

    /**
     * Example: after a delivered ad, loaded is true and the value is that ad, so this returns
     * true. A later loadAd resets loaded and it returns false until the next ad arrives.
     */
    public boolean isReady() {
        if (!loaded) return false;
        NativeAdResult ad = getValue();
        return ad != null && !ad.isFailed();
    }

    public boolean isLoading() {
        return adLoader.isLoading();
    }

    public void loadAd() {
        // Cleared before the request, so isReady reports false while a new load is in progress.
        loaded = false;
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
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

        adLoader.loadAd(builder.build());
    }

    private void publishAd(NativeAdResult result) {
        // LiveData requires setValue on the main thread, so publishAd must run there.
        // nativeAdSubject carries the same result to Rx subscribers.
        setValue(result);
        nativeAdSubject.onNext(result);
    }

    private void sendElapsedTime(Context context) {
        if (context == null) return;
        if (lastOpenTime <= 0) return;
        // The same calculation as the interstitial: a click at 10,000 ms and a close at 75,500 ms
        // report 65 seconds.
        long ms = (System.currentTimeMillis() - lastOpenTime);
        int totalClick = AppUsageUtils.getInterstitialClicks(context) + AppUsageUtils.getNativeClicks(context);
        analytics.sendElapsedTimeSinceAdClick(placement, TimeUnit.MILLISECONDS.toSeconds(ms), totalClick);
    }
}
