package com.privolor.keyboard.theme.supercolor.helper;

import android.net.Uri;

import com.facebook.applinks.AppLinkData;

/**
 * A received Facebook deep link: keeps its target Uri (null when the link has none).
 */
public class DeepLinkInfo {

    private final Uri targetUri;

    private DeepLinkInfo(Uri targetUri) {
        this.targetUri = targetUri;
    }

    /** Never null, so it can be pushed into an Rx subject. */
    public static DeepLinkInfo from(AppLinkData appLinkData) {
        return new DeepLinkInfo(appLinkData == null ? null : appLinkData.getTargetUri());
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
