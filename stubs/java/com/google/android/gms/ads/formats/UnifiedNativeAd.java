// Stand-in for Google Mobile Ads' UnifiedNativeAd (no ad network here): fixed texts; impression and click go to the loader's AdListener.
package com.google.android.gms.ads.formats;

import android.os.Bundle;

import com.google.android.gms.ads.AdListener;

public class UnifiedNativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final AdListener listener;
    private boolean impressionRecorded;
    private boolean destroyed;

    /** Stand-in only: the real ad comes from the network. */
    public UnifiedNativeAd(String headline, String body, String callToAction, AdListener listener) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.listener = listener;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    /** Reports onAdImpression once per ad; true when it did. */
    public boolean recordImpression(Bundle clickData) {
        if (impressionRecorded || destroyed) return false;
        impressionRecorded = true;
        if (listener != null) listener.onAdImpression();
        return true;
    }

    public void performClick(Bundle clickData) {
        if (destroyed || listener == null) return;
        listener.onAdClicked();
        listener.onAdOpened();
    }

    public void destroy() {
        destroyed = true;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
