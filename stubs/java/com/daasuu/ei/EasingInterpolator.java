// Stand-in for the EasingInterpolator library's EasingInterpolator (com.daasuu.ei): a working Interpolator for its Ease curve.
package com.daasuu.ei;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {
    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    public Ease getEase() {
        return ease;
    }

    @Override
    public float getInterpolation(float t) {
        if (ease == Ease.QUAD_IN_OUT) {
            return t < 0.5f ? 2f * t * t : -1f + (4f - 2f * t) * t;
        }
        return t;
    }
}
