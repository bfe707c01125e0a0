// Stand-in for Google Mobile Ads' AdMobAdapter (no ad network here): only its class is used, as the key of network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
