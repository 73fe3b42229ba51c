/*
 * Shows a list of TzItem entries in tz_item rows, each with a title, a time and content text.
 * getView inflates a row once and caches its views in a Holder stored as the tag. It then rebinds
 * the text from arrayList on every call, so recycled rows show the current item. arrayList is
 * public and can also be replaced through setArrayList; getCount follows whichever list is held.
 */
package com.garvelor.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.TzItem;
import com.garvelor.patient.util.ImageManage;
import com.garvelor.patient.view.RoundImageView;

import java.util.ArrayList;

public class TZAdapter extends BaseAdapter {
	LayoutInflater inflater;
	private Context mContext;
	public ArrayList<TzItem> arrayList = new ArrayList<TzItem>();
	ImageManage bitmapUtils;
	public ItemCallBack itemCallBack;

	public interface ItemCallBack {
		public void callBack(int i);
	}

	class Holder {
		private com.garvelor.patient.view.RoundImageView head;
		private TextView title, time, content;
	}

	public TZAdapter(Context context) {
		mContext = context;
		this.inflater = LayoutInflater.from(context);
	}

	public ImageManage getBitmapUtils() {
		return bitmapUtils;
	}

	public void setBitmapUtils(ImageManage bitmapUtils) {
		this.bitmapUtils = bitmapUtils;
	}

	public ItemCallBack getItemCallBack() {
		return itemCallBack;
	}

	public void setItemCallBack(ItemCallBack itemCallBack) {
		this.itemCallBack = itemCallBack;
	}

	public ArrayList<TzItem> getArrayList() {
		return arrayList;
	}

	/**
	 * Swapping the list does not notify the list; the caller calls notifyDataSetChanged for the
	 * rows to redraw.
	 */
	public void setArrayList(ArrayList<TzItem> arrayList) {
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		// The list asks getView only for positions below this count, which keeps the arrayList.get
		// call in range.
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		Holder holder;
		if (v == null) {
			v = inflater.inflate(R.layout.tz_item, null, false);
			holder = new Holder();
			holder.head = (RoundImageView) v.findViewById(R.id.head);
			holder.title = (TextView) v.findViewById(R.id.title);
			holder.time = (TextView) v.findViewById(R.id.time);
			holder.content = (TextView) v.findViewById(R.id.content);
			v.setTag(holder);

		} else {
			holder = (Holder) v.getTag();
		}
		// Time, content and title are all set on each call, so no text carries over from a row's
		// former item.
		TzItem tzItem = arrayList.get(position);
		holder.time.setText(tzItem.getMsgTime());
		holder.content.setText(tzItem.getContent());
		holder.title.setText(tzItem.getTitle());
		return v;
	}

}
