/*
 * Binds a list of ArchBean records to rows of the archlist_item layout, showing the hospital,
 * visit purpose, symptom and visit time for each record. The whole list is replaced through
 * setArrayList, and getCount follows its size. getView reuses recycled rows through the Holder
 * kept in each row's tag.
 */
package com.garvelor.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.ArchBean;

import java.util.ArrayList;

public class ArchListAdapter extends BaseAdapter {
	private Context mContext;
	LayoutInflater inflater;
	private ArrayList<ArchBean> arrayList = new ArrayList<ArchBean>();
	public ArchListAdapter(Context context) {
		super();
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}
	
	public ArrayList<ArchBean> getArrayList() {
		return arrayList;
	}

	/**
	 * Stores the given reference without copying it, so later changes to that list show up once
	 * the view is refreshed; a null list would make getCount throw.
	 */
	public void setArrayList(ArrayList<ArchBean> arrayList) {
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
			// The row is inflated with no parent, so it is not attached here; the Holder is
			// created once per inflated row and read back from the tag on reuse.
			convertView = inflater.inflate(R.layout.archlist_item, null, false);
			holder = new Holder();
			holder.hospital = (TextView) convertView.findViewById(R.id.hospital);
			holder.medicaPurpose = (TextView) convertView.findViewById(R.id.medicaPurpose);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.symptom = (TextView) convertView.findViewById(R.id.symptom);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		holder.hospital.setText(("看病医院：" + arrayList.get(position).getHospital()));
		holder.medicaPurpose.setText(("看病目的："+arrayList.get(position).getMedicalPurpose()));
		holder.symptom.setText((arrayList.get(position).getSymptom()));
		holder.time.setText(arrayList.get(position).getVisitingTime());
		
		return convertView;
	}
	
	
	class Holder{
		TextView hospital,medicaPurpose,time,symptom;
	}

}
