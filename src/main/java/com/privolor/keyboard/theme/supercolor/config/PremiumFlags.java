package com.privolor.keyboard.theme.supercolor.config;

/** Whether the best-theme button opens the in-app premium detail instead of the store. */
public class PremiumFlags {

    private static final PremiumFlags INSTANCE = new PremiumFlags();

    public boolean premiumEnabled = false;

    public static PremiumFlags getInstance() {
        return INSTANCE;
    }
}
