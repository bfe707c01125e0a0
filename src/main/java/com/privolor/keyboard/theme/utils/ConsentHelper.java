/*
 * Keeps the app's privacy choices and applies them to the analytics, attribution and crash SDKs.
 * Flags live in two stores: GDPR, CCPA, policy status and consent-finished sit in
 * MultiprocessPreferences, while ads consent and data tracking sit in the default
 * SharedPreferences, so each value must be read through its matching getter. Static methods write
 * a flag and, for ads and tracking, switch the SDKs to match. An instance is needed only for
 * requestConsentInfo, which queries the consent SDK with a timeout, and for showConsentDialog,
 * whose answer comes back as a ConsentEvent on the EventBus.
 */
package com.privolor.keyboard.theme.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.adjust.sdk.Adjust;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.privolor.keyboard.theme.ui.view.GdprAndPolicyDialog;

public class ConsentHelper {

    private final Context context;
    /**
     * Shared between the SDK callbacks and the timeout task so that only the first of them reaches
     * the listener for a request.
     */
    private boolean responded;
    private boolean timedOut;

    public ConsentHelper(Context context) {
        this.context = context;
    }

    public static boolean isCcpaUser(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean("key_pref_is_ccpa_user", false);
    }

    public static void setGdprUser(Context context, boolean value) {
        MultiprocessPreferences.Editor e = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        e.putBoolean("key_pref_is_gdpr_user", value);
        e.apply();
    }

    public static void setPolicyAccepted(Context context, boolean value) {
        String status = value ? "accepted" : "not_accepted";

        MultiprocessPreferences.Editor e = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        e.putString("policy_status", status);
        e.apply();
    }

    public static boolean isGdprUser(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean("key_pref_is_gdpr_user", false);
    }

    /**
     * Clears identifiers rather than switching collection off: deleting the gaClientId file drops
     * the stored GA client id, Firebase analytics data is reset, and Adjust is asked to forget the
     * device.
     */
    public static void revokeAllConsent(Context context) {
        // GA and GA Firebase
        context.deleteFile("gaClientId");

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.resetAnalyticsData();

        // Adjust
        Adjust.gdprForgetMe(context);
    }

    /**
     * Stores the ads consent as false, which NativeAdViewModel reads as its personalized-ads flag,
     * and mirrors the choice in Adjust and in a Firebase user property.
     */
    public static void denyPersonalizedAds(Context context) {
        setConsent(context, false);
        // Adjust
        Adjust.disableThirdPartySharing(context);
        // Firebase Analytics
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setUserProperty("allow_personalized_ads", "false");
    }

    public static void allowPersonalizedAds(Context context) {
        setConsent(context, true);

        // Firebase Analytics
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setUserProperty("allow_personalized_ads", "true");
    }

    /**
     * Stores false under key_pref_data_tracking_enabled, then turns collection off in each SDK;
     * enableTracking reverses every one of these steps.
     */
    public static void disableTracking(Context context) {
        setDataTrackingEnabled(context, false);

        // GA
        GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
        ga.setAppOptOut(true);

        // Firebase Analytics
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setAnalyticsCollectionEnabled(false);

        // Crashlytics
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);

        // Facebook
        FacebookSdk.setAutoLogAppEventsEnabled(false);

        // Adjust
        Adjust.setEnabled(false);
    }

    public static void enableTracking(Context context) {
        setDataTrackingEnabled(context, true);

        // GA
        GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
        ga.setAppOptOut(false);

        // Firebase Analytics
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);

        // Crashlytics
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // Facebook
        FacebookSdk.setAutoLogAppEventsEnabled(true);

        // Adjust
        Adjust.setEnabled(true);
    }

    public static void setCcpaUser(Context context, boolean isCcpaUser) {
        MultiprocessPreferences.Editor e = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        e.putBoolean("key_pref_is_ccpa_user", isCcpaUser);
        e.apply();
    }

    public static void setConsentFinished(Context context, boolean isConsentFinished) {
        MultiprocessPreferences.Editor e = MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
        e.putBoolean("key_pref_is_consent_finished", isConsentFinished);
        e.apply();
    }

    /**
     * Resets both flags so a reused instance starts clean; two requests running at once on the
     * same instance would share them.
     */
    public void requestConsentInfo(final ConsentInfoUpdateListener listener) {
        responded = false;
        timedOut = false;

        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        // The 3000 ms connect timeout equals the fallback timer below, so the SDK's own failure
        // and the TIMEOUT result can arrive at about the same time; whichever sets its flag first
        // wins.
        consentInformation.setConnectTimeout(3000);
        consentInformation.setReadTimeout(2000);

        consentInformation.requestConsentInfoUpdate(new String[]{"pub-0000000000000000"}, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                if (timedOut) {
                    return;
                }

                responded = true;

                listener.onConsentInfoUpdated(consentStatus);
            }

            @Override
            public void onFailedToUpdateConsentInfo(String reason) {
                if (timedOut) {
                    return;
                }

                responded = true;

                listener.onFailedToUpdateConsentInfo(reason);
            }
        });

        // Ensure only one response is delivered to the listener
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> {
                    // If the SDK has not answered within 3000 ms, the listener gets
                    // onFailedToUpdateConsentInfo with the reason TIMEOUT, and any later SDK
                    // callback is dropped.
                    if (!responded) {
                        timedOut = true;
                        listener.onFailedToUpdateConsentInfo("TIMEOUT");
                    }
                }, 3000);
    }

    /**
     * A missing value defaults to not_accepted, so the policy counts as accepted only after
     * setPolicyAccepted(context, true).
     */
    public static boolean isPolicyAccepted(Context context) {
        String policy_status = MultiprocessPreferences.getDefaultSharedPreferences(context).getString("policy_status",
                "not_accepted");
        return "accepted".equals(policy_status);
    }

    public static boolean isDataTrackingEnabled(Context context) {
        // Defaults to true: tracking counts as enabled until disableTracking or
        // setDataTrackingEnabled stores false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_pref_data_tracking_enabled", true);
    }

    public static boolean isConsentFinished(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getBoolean("key_pref_is_consent_finished", false);
    }

    public static void setDataTrackingEnabled(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("key_pref_data_tracking_enabled", value).apply();
    }


    public void showConsentDialog(FragmentManager fragmentManager) {
        // Committing a fragment after the host's state is saved throws IllegalStateException, so
        // in that case, or with no manager, the dialog is skipped and nothing is shown.
        if (fragmentManager == null || fragmentManager.isStateSaved())
        {
            Log.d("GDPRHelper", "displayCustomConsentFormular - Null FragmentManager or state saved.");
            return;
        }

        GdprAndPolicyDialog dialog = new GdprAndPolicyDialog();
        dialog.show(fragmentManager, "GdprAndPolicyDialog");
    }

    public static void setConsent(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("key_pref_consent", value).apply();
    }

    public static boolean hasConsent(Context context) {
        // Defaults to false, so without a stored choice NativeAdViewModel builds its loaders with
        // personalized ads off.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("key_pref_consent", false);
    }

    /**
     * Posted by GdprAndPolicyDialog from its second step; granted is true for the positive button
     * and false for the negative one.
     */
    public static class ConsentEvent {
        public boolean granted;
        public ConsentEvent(boolean granted) {
            this.granted = granted;
        }
    }
}
