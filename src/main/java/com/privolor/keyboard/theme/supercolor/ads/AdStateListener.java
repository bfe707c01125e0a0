package com.privolor.keyboard.theme.supercolor.ads;

/**
 * Receives load, failure, click and close notifications for one ad.
 */
public interface AdStateListener {
    void onAdLoaded();
    void onAdFailedToLoad();
    void onAdClicked();
    void onAdClosed();
}
