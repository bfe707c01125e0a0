// Stand-in for ExoPlayer's PlayerView (no video decoding here): a FrameLayout for the layout's children, coloured by the shutter colour.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlayerView extends FrameLayout {
    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShutterBackgroundColor(int color) {
        setBackgroundColor(color);
    }
}
