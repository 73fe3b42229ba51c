/*
 * Displays a list of image paths in a ViewPager, one ImageView per page, with a "page/total"
 * counter that follows the current page. setArrayList and setPosition must be called before the
 * view is created. A null list is ignored and keeps the empty one, and an out-of-range position
 * falls back to the first page. A tap on the background or on any image pops the back stack to
 * close the viewer.
 */
package com.garvelor.patient.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvelor.patient.MyApplication;
import com.garvelor.patient.R;

import java.util.ArrayList;

/**
 * 大图浏览。Full-screen pager of local files or http URLs, opened at the given position; a tap
 * closes it.
 */
public class PictureShowFragment extends Fragment {

	private ArrayList<String> arrayList = new ArrayList<String>();
	private int position;
	private TextView t_index;

	public void setArrayList(ArrayList<String> arrayList) {
		if (arrayList != null) {
			this.arrayList = arrayList;
		}
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.picture_show, container, false);
		// Also keeps touches from reaching the screen underneath.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				close();
			}
		});
		t_index = (TextView) v.findViewById(R.id.t_index);
		ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
		pager.setAdapter(new PictureAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				position = i;
				showIndex();
			}
		});
		// For example, position 5 with 3 images becomes 0, and the counter then reads "1/3".
		if (position < 0 || position >= arrayList.size()) {
			position = 0;
		}
		pager.setCurrentItem(position, false);
		showIndex();
		return v;
	}

	private void showIndex() {
		// The counter is 1-based: position 0 of 4 images shows "1/4", and an empty list shows
		// nothing.
		t_index.setText(arrayList.isEmpty() ? "" : (position + 1) + "/" + arrayList.size());
	}

	private void close() {
		// There is no fragment manager once the fragment is detached, so the tap is then ignored.
		if (getFragmentManager() != null) {
			getFragmentManager().popBackStack();
		}
	}

	class PictureAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int i) {
			ImageView imageView = new ImageView(container.getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
				}
			});
			// Each page fills the pager; FIT_CENTER scales the image inside it without cropping.
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			MyApplication.getIns().getBitmapUtils().displayBig(imageView, arrayList.get(i));
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int i, Object object) {
			// object is the ImageView returned by instantiateItem, which isViewFromObject matches
			// by identity.
			container.removeView((View) object);
		}
	}
}
