/*
 * setContext must run before fetchInstalledApps, or a fetch returns without doing anything. Each
 * fetch scans installed packages on a new thread, keeps those whose name starts with one of the
 * family prefixes, and replaces a volatile list that getInstalledApps returns.
 */
package com.privolor.livewallpaper.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.privolor.keyboard.theme.utils.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The installed family apps (keyboards, live wallpapers, keyboard themes), found on a background thread. */
public class InstalledAppRepository {

    private static final String TAG = "InstalledAppRepository";
    private static final InstalledAppRepository INSTANCE = new InstalledAppRepository();

    private Context context;
    /**
     * Volatile so a list written by the fetch thread is seen by readers on other threads.
     */
    private volatile List<String> installedApps = Collections.emptyList();

    public static InstalledAppRepository get() {
        return INSTANCE;
    }

    public void setContext(Context ctx) {
        // The application context is kept, so this singleton holds no activity.
        context = ctx.getApplicationContext();
    }

    public void fetchInstalledApps(String reason) {
        // Copied to a local so the thread uses the context present at call time.
        final Context ctx = context;
        if (ctx == null) return;
        Log.d(TAG, "fetchInstalledApps - " + reason);
        new Thread(() -> {
            String[] prefixes = {AppConfig.keyboardPackage, AppConfig.liteKeyboardPackage,
                    AppConfig.livewallpaperPackage, "com.privolor.keyboard.theme."};
            List<String> found = new ArrayList<>();
            for (PackageInfo info : ctx.getPackageManager().getInstalledPackages(0)) {
                for (String prefix : prefixes) {
                    if (info.packageName.startsWith(prefix)) {
                        found.add(info.packageName);
                        // Stops at the first matching prefix, so a package is added once.
                        break;
                    }
                }
            }
            // Published in a single write once the scan ends; readers see the old list or the full
            // new one.
            installedApps = Collections.unmodifiableList(found);
        }, "installed-apps").start();
    }

    /** Package names found by the last fetch; empty before one finishes. */
    public List<String> getInstalledApps() {
        return installedApps;
    }
}
