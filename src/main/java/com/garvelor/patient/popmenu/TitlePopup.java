package com.garvelor.patient.popmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A drop-down menu of ActionItems shown under a view (the filter tabs of the doctor lists).
 * Its content is built in code: a bordered list, at most half the screen high, that scrolls when
 * the items do not fit. A tap on an item closes the menu and then tells the listener; a tap
 * outside only closes it.
 */
public class TitlePopup extends PopupWindow {

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }

    private final Context context;
    private final ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
    private final ListView listView;
    private final ItemAdapter adapter = new ItemAdapter();
    private final int screenWidth;
    private final int screenHeight;
    /** How many tabs share the screen width; the menu is at least as wide as one of them. */
    private final int columns;
    private final int requestedWidth;
    private final int requestedHeight;
    private OnItemOnClickListener itemOnClickListener;

    /**
     * width and height are layout sizes for the window (-2 = WRAP_CONTENT); columns is the number of
     * tabs across the screen under which the menu drops (0 or less: no minimum width).
     */
    public TitlePopup(Context context, int width, int height, int columns) {
        super(context);
        this.context = context;
        this.columns = columns;
        this.requestedWidth = width;
        this.requestedHeight = height;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        listView = new ListView(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setStroke(dp(1), Color.parseColor("#DDDDDD"));
        listView.setBackgroundDrawable(bg);
        listView.setDivider(new ColorDrawable(Color.parseColor("#EEEEEE")));
        listView.setDividerHeight(dp(1));
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (itemOnClickListener != null) {
                    itemOnClickListener.onItemClick(actionItems.get(position), position);
                }
            }
        });

        setContentView(listView);
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // A background is needed for touches outside to dismiss the window.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        this.itemOnClickListener = onItemOnClickListener;
    }

    public void addAction(ActionItem action) {
        if (action != null) {
            actionItems.add(action);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Drops the menu under the anchor, left-aligned with it.
     */
    public void show(View anchor) {
        int minWidth = anchor.getWidth();
        if (columns > 0) {
            minWidth = Math.max(minWidth, screenWidth / columns);
        }
        int maxHeight = screenHeight / 2;
        int contentWidth = Math.min(Math.max(widestItem(), minWidth), screenWidth);
        setWidth(requestedWidth == ViewGroup.LayoutParams.WRAP_CONTENT ? contentWidth : requestedWidth);
        setHeight(requestedHeight == ViewGroup.LayoutParams.WRAP_CONTENT
                ? Math.min(listHeight(), maxHeight) : requestedHeight);
        showAsDropDown(anchor, 0, 0);
    }

    private int widestItem() {
        int widest = 0;
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(spec, spec);
            widest = Math.max(widest, row.getMeasuredWidth());
        }
        return widest;
    }

    private int listHeight() {
        int total = 0;
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(spec, spec);
            total += row.getMeasuredHeight();
        }
        if (adapter.getCount() > 1) {
            total += (adapter.getCount() - 1) * listView.getDividerHeight();
        }
        return total + listView.getPaddingTop() + listView.getPaddingBottom();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return actionItems.size();
        }

        @Override
        public Object getItem(int position) {
            return actionItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if (convertView instanceof TextView) {
                textView = (TextView) convertView;
            } else {
                textView = new TextView(context);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                textView.setTextColor(Color.parseColor("#333333"));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setPadding(dp(15), dp(10), dp(15), dp(10));
                textView.setCompoundDrawablePadding(dp(8));
            }
            ActionItem item = actionItems.get(position);
            textView.setText(item.getTitle());
            textView.setCompoundDrawablesWithIntrinsicBounds(item.getDrawable(), null, null, null);
            return textView;
        }
    }
}
