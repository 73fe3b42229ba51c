/*
 * Feeds an expandable list with exactly three fixed groups of DoctorBean rows, each backed by its
 * own list: arrayListgz for group 0, arrayListjz for group 1 and arrayListsr for group 2. Owners
 * swap the lists in through the setters and supply an ImageManage through setBitmapUtils.
 * getChildView loads every head image through that ImageManage, so it has to be non-null before
 * children are drawn. getGroupView shows each group title with its list's size, and
 * getChildrenCount returns that same size. getChildView picks the list by group index, then fills
 * a recycled row whose bottom sections and status badge change with the group.
 */
package com.garvelor.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.util.ImageManage;
import com.garvelor.patient.view.RatingView;
import com.garvelor.patient.view.RoundImageView;
import com.lidroid.xutils.a.util.StringUtil;

import java.util.ArrayList;

public class MydoctorAdapter extends BaseExpandableListAdapter {

	/**
	 * Built once in the constructor from the given context and reused for both group rows and
	 * child rows.
	 */
	LayoutInflater inflater;

	public ImageManage getBitmapUtils() {
		return bitmapUtils;
	}

	public void setBitmapUtils(ImageManage bitmapUtils) {
		this.bitmapUtils = bitmapUtils;
	}

	public ArrayList<DoctorBean> getArrayList() {
		return arrayListgz;
	}

	public void setArrayList(ArrayList<DoctorBean> arrayList) {
		this.arrayListgz = arrayList;
	}

	public ArrayList<DoctorBean> getArrayList2() {
		return arrayListjz;
	}

	public void setArrayList2(ArrayList<DoctorBean> arrayList2) {
		this.arrayListjz = arrayList2;
	}

	public ArrayList<DoctorBean> getArrayListsr() {
		return arrayListsr;
	}

	public void setArrayListsr(ArrayList<DoctorBean> arrayListsr) {
		this.arrayListsr = arrayListsr;
	}

	ImageManage bitmapUtils;
	/**
	 * All three lists start empty, so until the setters run every group reports zero children and
	 * its title shows a count of 0.
	 */
	private ArrayList<DoctorBean> arrayListgz = new ArrayList<DoctorBean>();
	ArrayList<DoctorBean> arrayListjz = new ArrayList<DoctorBean>();
	ArrayList<DoctorBean> arrayListsr = new ArrayList<DoctorBean>();
	private Context mContext;

	public MydoctorAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		Holder holder;

		// Only a freshly inflated row looks up its views; the Holder is stored as the tag so
		// recycled rows skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mydoctor_item2, null, false);

			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.bottom_show = (LinearLayout) convertView.findViewById(R.id.bottom_show);
			
			holder.layout_yy_bottom = (LinearLayout) convertView.findViewById(R.id.layout_yy_bottom);
			
			holder.t_pname = (TextView) convertView.findViewById(R.id.t_pname);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.ratingText = (TextView) convertView.findViewById(R.id.ratingText);
			holder.ratingView = (RatingView) convertView.findViewById(R.id.ratingView);

			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			
			holder.head=(RoundImageView)convertView.findViewById(R.id.head);

			holder.info2 = (TextView) convertView.findViewById(R.id.info2);
			holder.infoh = (TextView) convertView.findViewById(R.id.infoh);
			holder.t_type=(TextView) convertView.findViewById(R.id.t_type);
			holder.t_im_price = (TextView) convertView.findViewById(R.id.t_im_price);
			holder.t_call_price = (TextView) convertView.findViewById(R.id.t_call_price);
			
			holder.t_yy_price = (TextView) convertView.findViewById(R.id.t_yy_price);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A recycled row may come from another group, so each branch below resets both bottom
		// sections: group 0 hides both, group 1 shows only bottom_show, and group 2 shows only
		// layout_yy_bottom.
		holder.layout_yy_bottom.setVisibility(View.GONE);
		ArrayList<DoctorBean> list;
		if (groupPosition == 0) {
			list = arrayListgz;
			holder.bottom_show.setVisibility(View.GONE);
			holder.layout_yy_bottom.setVisibility(View.GONE);
			
		} else if (groupPosition == 1) {
			list = arrayListjz;
			holder.bottom_show.setVisibility(View.VISIBLE);
			holder.layout_yy_bottom.setVisibility(View.GONE);
		} else {
			holder.layout_yy_bottom.setVisibility(View.VISIBLE);
			list = arrayListsr;
			holder.bottom_show.setVisibility(View.GONE);
			// Only group 2 fills the remaining counters for text times, phone minutes and
			// appointment times, each with its unit suffix appended, e.g. a count of 3 becomes
			// "3次".
			holder.t_im_price.setText(list.get(childPosition).getTextConsultSurplusTimes()+"次");
			holder.t_call_price.setText(list.get(childPosition).getTelephoneConsultSurplusMinutes()+"分钟");
			
			holder.t_yy_price.setText(list.get(childPosition).getAppointmentPlusSurplusTimes()+"次");
		}
		
		holder.name.setText(list.get(childPosition).getFullname());
		
		// Only the exact string "1" gives the "空闲" label on colour kx; null, empty or any other
		// value gives "忙碌" on colour ml.
		String online=list.get(childPosition).getOnline();
		if(!StringUtil.isStringEmpty(online)&&online.equals("1")){
			holder.t_type.setText("空闲");
			holder.t_type.setBackgroundColor(mContext.getResources().getColor(R.color.kx));
		}else{
			holder.t_type.setText("忙碌");
			holder.t_type.setBackgroundColor(mContext.getResources().getColor(R.color.ml));
		}
		
		// For group 2 the badge just set is overwritten: the colour is always kx and the text
		// comes from getpri, so the bean's type must parse as an int or Integer.valueOf throws
		// NumberFormatException.
		if(groupPosition==2){//私人医生
			holder.t_type.setBackgroundColor(mContext.getResources().getColor(R.color.kx));
			holder.t_type.setText(getpri(Integer.valueOf(list.get(childPosition).getType())));
		}
		holder.name.setText(list.get(childPosition).getFullname());
		
		holder.t_pname.setText(list.get(childPosition).getPatientNames());
		
		holder.info2.setText(list.get(childPosition).getExpert());
		
		holder.infoh.setText(list.get(childPosition).getHospitalName());
		
		holder.info.setText(list.get(childPosition).getHospitalDeptName() + "    "+ list.get(childPosition).getProfessionalName());

		// The rating defaults to 5 when the service level is empty, otherwise the string is
		// parsed; "4.5" shows "4.5分", and the default shows "5.0分" because a float is
		// concatenated.
		float level = 5;

		if (!StringUtil.isStringEmpty(list.get(childPosition).getServiceLevel())) {
			level = Float.valueOf(list.get(childPosition).getServiceLevel());
		}
		
		// Gender "0" selects mdoctor120 as the placeholder and any other value selects wdoctor120;
		// getGender must not return null since equals is called on it.
		if (list.get(childPosition).getGender().equals("0")) {
			bitmapUtils.displaySmall(holder.head,
					list.get(childPosition).getHeadPortrait(),
					R.drawable.mdoctor120);
		} else {
			bitmapUtils.displaySmall(holder.head,
					list.get(childPosition).getHeadPortrait(),
					R.drawable.wdoctor120);
		}
		
		holder.ratingText.setText(level + "分");
		holder.ratingView.setLevel(level);
		
		return convertView;
	}

	/**
	 * Maps types 0 to 3 to "99", "199", "299" and "399", e.g. type 2 gives "299"; any other int,
	 * negatives included, gives an empty string.
	 */
	private CharSequence getpri(int type) {
		return type==0?"99":(type==1?"199":(type==2?"299":(type==3?"399":"")));
	}

	/**
	 * Uses the same index split as getChildView: 0 and 1 pick their own lists, and any other index
	 * falls to arrayListsr.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		if (groupPosition == 0) {
			return arrayListgz.size();
		} else if (groupPosition == 1) {
			return arrayListjz.size();
		} else {
			return arrayListsr.size();
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Fixed at three, matching the three branches in getChildrenCount, getGroupView and
	 * getChildView.
	 */
	@Override
	public int getGroupCount() {
		return 3;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	/**
	 * Reuses the child Holder class but fills only its name field; the title ends with the list
	 * size in full-width brackets, e.g. five entries in group 1 give "就诊的医生（5）".
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mydoctor_group_item, null,
					false);

			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.name);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (groupPosition == 0) {
			holder.name.setText("关注的医生（" + arrayListgz.size() + "）");
		} else if (groupPosition == 1) {
			holder.name.setText("就诊的医生（" + arrayListjz.size() + "）");
		} else {
			holder.name.setText("私人医生（" + arrayListsr.size() + "）");
		}

		return convertView;
	}

	class GHolder {
		TextView name;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches a child row's views; group rows use the same class with only name set.
	 */
	class Holder {
		TextView name;
		RoundImageView head;
		TextView t_type;
		TextView info;
		TextView info2;
		TextView infoh;
		RatingView ratingView;
		TextView ratingText;
		TextView t_im_price;
		TextView t_call_price;
		TextView t_yy_price;
		TextView t_pname;
		LinearLayout bottom_show;
		LinearLayout layout_yy_bottom;
	}
}
