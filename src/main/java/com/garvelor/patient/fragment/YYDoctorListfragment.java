/*
 * Specializes BaseDoctorListfragment to list doctors for booking, with its own adapter and title.
 * After the base class has handled a response, a flag-3 reply is parsed into DoctorBeans. Those
 * beans either replace the list or are appended to it, depending on the start index. startIndex
 * then advances, and loading stops once all records are shown.
 */
package com.garvelor.patient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvelor.patient.R;
import com.garvelor.patient.adapter.YYdoctorAdapter;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.util.PaseUtil;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class YYDoctorListfragment extends BaseDoctorListfragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so askAdapter is already set when the base view is
		// built.
		askAdapter = new YYdoctorAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		setTitle(v, R.string.orderdoctor);
		return v;
	}

	@Override
	public void onSuccess(ResponseInfo<String> arg0, ResultBody body) {
		// The base class handles the response first; the parsing below then fills the list.
		super.onSuccess(arg0, body);
		if (body.getCode() == 1) {
			if (body.getFlag() == 3) {
				ArrayList<DoctorBean> doctorBeans = new ArrayList<DoctorBean>();
				JSONArray array = body.getResult().optJSONArray("dataList");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.optJSONObject(i);
					DoctorBean doctorBean = new DoctorBean();
					doctorBean = PaseUtil.getDoctorDetailBean(jsonObject, doctorBean);
					doctorBeans.add(doctorBean);
				}
				// Index 0 marks a fresh load that replaces the list; any other index appends a
				// further page.
				if (body.getStartIndex() == 0) {
					askAdapter.setArrayList(doctorBeans);
					askAdapter.notifyDataSetInvalidated();
				} else {
					askAdapter.getArrayList().addAll(doctorBeans);
					askAdapter.notifyDataSetChanged();
				}
				// The next page starts after the rows already loaded. Example: 20 of 45 rows means
				// more remain; once 45 of 45 are loaded, finishLoading is called. A missing
				// totalRecord reads as 0, which stops loading at once.
				startIndex = askAdapter.getArrayList().size();
				int totalRecord = body.getResult().optInt("totalRecord");
				boolean hasMore = startIndex >= totalRecord ? false : true;
				if (!hasMore) {
					myRefreshLayout.finishLoading();
				}
			}
		}
	}
}
