/*
 * Checks that PreviewAdapter rows load preview images through Picasso and videos through Kohii,
 * with both URLs built from the CDN host stored in ThemeStorage. The test swaps in a Picasso that
 * records every requested URI, and the shadow K stands in for Kohii.setUp, recording each video
 * URL and the options the row configures. Laying out the RecyclerView makes it bind both rows. The
 * captured artwork hint listener is then fired to check that the image stays visible until the
 * player reports ready.
 */
package com.privolor.keyboard.theme.supercolor.preview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.privolor.keyboard.data.ThemeAttrib;
import com.privolor.keyboard.theme.equalizeranimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.storage.ThemeStorage;
import com.privolor.livewallpaper.data.AppAttrib;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kohii.v1.core.Binder;
import kohii.v1.exoplayer.Kohii;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreviewAdapterTest.K.class)
public class PreviewAdapterTest {

    /**
     * Static because the shadow K writes here; Robolectric creates shadow instances itself, so it
     * has no reference to the test object.
     */
    static final List<String> videos = new ArrayList<>();
    static final List<Binder.Options> options = new ArrayList<>();
    /**
     * Picasso's private static singleton field and the value it held before the test, so
     * restorePicasso can put that value back.
     */
    private Field picasso;
    private Object oldPicasso;

    @After
    public void restorePicasso() throws Exception {
        // Restores the original singleton so the recording Picasso does not carry over into later
        // tests.
        picasso.set(null, oldPicasso);
    }

    // Job 33: rows bind the image (Picasso) and video (Kohii) URLs from the stored host; image until the video is ready.
    @Test
    public void rowsBindUrlsImageUntilVideoReady() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        List<String> images = new ArrayList<>();
        // These lists are static, so they are cleared first to keep entries from an earlier run
        // out of the assertions.
        videos.clear();
        options.clear();
        picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        oldPicasso = picasso.get(null);
        // The request transformer records each request's URI and returns the request unchanged, so
        // the adapter's image loads are only observed and not altered.
        picasso.set(null, new Picasso.Builder(ctx).requestTransformer(r -> {
            images.add(r.uri.toString());
            return r;
        }).build());
        ThemeStorage.setCdn(ctx, "http://127.0.0.1:9/cdn");
        AppAttrib app = new AppAttrib();
        app.preview_por = "lw.jpg";
        app.preview_video = "lw.mp4";
        ThemeAttrib theme = new ThemeAttrib();
        theme.preview = "kb.jpg";
        theme.shortname = "neon";
        PreviewAdapter adapter = new PreviewAdapter(ctx, R.layout.item_gallery, Kohii.get(ctx));
        // The app's video URL comes from preview_video ("lw.mp4"), while the theme's comes from
        // its shortname: "neon" becomes "videos/neon.mp4".
        adapter.setItems(Arrays.asList(PreviewUrls.forApp(ctx, app), PreviewUrls.forTheme(ctx, theme)));
        RecyclerView list = new RecyclerView(ctx);
        list.setLayoutManager(new LinearLayoutManager(ctx));
        list.setAdapter(adapter);
        // Without an exact measure and layout the RecyclerView creates no rows, and both URL lists
        // would stay empty.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        String h = "http://127.0.0.1:9/cdn/";
        assertEquals(Arrays.asList(h + "images/lw.jpg", h + "images/kb.jpg"), images);
        assertEquals(Arrays.asList(h + "videos/lw.mp4", h + "videos/neon.mp4"), videos);
        View image = list.getChildAt(0).findViewById(R.id.item_gallery_image);
        View video = list.getChildAt(0).findViewById(R.id.item_gallery_video);
        assertTrue(image.getVisibility() == View.VISIBLE && video.getVisibility() == View.GONE);
        // The listener comes from the Options the first row filled in through K. A buffering state
        // leaves the image in place.
        options.get(0).getArtworkHintListener().onArtworkHint(false, 0, Player.STATE_BUFFERING);
        assertTrue(image.getVisibility() == View.VISIBLE && video.getVisibility() == View.GONE);
        options.get(0).getArtworkHintListener().onArtworkHint(false, 0, Player.STATE_READY);
        assertTrue(image.getVisibility() == View.GONE && video.getVisibility() == View.VISIBLE);
    }

    /** Records the media URL and options each row sets up with Kohii. */
    @Implements(Kohii.class)
    public static class K {
        /**
         * Runs the row's setup lambda on fresh Options so the test can see what the row
         * configured. Records the URL and returns a Binder built from them.
         */
        @Implementation
        protected Binder setUp(String url, Function1<? super Binder.Options, Unit> setup) {
            Binder.Options o = new Binder.Options();
            setup.invoke(o);
            videos.add(url);
            options.add(o);
            return new Binder(url, o);
        }
    }
}
