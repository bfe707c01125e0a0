/*
 * Wraps one AdMob AdView. The constructor creates the view and wires its listener, and load()
 * sends a request. Listener callbacks push load results into resultSubject and open events into
 * eventSubject, and report impressions and opens to AdAnalyticsHelper. resultSubject is a
 * BehaviorSubject, so a subscriber still gets the latest outcome if it subscribes after the load
 * finished. Nothing is requested until load() is called.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.privolor.keyboard.theme.supercolor.usage.AppUsageUtils;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

@SuppressWarnings("unused")
public class BannerAd {

    static {
        new BannerAd();
    }

    private AdView adView;

    private boolean personalizedAds;
    private boolean restrictDataProcessing;
    private AdAnalyticsHelper analytics;

    private boolean loaded;

    /**
     * Replaced only when a non-null config is passed, so config.screen stays null unless the
     * caller set it.
     */
    private AdConfig config = AdConfig.DEFAULT;

    private Subject<AdEvent> eventSubject = PublishSubject.<AdEvent>create().toSerialized();

    private Subject<AdResult> resultSubject = BehaviorSubject.<AdResult>create().toSerialized();
    private long lastOpenTime;

    public BannerAd(Context context,
                    String adUnitId,
                    AdSize adSize,
                    String placement,
                    boolean personalizedAds,
                    boolean restrictDataProcessing,
                    AdConfig config) {
        this.personalizedAds = personalizedAds;
        this.restrictDataProcessing = restrictDataProcessing;
        analytics = new AdAnalyticsHelper(context);

        if (config != null) {
            this.config = config;
        }

        adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(adSize);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                lastOpenTime = 0L;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // A failure reaches subscribers as AdResult.EMPTY, a normal item, not as an error
                // on the stream.
                publishResult(AdResult.EMPTY);
            }

            @Override
            public void onAdImpression() {
                analytics.onAdmobBannerShow(BannerAd.this.config.screen);
                super.onAdImpression();
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
                loaded = true;
                publishResult(AdResult.fromAdView(adView));
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                // An open counts as the banner click: it emits OPEN, records an ad click in app
                // usage and logs click_admob_banner with the configured screen.
                eventSubject.onNext(AdEvent.OPEN);
                AppUsageUtils.recordAdClick(context);
                analytics.onAdmobBannerClick(BannerAd.this.config.screen);
                super.onAdOpened();
            }

            @Override
            public void onAdClicked() {
            }
        });

    }

    private BannerAd() {
        resultSubject.onComplete();
    }

    private void publishResult(AdResult adResult) {
        resultSubject.onNext(adResult);
    }

    /**
     * Personalized requests carry no extras. Otherwise restrictDataProcessing picks "rdp" = 1 in
     * place of "npa" = "1", so exactly one of the two is sent. Example: personalizedAds false and
     * restrictDataProcessing true give extras {rdp: 1}.
     */
    public void load() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!personalizedAds) {
            Bundle extras = new Bundle();
            if (restrictDataProcessing) {
                extras.putInt("rdp", 1);
            } else {
                extras.putString("npa", "1");
            }
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        adView.loadAd(builder.build());
    }

    public AdView getAdView() {
        return adView;
    }
}
