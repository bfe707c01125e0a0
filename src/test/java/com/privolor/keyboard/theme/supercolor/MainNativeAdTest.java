/*
 * A single Robolectric test that launches Main, waits for the native ad view to appear in its
 * slot, and then forces a load failure on the view model's ad listener, reached by reflection. The
 * test expects the view already shown to stay and the live data not to be marked failed.
 */
package com.privolor.keyboard.theme.supercolor;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.privolor.keyboard.theme.TestSupport;
import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.privolor.keyboard.theme.supercolor.ads.AdRequestExtrasTest.field;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MainNativeAdTest {

    // Job 24: the main native ad's AdViewFactory view is shown in its slot; a failed load adds nothing.
    @Test
    public void nativeAdAddedToSlotFailureSkipped() throws Exception {
        Main main = TestSupport.launchMain(null);
        ViewGroup slot = main.findViewById(R.id.main_native_ad_button);
        // The slot is polled for up to 3000 ms, because the ad is loaded asynchronously.
        assertTrue(TestSupport.waitFor(() -> slot.getChildCount() > 0, 3000));
        UnifiedNativeAdView view = (UnifiedNativeAdView) slot.getChildAt(0);
        assertTrue(view.isShown());
        assertEquals("Sample ad", ((TextView) view.getHeadlineView()).getText().toString());
        MainViewModel vm = ViewModelProviders.of(main).get(MainViewModel.class);
        // AdRequestExtrasTest.field reads a private field by name. Chained three times, it reaches
        // vm.nativeMainAd.adLoader.adListener.
        AdListener loader = (AdListener) field(field(field(vm, "nativeMainAd"), "adLoader"), "adListener");
        // Error code 3 is passed straight into the listener's failure callback, without going
        // through a real load.
        loader.onAdFailedToLoad(3);
        TestSupport.idle(200);
        // A count of exactly 1 shows that the failure neither removed the existing ad nor added
        // another view.
        assertEquals(1, slot.getChildCount());
        assertFalse(vm.getNativeAdLiveData().getValue().isFailed());
    }
}
