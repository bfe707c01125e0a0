package com.privolor.keyboard.theme.supercolor.config;

import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;

/** The main content layout and whether it wires its own clicks. */
public class LayoutConfig {

    private static final LayoutConfig INSTANCE = new LayoutConfig();

    public int layoutRes = R.layout.main_content;
    public boolean clicksHandledByLayout = false;

    public static LayoutConfig getInstance() {
        return INSTANCE;
    }
}
