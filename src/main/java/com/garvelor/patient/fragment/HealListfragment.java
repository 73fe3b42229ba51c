/*
 * Shows one patient's header (photo, name, gender, age, allergy) above a pull-to-refresh list that
 * holds at most one health record fetched from the server. setPerson must be called before the
 * view is created, because onCreateView and changeView read the person right away. Refreshes go
 * through onRefresh or ref to getDetail, whose reply is parsed in onSuccess with Gson, attached to
 * the person and shown as the single list row. Taps on the row, the add area, the right title and
 * the record label are reported to fragmentCallBack together with the person.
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
import com.garvelor.patient.adapter.HealtListAdapter;
import com.garvelor.patient.bean.HealthBean;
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

public class HealListfragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	RoundImageView head; // 头像
	TextView name, sex, arch, age, gm, t_gm;
	private ListView listView;
	private HealtListAdapter healListAdapter;
	private MyRefreshLayout myRefreshLayout;
	Person person;
	private LinearLayout layout_add;
	View v;

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.heallist, null, false);
		this.v = v;
		setTitle(v, R.string.health);
		initBack(v);
		// Show type 2 adds a right-hand title and image whose clicks arrive in onClick as
		// R.id.layout_right.
		if (person.getShowType() == 2) {
			setRightTitle(v, getString(R.string.add_no2));
			setRightImg(v, 0, this);
		}
		head = (RoundImageView) v.findViewById(R.id.head);
		name = (TextView) v.findViewById(R.id.name);
		sex = (TextView) v.findViewById(R.id.sex);
		age = (TextView) v.findViewById(R.id.age);
		arch = (TextView) v.findViewById(R.id.arch);
		arch.setOnClickListener(this);
		arch.setVisibility(View.VISIBLE);
		gm = (TextView) v.findViewById(R.id.gm);
		t_gm = (TextView) v.findViewById(R.id.t_gm);
		// The allergy label stays hidden until the first successful reply.
		t_gm.setVisibility(View.GONE);
		changeView();
		initProgressView(getActivity(), v, inflater, R.id.out);
		healListAdapter = new HealtListAdapter(getActivity());
		layout_add = (LinearLayout) v.findViewById(R.id.layout_add);
		layout_add.setOnClickListener(this);
		// Hidden until a reply shows that the list is empty.
		layout_add.setVisibility(View.GONE);
		myRefreshLayout = (MyRefreshLayout) v
				.findViewById(R.id.myRefreshLayout);
		listView = myRefreshLayout.initListView();
		myRefreshLayout.setOnRefreshListener(this);
		listView.setAdapter(healListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				fragmentCallBack.onItemClick(HealListfragment.this, position,
						person);
			}
		});
		myRefreshLayout.firstStartRef();
		return v;
	}

	/**
	 * Gender "0" shows "男" with the boy2x default image, and any other value shows "女" with
	 * girl2x; the head image is requested twice, the second call adding that default drawable.
	 */
	public void changeView() {
		getBitmapUtils().displaySmall(head, person.getHeadPortrait());
		name.setText(person.getFullname());
		sex.setText(person.getGender().equals("0") ? "男" : "女");
		if (person.getGender().equals("0")) {
			getBitmapUtils().displaySmall(head, person.getHeadPortrait(), R.drawable.boy2x);
		}else{
			getBitmapUtils().displaySmall(head, person.getHeadPortrait(), R.drawable.girl2x);
		}
		age.setText(person.getAgeStr());

	}

	/**
	 * Flag 1 marks this request, but onSuccess does not check the flag, so any code-1 reply is
	 * treated as a health record.
	 */
	public void getDetail(boolean showDialog, String patientId) {
		// 获取健康档案
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", getUserId()));
		nameValuePairs.add(new BasicNameValuePair("patientId", patientId));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody body = new ResultBody();
		body.setFlag(1);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.GETAPPPATIENTHEALTHRECORD, requestParams, body);
	}

	@Override
	public void reqData(boolean showDialog) {
	}

	@Override
	public void onHttpStart() {
	}

	@Override
	public void onSuccess(ResponseInfo<String> response, ResultBody body) {
		// The refresh indicator stops before the code check, so it also ends on error codes.
		myRefreshLayout.setRefreshing(false);

		if (body.getCode() == 1) {
			// A missing or empty result leaves the list untouched, so a record shown earlier stays
			// visible.
			if (body.getResult() != null
					&& !StringUtil.isStringEmpty(body.getResult().toString())) {
				Gson gson = new Gson();
				HealthBean healthBean = gson.fromJson(body.getResult()
						.toString(), HealthBean.class);
				if (healthBean != null) {
					// The raw JSON text is kept on the bean alongside its parsed fields.
					healthBean.setJsonObject(body.getResult().toString());
					person.setHealthBean(healthBean);
					// Clearing before adding keeps the list at one row across repeated refreshes.
					healListAdapter.getArrayList().clear();
					healListAdapter.getArrayList().add(healthBean);
					healListAdapter.notifyDataSetChanged();
				}
			} 
			if (healListAdapter.getArrayList().size() == 0) {
				layout_add.setVisibility(View.VISIBLE);
			} else {
				layout_add.setVisibility(View.GONE);
			}
			t_gm.setVisibility(View.VISIBLE);
			// Allergy falls back to "无" when the person has no health record or the allergy value
			// is empty.
			String allergy="";
			if (person.getHealthBean()!=null) {
				allergy =person.getHealthBean().getAllergy();
			}
			gm.setText(StringUtil.isStringEmpty(allergy) ? "无" : allergy);

			// For show type 2, a toast asks the user to review the record when one exists or to
			// add one when the list is empty.
			if (person.getShowType() == 2) {
				if (healListAdapter.getArrayList().size() > 0) {
					ToastUtil.showToastCenter(getActivity(), "请核对是否需要更新宝宝的健康档案，方便医生查看和了解宝宝最新健康状况");
				} else {
					ToastUtil.showToastCenter(getActivity(), "请添加宝宝的健康档案，方便医生查看和了解宝宝最新健康状况");
				}
			}
		}
	}

	@Override
	public void onFailure(HttpException error, String message, int flag) {
		myRefreshLayout.setRefreshing(false);

	}

	@Override
	public void onRefresh() {
		getDetail(false, person.getPatientId());
	}

	@Override
	public void onClick(View v) {
		// layout_add sends EVENT_ADD, the right title sends EVENT_NO_ADD and arch sends event 14,
		// each with the current person.
		switch (v.getId()) {
		case R.id.layout_add:
			fragmentCallBack.onClick(this, FragmentEvent.EVENT_ADD, person);
			break;
		case R.id.layout_right:
			fragmentCallBack.onClick(this, FragmentEvent.EVENT_NO_ADD, person);
			break;
		case R.id.arch:
			fragmentCallBack.onClick(this, 14, person);
			break;

		default:
			break;
		}
	}

	/**
	 * Reloads the record without the progress dialog, sending the same request as pull-to-refresh.
	 */
	public void ref() {
		getDetail(false, person.getPatientId());

	}

}
