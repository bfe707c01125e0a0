package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.privolor.keyboard.theme.TestSupport;
import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

import static com.privolor.keyboard.theme.supercolor.ads.AdRequestExtrasTest.field;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NativeAdBufferTest {

    public static List<NativeAd> sub(Observable<NativeAd> source) {
        List<NativeAd> got = new ArrayList<>();
        source.subscribe(got::add);
        return got;
    }

    public static NativeAd first(Observable<NativeAd> source) {
        List<NativeAd> got = sub(source);
        assertTrue(TestSupport.waitFor(() -> !got.isEmpty(), 3000));
        return got.get(0);
    }

    // Rule: a fresh ad is served first; the seen ad only with refresh while no fresh one exists.
    @Test
    public void seenAdOnlyWithRefresh() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        NativeAdBuffer buf = NativeAdBuffer.newBuilder(ctx).setAdUnitId("unit").setPlacement("p").build();
        NativeAd a = first(buf.getNativeAd(false));
        assertSame(a, first(buf.getNativeAd(false)));
        new AdViewFactory(ctx).createView(a.appInstallAd, R.layout.admob_native_home_plus_icon);
        a.appInstallAd.recordImpression(null); // the impression now (its posted twin is then a no-op): a is seen, a new ad is requested
        List<NativeAd> refresh = sub(buf.getNativeAd(true)), plain = sub(buf.getNativeAd(false));
        assertTrue(TestSupport.waitFor(() -> !refresh.isEmpty() && !plain.isEmpty(), 3000));
        assertSame(a, refresh.get(0));
        assertNotSame(a, plain.get(0));
        assertSame(plain.get(0), first(buf.getNativeAd(true)));
        // an impression while no fresh ad waits (a seen ad shown again) leaves later impressions handled
        AdListener sdk = (AdListener) field(field(field(buf, "loader"), "adLoader"), "adListener");
        sdk.onAdImpression();
        sdk.onAdImpression();
        NativeAd c = first(buf.getNativeAd(false));
        sdk.onAdImpression();
        assertNotSame(c, first(buf.getNativeAd(false)));
    }
}
