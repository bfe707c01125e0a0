/*
 * Shows an interstitial that has already loaded for a named placement and finishes with a result.
 * It finishes with RESULT_OK when the ad reports CLOSED, and with RESULT_CANCELED when there is no
 * intent, the placement is empty or unknown, or the ad is not loaded. The ad objects come from the
 * AdManager singleton; this activity never loads them, it only shows and observes them. The status
 * subscription lasts from onStart until onStop.
 */
package com.privolor.keyboard.theme.supercolor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdManager;
import com.privolor.keyboard.theme.supercolor.ads.AdStatus;
import com.privolor.keyboard.theme.supercolor.ads.InterstitialAdLoader;
import com.privolor.keyboard.theme.utils.StringUtils;

import io.reactivex.disposables.Disposable;

public class InterstitialAdActivity extends AppCompatActivity {

    /**
     * Created in onStart and disposed in onStop, so there is at most one live subscription for
     * each visible period.
     */
    private Disposable statusSubscription;

    private InterstitialAdLoader interstitialAd;

    /**
     * The only public builder, and it always requests the STARTUP placement.
     */
    public static Intent newIntent(Context context) {
        return buildIntent(context, "STARTUP");
    }

    private void finishCanceled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void finishAccepted() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interstitial_ad);

        if (getIntent() == null) {
            finishCanceled();
            return;
        }

        // The extra holds the placement name, which adForPlacement maps to one of the AdManager
        // getters.
        String placementName = getIntent().getStringExtra(KEY_PLACEMENT_NAME);
        interstitialAd = adForPlacement(placementName);

        // Only an ad that has already loaded is shown. An ad that is still loading cancels right
        // away instead of waiting.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            finishCanceled();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Any CLOSED emission ends the activity with RESULT_OK. Other statuses leave it open.
        statusSubscription = interstitialAd.observeStatus().subscribe(status -> {
            if (AdStatus.CLOSED.equals(status)) {
                finishAccepted();
            }
        });
    }

    @Override
    protected void onStop() {
        // Disposing on stop means a stopped activity reacts to no status changes. onStart
        // subscribes again when the activity becomes visible once more.
        if (statusSubscription != null && !statusSubscription.isDisposed()) {
            statusSubscription.dispose();
        }

        super.onStop();
    }

    private static final String KEY_PLACEMENT_NAME = "extra_placement_name";

    /**
     * The placement travels as a string extra under KEY_PLACEMENT_NAME.
     */
    private static Intent buildIntent(Context context, String placementName) {
        Intent intent = new Intent(context, InterstitialAdActivity.class);
        intent.putExtra(KEY_PLACEMENT_NAME, placementName);
        return intent;
    }

    /**
     * Returns null for an empty name or for any name outside the five cases, and the caller treats
     * null as a cancel. The empty check runs before the switch, which would throw on a null
     * String.
     */
    private InterstitialAdLoader adForPlacement(String placement) {
        if (StringUtils.isEmpty(placement)) return null;

        InterstitialAdLoader ad;
        switch (placement) {
            case "STARTUP":
                ad = AdManager.getInstance(getApplicationContext()).getStartupAd();
                break;
            case "KEYBOARD":
                ad = AdManager.getInstance(getApplicationContext()).getKeyboardAd();
                break;
            case "WALLPAPER":
                ad = AdManager.getInstance(getApplicationContext()).getWallpaperAd();
                break;
            case "MORE_THEMES":
                ad = AdManager.getInstance(getApplicationContext()).getMoreThemesAd();
                break;
            case "PREMIUM_APP":
                ad = AdManager.getInstance(getApplicationContext()).getPremiumAppAd();
                break;
            default:
                ad = null;
        }

        return ad;
    }
}
