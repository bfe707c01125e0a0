package com.privolor.keyboard.theme.supercolor;

import com.privolor.keyboard.theme.supercolor.callbacks.Listener;

/**
 * Keeps the Main instance passed to the constructor in a final field as a Listener implementation.
 */
public final class ThemeMainProvider implements Listener {

    private final Main main;

    public ThemeMainProvider(Main main) {
        this.main = main;
    }

}
