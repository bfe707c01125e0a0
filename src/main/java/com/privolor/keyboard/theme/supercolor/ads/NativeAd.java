/*
 * Wraps one UnifiedNativeAd as a native load result; failed marks a failure, and a null ad makes
 * the result empty.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * A loaded unified native ad.
 */
public class NativeAd extends NativeAdResult {

    public final UnifiedNativeAd appInstallAd;
    public boolean failed;

    public NativeAd(UnifiedNativeAd appInstallAd) {
        this.appInstallAd = appInstallAd;
    }

    @Override
    public boolean isFailed() {
        return failed;
    }

    @Override
    public boolean isEmpty() {
        return appInstallAd == null;
    }
}
