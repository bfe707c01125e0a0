// Stand-in for Play Core's SplitCompat (no Play Store here): nothing to load, install always succeeds.
package com.google.android.play.core.splitcompat;

import android.content.Context;

public class SplitCompat {
    private SplitCompat() {
    }

    public static boolean install(Context context) {
        return true;
    }
}
