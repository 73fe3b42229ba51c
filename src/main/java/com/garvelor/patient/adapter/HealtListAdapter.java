/*
 * Lists HealthBean records in the heallist_item layout, one row per record, with height, weight
 * and BMI on one line and the update date below. Rows are recycled through the Holder kept in each
 * row's tag.
 */
package com.garvelor.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.HealthBean;

import java.util.ArrayList;

public class HealtListAdapter extends BaseAdapter {
	private Context mContext;
	LayoutInflater inflater;
	private ArrayList<HealthBean> arrayList = new ArrayList<HealthBean>();
	public HealtListAdapter(Context context) {
		super();
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}
	
	public ArrayList<HealthBean> getArrayList() {
		return arrayList;
	}

	/**
	 * Keeps the passed reference without copying it; getCount and getView read it directly.
	 */
	public void setArrayList(ArrayList<HealthBean> arrayList) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.heallist_item, null, false);
			holder = new Holder();
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		// Builds one line such as "身高：170cm    体重：65kg    BMI：22.5" for a height of 170, a weight
		// of 65 and a BMI of 22.5; a null field prints as "null".
		holder.content.setText(("身高："+arrayList.get(position).getHeight())+"cm"+"    "+("体重："+arrayList.get(position).getWeight())+"kg"+"    "+"BMI："+arrayList.get(position).getBmi());
		holder.time.setText(arrayList.get(position).getUpdateDate());
		
		return convertView;
	}
	
	
	class Holder{
		TextView content,time;
	}

}
