package com.privolor.keyboard.theme.supercolor.ads;

/**
 * Base of the native-ad results: a loaded ad (NativeAd, ContentAd) or the failure marker.
 */
public abstract class AdResult2 {

    public boolean isFailed() {
        return false;
    }

    public boolean hasError() {
        return isFailed();
    }

    /** True when the result carries no ad. */
    public abstract boolean isEmpty();

    public boolean isContentAd() {
        return this instanceof ContentAd;
    }

    public boolean isNativeAd() {
        return this instanceof NativeAd;
    }
}
