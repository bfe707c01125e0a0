// Stand-in for Google Mobile Ads' formats.NativeAd (no ad network here): the base of the content and app-install formats.
package com.google.android.gms.ads.formats;

public abstract class NativeAd {
}
