/*
 * Fills send_item rows of a list with the SendItem entries held in arrayList, reusing each row's
 * TextViews through a Holder kept in the view tag. Each row shows the phone, nickname, price and
 * acknowledgments text. bitmapUtils and itemCallBack are kept with accessors for callers.
 */
package com.garvelor.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.SendItem;
import com.garvelor.patient.util.ImageManage;

import java.util.ArrayList;

public class SendAdapter extends BaseAdapter {
	LayoutInflater inflater;
	private Context mContext;
	public ArrayList<SendItem> arrayList = new ArrayList<SendItem>();
	ImageManage bitmapUtils;
	public ItemCallBack itemCallBack;

	public interface ItemCallBack {
		public void callBack(int i);
	}

	class Holder {
		TextView phone, name, price, content;
	}

	public SendAdapter(Context context) {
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

	public ArrayList<SendItem> getArrayList() {
		return arrayList;
	}

	/**
	 * Replaces the list reference without notifying the list; the caller calls
	 * notifyDataSetChanged so that the rows redraw with the new data.
	 */
	public void setArrayList(ArrayList<SendItem> arrayList) {
		this.arrayList = arrayList;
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
	public View getView(final int position, View v, ViewGroup parent) {
		Holder holder;
		// A row is inflated and its views are looked up only when the list has no recycled view to
		// hand back.
		if (v == null) {
			v = inflater.inflate(R.layout.send_item, null, false);
			holder = new Holder();
			holder.phone = (TextView) v.findViewById(R.id.phone);
			holder.name = (TextView) v.findViewById(R.id.name);
			holder.price = (TextView) v.findViewById(R.id.price);
			holder.content = (TextView) v.findViewById(R.id.content);
			v.setTag(holder);

		} else {
			holder = (Holder) v.getTag();
		}
		// Every field is set on each call, so a recycled row never keeps the former item's text.
		SendItem sendItem = arrayList.get(position);
		holder.phone.setText(sendItem.getPhone());
		holder.name.setText(sendItem.getNickName());
		// The price gets the 元 (yuan) suffix by string concatenation, so a regardPrice of 20 reads
		// "20元".
		holder.price.setText(sendItem.getRegardPrice() + "元");
		holder.content.setText(sendItem.getAcknowledgments());
		return v;
	}

}
