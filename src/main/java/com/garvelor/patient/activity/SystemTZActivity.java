/*
 * Shows the user's system notifications as a paged list with pull-to-refresh and load-more.
 * getList posts the user id with an offset and page size and tags its ResultBody with flag 3 and
 * that offset. onSuccess parses each dataList entry through PaseUtil.getTZs. It replaces the
 * adapter's list when the offset is 0 and appends otherwise, then moves startIndex to the list
 * size. onRefresh restarts from 0 and onLoad continues from startIndex; both response callbacks
 * clear the refresh and load indicators.
 */
package com.garvelor.patient.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.adapter.TZAdapter;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.bean.TzItem;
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

/**
 * 系统通知界面
 */
public class SystemTZActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener,
		MyRefreshLayout.OnLoadListener {
	private ListView listView;
	TextView t_content;
	public MyRefreshLayout myRefreshLayout;
	public TZAdapter tzAdapter;
	/**
	 * Offset for the next load-more request; after each successful page it is set to the number of
	 * items the adapter holds.
	 */
	int startIndex = 0;
	/**
	 * Number of items requested per page.
	 */
	int pageSize = 20;

	public void onLogout() {

		super.onLogout();

		finish();
	}

	public void getList(boolean showProgress, int startIndex) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(this).getString(
				"userId", "");
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("startIndex", startIndex + ""));
		nameValuePairs.add(new BasicNameValuePair("pageSize", pageSize + ""));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		// The offset travels in the ResultBody, so onSuccess knows whether to replace or append
		// even if the startIndex field changes in the meantime.
		resultBody.setStartIndex(startIndex);
		resultBody.setFlag(3);
		httpReq(showProgress, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.GETUSERMESSAGESLIST, requestParams, resultBody);
	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.tz_list);
		// Each time the screen opens, the stored systemCount preference is reset to 0.
		ConfigUtil.getPreferenceConfig(this).setInt("systemCount", 0);
		initProgressView(this, LayoutInflater.from(this), R.id.out);
		t_content = (TextView) findViewById(R.id.t_content);
		initBack(this, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});
		
		setTitle(this, "系统通知");
		myRefreshLayout = (MyRefreshLayout) findViewById(R.id.myRefreshLayout);
		myRefreshLayout.setOnRefreshListener(this);
		myRefreshLayout.setOnLoadListener(this);
		listView = myRefreshLayout.initListView(true, R.layout.listview_footer);
		tzAdapter = new TZAdapter(this);
		tzAdapter.setBitmapUtils(getBitmapUtils());
		listView.setAdapter(tzAdapter);
		myRefreshLayout.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		// The first load starts at offset 0 and shows the progress view.
		getList(true, 0);
	}

	@Override
	public void reqData(boolean isShowdialog) {

	}

	@Override
	public void onHttpStart() {

	}

	@Override
	public void onSuccess(ResponseInfo<String> arg0, ResultBody body) {
		// Both indicators are cleared before the code check, so a reply with an error code also
		// stops them.
		myRefreshLayout.setRefreshing(false);
		myRefreshLayout.setLoading(false);
		if (body.getCode() == 1) {
			if (body.getFlag() == 3) {
				ArrayList<TzItem> tzBeans = new ArrayList<TzItem>();
				JSONArray array = body.getResult().optJSONArray(
						"dataList");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.optJSONObject(i);
					TzItem tzItem = new TzItem();
					tzItem = PaseUtil.getTZs(jsonObject, tzItem);
					tzBeans.add(tzItem);
				}
				
				// Offset 0 means a first load or a refresh, so the page replaces the list; any
				// other offset appends to it.
				if (body.getStartIndex() == 0) {
					tzAdapter.setArrayList(tzBeans);
					tzAdapter.notifyDataSetInvalidated();
					
				} else {
					tzAdapter.getArrayList().addAll(tzBeans);
					tzAdapter.notifyDataSetChanged();
				}
				// Example: with totalRecord 45 and pages of 20, startIndex goes 20, 40, 45, and at
				// 45 the check 45 >= 45 ends loading. If the result has no totalRecord, the total
				// reads as 0 and loading ends after the first page.
				startIndex = tzAdapter.getArrayList().size();
				int totalRecord = 0;
				if (body.getResult() != null) {
					totalRecord = body.getResult().optInt("totalRecord");
				}
				boolean isNextPage = startIndex >= totalRecord ? false : true;
				if (!isNextPage) {
					myRefreshLayout.finishLoading();
				}
			}
		}
	}

	@Override
	public void onFailure(HttpException arg0, String arg1, int flag) {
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
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
	}

	@Override
	public void onLoad() {
		// The loading flag is set before the request, and onSuccess or onFailure clears it.
		myRefreshLayout.setLoading(true);
		getList(false, startIndex);

	}
}
