// Stand-in for Google Mobile Ads' UnifiedNativeAdView (no ad network here): binding reports the impression, a call-to-action click the click.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View callToActionView;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setNativeAd(final UnifiedNativeAd ad) {
        if (ad == null) return;
        if (callToActionView != null) {
            // Only the call-to-action view reports clicks here, unlike the real view, which also
            // takes clicks on headline and body.
            callToActionView.setOnClickListener(v -> ad.performClick(null));
        }
        new Handler(Looper.getMainLooper()).post(() -> ad.recordImpression(null));
    }
}
