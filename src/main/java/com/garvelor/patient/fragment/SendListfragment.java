/*
 * Shows a doctor's thanks list as a pull-to-refresh, load-more list. getList posts userId,
 * doctorId, startIndex and pageSize, and tags the ResultBody with flag 3 and the requested index.
 * When the reply comes back, onSuccess uses that index to decide between replacing and appending.
 * Refresh always asks for index 0, while load-more asks for startIndex, which onSuccess resets to
 * the adapter's size after each page. doctorBean must be set through setDoctorBean before
 * onCreateView, because the title and every request read it.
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
import com.garvelor.patient.adapter.SendAdapter;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.bean.SendItem;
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

public class SendListfragment  extends BaseFragment implements
SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener,
MyRefreshLayout.OnLoadListener{
	
	/**
	 * Set by setDoctorBean before the view is created; read for the title and the doctorId
	 * parameter.
	 */
	DoctorBean doctorBean;
	private ListView listView;
	public SendAdapter sendAdapter;
	public MyRefreshLayout myRefreshLayout;
	
	TextView t_content;
	
	/**
	 * Offset for the next load-more request; it equals the number of rows held by the adapter
	 * after each flag-3 reply.
	 */
	int startIndex = 0;
	int pageSize = 20;
	
	
	
	@Override
	public DoctorBean getDoctorBean() {
		return doctorBean;
	}

	@Override
	public void setDoctorBean(DoctorBean doctorBean) {
		this.doctorBean = doctorBean;
	}
	

	
	
	public void getList(boolean showDialog, int index) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		
		String url = DemoApi.GETREGARDLISTBYDOCTORID;
		// The userId comes from stored preferences and falls back to an empty string when none is
		// saved.
		String userId = ConfigUtil.getPreferenceConfig(getActivity()).getString("userId", "");
		pairs.add(new BasicNameValuePair("userId", userId));
		pairs.add(new BasicNameValuePair("doctorId", doctorBean.getDoctorId()));
		pairs.add(new BasicNameValuePair("startIndex",index + ""));
		pairs.add(new BasicNameValuePair("pageSize", pageSize + ""));
		RequestParams params = new RequestParams();
		params.addBodyParameter(pairs);
		ResultBody resultBody = new ResultBody();
		// The requested index travels with the ResultBody, so onSuccess can tell a first page (0)
		// from a later one.
		resultBody.setStartIndex(index);
		resultBody.setFlag(3);
		
		httpReq(showDialog, HttpRequest.HttpMethod.POST,DemoApi.HOST + url, params, resultBody);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.send_list,null, false);
		initProgressView(getActivity(), v, inflater, R.id.out);
		t_content = (TextView) v.findViewById(R.id.t_content);
		initBack(v);
		String name = doctorBean.getFullname();
		// The title is the doctor's full name followed by the thanks-wall label.
		setTitle(v, name + "的感谢墙");
		
		myRefreshLayout = (MyRefreshLayout) v.findViewById(R.id.myRefreshLayout);
		myRefreshLayout.setOnRefreshListener(this);
		this.myRefreshLayout.setOnLoadListener(this);
		// The list comes from the refresh layout with a footer view, so load-more progress can
		// appear below the rows.
		listView = myRefreshLayout.initListView(true, R.layout.listview_footer);
		sendAdapter= new SendAdapter(getActivity());
		sendAdapter.setBitmapUtils(getBitmapUtils());
		listView.setAdapter(sendAdapter);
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
	public void onSuccess(ResponseInfo<String> arg0, ResultBody body) {
		// Both indicators are cleared before the code is checked, so they stop even when the
		// server reports a non-1 code.
		myRefreshLayout.setRefreshing(false);
		myRefreshLayout.setLoading(false);
		if (body.getCode() == 1) {
			if (body.getFlag() == 3) {
				ArrayList<SendItem> sendItems = new ArrayList<SendItem>();
				// A null result or missing dataList yields an empty page: at index 0 this empties
				// the list, and otherwise nothing is appended.
				JSONArray array = body.getResult() == null ? null : body.getResult().optJSONArray(
						"dataList");
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject jsonObject = array.optJSONObject(i);
					SendItem sendItem = new SendItem();
					sendItem = PaseUtil.getSends(jsonObject,
							sendItem);
					sendItems.add(sendItem);
				}
				
				if(body.getStartIndex() == 0){
					sendAdapter.setArrayList(sendItems);
					sendAdapter.notifyDataSetInvalidated();
				}
				else{
					sendAdapter.getArrayList().addAll(sendItems);
					sendAdapter.notifyDataSetChanged();
				}
				startIndex = sendAdapter.getArrayList().size();
				// totalRecord stays 0 unless the result carries a non-zero value, so a missing
				// total ends loading. For example, 20 rows with a total of 53 keeps loading, and
				// 53 rows stops it.
				int totalRecord = 0;
				if(body.getResult()!=null&&body.getResult().optInt("totalRecord")!=0){
					totalRecord=body.getResult().optInt("totalRecord");
				}
				boolean hasMore  =startIndex >=totalRecord? false :true;
				if (!hasMore) {
					myRefreshLayout.finishLoading();
				}
			}
		}
	}
	@Override
	public void onFailure(HttpException arg0, String arg1, int flag) {
		// A failure only stops the indicators; startIndex is left unchanged, so the next load asks
		// for the same page again.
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
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The tapped row's item is looked up in the adapter's list by position and passed to the
		// host callback together with this fragment.
		fragmentCallBack.onItemClick(SendListfragment.this, position, sendAdapter.getArrayList().get(position));
	}

	@Override
	public void onLoad() {
		// The loading flag is raised before the request; onSuccess or onFailure lowers it.
		myRefreshLayout.setLoading(true);
		getList(false, startIndex);
	}
}
