// Small working replacement of the first-run guide (com.yishabeila.gsd ExampleGuideActivity): three pages, then it records the guide as seen and starts MainActivity with hideWel.
package com.yishabeila.gsd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvelor.patient.MainActivity;
import com.garvelor.patient.config.ConfigUtil;
import com.lidroid.xutils.a.util.AppInfoUtil;

public class ExampleGuideActivity extends Activity {
    private static final String[] TITLES = {"找医生", "在线咨询", "健康档案"};
    private static final String[] TEXTS = {
            "按地区、科室找到合适的医生",
            "图文、电话咨询，医生为您解答",
            "管理家人的健康记录与病历"};
    private static final int[] COLORS = {
            Color.rgb(0xE9, 0x5B, 0x6B), Color.rgb(0x4A, 0x90, 0xD9), Color.rgb(0x5C, 0xB8, 0x5C)};

    private ViewPager pager;
    private Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        pager = new ViewPager(this);
        pager.setAdapter(new PageAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButton(position);
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        next = new Button(this);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = pager.getCurrentItem();
                if (position < TITLES.length - 1) {
                    pager.setCurrentItem(position + 1, true);
                } else {
                    enter();
                }
            }
        });
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        buttonParams.bottomMargin = dp(48);
        root.addView(next, buttonParams);
        setContentView(root);
        updateButton(0);
    }

    private void updateButton(int position) {
        next.setText(position < TITLES.length - 1 ? "下一步" : "进入");
    }

    /** Records "guide" + app version as seen (where MainActivity reads it) and opens the app. */
    private void enter() {
        ConfigUtil.getPreferenceConfig(this).setBoolean(
                "guide" + AppInfoUtil.getAppVersionNumber(this), true);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("hideWel", true);
        startActivity(intent);
        finish();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout page = new LinearLayout(container.getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER);
            page.setBackgroundColor(COLORS[position]);

            TextView title = new TextView(container.getContext());
            title.setText(TITLES[position]);
            title.setTextColor(Color.WHITE);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            title.setGravity(Gravity.CENTER);
            page.addView(title);

            TextView text = new TextView(container.getContext());
            text.setText(TEXTS[position]);
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            text.setGravity(Gravity.CENTER);
            text.setPadding(dp(24), dp(16), dp(24), 0);
            page.addView(text);

            container.addView(page, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
