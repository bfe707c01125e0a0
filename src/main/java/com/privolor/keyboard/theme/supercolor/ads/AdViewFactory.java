/*
 * Turns Google native ads into views. Older content and app-install ads are bound straight into an
 * inflated layout, while unified ads are wrapped in a UnifiedNativeAdView so the SDK knows their
 * asset views. Every createView path inflates through inflate and fills text through bind, which
 * looks up the headline, body and call-to-action ids and skips any that are missing or not
 * TextViews. showNativeAds is the stream entry point, adding one view per emitted NativeAd to a
 * slot of the screen.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;

/**
 * Inflates a native ad into a layout and binds its headline, body and call to action.
 */
public class AdViewFactory {

    private final Context context;

    public AdViewFactory(Context context) {
        this.context = context;
    }

    /**
     * Any other NativeAd subtype gets the inflated layout with no text bound.
     */
    public View createView(com.google.android.gms.ads.formats.NativeAd ad, int layoutRes) {
        View view = inflate(layoutRes);
        if (ad instanceof NativeContentAd) {
            NativeContentAd content = (NativeContentAd) ad;
            bind(view, content.getHeadline(), content.getBody(), content.getCallToAction());
        } else if (ad instanceof NativeAppInstallAd) {
            NativeAppInstallAd install = (NativeAppInstallAd) ad;
            bind(view, install.getHeadline(), install.getBody(), install.getCallToAction());
        }
        return view;
    }

    /** Picks the app-install layout for app-install ads, the content layout otherwise. */
    public View createView(com.google.android.gms.ads.formats.NativeAd ad, int contentLayout, int appInstallLayout) {
        // For example an app-install ad gets appInstallLayout, and a content ad or any other
        // subtype gets contentLayout.
        return createView(ad, ad instanceof NativeAppInstallAd ? appInstallLayout : contentLayout);
    }

    /** Wraps the inflated layout in a UnifiedNativeAdView that owns the ad's asset views. */
    public View createView(UnifiedNativeAd ad, int layoutRes) {
        View content = inflate(layoutRes);
        UnifiedNativeAdView adView = new UnifiedNativeAdView(context);
        // The wrapper copies the layout's own width and height, which exist only because inflate
        // passes a parent.
        adView.setLayoutParams(new FrameLayout.LayoutParams(content.getLayoutParams().width, content.getLayoutParams().height));
        adView.addView(content);
        // The asset views are registered before setNativeAd, so they are in place when the ad is
        // attached.
        adView.setHeadlineView(content.findViewById(R.id.native_ad_headline));
        adView.setBodyView(content.findViewById(R.id.native_ad_body));
        adView.setCallToActionView(content.findViewById(R.id.native_ad_call_to_action));
        bind(content, ad.getHeadline(), ad.getBody(), ad.getCallToAction());
        adView.setNativeAd(ad);
        return adView;
    }

    /** Adds each ad to the screen's slot in the detail ad layout; the subscription ends with the screen. */
    public static void showNativeAds(AppCompatActivity screen, Observable<NativeAd> ads, int slotId) {
        // Each emitted ad adds one more child to the slot; earlier children are not removed.
        ViewGroup slot = screen.findViewById(slotId);
        // AutoDispose ends the subscription at the lifecycle event matching the one current when
        // this is called, for example onDestroy when called from onCreate.
        ads.as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(screen)))
                .subscribe(ad -> slot.addView(new AdViewFactory(screen)
                                .createView(ad.appInstallAd, R.layout.admob_customization_native_app_install)),
                        e -> Log.e("AdViewFactory", "native ad", e));
    }

    private View inflate(int layoutRes) {
        // A throwaway parent keeps the layout's own width and height.
        return LayoutInflater.from(context).inflate(layoutRes, new FrameLayout(context), false);
    }

    private static void bind(View view, CharSequence headline, CharSequence body, CharSequence callToAction) {
        setText(view, R.id.native_ad_headline, headline);
        setText(view, R.id.native_ad_body, body);
        setText(view, R.id.native_ad_call_to_action, callToAction);
    }

    private static void setText(View root, int id, CharSequence text) {
        // Missing ids and non-TextView views are skipped, so a layout may leave out any of the
        // three fields.
        View v = root.findViewById(id);
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
        }
    }
}
