package com.privolor.keyboard.theme.supercolor.ads;

/**
 * A loaded native ad of the older formats (content or app install).
 */
public class ContentAd extends AdResult2 {

    public final com.google.android.gms.ads.formats.NativeAd ad;

    public ContentAd(com.google.android.gms.ads.formats.NativeAd ad) {
        this.ad = ad;
    }

    @Override
    public boolean isEmpty() {
        return ad == null;
    }
}
