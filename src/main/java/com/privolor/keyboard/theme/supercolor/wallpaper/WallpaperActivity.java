/*
 * Builds the wallpaper detail screen from the stored config: a button that applies the theme
 * wallpaper and, only when the config has a paired live wallpaper, a live-wallpaper button and a
 * one-item preview list. On every creation it stores the short name of the offered wallpaper under
 * "wallpaper_shortname", so the next apply event refers to this screen's choice. The native ad is
 * attached on every creation, but the optional interstitial is attempted only on the first one,
 * and only when the launching intent asks for it.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.NavigationSession;
import com.privolor.keyboard.theme.supercolor.ads.AdManager;
import com.privolor.keyboard.theme.supercolor.ads.AdViewFactory;
import com.privolor.keyboard.theme.supercolor.ads.InterstitialAdLoader;
import com.privolor.keyboard.theme.supercolor.helper.InstallReferrerSaver;
import com.privolor.keyboard.theme.supercolor.preview.NativeAdViewModel;
import com.privolor.keyboard.theme.supercolor.preview.PreviewAdapter;
import com.privolor.keyboard.theme.supercolor.preview.PreviewUrls;
import com.privolor.keyboard.theme.supercolor.usage.AppUsageUtils;

import java.util.Collections;

import kohii.v1.exoplayer.Kohii;

/**
 * Wallpaper detail: sets the theme wallpaper (or the paired live wallpaper, previewed here), shows its native ad
 * (Main opens the reward flow when asked).
 */
public class WallpaperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        Log.d("WallpaperActivity", "opened " + NavigationSession.getInstance().elapsedMillis() + " ms after navigation");
        findViewById(R.id.wallpaper_set).setOnClickListener(v -> {
            AppUsageUtils.setApplyWallpaperClicked(this);
            Main.attachWallpaperThumb(this);
        });
        View live = findViewById(R.id.wallpaper_set_live);
        ConfigResponse config = ConfigResponse.load(this);
        // Same test as in ForgotApplyWallpaperDialog: an empty config counts as having no paired
        // live wallpaper, which hides the live button and skips the preview.
        boolean paired = !config.isEmpty() && config.hasPairedLW();
        live.setVisibility(paired ? View.VISIBLE : View.GONE);
        // The short name of what this screen offers to set, read by Main's WallpaperSet events and the reminders.
        AppUsageUtils.putString(this, "wallpaper_shortname", paired ? config.pairedLW.shortname : InstallReferrerSaver.getShortName());
        live.setOnClickListener(v -> {
            AppUsageUtils.setApplyLiveWallpaperClicked(this);
            Main.openLiveWallpaper(this);
        });
        // The paired live wallpaper's preview: its image until the video is ready.
        if (paired) {
            PreviewAdapter previews = new PreviewAdapter(this, R.layout.item_gallery, Kohii.get(this));
            // A single preview item built from the paired app's URLs; the Kohii instance passed to
            // the adapter drives its video playback.
            previews.setItems(Collections.singletonList(PreviewUrls.forApp(this, config.pairedLW)));
            RecyclerView list = findViewById(R.id.wallpaper_previews);
            list.setLayoutManager(new LinearLayoutManager(this));
            list.setAdapter(previews);
        }
        AdViewFactory.showNativeAds(this, ViewModelProviders.of(this).get(NativeAdViewModel.class).getLiveWallpaperAd(false),
                R.id.detail_native_ad);
        // A recreated activity returns here, so the interstitial is not shown again after
        // rotation.
        if (savedInstanceState != null) return;
        if (getIntent().getBooleanExtra("extra_show_interstitial", false)) {
            InterstitialAdLoader ad = AdManager.getInstance(this).getWallpaperAd();
            // Falls back to the native fullscreen ad when the wallpaper interstitial is missing or
            // not yet loaded.
            if (ad != null && ad.isLoaded()) ad.show();
            else AdManager.getInstance(this).getNativeFullscreenAd().show(this);
        }
    }
}
