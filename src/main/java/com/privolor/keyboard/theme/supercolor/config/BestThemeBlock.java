package com.privolor.keyboard.theme.supercolor.config;

/** Whether the best-theme button is hidden. */
public class BestThemeBlock {

    private static final BestThemeBlock INSTANCE = new BestThemeBlock();

    public boolean hidden = false;

    public static BestThemeBlock getInstance() {
        return INSTANCE;
    }
}
