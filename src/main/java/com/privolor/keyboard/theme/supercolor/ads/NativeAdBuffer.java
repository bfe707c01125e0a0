/*
 * Keeps native ads from one NativeAdLoader in two deques: readyAds holds fresh ads not yet
 * impressed, and seenAds holds the most recently impressed one. Ads arrive through onAdReceived.
 * An IMPRESSION status moves the head fresh ad into seenAds and asks for another. getNativeAd
 * serves the fresh head without removing it, falls back to the seen ad when refresh is true, and
 * otherwise waits on an io thread for a fresh ad. requestAd uses the loading flag so that only one
 * of its own requests is outstanding.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class NativeAdBuffer {

    private NativeAdLoader loader;

    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * A blocking deque, because takeFreshAd waits on it from an io thread while ads are added from
     * the main thread.
     */
    private BlockingDeque<NativeAd> readyAds = new LinkedBlockingDeque<>();
    private Deque<NativeAd> seenAds = new ArrayDeque<>();

    private AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Counts the loads started through requestAd. The load the loader starts in its own
     * constructor is not counted.
     */
    private AtomicInteger requestCount = new AtomicInteger(0);

    private final Consumer<NativeAd> onAdReceived = result -> {
        // loading is cleared even for a failed result, so the next requestAd can try again. Failed
        // results are never queued.
        loading.set(false);

        if (result.failed)
            return;

        readyAds.offerLast(result);
    };

    public static NativeAdBufferBuilder newBuilder(Context context) {
        NativeAdBufferBuilder builder = new NativeAdBufferBuilder();
        builder.setContext(context);
        return builder;
    }

    private final Consumer<AdStatus> onStatusChanged = status -> {
        if (AdStatus.IMPRESSION.equals(status)) {

            NativeAd ad = readyAds.pollFirst();
            // Null when the impression is a seen ad's: it stays in seenAds.
            if (ad != null) addToSeen(ad);

            // refresh ad if there is no fresh ad
            requestAd();
        } else if (AdStatus.ERROR.equals(status)) {
            loading.set(false);
        }
    };

    /**
     * Evaluated when getNativeAd builds its source, not at subscription, so the result is a
     * snapshot of readyAds at call time.
     */
    private Observable<NativeAd> peekFreshAd() {
        if (readyAds.isEmpty()) {
            return Observable.empty();
        }
        return Observable.just(readyAds.peekFirst());
    }

    private Observable<NativeAd> takeFreshAd() {
        return Observable.create(emitter -> {
            try {
                // takeFirst blocks until an ad exists, and offerFirst puts it straight back, so
                // waiting never takes the ad out of readyAds. Only an impression removes it. If
                // the wait is interrupted, the stream completes empty.
                NativeAd ad = readyAds.takeFirst();
                readyAds.offerFirst(ad);
                if (emitter.isDisposed())
                    return;
                emitter.onNext(ad);
                emitter.onComplete();
            } catch (InterruptedException e) {
                Log.v("AdmobNativeBuffered", "getFreshNativeWhenAvailable", e);
                if (emitter.isDisposed())
                    return;
                emitter.onComplete();
            }
        });
    }

    private Observable<NativeAd> peekSeenAd() {
        if (seenAds.isEmpty())
            return Observable.empty();
        return Observable.just(seenAds.peekFirst());
    }

    private boolean hasFreshAd() {
        return this.readyAds.size() >= 1;
    }


    private NativeAdBuffer(NativeAdBufferBuilder builder) {
        // The loader starts its first load inside its own constructor, before these subscriptions
        // exist.
        loader = new NativeAdLoader(
                builder.context,
                builder.adUnitId,
                builder.placement,
                builder.adCount,
                builder.personalizedAds,
                builder.restrictDataProcessing,
                builder.config);
        // The loader's BehaviorSubject replays its latest result, so this subscription receives
        // any ad that arrived before it was made.
        disposables.add(
                loader.getNativeAds()
                        .map(result -> result instanceof NativeAd ? (NativeAd) result : null)
                        .subscribe(onAdReceived, errorLogger("Native Ad observer")));

        disposables.add(
                loader.getStatuses()
                        .subscribe(onStatusChanged, errorLogger("Native Ad Status observer")));

    }


    /**
     * Request ad
     */
    public void requestAd() {

        // Nothing is requested while a fresh ad is queued, so ads are fetched only when the fresh
        // queue is empty.
        if (hasFreshAd()) {
            return;
        }

        // compareAndSet lets only one caller start a load until onAdReceived or an ERROR status
        // clears the flag.
        if (loading.compareAndSet(false, true)) {
            requestCount.incrementAndGet();
            loader.loadAd();
        }
    }

    /**
     * @param refresh Allow serving a previously seen ad.
     */
    public Observable<NativeAd> getNativeAd(boolean refresh) {

        //do not auto let go of the fresh. we will let go when impression events kicks in
        Observable<NativeAd> source;
        // Example: with readyAds empty and one seen ad, refresh true serves the seen ad at once.
        // refresh false waits on an io thread until the loader delivers a fresh ad.
        if (refresh) {
            source = Observable.concat(
                    peekFreshAd().doOnNext(resultLogger("getFreshNative() - Served FRESH ad!")),
                    peekSeenAd().doOnNext(resultLogger("getSeenNative() - Served USED ad!")),
                    takeFreshAd().subscribeOn(Schedulers.io()));
        } else {
            source = Observable.concat(
                    peekFreshAd().doOnNext(resultLogger("getFreshNative() - Served FRESH ad!")),
                    takeFreshAd().subscribeOn(Schedulers.io()));
        }

        // firstElement keeps the first item of the concat. concat subscribes to its sources in
        // order, so takeFreshAd runs and blocks only when the earlier sources were empty. The ad
        // is delivered on the main thread.
        return source
                .firstElement()
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Consumer<NativeAdResult> resultLogger(String prefix) {
        return item -> {
        };
    }

    private Consumer<Throwable> errorLogger(String message) {
        return throwable -> Log.e("AdmobNativeBuffered", message, throwable);
    }

    /**
     * The newest ad goes to the front and older ones are dropped from the back, so seenAds never
     * holds more than one ad.
     */
    private void addToSeen(NativeAd ad) {
        seenAds.offerFirst(ad);
        while (seenAds.size() > 1) {
            seenAds.pollLast();
        }
    }



    /**
     * Stops receiving ads and statuses from the loader. The loader itself is not stopped.
     */
    public void dispose() {
        disposables.clear();
    }

    @SuppressWarnings("unused")
    public static final class NativeAdBufferBuilder {
        private Context context;
        private String adUnitId;
        private String placement;
        private int adCount;
        private boolean personalizedAds;
        private boolean restrictDataProcessing;
        private AdConfig config = AdConfig.DEFAULT;

        private NativeAdBufferBuilder() {
        }

        public NativeAdBufferBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public NativeAdBufferBuilder setPlacement(String placement) {
            this.placement = placement;
            return this;
        }

        public NativeAdBufferBuilder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public NativeAdBufferBuilder setRestrictDataProcessing(boolean restrictDataProcessing) {
            this.restrictDataProcessing = restrictDataProcessing;
            return this;
        }

        public NativeAdBufferBuilder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public NativeAdBufferBuilder setPersonalizedAds(boolean personalizedAds) {
            this.personalizedAds = personalizedAds;
            return this;
        }

        public NativeAdBufferBuilder setConfig(AdConfig config) {
            this.config = config;
            return this;
        }

        public NativeAdBuffer build() {
            return new NativeAdBuffer(this);
        }
    }
}
