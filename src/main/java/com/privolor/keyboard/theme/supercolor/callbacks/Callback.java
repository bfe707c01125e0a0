package com.privolor.keyboard.theme.supercolor.callbacks;

/** Marker type of the ThemeMain* holders. */
public interface Callback {
}
