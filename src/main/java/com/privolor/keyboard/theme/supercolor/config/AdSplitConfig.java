package com.privolor.keyboard.theme.supercolor.config;

/** Main-screen ad variant flags. */
public class AdSplitConfig {

    private static final AdSplitConfig INSTANCE = new AdSplitConfig();

    public String testing = "A";
    public boolean holdNativeOnStart = false;
    public boolean hideAds = false;
    // Hides the bottom native slot while the native ad result is still observed and shown.
    public boolean skipAds = true;
    public boolean nativeTopVariant = false;
    public boolean nativeButtonVariant = false;

    public static AdSplitConfig getInstance() {
        return INSTANCE;
    }
}
