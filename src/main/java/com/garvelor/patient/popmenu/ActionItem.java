package com.garvelor.patient.popmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of a TitlePopup: its text and an optional icon (drawable id 0 means no icon).
 */
public class ActionItem {

    private Drawable drawable;
    private CharSequence title;

    public ActionItem(Context context, CharSequence title, int drawableId) {
        this.title = title;
        if (drawableId != 0) {
            this.drawable = context.getResources().getDrawable(drawableId);
        }
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public CharSequence getTitle() {
        return title;
    }
}
