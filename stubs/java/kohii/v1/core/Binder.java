// Stand-in for Kohii's Binder (no video decoding here): binding tells the artwork listener to show the image.
package kohii.v1.core;

import android.view.ViewGroup;

import com.google.android.exoplayer2.Player;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class Binder {
    private final String media;
    private final Options options;

    /** Stand-in only: Kohii.setUp makes it. */
    public Binder(String media, Options options) {
        this.media = media;
        this.options = options;
    }

    public void bind(ViewGroup container, Function1<? super Playback, Unit> callback) {
        Playback playback = new Playback(media, container);
        Playback.ArtworkHintListener listener = options.getArtworkHintListener();
        // The artwork listener hears once to show the image (position 0, idle) and nothing plays,
        // so the repeat mode has no effect.
        if (listener != null) listener.onArtworkHint(true, 0L, Player.STATE_IDLE);
        if (callback != null) callback.invoke(playback);
    }

    public static class Options {
        private int repeatMode = Player.REPEAT_MODE_OFF;
        private Playback.ArtworkHintListener artworkHintListener;

        public int getRepeatMode() {
            return repeatMode;
        }

        public void setRepeatMode(int repeatMode) {
            this.repeatMode = repeatMode;
        }

        public Playback.ArtworkHintListener getArtworkHintListener() {
            return artworkHintListener;
        }

        public void setArtworkHintListener(Playback.ArtworkHintListener listener) {
            artworkHintListener = listener;
        }
    }
}
