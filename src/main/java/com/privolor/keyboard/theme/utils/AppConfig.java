/*
 * Holds the app's service endpoints, sibling package names and store links as static strings,
 * several of them built by concatenation when the class is first loaded.
 */
package com.privolor.keyboard.theme.utils;

public class AppConfig {

    public static String apiBaseUrl = "https://api.service-host.example/";
    /**
     * Computed once at class load from apiBaseUrl, so assigning a new apiBaseUrl later leaves
     * configUrl pointing at the old base.
     */
    public static String configUrl = apiBaseUrl + "config.json";
    public static String geoApiBaseUrl = "https://geo.service-host.example/";

    public static String keyboardPackage = "com.privolor.keyboard";
    public static String liteKeyboardPackage = "com.keyboard.animated";
    public static String livewallpaperPackage = "com.privolor.livewallpaper";

    public static String marketUrlPrefix = "market://details?id=";

    /**
     * The same rule holds for the store links: they are fixed from marketUrlPrefix and the package
     * names at class load.
     */
    public static String keyboardMarketUrl = marketUrlPrefix + keyboardPackage;
    public static String livewallpaperMarketUrl = marketUrlPrefix + livewallpaperPackage;

    static {
        String sigApiUrl = apiBaseUrl + "sig.php?";
        String logUrl = apiBaseUrl + "log_v2.php?";
        String evUrl = apiBaseUrl + "ev_v2.php?";

        String[] disableRatePackages = { "com.privolor.keyboard.theme.hellfireanimatedkeyboard",
                "com.privolor.keyboard.theme.trueloveanimatedkeyboard",
                "com.privolor.keyboard.theme.clownfishanimatedkeyboard",
                "com.privolor.keyboard.theme.supercolor",
                "com.privolor.keyboard.theme.supercolorkey",
                "com.privolor.keyboard.theme.rainynightanimatedkeyboard",
                "com.privolor.keyboard.theme.luxurywatchanimatedkeyboard",
                "com.privolor.keyboard.theme.steampunkanimatedkeyboard",
                "test.for.tester"};
    }
}
