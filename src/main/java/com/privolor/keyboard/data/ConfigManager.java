/*
 * Hands the backend config to callers and keeps it in AppState and in preferences.
 * onAvailableRequest delivers the in-memory or stored config at once, or else queues the owner and
 * callback. fetch downloads the JSON on its own thread, saves it, sets AppState.config and drains
 * that queue. Both methods and the fetch thread's update lock this singleton, so the queue and the
 * fetching flag share one monitor. Every delivery is posted to the main looper and skipped for an
 * owner whose lifecycle is destroyed.
 */
package com.privolor.keyboard.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.privolor.keyboard.theme.utils.AppConfig;
import com.privolor.livewallpaper.util.AppState;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Delivers the backend config: the cached copy at once, or the fetched one when it arrives. */
public class ConfigManager {

    private static final String TAG = "ConfigManager";
    public static final String THEME_WAVE_PACKAGE_SUFFIX = "com.privolor.keyboard.theme";

    public interface Callback {
        void onAvailable(ConfigResponse cfg);
    }

    private static final ConfigManager INSTANCE = new ConfigManager();

    /**
     * Bound to the main looper so callbacks run on the UI thread whichever thread calls deliver.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each entry is {owner Context, Callback}; entries are added only when no config exists and
     * removed only by a successful fetch.
     */
    private final List<Object[]> waiting = new ArrayList<>();
    private boolean fetching;

    public static ConfigManager get() {
        return INSTANCE;
    }

    /** The callback runs once, on the main looper; it is dropped if the owner is destroyed by then. */
    public synchronized void onAvailableRequest(Context owner, Callback cb) {
        ConfigResponse cfg = AppState.getInstance().config;
        if (cfg == null) {
            ConfigResponse cached = ConfigResponse.load(owner);
            // The cached copy is delivered, but AppState.config is left to the fetch, so a start
            // with only a cached config still refreshes it.
            if (!cached.isEmpty()) {
                cfg = cached;
            }
        }
        if (cfg != null) {
            deliver(owner, cb, cfg);
        } else {
            // Nothing in this method starts a download, so a queued callback runs only after fetch
            // succeeds.
            waiting.add(new Object[]{owner, cb});
        }
    }

    /** Downloads AppConfig.configUrl on a background thread; failures leave callbacks waiting. */
    public synchronized void fetch(Context ctx) {
        // A call made while a download runs returns at once; its context is not used.
        if (fetching) return;
        fetching = true;
        // Only the application context is kept for save, so the thread does not hold the caller's
        // context.
        final Context app = ctx.getApplicationContext();
        // The URL is read now; a later change to AppConfig.configUrl applies only to the next
        // fetch.
        final String url = AppConfig.configUrl;
        new Thread(() -> {
            ConfigResponse cfg = null;
            try {
                // Any failure, including a non-200 answer or unparsable JSON, leaves cfg null.
                cfg = new Gson().fromJson(download(url), ConfigResponse.class);
            } catch (Exception e) {
                Log.w(TAG, "fetch " + url + " failed", e);
            }
            List<Object[]> ready = new ArrayList<>();
            synchronized (ConfigManager.this) {
                // Cleared before the null check, so after a failed download the next fetch call
                // can try again.
                fetching = false;
                if (cfg == null) return;
                cfg.save(app);
                AppState.getInstance().config = cfg;
                // The queue is copied and cleared inside the lock and delivered outside it, so
                // callbacks are posted without holding the monitor.
                ready.addAll(waiting);
                waiting.clear();
            }
            for (Object[] w : ready) {
                deliver((Context) w[0], (Callback) w[1], cfg);
            }
        }, "config-fetch").start();
    }

    private void deliver(Context owner, Callback cb, ConfigResponse cfg) {
        mainHandler.post(() -> {
            // Only LifecycleOwner contexts are checked; any other context always gets the
            // callback.
            if (owner instanceof LifecycleOwner && ((LifecycleOwner) owner).getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
            cb.onAvailable(cfg);
        });
    }

    private static String download(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Ten seconds each for connecting and for every read.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try (InputStream in = conn.getInputStream()) {
            // Any code other than 200 becomes an exception, which fetch logs.
            if (conn.getResponseCode() != 200) throw new IllegalStateException("HTTP " + conn.getResponseCode());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            // The body is decoded as UTF-8 whatever charset the server names.
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
