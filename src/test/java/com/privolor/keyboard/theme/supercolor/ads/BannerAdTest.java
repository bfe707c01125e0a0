/*
 * Loads BannerAd instances with the current consent state and checks the AdMob extras, the
 * published result and click tracking. Only the AdRequest.Builder shadow is installed, so each
 * load leaves its extras in AdRequestExtrasTest.last for check to read. Consent settings persist
 * between loads, so the three loads move from no consent, to CCPA, to personalized ads allowed.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdSize;
import com.privolor.keyboard.theme.TestSupport;
import com.privolor.keyboard.theme.utils.ConsentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

import static com.privolor.keyboard.theme.supercolor.ads.AdRequestExtrasTest.check;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdRequestExtrasTest.Req.class)
public class BannerAdTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private BannerAd load(String unit) {
        // Reset so that check fails if this load builds no request.
        AdRequestExtrasTest.last = "-";
        BannerAd b = new BannerAd(ctx, unit, AdSize.BANNER, "banner", ConsentHelper.hasConsent(ctx),
                ConsentHelper.isCcpaUser(ctx), AdConfig.newBuilder().setScreen("detail_lw").build());
        b.load();
        return b;
    }

    @SuppressWarnings("unchecked")
    private static AdResult result(BannerAd b) throws Exception {
        List<AdResult> got = new ArrayList<>();
        ((Observable<AdResult>) AdRequestExtrasTest.field(b, "resultSubject")).subscribe(got::add);
        TestSupport.idle(100);
        assertEquals(1, got.size());
        return got.get(0);
    }

    // Job 31: npa / rdp / no extras by consent; loaded or EMPTY result published; an open counts as a click.
    @Test
    public void extrasByConsentResultsAndClick() throws Exception {
        BannerAd b = load("unit");
        check(0);
        ConsentHelper.setCcpaUser(ctx, true);
        load("unit");
        check(1);
        ConsentHelper.allowPersonalizedAds(ctx);
        load("unit");
        check(2);
        assertNotSame(AdResult.EMPTY, result(b));
        // The first banner, with unit "unit", publishes a real result, while an empty unit id
        // yields AdResult.EMPTY.
        assertSame(AdResult.EMPTY, result(load("")));
        // Opening the ad counts as a click: it logs click_admob_banner with the screen and raises
        // ad_clicks in the default preferences to 1.
        b.getAdView().getAdListener().onAdOpened();
        assertTrue(TestSupport.logged("AppEventsLogger", "logEvent click_admob_banner Bundle[{screen=detail_lw}]"));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(ctx).getInt("ad_clicks", 0));
    }
}
