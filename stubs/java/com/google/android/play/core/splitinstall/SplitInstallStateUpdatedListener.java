// Stand-in for Play Core's SplitInstallStateUpdatedListener (no Play Store here).
package com.google.android.play.core.splitinstall;

public interface SplitInstallStateUpdatedListener {
    void onStateUpdate(SplitInstallSessionState state);
}
