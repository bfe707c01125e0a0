package com.privolor.keyboard.theme.supercolor.ads;

import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.livewallpaper.util.AppState;

/**
 * The remote "ads enabled" switch, read from the server config; no config yet counts as enabled.
 */
public class AdGate {

    private static final AdGate INSTANCE = new AdGate();

    public boolean adsEnabled = true;

    private AdGate() {
    }

    /** Refreshes adsEnabled from the current config on every call. */
    public static AdGate getInstance() {
        ConfigResponse config = AppState.getInstance().config;
        INSTANCE.adsEnabled = config == null || config.isAdsEnabled();
        return INSTANCE;
    }
}
