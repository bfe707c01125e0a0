// Stand-in for Kohii's Playback (no video decoding here): one url bound to one container.
package kohii.v1.core;

import android.view.ViewGroup;

public class Playback {
    private final String tag;
    private final ViewGroup container;

    Playback(String tag, ViewGroup container) {
        this.tag = tag;
        this.container = container;
    }

    public Object getTag() {
        return tag;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public interface ArtworkHintListener {
        void onArtworkHint(boolean shouldShow, long position, int state);
    }
}
