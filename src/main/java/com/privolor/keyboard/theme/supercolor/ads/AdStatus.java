package com.privolor.keyboard.theme.supercolor.ads;

/**
 * Lifecycle status of one ad.
 */
public enum AdStatus {
    CREATED,
    LOADING,
    READY,
    ERROR,
    CLOSED,
    IMPRESSION
}
