/*
 * Shows the user's in-progress orders in a pull-to-refresh list. Refreshes are started when the
 * view is created and whenever onTypeChange or onTypeChange2 fires. onRefresh calls getList with
 * start index 0, which posts the stored userId under flag 3. onSuccess turns the reply's dataList
 * into OrderItem objects through PaseUtil.getOrder and replaces the adapter's list. Item taps pass
 * the tapped order to fragmentCallBack.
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
import com.garvelor.patient.adapter.NowServiceAdapter;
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

/**
 * 我的服务
 */
public class NowServiceListfragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener  {

	// 刷新控件
	public MyRefreshLayout myRefreshLayout;

	private ListView listView;
	public NowServiceAdapter nowServiceAdapter;

	@Override
	public void onTypeChange() {
		super.onTypeChange();
		
		// A type change reruns the initial refresh, so the list reloads without a pull gesture.
		myRefreshLayout.firstStartRef();
	}
	
	@Override
	public void onTypeChange2() { 
		super.onTypeChange2();
		
		myRefreshLayout.firstStartRef();
	}
	/**
	 * Only stored and returned here; nothing else in this fragment reads it.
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
	 * 获取进行中的订单
	 * 
	 * @param showDialog
	 * @param startIndex
	 */
	public void getList(boolean showDialog, int startIndex) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(getActivity()).getString(
				"userId", "");

		nameValuePairs.add(new BasicNameValuePair("userId", userId));

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);

		ResultBody resultBody = new ResultBody();
		// The start index travels with the ResultBody; onRefresh always passes 0.
		resultBody.setStartIndex(startIndex);
		// Flag 3 is the only flag onSuccess handles, so a reply carrying any other flag is
		// ignored.
		resultBody.setFlag(3);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.GETUSERINPROCESSORDERLIST, requestParams, resultBody);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dd_list, null, false);
		
		initProgressView(getActivity(), v, inflater, R.id.out);

		myRefreshLayout = (MyRefreshLayout) v
				.findViewById(R.id.myRefreshLayout);

		myRefreshLayout.setOnRefreshListener(this);

		// The list view comes from the refresh layout itself, so it sits inside the
		// pull-to-refresh control.
		listView = myRefreshLayout.initListView();
		nowServiceAdapter = new NowServiceAdapter(getActivity());

		nowServiceAdapter.setBitmapUtils(getBitmapUtils());
		listView.setAdapter(nowServiceAdapter);
		myRefreshLayout.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);

		myRefreshLayout.firstStartRef();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void reqData(boolean showDialog) {

	}

	@Override
	public void onHttpStart() {

	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo, ResultBody body) {
		// Stops the spinner on every reply, whatever its code.
		myRefreshLayout.setRefreshing(false);
		if (body.getCode() == 1) {
			if(body.getFlag()==3){
				ArrayList<OrderItem> orderItems = new ArrayList<OrderItem>();
				JSONArray array = body.getResult().optJSONArray("dataList");

				// A missing dataList yields an empty list, which clears the adapter rather than
				// failing.
				for (int i = 0; array != null && i < array.length(); i++) {
					
					JSONObject jsonObject = array.optJSONObject(i);
					OrderItem orderItem = new OrderItem();
					
					orderItem = PaseUtil.getOrder(jsonObject, orderItem);
					orderItems.add(orderItem);

				}
				// The new orders replace the adapter's list instead of being appended.
				nowServiceAdapter.setArrayList(orderItems);

				nowServiceAdapter.notifyDataSetInvalidated();

			}
		}

	}

	@Override
	public void onFailure(HttpException error, String message, int flag) {
		// On failure the previous orders stay on screen.
		myRefreshLayout.setRefreshing(false);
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the adapter's list directly, so it matches the order shown in that
		// row.
		fragmentCallBack.onItemClick(NowServiceListfragment.this, position,
				nowServiceAdapter.getArrayList().get(position));

	}

}
