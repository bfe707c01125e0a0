// Stand-in for Google Mobile Ads' NativeAppInstallAd (no ad network here): the texts of an app-install ad.
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd extends NativeAd {
    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();
}
