// Stand-in for Google Mobile Ads' MobileAds (no ad network here): initialize only remembers the app id.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private static String appId;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        appId = applicationCode;
    }
}
