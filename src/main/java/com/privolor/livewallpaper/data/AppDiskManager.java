/*
 * Locates a live wallpaper's extracted resource folder in app-private storage and tells whether it
 * holds anything.
 */
package com.privolor.livewallpaper.data;

import android.content.Context;

import java.io.File;

public class AppDiskManager {

    /** Where a live wallpaper's resources are extracted: filesDir/<shortName>/. */
    public static File appDir(Context ctx, String shortName) {
        return new File(ctx.getFilesDir(), shortName);
    }

    public static boolean appResourcesExist(Context ctx, String packageName, String shortName) {
        // list() gives null for a missing folder or a non-directory; both, like an empty folder,
        // count as no resources.
        String[] files = appDir(ctx, shortName).list();
        return files != null && files.length > 0;
    }
}
