package com.privolor.keyboard.theme.supercolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.privolor.keyboard.theme.TestSupport;
import com.privolor.keyboard.theme.supercolor.ads.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdActivityTest {

    /** Starts the screen as Android does: a finish in onCreate skips the later steps. */
    private static int resultOf(Intent intent) {
        ActivityController<InterstitialAdActivity> c = Robolectric.buildActivity(InterstitialAdActivity.class, intent).create();
        if (!c.get().isFinishing()) c.start().postCreate(null).resume().visible();
        TestSupport.idle(200);
        assertTrue(c.get().isFinishing());
        return shadowOf(c.get()).getResultCode();
    }

    // Job 23: a loaded ad is shown and closes with RESULT_OK; none loaded or an unknown placement cancels.
    @Test
    public void showsLoadedAdElseCancels() {
        Context ctx = RuntimeEnvironment.getApplication();
        AdManager.getInstance(ctx).getStartupAd().loadAd();
        TestSupport.idle(100);
        Intent unknown = new Intent(ctx, InterstitialAdActivity.class).putExtra("extra_placement_name", "NONE");
        assertEquals(Activity.RESULT_CANCELED, resultOf(unknown));
        assertEquals(Activity.RESULT_OK, resultOf(InterstitialAdActivity.newIntent(ctx)));
        assertTrue(TestSupport.logged("AppEventsLogger", "show_admob_interstitial Bundle[{action=on_start}]"));
        assertEquals(Activity.RESULT_CANCELED, resultOf(InterstitialAdActivity.newIntent(ctx)));
    }
}
