/*
 * Answers whether the app may draw over other apps, and offers two ways to wait for that
 * permission. One is a main-thread polling loop tied to an activity; the other is an Rx stream
 * that polls a check the caller passes in. Both poll every 500 ms.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

/** Draw-over-other-apps permission checks. */
public class OverlayHelper {
    private static final String TAG = "OverlayHelper";
    private static final long POLL_MILLIS = 500L;
    private static final int MAX_WATCH_POLLS = 240;

    public static boolean canDrawOverlays(Context context) {
        // Before Android M the permission is granted at install, so the settings check runs only
        // on M and later.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** Polls while the settings screen is in front; logs the grant, stops with the activity. */
    public static void watchDrawPermission(Activity activity) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            int polls;

            @Override
            public void run() {
                if (activity.isFinishing()) return;
                if (canDrawOverlays(activity)) {
                    Log.d(TAG, "watchDrawPermission - granted");
                } else if (++polls < MAX_WATCH_POLLS) {
                    handler.postDelayed(this, POLL_MILLIS);
                }
            }
        });
    }

    /** Emits true once the check answers true, then completes. */
    public static Observable<Boolean> awaitDrawPermission(Observable<Boolean> check) {
        // The first tick fires at once and concatMap runs check once per tick in order; the stream
        // never completes while check keeps answering false.
        return Observable.interval(0, POLL_MILLIS, TimeUnit.MILLISECONDS)
                .concatMap(tick -> check)
                .filter(granted -> granted)
                .take(1);
    }
}
