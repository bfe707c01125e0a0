/*
 * Exercises the analytics events that native and interstitial ad loaders send, checked through the
 * AppEventsLogger lines that TestSupport.logged reads. The native loader's first ad is bound into
 * a home layout view, so showing it logs a show event and each call-to-action click updates a
 * running count. An interstitial is then loaded and shown, and its listener's click is fired
 * directly to check the click event and the later time-spent event.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.privolor.keyboard.theme.TestSupport;
import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.privolor.keyboard.theme.TestSupport.logged;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AdAnalyticsHelperTest {

    private static final String FB = "AppEventsLogger";

    // Job 32: show/click events of the loaders, level event on the 4th native click, time spent after a click.
    @Test
    public void loaderEvents() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The AdConfig screen value is what appears as screen=home in the show event.
        NativeAdLoader nat = new NativeAdLoader(ctx, "unit", "admob_native_main", 1, false, false,
                AdConfig.newBuilder().setScreen("home").build());
        NativeAd ad = NativeAdBufferTest.first(nat.getNativeAds().cast(NativeAd.class));
        UnifiedNativeAdView v = (UnifiedNativeAdView) new AdViewFactory(ctx).createView(ad.appInstallAd, R.layout.admob_native_home_plus_icon);
        TestSupport.idle(100);
        assertTrue(logged(FB, "logEvent show_admob_native") && logged(FB, "screen=home"));
        View cta = v.getCallToActionView();
        // Three clicks log count=3 but no level event. The fourth click is the one that logs
        // fb_mobile_level_achieved with fb_level=4.
        for (int i = 1; i <= 3; i++) cta.performClick();
        assertTrue(logged(FB, "count=3"));
        assertFalse(logged(FB, "fb_mobile_level_achieved"));
        cta.performClick();
        assertTrue(logged(FB, "logEvent fb_mobile_level_achieved Bundle[{fb_level=4}]"));

        InterstitialAdLoader in = new InterstitialAdLoader(ctx, "unit", "admob_interstitial_keyboard", false, false,
                false, AdConfig.newBuilder().setScreen("detail_kb").build());
        in.loadAd();
        TestSupport.idle(100);
        in.show();
        assertTrue(logged(FB, "logEvent show_admob_interstitial Bundle[{action=detail_kb}]"));
        // Time spent is reported only after a click, so showing the ad alone must not log it.
        assertFalse(logged(FB, "ad_time_spent"));
        ((InterstitialAd) AdRequestExtrasTest.field(in, "interstitialAd")).getAdListener().onAdClicked();
        assertTrue(logged(FB, "logEvent click_admob_interstitial Bundle[{action=detail_kb}]"));
        TestSupport.idle(100);
        // clicks_total=5 is the four native clicks plus this interstitial click, so the total
        // spans ad formats. The event appears only after idling, not at the click itself.
        assertTrue(logged(FB, "logEvent ad_time_spent") && logged(FB, "name=admob_interstitial_keyboard")
                && logged(FB, "clicks_total=5"));
    }
}
