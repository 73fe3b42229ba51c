/*
 * Shows PingItem evaluation entries as ask_ping_item rows, one per list element, reading each
 * field straight into a cached Holder. Owners replace the list through setArrayList. The adapter
 * also holds an ImageManage and an ItemCallBack, each with its own getter and setter.
 */
package com.garvelor.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.PingItem;
import com.garvelor.patient.util.ImageManage;
import com.garvelor.patient.view.RatingView;
import com.lidroid.xutils.a.util.StringUtil;

import java.util.ArrayList;

public class PingAdapter extends BaseAdapter {

	LayoutInflater inflater;
	ImageManage bitmapUtils;

	public ItemCallBack getItemCallBack() {
		return itemCallBack;
	}

	public void setItemCallBack(ItemCallBack itemCallBack) {
		this.itemCallBack = itemCallBack;
	}

	public ImageManage getBitmapUtils() {
		return bitmapUtils;
	}

	public void setBitmapUtils(ImageManage bitmapUtils) {
		this.bitmapUtils = bitmapUtils;
	}

	public ArrayList<PingItem> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<PingItem> arrayList) {
		this.arrayList = arrayList;
	}

	/**
	 * Starts empty, so getCount returns 0 until a list is supplied.
	 */
	public ArrayList<PingItem> arrayList = new ArrayList<PingItem>();
	
	public ItemCallBack itemCallBack;
	
	private Context mContext;

	public PingAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Views are looked up only on first inflation; recycled rows reuse the Holder stored as
		// the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ask_ping_item, null, false);

			holder = new Holder();
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.ratingText = (TextView) convertView.findViewById(R.id.ratingText);
			holder.ratingView = (RatingView) convertView.findViewById(R.id.ratingView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		PingItem ping = arrayList.get(position);
		holder.phone.setText(ping.getPhone());
		holder.name.setText(ping.getNickName());
		holder.time.setText(ping.getEvaluationTime());
		holder.content.setText(ping.getEvaluationContent());
		// A null or empty level becomes "0", so the view gets 0.0 and the text shows "0分".
		// Otherwise the raw string feeds both, e.g. "4" gives level 4.0 but text "4分", and a
		// non-numeric value throws NumberFormatException.
		String level = ping.getServiceLevel();
		if(StringUtil.isStringEmpty(level)){
			level="0";
		}
		holder.ratingView.setLevel(Float.valueOf(level));
		
		holder.ratingText.setText(level+"分");
	
		return convertView;
	}

	/**
	 * Takes a row position; instances are held in itemCallBack through setItemCallBack.
	 */
	public interface ItemCallBack {
		void callBack(int position);
	}

	/**
	 * Caches one evaluation row's views.
	 */
	class Holder {
		TextView phone;
		TextView name;
		TextView time;
		TextView content;
		TextView ratingText;
		RatingView ratingView;
	}

}
