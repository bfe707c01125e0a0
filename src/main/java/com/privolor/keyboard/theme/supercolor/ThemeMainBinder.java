package com.privolor.keyboard.theme.supercolor;

import com.privolor.keyboard.theme.supercolor.callbacks.Callback;

/**
 * Keeps the Main instance passed to the constructor in a final field as a Callback implementation.
 */
public final class ThemeMainBinder implements Callback {

    private final Main main;

    public ThemeMainBinder(Main main) {
        this.main = main;
    }

}
