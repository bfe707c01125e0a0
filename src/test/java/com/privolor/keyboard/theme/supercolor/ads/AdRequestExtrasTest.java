/*
 * Captures the AdMob network extras of each ad request by shadowing the build methods of
 * AdRequest.Builder and PublisherAdRequest.Builder, and checks them against the stored consent
 * state. Each shadow calls the real build, stores the extras bundle in the static last, and
 * returns the request. Resetting last to "-" before each load lets check tell a load that built no
 * request from one built without extras. Other tests in the package reuse check and field.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.privolor.keyboard.theme.utils.ConsentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.util.reflector.Reflector.reflector;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AdRequestExtrasTest.Req.class, AdRequestExtrasTest.PubReq.class})
public class AdRequestExtrasTest {

    /** AdMob extras of the last request built; "-" when none was built. */
    static Object last = "-";

    // Rule: interstitial and native requests carry npa="1" without consent, rdp=1 (only) for CCPA, none with consent.
    @Test
    public void loadersFollowConsent() {
        Context ctx = RuntimeEnvironment.getApplication();
        // c goes through three states: 0 is no consent and no CCPA, 1 is no consent with CCPA, and
        // 2 is consent without CCPA.
        for (int c = 0; c < 3; c++) {
            ConsentHelper.setConsent(ctx, c == 2);
            ConsentHelper.setCcpaUser(ctx, c == 1);
            // The flags are read back through ConsentHelper rather than derived from c, so the
            // stored consent round trip is covered too.
            boolean p = ConsentHelper.hasConsent(ctx), r = ConsentHelper.isCcpaUser(ctx);
            last = "-";
            new InterstitialAdLoader(ctx, "unit", "name", p, r, false, null).loadAd();
            check(c);
            last = "-";
            // loadAd is not called here, so the native loader's constructor alone must build the
            // request.
            new NativeAdLoader(ctx, "unit", "name", 1, p, r, null);
            check(c);
        }
    }

    /** c: 0 = npa, 1 = rdp, 2 = no extras. */
    static void check(int c) {
        assertNotEquals("-", last);
        Bundle b = (Bundle) last;
        // Case 2 expects a null bundle; the other cases expect exactly one entry, so npa and rdp
        // never appear together.
        assertEquals(c == 2 ? null : 1, b == null ? null : b.size());
        if (c == 0) assertEquals("1", b.getString("npa"));
        if (c == 1) assertEquals(1, b.getInt("rdp"));
    }

    // Looks only at fields declared by the object's own class. An inherited field throws
    // NoSuchFieldException.
    public static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Implements(AdRequest.Builder.class)
    public static class Req {
        @RealObject AdRequest.Builder real;

        @Implementation
        protected AdRequest build() {
            // @Direct runs the real build and skips this shadow; calling build on real instead
            // would come straight back here.
            AdRequest r = reflector(B.class, real).build();
            last = r.getNetworkExtrasBundle(AdMobAdapter.class);
            return r;
        }

        @ForType(AdRequest.Builder.class)
        interface B {
            @Direct AdRequest build();
        }
    }

    @Implements(PublisherAdRequest.Builder.class)
    public static class PubReq {
        @RealObject PublisherAdRequest.Builder real;

        @Implementation
        protected PublisherAdRequest build() {
            PublisherAdRequest r = reflector(B.class, real).build();
            last = r.getNetworkExtrasBundle(AdMobAdapter.class);
            return r;
        }

        @ForType(PublisherAdRequest.Builder.class)
        interface B {
            @Direct PublisherAdRequest build();
        }
    }
}
