// Stand-in for Google Mobile Ads' NativeContentAd (no ad network here): the texts of a content ad.
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd extends NativeAd {
    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();
}
