package com.privolor.keyboard.theme.supercolor.ads;

/**
 * The shared failure marker, published instead of a stream error.
 */
public final class NativeAdFailure extends NativeAd {

    public static final NativeAdFailure INSTANCE = new NativeAdFailure();

    private NativeAdFailure() {
        super(null);
        failed = true;
    }
}
