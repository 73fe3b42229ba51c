/*
 * Builds and shows a bottom-anchored choice dialog whose views are all made in code. Callers set
 * the items, cancel title, listener and outside-touch flag, then call showMenu. showMenu reads the
 * titles and the flag once, when it builds the layout, but the listener is looked up only when an
 * item is tapped, so replacing it later still takes effect. An item tap dismisses the sheet and
 * then reports the item's index, while cancel only dismisses. The private helpers turn dp values
 * into pixels and build the text buttons, rounded white backgrounds and pressed-state backgrounds
 * that the layout uses.
 */
package com.garvelor.patient.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A sheet of choices that rises from the bottom of the screen: the items in one rounded block and
 * a separate cancel button under them. A tap on an item closes the sheet and passes the item's
 * index (0 for the first) to the listener; cancel, back and a tap outside only close it.
 * The views are built in code.
 */
public class ActionSheet extends Dialog {

    /**
     * The index counts from zero across every addItems call, in the order the titles were added.
     */
    public interface MenuItemClickListener {
        void onItemClick(int itemPosition);
    }

    private final Context context;
    private final ArrayList<String> items = new ArrayList<String>();
    /**
     * Used unless setCancelButtonTitle replaces it before showMenu builds the cancel button.
     */
    private String cancelTitle = "取消";
    private MenuItemClickListener itemClickListener;
    /**
     * Read only inside showMenu, so a change made after the sheet is shown has no effect on it.
     */
    private boolean cancelableOnTouchOutside = true;

    public ActionSheet(Context context) {
        super(context);
        this.context = context;
        // The window feature has to be requested before any content is set, and showMenu sets the
        // content later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setCancelButtonTitle(String title) {
        this.cancelTitle = title;
    }

    /**
     * Titles are appended, and duplicates are kept as separate items. A null array adds nothing.
     */
    public void addItems(String... titles) {
        if (titles != null) {
            items.addAll(Arrays.asList(titles));
        }
    }

    public void setItemClickListener(MenuItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setCancelableOnTouchMenuOutside(boolean cancelable) {
        this.cancelableOnTouchOutside = cancelable;
    }

    public void showMenu() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int margin = dp(10);
        root.setPadding(margin, margin, margin, margin);

        LinearLayout block = new LinearLayout(context);
        block.setOrientation(LinearLayout.VERTICAL);
        block.setBackgroundDrawable(rounded(Color.WHITE));
        // Three items give item, line, item, line, item: a separator goes before every item but
        // the first, so there are two 1-pixel lines.
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(Color.parseColor("#DDDDDD"));
                block.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            // The listener needs a final copy because the loop variable keeps changing.
            final int position = i;
            TextView item = button(items.get(i), Color.parseColor("#007AFF"));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is already dismissing when the listener runs with the tapped
                    // index.
                    dismiss();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
            block.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        }
        // With no items the rounded block is left out entirely, and the cancel button gets no top
        // margin (see below).
        if (!items.isEmpty()) {
            root.addView(block, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        TextView cancel = button(cancelTitle, Color.parseColor("#FF3B30"));
        // Replaces the transparent background that button gave it with a rounded white one that
        // turns grey while pressed, so cancel stands as its own card.
        cancel.setBackgroundDrawable(pressable(rounded(Color.WHITE), rounded(Color.parseColor("#E5E5E5"))));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        cancelParams.topMargin = items.isEmpty() ? 0 : margin;
        root.addView(cancel, cancelParams);

        setContentView(root);
        // The back key always closes the sheet. A tap outside closes it only when the
        // outside-touch flag is set.
        setCancelable(true);
        setCanceledOnTouchOutside(cancelableOnTouchOutside);

        Window window = getWindow();
        if (window != null) {
            // The window background is made transparent so that only the rounded blocks show, with
            // the root padding around them.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            // The sheet fills the width, wraps its height and sits at the bottom of the screen.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        show();
    }

    private TextView button(String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        view.setGravity(Gravity.CENTER);
        view.setClickable(true);
        view.setBackgroundDrawable(pressable(new ColorDrawable(Color.TRANSPARENT),
                new ColorDrawable(Color.parseColor("#E5E5E5"))));
        return view;
    }

    private Drawable rounded(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(8));
        return drawable;
    }

    private Drawable pressable(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable uses the first state set that matches, and the empty set matches
        // every state, so the pressed entry must come before it.
        drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
        drawable.addState(new int[] {}, normal);
        return drawable;
    }

    /**
     * Converts dp to pixels for the current density and truncates the result. At density 2.0,
     * dp(48) is 96 pixels, and at 1.5, dp(10) is 15.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
