package com.privolor.keyboard.theme.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * Keeps the Play install referrer: the raw string under "install_referrer" and each of its
 * key=value pairs (utm_source, utm_medium, shortName, ...) under "referrer_" + key.
 */
public class ReferrerHelper {

    public void saveReferrer(Context ctx, String installReferrer) {
        if (StringUtils.isEmpty(installReferrer)) return;
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        e.putString("install_referrer", installReferrer);
        // A referrer passed on still percent-encoded as a whole is decoded once first.
        String ref = installReferrer.contains("=") ? installReferrer : Uri.decode(installReferrer);
        for (String pair : ref.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            e.putString("referrer_" + Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
        }
        e.apply();
    }
}
