/*
 * Holds the state shared by the doctor list adapters: a click callback, an image loader and a
 * doctor list, each with a getter and setter. Its own adapter methods report no rows and build no
 * views, so a subclass must override them to show anything.
 */
package com.garvelor.patient.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.util.ImageManage;

import java.util.ArrayList;

public class BaseDoctorAdapter extends BaseAdapter{

	/**
	 * Receives a click kind and the row position; each subclass decides what each kind number
	 * means.
	 */
	public interface ItemCallBack{
		public void callBack(int type,int position);
	}
	
	public ItemCallBack itemCallBack;
	public ArrayList<DoctorBean> arrayList = new ArrayList<DoctorBean>();
	ImageManage bitmapUtils;
	 
 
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

	public ArrayList<DoctorBean> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<DoctorBean> arrayList) {
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		return null;
	}

}
