package com.privolor.keyboard.theme.supercolor.ads;

/**
 * Events on the ad event streams. OPEN: the user opened (clicked) the ad.
 */
public enum AdEvent {
    OPEN
}
