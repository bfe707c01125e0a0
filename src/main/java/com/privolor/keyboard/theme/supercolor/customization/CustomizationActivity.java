package com.privolor.keyboard.theme.supercolor.customization;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.NavigationSession;
import com.privolor.keyboard.theme.supercolor.ads.AdManager;
import com.privolor.keyboard.theme.supercolor.ads.InterstitialAdLoader;

/** Keyboard theme detail: applies the theme; shows the keyboard interstitial when asked to. */
public class CustomizationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customization);
        Log.d("CustomizationActivity", "opened " + NavigationSession.getInstance().elapsedMillis() + " ms after navigation");
        // Without the keyboard app, applyTheme shows the download dialog, which records the store click.
        findViewById(R.id.customization_apply).setOnClickListener(v -> Main.applyTheme(this));
        if (savedInstanceState == null && getIntent().getBooleanExtra("extra_show_interstitial", false)) {
            InterstitialAdLoader ad = AdManager.getInstance(this).getKeyboardAd();
            if (ad != null && ad.isLoaded()) ad.show();
            else AdManager.getInstance(this).getNativeFullscreenAd().show(this);
        }
    }
}
