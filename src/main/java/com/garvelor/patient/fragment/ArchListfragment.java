/*
 * Shows one patient's header (name, age, sex, portrait, allergy) above a paged list of records
 * fetched by POST with startIndex and pageSize. Pull-to-refresh and ref() reload from index 0.
 * onLoad requests from startIndex, which onSuccess sets to the adapter's item count after each
 * page, and loading ends once that count reaches totalRecord. setPerson must be called before the
 * view is created, because onCreateView reads person throughout. Item, health, add and right-title
 * clicks are passed to fragmentCallBack together with person.
 */
package com.garvelor.patient.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.adapter.ArchListAdapter;
import com.garvelor.patient.bean.ArchBean;
import com.garvelor.patient.bean.Person;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.BaseFragmentCallBack.FragmentEvent;
import com.garvelor.patient.view.MyRefreshLayout;
import com.garvelor.patient.view.RoundImageView;
import com.google.gson.Gson;
import com.lidroid.xutils.a.util.StringUtil;
import com.lidroid.xutils.a.util.ToastUtil;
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

public class ArchListfragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, MyRefreshLayout.OnLoadListener {
	TextView name;
	TextView age;
	RoundImageView head;
	TextView sex;

	private MyRefreshLayout myRefreshLayout;
	private ListView listView;
	private ArchListAdapter archListAdapter;
	TextView allergy;
	TextView health;
	/**
	 * Offset of the next page; it always equals the number of records already in the adapter after
	 * a successful load.
	 */
	int startIndex = 0;
	int pageSize = 20;
	private LinearLayout layout_add;
	Person person;
	/**
	 * When set, a toast on view creation asks the user to add or update the record for the doctor.
	 */
	boolean fromHealth;

	public boolean isFromHealth() {
		return fromHealth;
	}

	public void setFromHealth(boolean fromHealth) {
		this.fromHealth = fromHealth;
	}

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.archlist, null, false);
		setTitle(v, R.string.arch);
		initBack(v);
		// Only persons with showType 2 get the right-hand title button, which sends EVENT_NO_ADD.
		if (person.getShowType() == 2) {
			setRightTitle(v, getString(R.string.add_no));
			setRightImg(v, 0, this);
		}
		initProgressView(getActivity(), v, inflater, R.id.out);

		archListAdapter = new ArchListAdapter(getActivity());
		layout_add = (LinearLayout) v.findViewById(R.id.layout_add);
		layout_add.setVisibility(View.GONE);
		layout_add.setOnClickListener(this);
		myRefreshLayout = (MyRefreshLayout) v
				.findViewById(R.id.myRefreshLayout);
		listView = myRefreshLayout.initListView(true,
				R.layout.listview_footer);

		allergy = (TextView) v.findViewById(R.id.allergy);
		name = (TextView) v.findViewById(R.id.name);
		age = (TextView) v.findViewById(R.id.age);
		sex = (TextView) v.findViewById(R.id.sex);
		head = (RoundImageView) v.findViewById(R.id.head);
		changeView();
		// Allergy text comes from the person first, then from its health bean, and falls back to
		// "无" when both are empty.
		if(StringUtil.isStringEmpty(person.getAllergy())){
			allergy.setText("无");
			if(person.getHealthBean() != null &&
					!StringUtil.isStringEmpty(person.getHealthBean().getAllergy())){
				allergy.setText(person.getHealthBean().getAllergy());
			}
		}else{
			allergy.setText(person.getAllergy());
		}
		health = (TextView) v.findViewById(R.id.health);
		health.setOnClickListener(this);
		health.setVisibility(View.VISIBLE);
		myRefreshLayout.setOnRefreshListener(this);
		myRefreshLayout.setOnLoadListener(this);
		listView.setAdapter(archListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped record is stored on person before person is handed to the callback,
				// so the receiver reads it from there.
				person.setArchBeanSelect(archListAdapter.getArrayList()
						.get(position));
				fragmentCallBack.onItemClick(ArchListfragment.this, position,
						person);
			}
		});
		myRefreshLayout.firstStartRef();
		if (fromHealth) {
			String doctorName = "";
			if (doctorBean != null) {
				doctorName = doctorBean.getFullname();
				// A trailing "医生" is removed because the message adds it again. lastIndexOf > 0
				// skips a name that starts with it, while replace removes every occurrence.
				if (doctorName.lastIndexOf("医生") > 0) {
					doctorName = doctorName.replace("医生", "");
				}
			}
			ToastUtil.showToastCenter(getActivity(), "请添加或更新宝宝的电子病历，方便" + doctorName
					+ "医生查看和了解宝宝的病情");
		}
		return v;
	}

	public void changeView() {
		name.setText(person.getFullname());
		age.setText(person.getAgeStr());

		// Gender "0" uses the boy placeholder and "男". Any other value uses the girl placeholder
		// and "女".
		if (person.getGender().equals("0")) {
			getBitmapUtils().displaySmall(head, person.getHeadPortrait(),
					R.drawable.boy2x);
		} else {
			getBitmapUtils().displaySmall(head, person.getHeadPortrait(),
					R.drawable.girl2x);
		}
		sex.setText(person.getGender().equals("0") ? "男" : "女");
	}

	// 获取电子病历列表
	private void getlist(boolean showDialog, String patientId, int index) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", getUserId()));
		nameValuePairs.add(new BasicNameValuePair("patientId", patientId));
		nameValuePairs.add(new BasicNameValuePair("startIndex", index + ""));
		nameValuePairs.add(new BasicNameValuePair("pageSize", pageSize + ""));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		// The requested index is echoed back so onSuccess can tell a fresh first page from an
		// appended one.
		resultBody.setStartIndex(index);
		resultBody.setFlag(1);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.GETELECTRONICRECORDLIST, requestParams, resultBody);
	}

	@Override
	public void reqData(boolean showDialog) {

	}

	@Override
	public void onHttpStart() {

	}

	@Override
	public void onSuccess(ResponseInfo<String> response, ResultBody body) {
		// Both indicators are reset before the flag is checked, so any reply ends the spinner.
		myRefreshLayout.setRefreshing(false);
		myRefreshLayout.setLoading(false);
		if (body.getFlag() == 1) {
			// The add entry becomes visible only after a list reply arrives.
			layout_add.setVisibility(View.VISIBLE);
			ArrayList<ArchBean> archBeans = new ArrayList<ArchBean>();
			JSONArray array = body.getResult().optJSONArray("dataList");
			ArchBean archBean;
			JSONObject jsonObject;
			Gson gson = new Gson();
			for (int i = 0; i < array.length(); i++) {
				jsonObject = array.optJSONObject(i);
				archBean = gson.fromJson(jsonObject.toString(),
						ArchBean.class);
				archBeans.add(archBean);
			}
			// Index 0 replaces the list (refresh). Any other index appends a further page.
			if (body.getStartIndex() == 0) {
				archListAdapter.setArrayList(archBeans);
				archListAdapter.notifyDataSetInvalidated();
			} else {
				archListAdapter.getArrayList().addAll(archBeans);
				archListAdapter.notifyDataSetChanged();
			}
			// For example, with totalRecord 45 the pages leave 20, 40 and then 45 items; the third
			// page makes hasMore false and calls finishLoading.
			startIndex = archListAdapter.getArrayList().size();
			int totalRecord = 0;
			if (body.getResult() != null) {
				totalRecord = body.getResult().optInt("totalRecord");
			}
			boolean hasMore = startIndex >= totalRecord ? false : true;
			if (!hasMore) {
				myRefreshLayout.finishLoading();
			}
		}
	}

	@Override
	public void onFailure(HttpException exception, String msg, int flag) {
		myRefreshLayout.setRefreshing(false);
		myRefreshLayout.setLoading(false);
	}

	@Override
	public void onRefresh() {
		getlist(false, person.getPatientId(), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.health:
			fragmentCallBack.onClick(this, 14, person);
			break;
		case R.id.layout_add:
			fragmentCallBack.onClick(this, FragmentEvent.EVENT_ADD, person);
			break;
		case R.id.layout_right:
			fragmentCallBack.onClick(this, FragmentEvent.EVENT_NO_ADD, person);
			break;
		}
	}

	public void ref() {
		getlist(false, person.getPatientId(), 0);
	}

	@Override
	public void onLoad() {
		// Requests the page that starts after the records already shown.
		myRefreshLayout.setLoading(true);
		getlist(false, person.getPatientId(), startIndex);
	}
}
