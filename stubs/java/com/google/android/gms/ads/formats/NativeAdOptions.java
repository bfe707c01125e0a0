// Stand-in for Google Mobile Ads' NativeAdOptions (no ad network here): holds the requested ad count.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    private final int adCount;

    private NativeAdOptions(int adCount) {
        this.adCount = adCount;
    }

    public int getAdCount() {
        return adCount;
    }

    public static final class Builder {
        private int adCount = 1;

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(adCount);
        }
    }
}
