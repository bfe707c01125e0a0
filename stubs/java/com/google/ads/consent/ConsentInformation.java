// Stand-in for the Google ads consent SDK's ConsentInformation (no consent server here): answers the stored status, posted; EEA from the default locale.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentInformation {
    private static final String PREFS = "com.google.ads.consent";
    private static final String KEY_STATUS = "consent_status";
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR",
            "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO");

    private final SharedPreferences prefs;
    private int connectTimeout;
    private int readTimeout;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /** Stand-in only: the connect timeout in ms (no connection is made). */
    public void setConnectTimeout(int millis) {
        connectTimeout = millis;
    }

    /** Stand-in only: the read timeout in ms (no connection is made). */
    public void setReadTimeout(int millis) {
        readTimeout = millis;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        final boolean valid = publisherIds != null && publisherIds.length > 0;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (valid) listener.onConsentInfoUpdated(getConsentStatus());
            else listener.onFailedToUpdateConsentInfo("No publisher ids");
        });
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString(KEY_STATUS, status.name()).apply();
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        String country = Locale.getDefault().getCountry();
        return country == null || country.isEmpty() || EEA.contains(country.toUpperCase(Locale.ROOT));
    }
}
