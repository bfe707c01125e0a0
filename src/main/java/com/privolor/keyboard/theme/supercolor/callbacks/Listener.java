package com.privolor.keyboard.theme.supercolor.callbacks;

/** Marker type of ThemeMainProvider. */
public interface Listener {
}
