/*
 * Tests the keyboard ad stream of a NativeAdViewModel created through a ViewModelProvider. Each
 * ad, once shown through AdViewFactory, is replaced by a different ad on the next request, and
 * after the ViewModelStore is cleared the last ad keeps coming back. Ads are read with the shared
 * first helper, which subscribes and waits up to 3 s for the first emission.
 */
package com.privolor.keyboard.theme.supercolor.preview;

import android.app.Application;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.privolor.keyboard.theme.TestSupport;
import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdViewFactory;
import com.privolor.keyboard.theme.supercolor.ads.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.privolor.keyboard.theme.supercolor.ads.NativeAdBufferTest.first;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NativeAdViewModelTest {

    /**
     * Binding the ad into a view is what counts it as shown; the idle lets the impression this
     * triggers be handled before the next request.
     */
    private static void show(NativeAd ad) {
        new AdViewFactory(RuntimeEnvironment.getApplication()).createView(ad.appInstallAd, R.layout.admob_native_home_plus_icon);
        TestSupport.idle(100);
    }

    // Job 30: ads requested at construction; each impression retires the ad and another comes; clear stops it.
    @Test
    public void freshAdsUntilCleared() {
        Application app = RuntimeEnvironment.getApplication();
        ViewModelStore store = new ViewModelStore();
        // Built through the provider and its Android factory, not directly, so the view model
        // belongs to store and store.clear() reaches it.
        NativeAdViewModel vm = new ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory.getInstance(app))
                .get(NativeAdViewModel.class);
        NativeAd a = first(vm.getKeyboardAd(false));
        show(a);
        NativeAd b = first(vm.getKeyboardAd(false));
        assertNotSame(a, b);
        show(b);
        NativeAd c = first(vm.getKeyboardAd(false));
        assertNotSame(a, c);
        assertNotSame(b, c);
        // Clearing the store tears the view model down, so showing c afterwards no longer retires
        // it and c is served again.
        store.clear();
        show(c);
        assertSame(c, first(vm.getKeyboardAd(false)));
    }
}
