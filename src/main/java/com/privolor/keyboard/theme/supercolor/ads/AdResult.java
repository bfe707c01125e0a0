/*
 * Immutable result of a banner load: an AdView plus loaded and failed flags. The constructor and
 * builder are private, so fromAdView and EMPTY are the only ways code outside this class gets an
 * instance.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import com.google.android.gms.ads.AdView;

public class AdResult {

    /**
     * A successful result: loaded true, failed false, holding the given view. BannerAd publishes
     * one each time its AdView reports a load.
     */
    public static AdResult fromAdView(AdView adView) {
        AdResultBuilder builder = AdResult.newBuilder();
        builder.setLoaded(true);
        builder.setFailed(false);
        builder.setAdView(adView);
        return builder.build();
    }

    /**
     * Shared no-ad result with both flags false and no view. BannerAd publishes it when a load
     * fails, so failed stays false even then.
     */
    public static final AdResult EMPTY;

    static {
        AdResultBuilder builder = AdResult.newBuilder();
        builder.setLoaded(false);
        builder.setFailed(false);
        builder.setAdView(null);
        EMPTY = builder.build();
    }

    private final AdView adView;
    private final boolean loaded;
    private final boolean failed;

    private AdResult(AdResultBuilder builder) {
        adView = builder.adView;
        loaded = builder.loaded;
        failed = builder.failed;
    }

    private static AdResultBuilder newBuilder() {
        return new AdResultBuilder();
    }

    private static final class AdResultBuilder {
        private AdView adView;
        private boolean loaded;
        private boolean failed;

        public AdResultBuilder setAdView(AdView adView) {
            this.adView = adView;
            return this;
        }

        public AdResultBuilder setLoaded(boolean loaded) {
            this.loaded = loaded;
            return this;
        }

        public AdResultBuilder setFailed(boolean failed) {
            this.failed = failed;
            return this;
        }

        public AdResult build() {
            return new AdResult(this);
        }
    }
}
