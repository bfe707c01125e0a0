package com.privolor.keyboard.theme.supercolor;

import android.os.SystemClock;

/** Times a navigation from Main into a detail screen. */
public class NavigationSession {
    private static final NavigationSession INSTANCE = new NavigationSession();
    private long startTime;

    public static NavigationSession getInstance() {
        return INSTANCE;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    /** Milliseconds since the last start(), 0 before any. */
    public long elapsedMillis() {
        return startTime == 0 ? 0 : SystemClock.elapsedRealtime() - startTime;
    }
}
