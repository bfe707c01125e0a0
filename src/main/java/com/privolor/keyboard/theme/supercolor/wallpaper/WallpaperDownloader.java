/*
 * Fetches a live wallpaper's zip from the stored content host on a background thread, unpacks it
 * into a temporary ".part" folder under filesDir, and then swaps that folder into the wallpaper's
 * app directory. A static set of short names prevents two simultaneous downloads of the same
 * wallpaper, and the name is released in a finally block whether the download succeeds or fails.
 * Failures are only logged, and the temporary folder is removed.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.content.Context;
import android.util.Log;

import com.privolor.keyboard.theme.supercolor.storage.ThemeStorage;
import com.privolor.livewallpaper.data.AppDiskManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Downloads a live wallpaper's resource archive (host + "lw/" + shortName + ".zip") and extracts it. */
public class WallpaperDownloader {

    private static final String TAG = "WallpaperDownloader";
    /**
     * Short names with a download in flight; every access is synchronized on the set itself.
     */
    private static final Set<String> running = new HashSet<>();

    /** packageName is "com.privolor.livewallpaper." + shortName; files land in filesDir/shortName/. */
    public static void start(Context ctx, String packageName) {
        final Context app = ctx.getApplicationContext();
        // Takes the text after the last dot, so "com.privolor.livewallpaper.aurora" gives
        // "aurora"; a name with no dot is used whole, because lastIndexOf returns -1 and the
        // substring starts at 0.
        final String shortName = packageName.substring(packageName.lastIndexOf('.') + 1);
        synchronized (running) {
            // add returns false when the name is already present, so a second call for the same
            // wallpaper returns without starting a thread.
            if (!running.add(shortName)) return;
        }
        final String url = ThemeStorage.getHost(app) + "lw/" + shortName + ".zip";
        new Thread(() -> {
            File target = AppDiskManager.appDir(app, shortName);
            File tmp = new File(app.getFilesDir(), shortName + ".part");
            try {
                // Clears leftovers from an earlier failed attempt so that old files do not mix
                // into this extraction.
                deleteTree(tmp);
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                try (ZipInputStream zip = new ZipInputStream(conn.getInputStream())) {
                    if (conn.getResponseCode() != 200) throw new IOException("HTTP " + conn.getResponseCode());
                    extract(zip, tmp);
                } finally {
                    conn.disconnect();
                }
                // Renamed only when complete, so a partial download never counts as existing.
                deleteTree(target);
                // If the rename fails, the catch block deletes tmp, and the old target has already
                // been removed, so no copy of the wallpaper remains.
                if (!tmp.renameTo(target)) throw new IOException("rename failed: " + target);
                Log.i(TAG, "downloaded " + url + " to " + target);
            } catch (IOException e) {
                Log.w(TAG, "download " + url + " failed", e);
                deleteTree(tmp);
            } finally {
                synchronized (running) {
                    running.remove(shortName);
                }
            }
        }, "lw-download").start();
    }

    private static void extract(ZipInputStream zip, File dir) throws IOException {
        // The trailing separator stops a sibling folder such as "abc2" from passing a prefix check
        // against "abc".
        String root = dir.getCanonicalPath() + File.separator;
        byte[] buf = new byte[8192];
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            File out = new File(dir, entry.getName());
            // Any entry whose resolved path falls outside dir, such as a name containing "../",
            // aborts the whole extraction.
            if (!out.getCanonicalPath().startsWith(root)) throw new IOException("bad entry " + entry.getName());
            if (entry.isDirectory()) {
                out.mkdirs();
                continue;
            }
            out.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                for (int n; (n = zip.read(buf)) > 0; ) os.write(buf, 0, n);
            }
        }
        // An archive with no entries never creates dir, so it fails here and nothing is renamed
        // into place.
        if (!dir.isDirectory()) throw new IOException("empty archive");
    }

    /**
     * Depth-first: children are deleted before their folder. For a plain file or a missing path,
     * listFiles returns null and only delete runs.
     */
    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }
}
