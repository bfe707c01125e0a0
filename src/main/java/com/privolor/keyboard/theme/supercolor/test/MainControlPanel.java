package com.privolor.keyboard.theme.supercolor.test;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.config.SplitVariant;
import com.privolor.keyboard.theme.utils.ConsentHelper;

/** Hidden debug panel: the split variant and a few flags. */
public class MainControlPanel extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_control_panel);
        SplitVariant variant = SplitVariant.getInstance();
        String text = "Split variant: " + variant.name
                + "\nForgot popups: " + variant.forgotEnabled
                + "\nWallpaper reminder: " + variant.hasWallpaperReminder
                + "\nKeyboard reminder: " + variant.hasKeyboardReminder
                + "\nAds enabled: " + ConfigResponse.load(this).isAdsEnabled()
                + "\nConsent: " + ConsentHelper.hasConsent(this)
                + "\nKeyboard installed: " + Main.isWaveKeyboardInstalled(this);
        ((TextView) findViewById(R.id.control_panel_text)).setText(text);
    }
}
