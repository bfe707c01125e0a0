/*
 * Shows the keyboard theme detail screen. The apply button hands off to Main.applyTheme and a
 * native ad fills the detail slot. When started with extra_show_interstitial, it tries one
 * fullscreen ad.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.NavigationSession;
import com.privolor.keyboard.theme.supercolor.ads.AdManager;
import com.privolor.keyboard.theme.supercolor.ads.AdViewFactory;
import com.privolor.keyboard.theme.supercolor.ads.InterstitialAdLoader;
import com.privolor.keyboard.theme.supercolor.preview.NativeAdViewModel;

/** Keyboard theme detail: applies the theme; shows the keyboard interstitial when asked to, and its native ad. */
public class CustomizationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customization);
        Log.d("CustomizationActivity", "opened " + NavigationSession.getInstance().elapsedMillis() + " ms after navigation");
        // Without the keyboard app, applyTheme shows the download dialog, which records the store click.
        findViewById(R.id.customization_apply).setOnClickListener(v -> Main.applyTheme(this));
        AdViewFactory.showNativeAds(this, ViewModelProviders.of(this).get(NativeAdViewModel.class).getKeyboardAd(false),
                R.id.detail_native_ad);
        // savedInstanceState is null only on the first creation, so rotating or restoring the
        // activity does not show the fullscreen ad again.
        if (savedInstanceState == null && getIntent().getBooleanExtra("extra_show_interstitial", false)) {
            InterstitialAdLoader ad = AdManager.getInstance(this).getKeyboardAd();
            // A missing or not yet loaded keyboard interstitial falls back to the native
            // fullscreen ad, so one of the two show calls runs whenever the extra is set.
            if (ad != null && ad.isLoaded()) ad.show();
            else AdManager.getInstance(this).getNativeFullscreenAd().show(this);
        }
    }
}
