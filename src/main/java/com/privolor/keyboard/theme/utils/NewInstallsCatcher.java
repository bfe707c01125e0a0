/*
 * Listens for package-added broadcasts and reports first-time installs of the app family to
 * Facebook, Firebase and Flurry analytics. For each match it logs one event named for the kind of
 * package, picked by the if-else chain, and then logs a general Wave_App_Installed event, so a
 * family package with no specific branch still produces that one event.
 */
package com.privolor.keyboard.theme.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class NewInstallsCatcher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // An update of an installed app arrives with EXTRA_REPLACING and is no install.
        if (action.equals(Intent.ACTION_PACKAGE_ADDED) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            // The intent data is a package URI such as package:com.example.app; the text after the
            // last colon is the package name.
            String data = intent.getData().toString();
            String pkgName = data.substring(data.lastIndexOf(":") + 1);

            // Only this app family is counted; the lite keyboard needs its own check because its
            // name lacks "com.privolor".
            if (pkgName.contains("com.privolor") || pkgName.equals("com.keyboard.animated")) {
                // The same App_Name value goes into two payloads: the Bundle for Facebook and
                // Firebase, and the Map that Flurry's logEvent takes.
                Bundle bundle = new Bundle();
                bundle.putString("App_Name", pkgName);

                Map<String, String> articleParams = new HashMap<>();
                articleParams.put("App_Name", pkgName);

                AppEventsLogger logger = AppEventsLogger.newLogger(context);
                FirebaseAnalytics fbAnalytics = FirebaseAnalytics.getInstance(context);

                // Branch order matters: the contains() tests run before the exact matches, so
                // theme packages are caught before "com.privolor.keyboard", and only names with a dot
                // after "com.privolor.livewallpaper" count as wallpapers, leaving the exact package to
                // its own branch.
                if (pkgName.contains("com.privolor.keyboard.theme")) {
                    logger.logEvent("Keyboard_Theme_Installed", bundle);
                    fbAnalytics.logEvent("Keyboard_Theme_Installed", bundle);
                    FlurryAgent.logEvent("Keyboard_Theme_Installed", articleParams);
                } else if (pkgName.contentEquals("com.privolor.keyboard")) {
                    logger.logEvent("Wave_Keyboard_Installed", bundle);
                    fbAnalytics.logEvent("Wave_Keyboard_Installed", bundle);
                    FlurryAgent.logEvent("Wave_Keyboard_Installed", articleParams);
                } else if (pkgName.contentEquals("com.keyboard.animated")) {
                    logger.logEvent("Wave_Keyboard_Lite_Installed", bundle);
                    fbAnalytics.logEvent("Wave_Keyboard_Lite_Installed", bundle);
                    FlurryAgent.logEvent("Wave_Keyboard_Lite_Installed", articleParams);
                } else if (pkgName.contains("com.privolor.livewallpaper.")) {
                    logger.logEvent("Live_Wallpaper_Installed", bundle);
                    fbAnalytics.logEvent("Live_Wallpaper_Installed", bundle);
                    FlurryAgent.logEvent("Live_Wallpaper_Installed", articleParams);
                } else if (pkgName.contentEquals("com.privolor.livewallpaper")) {

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

                    // A non-empty stored install_lw_location is added as label to the Bundle only,
                    // so Facebook and Firebase receive it but Flurry does not. The Bundle is
                    // reused for the Wave_App_Installed event below, which therefore carries the
                    // label as well.
                    if (!prefs.getString("install_lw_location", "").equals("")) {
                        bundle.putString("label", prefs.getString("install_lw_location", ""));
                    }
                    logger.logEvent("Wave_LW_Installed", bundle);
                    fbAnalytics.logEvent("Wave_LW_Installed", bundle);
                    FlurryAgent.logEvent("Wave_LW_Installed", articleParams);
                } else if (pkgName.contentEquals("com.privolor.jellybearcrush")) {
                    logger.logEvent("Jelly_Bear_Crush_Installed", bundle);
                    fbAnalytics.logEvent("Jelly_Bear_Crush_Installed", bundle);
                    FlurryAgent.logEvent("Jelly_Bear_Crush_Installed", articleParams);
                }
                // Reached for every package that passed the family check, including those that
                // matched no branch above.
                logger.logEvent("Wave_App_Installed", bundle);
                fbAnalytics.logEvent("Wave_App_Installed", bundle);
                FlurryAgent.logEvent("Wave_App_Installed", articleParams);
            }
        }
    }
}
