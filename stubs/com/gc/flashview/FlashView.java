// Small working replacement of the FlashView banner (com.gc.flashview): shows the given image URIs one at a time in a ViewPager (Picasso), turning every few seconds, with page dots.
package com.gc.flashview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FlashView extends FrameLayout {
    private static final long INTERVAL = 4000;

    private final ViewPager pager;
    private final LinearLayout dots;
    private final List<String> uris = new ArrayList<String>();
    private int effect;
    private boolean attached;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (!attached || uris.size() < 2) {
                return;
            }
            pager.setCurrentItem((pager.getCurrentItem() + 1) % uris.size(), true);
            postDelayed(this, INTERVAL);
        }
    };

    public FlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markDot(position);
            }
        });
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        dots.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams dotsParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotsParams.bottomMargin = dp(8);
        addView(dots, dotsParams);
    }

    /** The page-turn effect number; kept, pages always slide. */
    public void setEffect(int effect) {
        // The number is stored, but nothing reads it, so ViewPager's default slide is used; the
        // library's FlashView sets a page transformer for the chosen effect.
        this.effect = effect;
    }

    /** Shows these images (empty entries are skipped), starting from the first. */
    public void setImageUris(List<String> imageUris) {
        uris.clear();
        if (imageUris != null) {
            for (String uri : imageUris) {
                if (uri != null && uri.trim().length() > 0) {
                    uris.add(uri.trim());
                }
            }
        }
        pager.setAdapter(new ImageAdapter(new ArrayList<String>(uris)));
        dots.removeAllViews();
        if (uris.size() > 1) {
            for (int i = 0; i < uris.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
                params.leftMargin = dp(3);
                params.rightMargin = dp(3);
                dots.addView(dot, params);
            }
        }
        markDot(0);
        restart();
    }

    private void markDot(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == position ? Color.WHITE : Color.argb(0x80, 0xFF, 0xFF, 0xFF));
            dots.getChildAt(i).setBackground(circle);
        }
    }

    private void restart() {
        removeCallbacks(turn);
        if (attached && uris.size() > 1) {
            postDelayed(turn, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private static class ImageAdapter extends PagerAdapter {
        private final List<String> uris;

        ImageAdapter(List<String> uris) {
            this.uris = uris;
        }

        @Override
        public int getCount() {
            return uris.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picasso.with(container.getContext()).load(uris.get(position)).into(image);
            container.addView(image, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
