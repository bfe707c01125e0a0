package com.privolor.keyboard.theme.supercolor.storage;

import android.content.Context;
import android.preference.PreferenceManager;

import com.privolor.keyboard.theme.utils.AppConfig;
import com.privolor.keyboard.theme.utils.StringUtils;

/** The content host (the config's cdn) for previews, videos and wallpaper archives. */
public class ThemeStorage {

    private static final String CDN = "cdn";

    public static void setCdn(Context ctx, String cdn) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(CDN, cdn).apply();
    }

    /** The stored cdn, or AppConfig.apiBaseUrl before one is stored; always ends with "/". */
    public static String getHost(Context ctx) {
        String host = PreferenceManager.getDefaultSharedPreferences(ctx).getString(CDN, null);
        if (StringUtils.isEmpty(host)) host = AppConfig.apiBaseUrl;
        return host.endsWith("/") ? host : host + "/";
    }

    public static String getImagesHost(Context ctx) {
        return getHost(ctx);
    }
}
