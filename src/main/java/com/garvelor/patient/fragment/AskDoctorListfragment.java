/*
 * Doctor list screen titled "ask" that uses an AskAdapter. After the base class handles each
 * reply, it turns successful flag 3 replies into pages of DoctorBean. Paging works as elsewhere:
 * index 0 replaces the list, other indexes append, startIndex becomes the item count, and loading
 * stops at totalRecord.
 */
package com.garvelor.patient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvelor.patient.R;
import com.garvelor.patient.adapter.AskAdapter;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.util.PaseUtil;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AskDoctorListfragment extends BaseDoctorListfragment {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The adapter is created here so it already exists when onCreateView runs.
        askAdapter = new AskAdapter(getActivity());
        	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View v= super.onCreateView(inflater, container, savedInstanceState);
		 setTitle(v, R.string.ask);
		return v;
	}

	@Override
    public void onSuccess(ResponseInfo<String> response, ResultBody body) {
        // The base class sees every reply first; only code 1 with flag 3 is handled here.
        super.onSuccess(response, body);
        //3 咨询列表
        if (body.getCode() == 1&&body.getFlag()==3) {
            ArrayList<DoctorBean> doctorBeans = new ArrayList<DoctorBean>();
            JSONArray array = body.getResult().optJSONArray("dataList");
            DoctorBean doctorBean;
            JSONObject jsonObject;
            for (int i = 0; i < array.length(); i++) {
                jsonObject = array.optJSONObject(i);
                doctorBean = new DoctorBean();
                // The bean returned by PaseUtil is the one added to the list.
                doctorBean = PaseUtil.getDoctorDetailBean(jsonObject, doctorBean);
                doctorBeans.add(doctorBean);
            }
            if (body.getStartIndex() == 0) {
                askAdapter.setArrayList(doctorBeans);
                askAdapter.notifyDataSetInvalidated();
            } else {
                askAdapter.getArrayList().addAll(doctorBeans);
                askAdapter.notifyDataSetChanged();
            }
            // The next load continues from the number of doctors shown. For example, 20 shown
            // against a totalRecord of 20 ends loading.
            startIndex = askAdapter.getArrayList().size();
            int totalRecord = body.getResult().optInt("totalRecord");
            boolean hasMore = startIndex >= totalRecord ? false : true;
            if (!hasMore) {
                myRefreshLayout.finishLoading();
            }
        }
    }

}
