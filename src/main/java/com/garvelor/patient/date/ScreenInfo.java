package com.garvelor.patient.date;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The height in pixels of the screen the given activity is shown on.
 */
public class ScreenInfo {

    private final int height;

    public ScreenInfo(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
    }

    public int getHeight() {
        return height;
    }
}
