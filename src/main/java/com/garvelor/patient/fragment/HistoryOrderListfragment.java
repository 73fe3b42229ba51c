/*
 * Lists the user's finished orders in pages of 20, with pull-to-refresh and load-more. getList
 * posts the user id from preferences with a start index, and the index is also stored on the
 * ResultBody so onSuccess can choose between replacing the list (index 0) and appending to it.
 * After each page, startIndex becomes the adapter's size and is compared with the server's
 * totalRecord to stop further loading. onRefresh restarts from 0, onLoad continues from
 * startIndex, and item taps pass the tapped OrderItem to fragmentCallBack.
 */
package com.garvelor.patient.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.adapter.HistoryServiceAdapter;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryOrderListfragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		AdapterView.OnItemClickListener, MyRefreshLayout.OnLoadListener {

	/**
	 * Offset of the next page; onSuccess sets it to the adapter size and onLoad requests from it.
	 */
	int startIndex = 0;
	int pageSize = 20;
	private ListView listView;
	public HistoryServiceAdapter historyAdapter;
	public MyRefreshLayout myRefreshLayout;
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
	 * If preferences hold no userId, an empty string is sent.
	 */
	public void getList(boolean showDialog, int index) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(getActivity())
				.getString("userId", "");
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("startIndex", index + ""));
		nameValuePairs.add(new BasicNameValuePair("pageSize", pageSize + ""));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody body = new ResultBody();
		// The index travels back to onSuccess on the body, which uses it to choose between
		// replacing and appending.
		body.setStartIndex(index);
		body.setFlag(3);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.getUserFinishOrderList, requestParams, body);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dd_list, null, false);
		initProgressView(getActivity(), v, inflater, R.id.out);
		myRefreshLayout = (MyRefreshLayout) v
				.findViewById(R.id.myRefreshLayout);
		myRefreshLayout.setOnRefreshListener(this);
		myRefreshLayout.setOnLoadListener(this);
		listView = myRefreshLayout.initListView(true, R.layout.listview_footer);
		historyAdapter = new HistoryServiceAdapter(getActivity());
		historyAdapter.setBitmapUtils(getBitmapUtils());
		listView.setAdapter(historyAdapter);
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

	@Override
	public void onSuccess(ResponseInfo<String> response, ResultBody body) {
		myRefreshLayout.setRefreshing(false);
		// Both indicators stop before the code check, so error replies also end the spinner and
		// the page load.
		myRefreshLayout.setLoading(false);

		if (body.getCode() == 1
				&& body.getFlag() == 3) {
			ArrayList<OrderItem> orderItems = new ArrayList<OrderItem>();
			// Each dataList entry becomes one OrderItem through PaseUtil.getOrder.
			JSONArray array = body.getResult().optJSONArray("dataList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.optJSONObject(i);
				OrderItem orderItem = new OrderItem();
				orderItem = PaseUtil.getOrder(jsonObject, orderItem);
				orderItems.add(orderItem);
			}
			if (body.getStartIndex() == 0) {
				historyAdapter.setArrayList(orderItems);
				historyAdapter.notifyDataSetInvalidated();
			} else {
				historyAdapter.getArrayList().addAll(orderItems);
				historyAdapter.notifyDataSetChanged();
			}
			// Example: with totalRecord 45, pages bring the size to 20, 40 and then 45, and at 45
			// startIndex >= totalRecord ends loading. A missing totalRecord reads as 0 from
			// optInt, which ends loading after the first page.
			startIndex = historyAdapter.getArrayList().size();
			boolean hasMore = true;
			int totalRecord = 0;
			if (body.getResult() != null) {
				totalRecord = body.getResult().optInt("totalRecord");
			}
			if (startIndex >= totalRecord) {
				hasMore = false;
			}
			if (!hasMore) {
				myRefreshLayout.finishLoading();
			}
		}
	}

	@Override
	public void onFailure(HttpException error, String message, int flag) {
		// A failure only stops the spinner and the page loading; the list keeps what it had.
		myRefreshLayout.setRefreshing(false);
		myRefreshLayout.setLoading(false);

	}

	@Override
	public void onRefresh() {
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position is used directly as an index into the adapter's list.
		fragmentCallBack.onItemClick(this, position,
				historyAdapter.getArrayList().get(position));
	}

	@Override
	public void onLoad() {
		myRefreshLayout.setLoading(true);
		// Continues from startIndex, the number of orders already shown.
		getList(false, startIndex);
	}
}
