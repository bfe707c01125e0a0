/*
 * Checks that ResizableImageView derives its height from an exact width: by the default 240:175
 * ratio, by a ratio set with setAspectRatio, or by the drawable's own size once the ratio is set
 * to 0:0.
 */
package com.privolor.keyboard.theme.ui.view;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ResizableImageViewTest {

    /**
     * The height spec is UNSPECIFIED, so the measured height is the view's own choice; the width
     * must come back unchanged.
     */
    private static int heightAt(View v, int width) {
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(width, v.getMeasuredWidth());
        return v.getMeasuredHeight();
    }

    // Job 34: height = width by the 240:175 ratio (or one set), or by the drawable's shape with the ratio off.
    @Test
    public void heightFollowsWidth() {
        ResizableImageView v = new ResizableImageView(RuntimeEnvironment.getApplication());
        // 480 × 175 / 240 = 350. Next, 100 × 175 / 240 = 72.9, which is cut to 72.
        assertEquals(350, heightAt(v, 480));
        assertEquals(72, heightAt(v, 100));
        v.setAspectRatio(4, 3);
        // 4:3 gives 400 × 3 / 4 = 300.
        assertEquals(300, heightAt(v, 400));
        GradientDrawable d = new GradientDrawable();
        d.setSize(200, 300);
        v.setImageDrawable(d);
        v.setAspectRatio(0, 0);
        // A 200×300 drawable scaled to width 400 gives 400 × 300 / 200 = 600.
        assertEquals(600, heightAt(v, 400));
    }
}
