package com.privolor.keyboard.theme.supercolor.helper;

import android.content.Context;
import android.preference.PreferenceManager;

import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.utils.AppConfig;

/** This theme's market id and short name (from the app package), and the promoted premium app. */
public class InstallReferrerSaver {

    // The app package is the package of its R class.
    private static final String APP_ID = R.class.getPackage().getName();
    // "...theme.equalizeranimatedkeyboard" gives "equalizer".
    private static final String SHORT_NAME = APP_ID.substring(APP_ID.lastIndexOf('.') + 1).replace("animatedkeyboard", "");

    public static String getAppId() {
        return APP_ID;
    }

    public static String getShortName() {
        return SHORT_NAME;
    }

    /** The stored "premium_app_id", else the keyboard app. */
    public static String getPremiumAppId(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("premium_app_id", AppConfig.keyboardPackage);
    }
}
