/*
 * Shows a doctor's user comments as a pull-to-refresh list that loads further pages on demand.
 * getList posts the user id from preferences, the doctor id, a start index and a page size of 20,
 * tagging the request with flag 3 and its start index. onSuccess uses that index to choose between
 * replacing and appending adapter rows, then moves startIndex to the row count and finishes
 * loading once it reaches totalRecord. doctorBean must be set before any request is made.
 */
package com.garvelor.patient.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.adapter.PingAdapter;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.PingItem;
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

public class PingListfragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		AdapterView.OnItemClickListener, MyRefreshLayout.OnLoadListener {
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
	 * The startindex argument is sent as startIndex; onRefresh passes 0 and onLoad passes the
	 * number of rows already shown.
	 */
	public void getList(boolean showDialog, int startindex) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(getActivity()).getString(
				"userId", "");
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("doctorId", doctorBean
				.getDoctorId()));
		nameValuePairs.add(new BasicNameValuePair("startIndex", startindex + ""));
		nameValuePairs.add(new BasicNameValuePair("pageSize", pageSize + ""));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		// The start index travels on the ResultBody so the response handler knows which page came
		// back, independent of the startIndex field.
		resultBody.setStartIndex(startindex);

		resultBody.setFlag(3);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.SELECTCOMMENTBYDOCTORID, requestParams, resultBody);

	}

	int startIndex = 0;
	int pageSize = 20;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ping_list, null, false);
		initProgressView(getActivity(), v, inflater, R.id.out);
		t_content = (TextView) v.findViewById(R.id.t_content);

		initBack(v);
		setTitle(v, "用户评论");
		myRefreshLayout = (MyRefreshLayout) v
				.findViewById(R.id.myRefreshLayout);
		myRefreshLayout.setOnRefreshListener(this);
		myRefreshLayout.setOnLoadListener(this);
		listView = myRefreshLayout.initListView(true,
				R.layout.listview_footer);
		pingAdapter = new PingAdapter(getActivity());
		pingAdapter.setBitmapUtils(getBitmapUtils());

		listView.setAdapter(pingAdapter);
		myRefreshLayout.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		myRefreshLayout.firstStartRef();
		return v;
	}

	public PingAdapter pingAdapter;
	TextView t_content;

	@Override
	public void reqData(boolean showDialog) {

	}

	@Override
	public void onHttpStart() {

	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo, ResultBody body) {
		// Both the refresh and the load indicators are cleared on every response, whatever its
		// code or flag.
		myRefreshLayout.setRefreshing(false);
		myRefreshLayout.setLoading(false);

		if (body.getCode() == 1) {
			if (body.getFlag() == 3) {

				ArrayList<PingItem> pingItems = new ArrayList<PingItem>();

				JSONArray array = body.getResult().optJSONArray("dataList");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.optJSONObject(i);
					PingItem pingItem = new PingItem();
					pingItem = PaseUtil.getPings(jsonObject,
							pingItem);
					pingItems.add(pingItem);
				}

				// Index 0 replaces the whole list and invalidates the adapter; any later page is
				// appended to the existing list.
				if (body.getStartIndex() == 0) {
					pingAdapter.setArrayList(pingItems);
					pingAdapter.notifyDataSetInvalidated();
				} else {
					pingAdapter.getArrayList().addAll(pingItems);
					pingAdapter.notifyDataSetChanged();
				}
				// startIndex becomes the number of rows now held, so the next onLoad asks for the
				// following page. Example: with totalRecord 45, pages bring the count to 20, 40
				// and 45; only at 45 is 45 >= 45 true and loading is finished.
				startIndex = pingAdapter.getArrayList().size();

				int totalRecord = 0;

				if (body.getResult() != null) {
					// optInt returns 0 when totalRecord is absent, which makes the list count as
					// complete and ends loading.
					totalRecord = body.getResult().optInt("totalRecord");
				}
				boolean isHasmore = startIndex >= totalRecord ? false : true;
				if (!isHasmore)
					myRefreshLayout.finishLoading();
			}

		}
	}

	@Override
	public void onFailure(HttpException error, String msg, int flag) {

		// Failure only clears the indicators; rows and startIndex stay as they were, so the next
		// load asks for the same page again.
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

		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		// The position is used directly as an index into the adapter's list, and the item found
		// there is passed to the host with it.
		fragmentCallBack.onItemClick(this, arg2,
				pingAdapter.getArrayList().get(arg2));

	}

	private ListView listView;
	public MyRefreshLayout myRefreshLayout;

	@Override
	public void onLoad() {
		// Marks loading before the request and continues from startIndex; onSuccess or onFailure
		// clears the flag again.
		myRefreshLayout.setLoading(true);
		getList(false, startIndex);

	}

}
