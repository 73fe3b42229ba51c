/*
 * Shows the patient's doctors in an expandable list of three groups and reloads them through a
 * chain of POST requests. A refresh calls getSrDoctorList; its reply (flag 3) fills the
 * private-doctor group and calls getJZDoctorList. That reply (flag 1) fills the visited-doctor
 * group and, when its mark is set, calls getGZDoctorList, whose reply (flag 2) fills the
 * followed-doctor group. Each request tags its ResultBody with a flag so onSuccess knows which
 * list the JSON belongs to. All three lists live in the shared MydoctorAdapter, which both
 * onSuccess and the child-click handler read.
 */
package com.garvelor.patient.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.adapter.MydoctorAdapter;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.config.ConfigUtil;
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
 * 常用医生列表
 */
public class MyDoctorListfragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener ,
		View.OnClickListener {

	// 刷新控件
	private MyRefreshLayout myRefreshLayout;
	private ExpandableListView listView;
	/**
	 * Holds all three doctor lists; onSuccess replaces them and the child-click handler reads them
	 * by group index.
	 */
	private MydoctorAdapter askAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_doctor_list, null, false);
		setTitle(v, R.string.mydoctor);
		setRightTitle(v, "扫一扫");
		setRightImg(v, R.drawable.sweep, new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 25: 跳转扫一扫
				fragmentCallBack.onClick(MyDoctorListfragment.this,
						25, null);
			}
		});
		initProgressView(getActivity(), v, inflater, R.id.out);
		initBack(v, new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Closes the whole host activity, not just this fragment.
				getActivity().finish();
			}
		});
		myRefreshLayout = (MyRefreshLayout) v
				.findViewById(R.id.myRefreshLayout);
		
		listView = (ExpandableListView) v.findViewById(R.id.listView);
		
		askAdapter = new MydoctorAdapter(getActivity());

		askAdapter.setBitmapUtils(getBitmapUtils());
		listView.setAdapter(askAdapter);
		myRefreshLayout.setOnRefreshListener(this);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {
				// The group index picks the adapter list. Group 0 reads the followed list filled
				// by flag 2 replies, group 1 the visited list from flag 1, and group 2 the private
				// list from flag 3. For example, tapping child 3 under group 1 sends
				// getArrayList2().get(3). Any other group index sends nothing.
				if(groupPosition==0){
					fragmentCallBack.onItemClick(MyDoctorListfragment.this, childPosition,
							askAdapter.getArrayList().get(childPosition));
				}else if(groupPosition==1){
					fragmentCallBack.onItemClick(MyDoctorListfragment.this, childPosition,
							askAdapter.getArrayList2().get(childPosition));
				}else if(groupPosition==2){
					fragmentCallBack.onItemClick(MyDoctorListfragment.this, childPosition,
							askAdapter.getArrayListsr().get(childPosition));
				}
				
				// Returning true marks every child click as handled, including one in a group that
				// sent nothing.
				return true;
			}

		});
		
		// Only the private-doctor group starts expanded; the other two stay collapsed until the
		// user opens them.
		listView.expandGroup(2);
		
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){

			@Override
			public void onGroupExpand(int groupPosition) {
			}});
		
		// Called last, after the refresh listener is registered, so any refresh it starts reaches
		// onRefresh and begins the request chain.
		myRefreshLayout.firstStartRef();
		return v;
	}


	/**
	 * 获取就诊医生列表
	 * 
	 * @param showDialog
	 * @param reqnext
	 */
	public void getJZDoctorList(boolean showDialog,boolean reqnext) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// If no userId is stored, the request is still sent, carrying an empty userId.
		String userId = ConfigUtil.getPreferenceConfig(getActivity()).getString("userId", "");
		
		nameValuePairs.add(new BasicNameValuePair("userId", userId));

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);

		ResultBody resultBody = new ResultBody();
		// Flag 1 routes the reply to the visited-doctor branch of onSuccess.
		resultBody.setFlag(1);
		resultBody.setRemoveProgress(reqnext);
		// The mark decides whether the followed list is fetched after this reply; a refresh passes
		// true here through getSrDoctorList, so all three lists reload.
		resultBody.setMark(reqnext);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.GETMEDICALDOCTORLIST, requestParams, resultBody);

	}
	
	
	/**
	 * 获取我关注的医生
	 * 
	 * @param showDialog
	 */
	public void getGZDoctorList(boolean showDialog) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(getActivity()).getString("userId", "");
		
		nameValuePairs.add(new BasicNameValuePair("userId", userId));

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);

		ResultBody resultBody = new ResultBody();
		// No mark is set, so this reply ends the chain.
		resultBody.setFlag(2);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.GETATTENSIONDOCTORLIST, requestParams, resultBody);

	}
	
	/**
	 * 获取私人医生列表
	 * 
	 * @param showDialog
	 * @param reqnext
	 */
	public void getSrDoctorList(boolean showDialog,boolean reqnext) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(getActivity()).getString("userId", "");
		
		nameValuePairs.add(new BasicNameValuePair("userId", userId));

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);

		ResultBody resultBody = new ResultBody();
		// The mark is carried through the private-list reply into getJZDoctorList and from there
		// decides whether the followed list is fetched.
		resultBody.setMark(reqnext);
		resultBody.setFlag(3);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST 
				+ DemoApi.GETMYVIPDOCTORLIST, requestParams, resultBody);

	}

	@Override
	public void reqData(boolean showDialog) {

	}

	@Override
	public void onHttpStart() {

	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo, ResultBody body) {
		// Runs on every reply. After a refresh, the spinner therefore stops as soon as the private
		// list arrives, while the visited and followed requests are still pending.
		myRefreshLayout.setRefreshing(false);
		// Only code 1 is parsed. With any other code the lists keep their old contents and the
		// chain stops, because the next request is sent only from inside these branches.
		if (body.getCode() == 1) {
			if (body.getFlag() == 1) {

				ArrayList<DoctorBean> doctorBeans = new ArrayList<DoctorBean>();
				// Each element of dataList is copied field by field with optString, so a missing
				// key becomes an empty string rather than an error.
				JSONArray array = body.getResult().optJSONArray("dataList");

				for (int i = 0; i < array.length(); i++) {

					DoctorBean doctorBean = new DoctorBean();
					JSONObject jsonObject = array.optJSONObject(i);
					
					doctorBean.setGender(jsonObject.optString("gender"));
					doctorBean.setDoctorId(jsonObject.optString("doctorId"));
					doctorBean.setFullname(jsonObject.optString("fullname"));
					doctorBean.setPatientNames(jsonObject.optString("patientNames"));
					doctorBean
							.setProfessionalName(jsonObject
									.optString("professionalName"));
					doctorBean.setHospitalName(jsonObject
							.optString("hospitalName"));
					doctorBean.setHospitalDeptId(jsonObject
							.optString("hospitalDeptId"));
					doctorBean.setHeadPortrait(jsonObject
							.optString("headPortrait"));
					doctorBean.setHospitalDeptName(jsonObject
							.optString("hospitalDeptName"));
					doctorBean.setServiceLevel(jsonObject
							.optString("serviceLevel"));
					doctorBean.setTextConsultPrice(jsonObject
							.optString("textConsultPrice"));
					doctorBean.setTelephoneConsultPrice(jsonObject
							.optString("telephoneConsultPrice"));
					doctorBean.setOnline((jsonObject
							.optString("online")));
					doctorBean.setAppointmentPlusPrice(jsonObject
							.optString("appointmentPlusPrice"));
					doctorBean.setTelephoneConsultPrice(jsonObject
							.optString("telephoneConsultPrice"));
					doctorBean.setExpert(jsonObject
							.optString("expert"));
					doctorBeans.add(doctorBean);

				}
				// The new list replaces the visited group's list wholesale instead of being
				// appended.
				askAdapter.setArrayList2(doctorBeans);

				askAdapter.notifyDataSetInvalidated();
				
				// 就诊医生加载后继续加载关注的医生
				if(body.isMark()){
					
					// The follow-up request shows no dialog, since it runs behind the refresh that
					// is already under way.
					getGZDoctorList(false);
				}

			} else if (body.getFlag() == 2) {
				ArrayList<DoctorBean> doctorBeans = new ArrayList<DoctorBean>();
				JSONArray array = body.getResult().optJSONArray("dataList");

				for (int i = 0; i < array.length(); i++) {

					DoctorBean doctorBean = new DoctorBean();
					JSONObject jsonObject = array.optJSONObject(i);
					
					doctorBean.setDoctorId(jsonObject.optString("doctorId"));
					doctorBean.setFullname(jsonObject.optString("fullname"));
					doctorBean.setGender(jsonObject.optString("gender"));
					doctorBean.setProfessionalName(jsonObject
							.optString("professionalName"));
					doctorBean.setHospitalName(jsonObject
							.optString("hospitalName"));
					doctorBean.setHospitalDeptId(jsonObject
							.optString("hospitalDeptId"));
					doctorBean.setHeadPortrait(jsonObject
							.optString("headPortrait"));
					doctorBean.setHospitalDeptName(jsonObject
							.optString("hospitalDeptName"));
					doctorBean.setServiceLevel(jsonObject
							.optString("serviceLevel"));
					doctorBean.setTextConsultPrice(jsonObject
							.optString("textConsultPrice"));
					doctorBean.setTelephoneConsultPrice(jsonObject
							.optString("telephoneConsultPrice"));
					doctorBean.setOnline((jsonObject
							.optString("online")));
					doctorBean.setAppointmentPlusPrice(jsonObject
							.optString("appointmentPlusPrice"));
					doctorBean.setTelephoneConsultPrice(jsonObject
							.optString("telephoneConsultPrice"));
					doctorBean.setExpert(jsonObject
							.optString("expert"));
					// Every entry in this reply comes from the followed list, so isAttention is
					// set to "1" rather than read from the JSON.
					doctorBean.setIsAttention("1");

					doctorBeans.add(doctorBean);

				}
				// The followed list replaces group 0's list wholesale.
				askAdapter.setArrayList(doctorBeans);

				askAdapter.notifyDataSetInvalidated();
			} else if (body.getFlag() == 3) {

				ArrayList<DoctorBean> doctorBeans = new ArrayList<DoctorBean>();
				JSONArray array = body.getResult().optJSONArray("dataList");

				for (int i = 0; i < array.length(); i++) {

					DoctorBean doctorBean = new DoctorBean();
					JSONObject jsonObject = array.optJSONObject(i);
					
					doctorBean.setDoctorId(jsonObject.optString("doctorId"));
					doctorBean.setGender(jsonObject.optString("gender"));
					doctorBean.setFullname(jsonObject.optString("fullname"));
					doctorBean.setPatientNames(jsonObject.optString("patientNames"));
					doctorBean
							.setProfessionalName(jsonObject
									.optString("professionalName"));
					doctorBean.setHospitalName(jsonObject
							.optString("hospitalName"));
					doctorBean.setHospitalDeptId(jsonObject
							.optString("hospitalDeptId"));
					doctorBean.setHeadPortrait(jsonObject
							.optString("headPortrait"));
					doctorBean.setHospitalDeptName(jsonObject
							.optString("hospitalDeptName"));
					doctorBean.setServiceLevel(jsonObject
							.optString("serviceLevel"));
					doctorBean.setTextConsultPrice(jsonObject
							.optString("textConsultPrice"));
					doctorBean.setTelephoneConsultPrice(jsonObject
							.optString("telephoneConsultPrice"));
					doctorBean.setOnline((jsonObject
							.optString("online")));
					doctorBean.setAppointmentPlusPrice(jsonObject
							.optString("appointmentPlusPrice"));
					doctorBean.setTelephoneConsultPrice(jsonObject
							.optString("telephoneConsultPrice"));
					// Only private-doctor entries carry the remaining text, phone and appointment
					// allowances and the type.
					doctorBean.setTextConsultSurplusTimes(jsonObject.optString("textConsultSurplusTimes"));
					doctorBean.setTelephoneConsultSurplusMinutes(jsonObject.optString("telephoneConsultSurplusMinutes"));
					doctorBean.setAppointmentPlusSurplusTimes(jsonObject.optString("appointmentPlusSurplusTimes"));
					doctorBean.setType(jsonObject.optString("type"));
					doctorBean.setExpert(jsonObject
							.optString("expert"));
					doctorBeans.add(doctorBean);

				}
				askAdapter.setArrayListsr(doctorBeans);

				// The mark received here is passed on, so a chain started by a refresh also
				// reaches the followed list.
				askAdapter.notifyDataSetInvalidated();
				
				// 私人医生加载后继续加载就诊医生
				getJZDoctorList(false, body.isMark());

			}
		}
	}

	@Override
	public void onFailure(HttpException error, String message, int flag) {
		// A failure only stops the spinner. No later request in the chain is sent, so the lists
		// after the failing one keep their old contents.
		myRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onRefresh() {
		// Every refresh starts with the private list and passes true, so all three lists reload in
		// turn.
		getSrDoctorList(false,true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}

	}
	
/**
 * Reloads only the followed-doctor group and leaves the other two lists as they are.
 */
public void refGz(DoctorBean bean){
	getGZDoctorList(false);
}

}
