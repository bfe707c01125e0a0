/*
 * An ImageView that sets its own height from its measured width, using the fixed width-to-height
 * ratio when one is set and the drawable's own proportions otherwise, and reports each measured
 * size to an optional listener.
 */
package com.privolor.keyboard.theme.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class ResizableImageView extends ImageView {


    /**
     * Default ratio 240:175; a width of 480 measures as 480 * 175 / 240 = 350 pixels tall.
     */
    private int aspectw = 240;
    private int aspecth = 175;


    /**
     * The new ratio takes effect on the next measure pass, which this method does not request; a
     * zero or negative value for either side switches onMeasure to the drawable's proportions.
     */
    public void setAspectRatio(int aspectw, int aspecth) {
        this.aspectw = aspectw;
        this.aspecth = aspecth;
    }

    public interface OnSizeChangedListener {
        public void onSizeChanged(int width, int height);
    }

    private OnSizeChangedListener sizeChangedListener = null;

    public ResizableImageView(Context context) {
        super(context);
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableImageView(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        if (aspectw > 0 && aspecth > 0) {
            // The height spec is ignored, so the view can come out taller than its parent offers.
            int height = (int) (width * ((float)aspecth / (float)aspectw));
            Log.d("ResizableImage", "expected height = " + height + " width " + width + " mH " + getMeasuredHeight() + " mW " + getMeasuredWidth());
            setMeasuredDimension(width, height);
        } else {
            if (getDrawable() != null) {
                // Multiplies before dividing so integer math keeps precision: a drawable 200 wide
                // and 100 high at width 300 gives 100 * 300 / 200 = 150.
                int height = getDrawable().getIntrinsicHeight() * width / getDrawable().getIntrinsicWidth();
                Log.d("ResizableImage", "drawable intrinsic height = " + height + " width " + width + " mH " + getMeasuredHeight() + " mW " + getMeasuredWidth());
                setMeasuredDimension(width, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

        // Called after every measure pass, whether or not the size changed.
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        sizeChangedListener = listener;
    }
}
