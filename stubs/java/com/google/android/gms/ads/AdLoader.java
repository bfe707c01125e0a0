// Stand-in for Google Mobile Ads' AdLoader (no ad network here): a load with a unit id delivers one UnifiedNativeAd, posted.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class AdLoader {
    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedListener;
    private final AdListener adListener;
    /**
     * Stored but never read here; the SDK applies native ad options to its requests.
     */
    private final NativeAdOptions options;
    private boolean loading;

    private AdLoader(Builder b) {
        adUnitId = b.adUnitId;
        unifiedListener = b.unifiedListener;
        adListener = b.adListener;
        options = b.options;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * The request is ignored. Instead of contacting an ad server as the SDK does, load posts one
     * fixed ad for any non-empty unit id.
     */
    public void loadAd(AdRequest request) {
        load();
    }

    public void loadAd(PublisherAdRequest request) {
        load();
    }

    private void load() {
        final boolean fill = adUnitId != null && !adUnitId.isEmpty();
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            if (fill) {
                UnifiedNativeAd ad = new UnifiedNativeAd("Sample ad", "An ad for unit " + adUnitId, "Open", adListener);
                if (unifiedListener != null) unifiedListener.onUnifiedNativeAdLoaded(ad);
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedListener;
        private AdListener adListener;
        private NativeAdOptions options;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            unifiedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            this.options = options;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
