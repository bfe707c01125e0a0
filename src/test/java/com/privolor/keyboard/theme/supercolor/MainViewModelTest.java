/*
 * Calls MainViewModel's navigation methods and reads back the UserAction each one emits, to check
 * which ad variant is chosen. setUp resets ads through MainNavigationTest.freshAds, saves and
 * nulls the shared AppState config, and records every emitted action in a list that is observed
 * forever. tearDown puts the saved config back so other tests find it unchanged.
 */
package com.privolor.keyboard.theme.supercolor;

import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.TestSupport;
import com.privolor.keyboard.theme.supercolor.ads.AdManager;
import com.privolor.livewallpaper.util.AppState;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.privolor.keyboard.theme.supercolor.MainViewModel.UserAction.*;
import static org.junit.Assert.assertEquals;

/** Rule: MainViewModel's ad choice (interstitial, else native fullscreen, else plain; no two ads in a row; suppressAds). */
@RunWith(RobolectricTestRunner.class)
public class MainViewModelTest {
    private final List<MainViewModel.UserAction> seen = new ArrayList<>();
    private ConfigResponse cfg;
    private MainViewModel vm;

    @Before
    public void setUp() throws Exception {
        MainNavigationTest.freshAds();
        cfg = AppState.getInstance().config;
        // With a null config, ads are still shown, as the interstitials below prove; only a config
        // with ads_enabled false turns them off.
        AppState.getInstance().config = null;
        vm = new MainViewModel(RuntimeEnvironment.getApplication());
        vm.getUserActionLiveData().observeForever(seen::add);
    }

    @After
    public void tearDown() {
        AppState.getInstance().config = cfg;
    }

    /**
     * Idles so the posted LiveData value reaches seen. It throws if no action has been emitted
     * yet.
     */
    private MainViewModel.UserAction last() {
        TestSupport.idle(100);
        return seen.get(seen.size() - 1);
    }

    @Test
    public void adChoiceOrder() {
        vm.openKeyboardDetail(true);
        assertEquals("no ads before initAds", KEYBOARD_DETAIL, last());
        vm.initAds();
        TestSupport.idle(500);
        // The NoAd variants show no ad even after ads have loaded. They also do not count toward
        // the no-two-ads-in-a-row rule, since the next openKeyboardDetail(true) still gets its
        // interstitial.
        vm.openKeyboardDetailNoAd();
        assertEquals("no-ad call with ads loaded", KEYBOARD_DETAIL, last());
        vm.openWallpaperDetailNoAd();
        assertEquals(WALLPAPER_DETAIL, last());
        vm.openKeyboardDetail(true);
        assertEquals(KEYBOARD_DETAIL_INTERSTITIAL, last());
        vm.openWallpaperDetail(true);
        assertEquals("no two ads in a row", WALLPAPER_DETAIL, last());
        // Showing the more-themes interstitial directly uses it up, so openMoreThemes falls back
        // to the native fullscreen ad.
        AdManager.getInstance(RuntimeEnvironment.getApplication()).getMoreThemesAd().show();
        vm.openMoreThemes();
        assertEquals("interstitial gone -> native fullscreen", MORE_THEMES_NATIVE_FS, last());
        // A plain navigation between two ad screens resets the no-two-in-a-row rule, so the
        // wallpaper detail after it gets its interstitial.
        vm.openMyData();
        vm.openWallpaperDetail(true);
        assertEquals(WALLPAPER_DETAIL_INTERSTITIAL, last());
        // This breaks the run of ads, so the plain MORE_THEMES below can only come from the
        // disabled config.
        vm.openPremiumApp();
        AppState.getInstance().config = new ConfigResponse();
        AppState.getInstance().config.ads_enabled = false;
        vm.openMoreThemes();
        assertEquals("ads disabled by config", MORE_THEMES, last());
    }

    @Test
    public void suppressedAfterStartupAd() {
        vm.initAds();
        TestSupport.idle(500);
        // Suppression covers one navigation: the wallpaper detail shows no ad. Because no ad was
        // shown, the keyboard detail after it is free to show its interstitial.
        vm.suppressAds();
        vm.openWallpaperDetail(true);
        assertEquals(WALLPAPER_DETAIL, last());
        vm.openKeyboardDetail(true);
        assertEquals("suppression ends with the first navigation", KEYBOARD_DETAIL_INTERSTITIAL, last());
    }
}
