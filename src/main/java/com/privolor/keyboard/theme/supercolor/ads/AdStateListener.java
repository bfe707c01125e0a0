package com.privolor.keyboard.theme.supercolor.ads;

/**
 * Receives load, click and close notifications for one ad.
 */
public interface AdStateListener {
    void onAdLoaded();
    void onAdClicked();
    void onAdClosed();
}
