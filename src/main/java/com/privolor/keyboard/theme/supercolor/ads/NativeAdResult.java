package com.privolor.keyboard.theme.supercolor.ads;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Result of a native load: a NativeAd, or NativeAdFailure.INSTANCE.
 */
public abstract class NativeAdResult extends AdResult2 {

    /** Wraps a loaded unified ad; a null ad counts as a failure. */
    public static NativeAdResult of(UnifiedNativeAd nativeAd) {
        return nativeAd == null ? NativeAdFailure.INSTANCE : new NativeAd(nativeAd);
    }
}
