/*
 * Maps the config JSON onto public fields with Gson and persists the whole object as one JSON
 * string in the default shared preferences. load and save are its storage path, and isEmpty and
 * the has* checks tell which fields are present.
 */
package com.privolor.keyboard.data;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.data.AppAttrib;

import java.util.List;

/** The backend's config JSON; the last one fetched is kept in the default preferences. */
public class ConfigResponse {

    private static final String PREF_KEY = "config_response";

    public String cdn;
    public List<AppAttrib> more_lw;
    public AppAttrib pairedLW;
    public String paired_csa;
    /**
     * Boxed so a missing JSON field stays null, which isAdsEnabled counts as on.
     */
    public Boolean ads_enabled;

    public boolean isAdsEnabled() {
        return ads_enabled == null || ads_enabled;
    }

    public boolean isEmpty() {
        // True for a fresh instance, which load returns when nothing is stored or the stored JSON
        // fails to parse.
        return cdn == null && more_lw == null && pairedLW == null && paired_csa == null && ads_enabled == null;
    }

    public boolean hasMoreLivewallpapers() {
        return more_lw != null && !more_lw.isEmpty();
    }

    public boolean hasPairedLW() {
        // A paired entry whose shortname is null or empty counts as absent.
        return pairedLW != null && StringUtils.isNotEmpty(pairedLW.shortname);
    }

    public boolean hasLiveWallpaper() {
        return hasPairedLW();
    }

    public boolean hasPairedCSA() {
        return StringUtils.isNotEmpty(paired_csa);
    }

    /** The stored config, or an empty one before any was saved. */
    public static ConfigResponse load(Context ctx) {
        String json = PreferenceManager.getDefaultSharedPreferences(ctx).getString(PREF_KEY, null);
        ConfigResponse cfg = null;
        try {
            // Parse errors are swallowed, so a corrupt stored value behaves like none.
            cfg = json == null ? null : new Gson().fromJson(json, ConfigResponse.class);
        } catch (RuntimeException ignored) {
        }
        return cfg != null ? cfg : new ConfigResponse();
    }

    public void save(Context ctx) {
        // apply writes asynchronously; the JSON comes from toString.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(PREF_KEY, toString()).apply();
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
