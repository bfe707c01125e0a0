/*
 * Shows a one-time text summary of the split variant's flags, the ads setting, consent and whether
 * the keyboard is installed, then builds one switch per flag on several config singletons. Each
 * switch starts from the flag's current value, and its listener writes straight into the same
 * singleton instance, so a toggle changes what the rest of the running app reads from that object.
 * The summary text is built once in onCreate and does not follow later toggles. addSwitch needs
 * the switches container, so that field must be assigned before the first addSwitch call.
 */
package com.privolor.keyboard.theme.supercolor.test;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.config.AdSplitConfig;
import com.privolor.keyboard.theme.supercolor.config.BestThemeBlock;
import com.privolor.keyboard.theme.supercolor.config.BestThemeFlags;
import com.privolor.keyboard.theme.supercolor.config.CallConfig;
import com.privolor.keyboard.theme.supercolor.config.FeatureFlags;
import com.privolor.keyboard.theme.supercolor.config.LayoutConfig;
import com.privolor.keyboard.theme.supercolor.config.PremiumFlags;
import com.privolor.keyboard.theme.supercolor.config.RewardConfig;
import com.privolor.keyboard.theme.supercolor.config.SplitVariant;
import com.privolor.keyboard.theme.utils.ConsentHelper;

/** Hidden debug panel: the split variant and a few flags, and a switch for each config flag of the running app. */
public class MainControlPanel extends AppCompatActivity {

    /**
     * Container that receives every generated switch; it stays null until onCreate assigns it, so
     * addSwitch can only run after that assignment.
     */
    private LinearLayout switches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_control_panel);
        SplitVariant variant = SplitVariant.getInstance();
        // Captures the values at creation time; toggling a switch below changes the same fields,
        // but this text keeps the old values until the activity is created again.
        String text = "Split variant: " + variant.name
                + "\nForgot popups: " + variant.forgotEnabled
                + "\nWallpaper reminder: " + variant.hasWallpaperReminder
                + "\nKeyboard reminder: " + variant.hasKeyboardReminder
                + "\nAds enabled: " + ConfigResponse.load(this).isAdsEnabled()
                + "\nConsent: " + ConsentHelper.hasConsent(this)
                + "\nKeyboard installed: " + Main.isWaveKeyboardInstalled(this);
        ((TextView) findViewById(R.id.control_panel_text)).setText(text);

        switches = findViewById(R.id.control_panel_switches);
        // Each lambda ignores the button argument and writes the checked state into the singleton
        // fetched just above; for example, turning "Forgot popups" off sets variant.forgotEnabled
        // to false for every later reader of that instance.
        addSwitch("Forgot popups", variant.forgotEnabled, (b, on) -> variant.forgotEnabled = on);
        addSwitch("Wallpaper reminder", variant.hasWallpaperReminder, (b, on) -> variant.hasWallpaperReminder = on);
        addSwitch("Keyboard reminder", variant.hasKeyboardReminder, (b, on) -> variant.hasKeyboardReminder = on);
        FeatureFlags features = FeatureFlags.getInstance();
        addSwitch("Startup interstitial", features.enabled, (b, on) -> features.enabled = on);
        PremiumFlags premium = PremiumFlags.getInstance();
        addSwitch("Premium detail", premium.premiumEnabled, (b, on) -> premium.premiumEnabled = on);
        CallConfig call = CallConfig.getInstance();
        addSwitch("Daily reward button", call.dailyRewardActive, (b, on) -> call.dailyRewardActive = on);
        RewardConfig reward = RewardConfig.getInstance();
        addSwitch("Rewards", reward.enabled, (b, on) -> reward.enabled = on);
        AdSplitConfig ads = AdSplitConfig.getInstance();
        addSwitch("Hold native ad on start", ads.holdNativeOnStart, (b, on) -> ads.holdNativeOnStart = on);
        addSwitch("Hide ads", ads.hideAds, (b, on) -> ads.hideAds = on);
        addSwitch("Skip ads", ads.skipAds, (b, on) -> ads.skipAds = on);
        addSwitch("Native ad on top", ads.nativeTopVariant, (b, on) -> ads.nativeTopVariant = on);
        addSwitch("Native ad button", ads.nativeButtonVariant, (b, on) -> ads.nativeButtonVariant = on);
        BestThemeBlock block = BestThemeBlock.getInstance();
        addSwitch("Best theme hidden", block.hidden, (b, on) -> block.hidden = on);
        BestThemeFlags best = BestThemeFlags.getInstance();
        addSwitch("Best theme logo hidden", best.hideLogo, (b, on) -> best.hideLogo = on);
        addSwitch("Plus-icon native layout", best.plusIconLayout, (b, on) -> best.plusIconLayout = on);
        LayoutConfig layout = LayoutConfig.getInstance();
        addSwitch("Clicks handled by layout", layout.clicksHandledByLayout, (b, on) -> layout.clicksHandledByLayout = on);
    }

    /**
     * Appends one SwitchCompat, so the on-screen order matches the order of the addSwitch calls.
     * setChecked runs before the listener is attached, so setting the initial value does not fire
     * onChange and write the flag back.
     */
    private void addSwitch(String label, boolean value, CompoundButton.OnCheckedChangeListener onChange) {
        SwitchCompat s = new SwitchCompat(this);
        s.setText(label);
        s.setChecked(value);
        s.setOnCheckedChangeListener(onChange);
        switches.addView(s);
    }
}
