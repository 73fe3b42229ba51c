/*
 * Shows a booked appointment's summary under the pay title, reading it from the doctorBean held by
 * the base class. onCreateView builds the view through the base class with the pay_yy_end layout
 * and fills the summary views. The request, refresh and HTTP callbacks do nothing here.
 */
package com.garvelor.patient.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.Person;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.bean.YYBean;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class PayYYEndFragment extends BasePayEndFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	TextView detail, mudi, persion, yytime, bxtime, phone, address;
	LayoutInflater inflater;
	YYBean yyBean;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set before super.onCreateView is called, because the view that call returns must hold
		// the ids found below.
		setLayoutId(R.layout.pay_yy_end);
		View v = super.onCreateView(inflater, container, savedInstanceState);
		setTitle(v, R.string.pay);
		// The appointment is read after the base view is built, so the bean, its yyBean and its
		// selected person must already be set.
		yyBean = doctorBean.getYyBean();
		detail = (TextView) v.findViewById(R.id.detail);
		mudi = (TextView) v.findViewById(R.id.mudi);
		persion = (TextView) v.findViewById(R.id.persion);
		yytime = (TextView) v.findViewById(R.id.yytime);
		bxtime = (TextView) v.findViewById(R.id.bxtime);
		phone = (TextView) v.findViewById(R.id.phone);
		address = (TextView) v.findViewById(R.id.address);

		detail.setText(yyBean.getConditionDescription());
		mudi.setText(yyBean.getPurpose());
		persion.setText(getInfoP(doctorBean.getPersonSelect()));
		yytime.setText(yyBean.getAppointmentDate() + "  " + yyBean.getWeek()
				+ "  " + yyBean.getTimespan());
		bxtime.setText(yyBean.getAlternateDesc());
		phone.setText(yyBean.getTelephone());
		address.setText(yyBean.getAddress());

		return v;
	}

	/**
	 * Joins the name, gender and age with two spaces between each; gender "0" shows 男 and anything
	 * else shows 女.
	 */
	private CharSequence getInfoP(Person p) {
		return p.getFullname() + "  "
				+ (p.getGender().equals("0") ? "男" : "女") + "  "
				+ p.getAgeStr();
	}

	@Override
	public void reqData(boolean isShowDig) {

	}

	@Override
	public void onHttpStart() {

	}

	@Override
	public void onSuccess(ResponseInfo<String> arg0, ResultBody rb) {

	}

	@Override
	public void onFailure(HttpException arg0, String arg1, int flag) {

	}

	@Override
	public void onRefresh() {

	}
}
