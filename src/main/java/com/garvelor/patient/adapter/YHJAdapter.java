/*
 * Supplies list rows for YHJPingItem entries, each built from the yhj_item layout with three text
 * views. getView reuses recycled rows through a Holder stored as the view tag. It then picks a
 * colour scheme and validity text from the item's expiry and usage flags. getCount and getView
 * read whichever list the public field holds at call time, so a list swapped in through
 * setArrayList shows on the next layout pass.
 */
package com.garvelor.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.YHJPingItem;
import com.garvelor.patient.util.ImageManage;

import java.util.ArrayList;

public class YHJAdapter extends BaseAdapter {

	/**
	 * Must not be null, because getCount calls size() on it directly.
	 */
	public  ArrayList<YHJPingItem> arrayList=new ArrayList<YHJPingItem>();
	ImageManage bitmapUtils;
	LayoutInflater inflater;
	
	private Context mContext;
	public YHJAdapter(Context mContext) {
		this.mContext=mContext;
		
		inflater = LayoutInflater.from(mContext);
		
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






	public ArrayList<YHJPingItem> getArrayList() {
		return arrayList;
	}






	public void setArrayList(ArrayList<YHJPingItem> arrayList) {
		this.arrayList = arrayList;
	}






	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public interface ItemCallBack{
		public void callBack(final int position);
		
	}
	
	public  ItemCallBack itemCallBack;
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {

		Holder holder;
		if (convertView == null) {
			
			convertView = inflater.inflate(R.layout.yhj_item, null, false);
			
			holder = new Holder();
			holder.t_3 = (TextView) convertView.findViewById(R.id.t_3);
			holder.t_2 = (TextView) convertView.findViewById(R.id.t_2);
			holder.t_1 = (TextView) convertView.findViewById(R.id.t_1);
					
			


			// Keeping the holder as the tag lets later binds of a recycled row skip the
			// findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// position must be below getCount(); if the list changes without the list view being
		// notified, this get can throw.
		YHJPingItem pingItem=arrayList.get(position);
		
		// Expiry is checked before usage, so an expired item is always greyed with the expired
		// suffix whatever its usage flag says. Only the exact string "0" counts as not expired,
		// and a null flag throws because equals is called on it.
		if(!pingItem.getIsExpired().equals("0")){//过期
			holder.t_1.setTextColor(mContext.getResources().getColor(R.color.set_text3));
			holder.t_2.setTextColor(mContext.getResources().getColor(R.color.set_text3));
			holder.t_3.setTextColor(mContext.getResources().getColor(R.color.set_text3));
			holder.t_3.setText("有效期至"+pingItem.getExpireDate()+"（已过期）");
		}
		else {
			// Every branch sets all three colours because a recycled row keeps the colours of the
			// item it showed before. Dropping one setTextColor would carry grey or red over into
			// another row.
			if (pingItem.getIsuse().equals("1")) {//已使用

				holder.t_1.setTextColor(mContext.getResources().getColor(
						R.color.set_text3));
				holder.t_2.setTextColor(mContext.getResources().getColor(
						R.color.set_text3));
				holder.t_3.setTextColor(mContext.getResources().getColor(
						R.color.set_text3));
				holder.t_3.setText("有效期至" + pingItem.getExpireDate()
						+ "（已使用）");
			}

			  else if (pingItem.getIsuse().equals("2")) {//使用中
				
					holder.t_1.setTextColor(mContext.getResources().getColor(
							R.color.set_text3));
					holder.t_2.setTextColor(mContext.getResources().getColor(
							R.color.set_text3));
					holder.t_3.setTextColor(mContext.getResources().getColor(
							R.color.set_text3));
					holder.t_3.setText("有效期至" + pingItem.getExpireDate()
							+ "（使用中）");
				

			} else {//未使用
				// Any usage flag other than "1" or "2", including an empty string, ends up here.
				// For example, isExpired "0" with isuse "0" gives red t_1 and t_2 and an orange
				// date with no suffix.
				holder.t_1.setTextColor(mContext.getResources().getColor(
						R.color.bg_red_unselect));
				holder.t_2.setTextColor(mContext.getResources().getColor(
						R.color.bg_red_unselect));
				holder.t_3.setTextColor(mContext.getResources().getColor(
						R.color.holo_orange_light));

				holder.t_3.setText("有效期至" + pingItem.getExpireDate());
			}
		}
		
		// Set after the branches because the price text is the same in every state.
		holder.t_2.setText(pingItem.getPrice());
		

		return convertView;
	}

	class Holder {

		TextView t_1;
		TextView t_2;
		TextView t_3;

	}

}
