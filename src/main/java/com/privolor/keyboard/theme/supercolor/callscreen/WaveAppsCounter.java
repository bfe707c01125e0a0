/*
 * Counts installed packages whose name starts with packagePrefix, leaving out this app's own
 * package; an empty prefix matches every package, so it then counts all other installed apps.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;
import android.content.pm.PackageInfo;

public class WaveAppsCounter {

    /** Installed packages starting with the prefix, this app excluded. */
    public static int countInstalledApps(Context ctx, String packagePrefix) {
        int count = 0;
        for (PackageInfo info : ctx.getPackageManager().getInstalledPackages(0)) {
            if (info.packageName.startsWith(packagePrefix) && !info.packageName.equals(ctx.getPackageName())) {
                count++;
            }
        }
        return count;
    }
}
