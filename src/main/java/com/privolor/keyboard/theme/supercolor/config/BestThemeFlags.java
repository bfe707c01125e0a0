package com.privolor.keyboard.theme.supercolor.config;

/** Best-theme button flags: its ad logo and the plus-icon native layout. */
public class BestThemeFlags {

    private static final BestThemeFlags INSTANCE = new BestThemeFlags();

    public boolean hideLogo = false;
    public boolean plusIconLayout = false;

    public static BestThemeFlags getInstance() {
        return INSTANCE;
    }
}
