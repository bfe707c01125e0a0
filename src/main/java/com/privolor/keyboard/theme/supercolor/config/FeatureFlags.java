package com.privolor.keyboard.theme.supercolor.config;

/** Startup ad kind. */
public class FeatureFlags {

    private static final FeatureFlags INSTANCE = new FeatureFlags();

    // false: the startup ad is a native fullscreen ad; true: the startup interstitial.
    public boolean enabled = false;

    public static FeatureFlags getInstance() {
        return INSTANCE;
    }
}
