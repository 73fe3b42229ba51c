package com.garvelor.patient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that reports when its height changes after the first layout, which is what
 * happens when the soft keyboard opens (the layout shrinks: up is true) or closes (it grows back:
 * up is false). The listener gets the old width and height.
 */
public class InputMethodRelativeLayout extends RelativeLayout {

    public interface OnSizeChangedListenner {
        void onSizeChange(boolean up, int oldw, int oldh);
    }

    private OnSizeChangedListenner onSizeChangedListenner;

    public InputMethodRelativeLayout(Context context) {
        super(context);
    }

    public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputMethodRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSizeChangedListenner(OnSizeChangedListenner listener) {
        this.onSizeChangedListenner = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (old size 0) and width-only changes are not keyboard moves.
        if (onSizeChangedListenner != null && oldh != 0 && h != oldh) {
            onSizeChangedListenner.onSizeChange(h < oldh, oldw, oldh);
        }
    }
}
