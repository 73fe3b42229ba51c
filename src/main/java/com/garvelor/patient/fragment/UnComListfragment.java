/*
 * Lists the signed-in user's unfinished orders in a pull-to-refresh list. Each refresh, and each
 * type change, calls getList, which posts the stored userId with flag 3 and start index 0.
 * onSuccess turns the response's "dataList" into OrderItems and replaces the adapter's whole list.
 * It also saves the order count under "ddCount" and broadcasts NUM_CHANGE. A tapped row's
 * OrderItem goes to fragmentCallBack.onItemClick.
 */
package com.garvelor.patient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.adapter.UncomAdapter;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.OrderItem;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.util.PaseUtil;
import com.garvelor.patient.view.MyRefreshLayout;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UnComListfragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {
	public UncomAdapter uncomAdapter;
	private ListView listView;
	public MyRefreshLayout myRefreshLayout;
	/**
	 * Holds the last value passed to setChange and is returned by isChange.
	 */
	boolean change;

	@Override
	public void onTypeChange() {
		super.onTypeChange();
		setChange(true);
	}

	/**
	 * Stores the DoctorBean given to setDoctorBean and returns it unchanged from getDoctorBean.
	 */
	DoctorBean doctorBean;

	@Override
	public DoctorBean getDoctorBean() {
		return doctorBean;
	}

	@Override
	public void setDoctorBean(DoctorBean doctorBean) {
		this.doctorBean = doctorBean;
	}

	/**
	 * userId falls back to an empty string when none is stored. The index is recorded on the
	 * ResultBody, but onSuccess replaces the list instead of appending, so every load fetches the
	 * list from its start.
	 */
	public void getList(boolean showDialog, int index) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(getActivity()).getString("userId", "");
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setStartIndex(index);
		// onSuccess acts only on responses whose flag is 3, which ties them to this request.
		resultBody.setFlag(3);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST + DemoApi.GETUSERUNFINISHORDERLIST, requestParams, resultBody);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dd_list, null, false);
		initProgressView(getActivity(), v, inflater, R.id.out);
		myRefreshLayout = (MyRefreshLayout) v.findViewById(R.id.myRefreshLayout);
		myRefreshLayout.setOnRefreshListener(this);
		listView = myRefreshLayout.initListView();
		uncomAdapter = new UncomAdapter(getActivity());
		uncomAdapter.setBitmapUtils(getBitmapUtils());
		listView.setAdapter(uncomAdapter);
		myRefreshLayout.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		myRefreshLayout.firstStartRef();
		return v;
	}

	@Override
	public void reqData(boolean showDialog) {

	}

	@Override
	public void onHttpStart() {

	}

	public boolean isChange() {
		return change;
	}

	/**
	 * The null check covers calls made before onCreateView has created the adapter. Once it
	 * exists, myRefreshLayout has been set in the same method. Clearing and invalidating first
	 * removes the old orders from view before the reload. The flag is stored whether or not a
	 * reload happened.
	 */
	public void setChange(boolean change) {
		if (uncomAdapter != null) {
			uncomAdapter.getArrayList().clear();
			uncomAdapter.notifyDataSetInvalidated();
			myRefreshLayout.firstStartRef();
		}
		this.change = change;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSuccess(ResponseInfo<String> arg0, ResultBody body) {
		// The spinner stops on every response, including ones with a code other than 1.
		myRefreshLayout.setRefreshing(false);
		if (body.getCode() == 1) {
			if (body.getFlag() == 3) {
				ArrayList<OrderItem> orderItems = new ArrayList<OrderItem>();
				JSONArray array = body.getResult().optJSONArray("dataList");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.optJSONObject(i);
					OrderItem orderItem = new OrderItem();
					orderItem = PaseUtil.getOrder(jsonObject, orderItem);
					orderItems.add(orderItem);
				}
				// The count is the size of this response's list; for example, four unfinished
				// orders store 4. The NUM_CHANGE broadcast follows the write so that receivers can
				// read the new value.
				ConfigUtil.getPreferenceConfig(getActivity()).setInt("ddCount", array.length());
				getActivity().sendBroadcast(new Intent(BaseFragment.NUM_CHANGE));
				uncomAdapter.setArrayList(orderItems);
				uncomAdapter.notifyDataSetInvalidated();
			}
		}
	}

	@Override
	public void onFailure(HttpException arg0, String arg1, int flag) {
		// On failure only the spinner stops; the orders already shown stay.
		myRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onRefresh() {
		// Always starts from index 0, so a refresh reloads the full list.
		getList(false, 0);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The click position is used directly as the index into the adapter's list.
		OrderItem item = uncomAdapter.getArrayList().get(position);
		LogUtils.e("dsdsdsdsd:" + item.getHospitalName());
		fragmentCallBack.onItemClick(this, position, item);

	}

}
