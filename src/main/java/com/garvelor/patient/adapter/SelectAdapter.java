/*
 * Shows a list of Person entries in select_item rows and, in edit mode, lets the user pick one
 * with a radio button. selectPo holds the chosen position and radioButtonselect holds the button
 * last checked, so the listener can uncheck it by hand without a RadioGroup. getSelect and
 * setSelect read and change that choice. Outside edit mode the rows drop their listeners and show
 * the img_go image instead. setBitmapUtils must be called before rows are drawn, and setCallBack
 * before an edit row is tapped, since both are used without null checks.
 */
package com.garvelor.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.Person;
import com.garvelor.patient.util.ImageManage;
import com.garvelor.patient.view.RoundImageView;

import java.util.ArrayList;

public class SelectAdapter extends BaseAdapter {
	LayoutInflater inflater;
	private Context mContext;
	RadioButton radioButtonselect;
	boolean edit;
	/**
	 * Selected position; it starts at 0, so getSelect on an empty list throws
	 * IndexOutOfBoundsException.
	 */
	int selectPo;
	CallBack callBack;
	private ArrayList<Person> arrayList = new ArrayList<Person>();
	ImageManage bitmapUtils;

	class Holder {
		private TextView name, time;
		private TextView age, sex;
		private RadioButton radioButton;
		private ImageView img_go;
		private LinearLayout layout_edit;
		private RoundImageView roundImageView1;
	}

	public ImageManage getBitmapUtils() {
		return bitmapUtils;
	}

	public CallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	public void setBitmapUtils(ImageManage bitmapUtils) {
		this.bitmapUtils = bitmapUtils;
	}

	public ArrayList<Person> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<Person> arrayList) {
		this.arrayList = arrayList;
	}

	public SelectAdapter(Context context) {
		mContext = context;
		this.inflater = LayoutInflater.from(context);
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

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	public int getSelectPo() {
		return selectPo;
	}

	public void setSelectPo(int selectPo) {
		this.selectPo = selectPo;
	}

	public Person getSelect() {

		return arrayList.get(selectPo);
	}

	/**
	 * notifyDataSetChanged redraws the rows so that the radio checks follow the new position.
	 */
	public void setSelect(int po) {
		this.selectPo = po;
		notifyDataSetChanged();

	}

	/**
	 * Receives the position of the row whose layout_edit area is tapped in edit mode.
	 */
	public interface CallBack {
		public void onClick(int po);
	}

	@Override
	public View getView(final int position, View rootView, ViewGroup parent) {
		Holder holder = null;
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.select_item, null, false);
			holder = new Holder();
			holder.name = (TextView) rootView.findViewById(R.id.name);
			holder.img_go = (ImageView) rootView.findViewById(R.id.img_go);
			holder.radioButton = (RadioButton) rootView.findViewById(R.id.radioButton);
			holder.sex = (TextView) rootView.findViewById(R.id.sex);
			holder.age = (TextView) rootView.findViewById(R.id.age);
			holder.time = (TextView) rootView.findViewById(R.id.time);
			holder.layout_edit = (LinearLayout) rootView.findViewById(R.id.layout_edit);
			holder.roundImageView1 = (RoundImageView) rootView.findViewById(R.id.roundImageView1);
			rootView.setTag(holder);
		} else {
			holder = (Holder) rootView.getTag();
		}

		if (edit) {
			holder.time.setText("编辑");
			holder.img_go.setVisibility(View.GONE);
			holder.radioButton.setVisibility(View.VISIBLE);
			// A recycled row still holds its former position's listener until it is set below.
			holder.radioButton.setOnCheckedChangeListener(null);
			// The listener is attached only after setChecked, so binding a row does not run the
			// selection logic; the bound checked row becomes radioButtonselect so that a later tap
			// can uncheck it.
			if (selectPo == position) {
				holder.radioButton.setChecked(true);
				radioButtonselect = holder.radioButton;
			} else {
				holder.radioButton.setChecked(false);
			}
			final RadioButton radio = holder.radioButton;
			holder.radioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Only a check moves the selection; unchecking the previous button here fires
					// its listener with isChecked false, which does nothing.
					if (isChecked) {
						if (radioButtonselect != null)
							radioButtonselect.setChecked(false);
						radioButtonselect = radio;
						selectPo = position;
					}

				}
			});

			holder.layout_edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					callBack.onClick(position);

				}
			});
			holder.layout_edit.setClickable(true);

		} else {
			holder.img_go.setVisibility(View.VISIBLE);
			holder.time.setText("");
			holder.radioButton.setVisibility(View.GONE);
			// Listeners and clickability are cleared so a row recycled from edit mode neither
			// changes selectPo nor calls callBack.
			holder.radioButton.setOnCheckedChangeListener(null);
			holder.layout_edit.setOnClickListener(null);
			holder.layout_edit.setClickable(false);
		}
		// A focusable radio button inside a list row takes focus from the row, which would keep
		// the row from receiving item clicks.
		holder.radioButton.setFocusable(false);
		holder.name.setText(arrayList.get(position).getFullname());
		// Gender "0" shows 男 (male) with the boy2x fallback image, and any other value shows 女
		// (female) with girl2x.
		holder.sex.setText(arrayList.get(position).getGender().equals("0") ? "男" : "女");
		if (arrayList.get(position).getGender().equals("0"))
			bitmapUtils.displaySmall(holder.roundImageView1, arrayList.get(position).getHeadPortrait(), R.drawable.boy2x);
		else
			bitmapUtils.displaySmall(holder.roundImageView1, arrayList.get(position).getHeadPortrait(), R.drawable.girl2x);
		holder.age.setText(arrayList.get(position).getAgeStr());

		return rootView;
	}

}
