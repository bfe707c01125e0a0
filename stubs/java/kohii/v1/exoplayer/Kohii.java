// Stand-in for Kohii's ExoPlayer engine Kohii (no video decoding here): sets up Binders for a media url.
package kohii.v1.exoplayer;

import android.content.Context;

import kohii.v1.core.Binder;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class Kohii {
    private Kohii() {
    }

    public static Kohii get(Context context) {
        return new Kohii();
    }

    public Binder setUp(String url, Function1<? super Binder.Options, Unit> options) {
        Binder.Options opts = new Binder.Options();
        if (options != null) options.invoke(opts);
        return new Binder(url, opts);
    }
}
