/*
 * Shows a paged list of private doctors. It installs a PrivataDoctorAdapter, titles the inherited
 * list view, and turns each successful flag-3 response into DoctorBean rows. The inherited request
 * and refresh machinery calls onSuccess. onSuccess sets startIndex to the number of loaded doctors
 * and stops myRefreshLayout once every record the server reports has arrived.
 */
package com.garvelor.patient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvelor.patient.R;
import com.garvelor.patient.adapter.PrivataDoctorAdapter;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.util.PaseUtil;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivataDoctorListfragment extends BaseDoctorListfragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, before any view exists, so askAdapter is already set when
		// onCreateView runs.
		askAdapter = new PrivataDoctorAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setTitle(view, R.string.privatedoctor);
		return view;
	}

	@Override
	public void onSuccess(ResponseInfo<String> response, ResultBody resultBody) {
		super.onSuccess(response, resultBody);

		if (resultBody.getCode() == 1) {

			if (resultBody.getFlag() == 3) {
				ArrayList<DoctorBean> arrayList = new ArrayList<DoctorBean>();
				JSONArray jsonArray = resultBody.getResult().optJSONArray(
						"dataList");
				// Each JSON object becomes a fresh DoctorBean filled by
				// PaseUtil.getDoctorDetailBean, keeping the server's order.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					DoctorBean doctorBean = new DoctorBean();
					doctorBean = PaseUtil.getDoctorDetailBean(jsonObject, doctorBean);
					arrayList.add(doctorBean);
				}

				// first page replaces the list, later pages are appended
				if (resultBody.getStartIndex() == 0) {
					askAdapter.setArrayList(arrayList);
					askAdapter.notifyDataSetInvalidated();
				} else {
					askAdapter.getArrayList().addAll(arrayList);
					askAdapter.notifyDataSetChanged();
				}

				// startIndex becomes the loaded count. With totalRecord 25, two responses of 10
				// give 20, so loading stays open; a third response with 5 makes 25 >= 25 and
				// finishLoading is called. A missing totalRecord reads as 0 through optInt, which
				// ends loading at once.
				startIndex = askAdapter.getArrayList().size();

				int total = resultBody.getResult().optInt("totalRecord");

				boolean canloadmore = startIndex >= total ? false : true;

				if (!canloadmore) {
					myRefreshLayout.finishLoading();
				}
			}
		}
	}

}
