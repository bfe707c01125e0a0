package com.privolor.keyboard.theme.utils;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.privolor.keyboard.theme.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewInstallsCatcherTest {
    private static final String W = "Wave_App_Installed";
    private static final String[] TAGS = {"AppEventsLogger", "FirebaseAnalytics", "FlurryAgent"};
    private Application app;
    private boolean replacing;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Broadcasts PACKAGE_ADDED for pkg; returns the events logged, the same on all three services. */
    private List<String> install(String pkg) {
        ShadowLog.clear();
        // addressed to the receiver: Robolectric registers manifest filters without their data scheme
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg))
                .putExtra(Intent.EXTRA_REPLACING, replacing).setClass(app, NewInstallsCatcher.class));
        TestSupport.idle(50);
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("AppEventsLogger")) {
            assertTrue(i.msg, i.msg.contains("App_Name=" + pkg));
            events.add(i.msg.split(" ")[1]);
        }
        for (String tag : TAGS) {
            assertEquals(tag, events.size(), ShadowLog.getLogsForTag(tag).size());
            for (String e : events) assertTrue(tag + " " + e, TestSupport.logged(tag, "logEvent " + e + " "));
        }
        return events;
    }

    private static List<String> ev(String... names) {
        return Arrays.asList(names);
    }

    // Job 28: a family theme installed -> its branch's events plus Wave_App_Installed on all three services.
    @Test
    public void themeInstallLogged() {
        assertEquals(ev("Keyboard_Theme_Installed", W), install("com.privolor.keyboard.theme.galaxyanimatedkeyboard"));
    }

    // Rule: each family prefix has its own branch; other family apps log only Wave_App_Installed; others and updates nothing.
    @Test
    public void branches() {
        assertEquals(ev("Wave_Keyboard_Installed", W), install("com.privolor.keyboard"));
        assertEquals(ev("Wave_Keyboard_Lite_Installed", W), install("com.keyboard.animated"));
        assertEquals(ev("Live_Wallpaper_Installed", W), install("com.privolor.livewallpaper.ocean"));
        assertEquals(ev("Jelly_Bear_Crush_Installed", W), install("com.privolor.jellybearcrush"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("install_lw_location", "popup").apply();
        assertEquals(ev("Wave_LW_Installed", W), install("com.privolor.livewallpaper"));
        assertTrue(TestSupport.logged("AppEventsLogger", "label=popup"));
        assertEquals(ev(W), install("com.privolor.callscreen"));
        assertEquals(ev(), install("com.example.keyboard"));
        assertEquals(ev(), install("com.keyboard.animated.pro"));
        replacing = true; // an update of an installed family app
        assertEquals(ev(), install("com.privolor.keyboard.theme.galaxyanimatedkeyboard"));
    }
}
