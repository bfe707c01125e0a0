// Stand-in for the Google ads consent SDK's ConsentStatus (no consent server here).
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
