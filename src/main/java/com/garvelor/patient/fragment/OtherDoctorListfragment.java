/*
 * Shows one doctor's summary header above a pull-to-refresh list of other doctors, loaded by a
 * POST that sends that doctor's id and the current user's id. The caller must hand over the doctor
 * with setDoctorBean before the view is created, because both the header and the request read it.
 * onRefresh issues the request, and the flag set on the ResultBody lets onSuccess recognise the
 * reply, parse it into DoctorBean objects and replace the adapter's rows. Row taps and the
 * adapter's per-item callback are passed on to fragmentCallBack with the chosen DoctorBean.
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
import com.garvelor.patient.adapter.BaseDoctorAdapter;
import com.garvelor.patient.adapter.OtherAdapter;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.util.PaseUtil;
import com.garvelor.patient.view.MyRefreshLayout;
import com.garvelor.patient.view.RatingView;
import com.lidroid.xutils.a.util.StringUtil;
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

public class OtherDoctorListfragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {

    public OtherAdapter askAdapter;
    public MyRefreshLayout myRefreshLayout;
    private ListView listView;
    TextView name, ratingText, info, info2, t_hosmame;
    RatingView ratingView;
    private TextView t_content, t_yes;
    private DoctorBean doctorBean;

    @Override
    public DoctorBean getDoctorBean() {
	return doctorBean;
    }

    @Override
    public void setDoctorBean(DoctorBean doctorBean) {
	this.doctorBean = doctorBean;
    }

    /**
     * Copies the bean's fields into the header views. The rating falls back to 5 when serviceLevel
     * is empty, so a serviceLevel of "4.5" shows "4.5分" and level 4.5. Text that is not a number
     * makes Float.valueOf throw NumberFormatException.
     */
    public void showDetailView(DoctorBean doctorBean) {
	name.setText(doctorBean.getFullname());
	info2.setText("擅长领域：" + doctorBean.getExpert());
	t_hosmame.setText(doctorBean.getHospitalName());
	info.setText(doctorBean.getHospitalDeptName() + "    " + doctorBean.getProfessionalName());
	float rating = 5;
	if (!StringUtil.isStringEmpty(doctorBean.getServiceLevel())) {
	    rating = Float.valueOf(doctorBean.getServiceLevel());
	}
	ratingText.setText(rating + "分");
	ratingView.setLevel(rating);

    }

    /**
     * Flag 3 tags this request so onSuccess can tell its reply apart. showDialog is passed
     * unchanged to httpReq.
     */
    public void getDoctorList(boolean showDialog) {
	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	nameValuePairs.add(new BasicNameValuePair("doctorId", doctorBean.getDoctorId()));
	nameValuePairs.add(new BasicNameValuePair("userId", getUserId()));
	RequestParams requestParams = new RequestParams();
	requestParams.addBodyParameter(nameValuePairs);
	ResultBody resultBody = new ResultBody();
	resultBody.setFlag(3);
	httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST + DemoApi.GETRECOMMENDDOCOTORLIST, requestParams, resultBody);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View v = inflater.inflate(R.layout.other_doctor_list, null, false);
	initProgressView(getActivity(), v, inflater, R.id.out);
	name = (TextView) v.findViewById(R.id.name);
	ratingText = (TextView) v.findViewById(R.id.ratingText);
	ratingView = (RatingView) v.findViewById(R.id.ratingView);
	info = (TextView) v.findViewById(R.id.info);
	info2 = (TextView) v.findViewById(R.id.info2);
	t_hosmame = (TextView) v.findViewById(R.id.hosname);
	t_content = (TextView) v.findViewById(R.id.t_content);
	t_yes = (TextView) v.findViewById(R.id.t_yes);
	t_yes.setOnClickListener(this);
	myRefreshLayout = (MyRefreshLayout) v.findViewById(R.id.myRefreshLayout);
	myRefreshLayout.setOnRefreshListener(this);
	listView = myRefreshLayout.initListView();
	askAdapter = new OtherAdapter(getActivity());
	askAdapter.setBitmapUtils(getBitmapUtils());
	listView.setAdapter(askAdapter);
	// Runs when the adapter reports an action on a row. The action type is stored on that row's
	// bean before it goes to fragmentCallBack with event 2, so the receiver can read which action
	// was chosen.
	askAdapter.setItemCallBack(new BaseDoctorAdapter.ItemCallBack() {

	    @Override
	    public void callBack(int type, int position) {
		askAdapter.getArrayList().get(position).setShowType(type);
		fragmentCallBack.onClick(OtherDoctorListfragment.this, 2, askAdapter.getArrayList().get(position));
	    }

	});
	myRefreshLayout.setOnRefreshListener(this);
	listView.setOnItemClickListener(this);
	// Needs doctorBean to be set already; if it is null, this call throws.
	showDetailView(doctorBean);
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
    public void onSuccess(ResponseInfo<String> responseInfo, ResultBody body) {
	// The spinner is stopped before the code is checked, so a reply with a non-1 code still ends
	// the refresh.
	myRefreshLayout.setRefreshing(false);
	if (body.getCode() == 1) {

	    if (body.getFlag() == 3) {
		ArrayList<DoctorBean> doctorBeans = new ArrayList<DoctorBean>();
		// Expects the result object to hold a "list" array. Each element is parsed into a new
		// DoctorBean.
		JSONArray array = body.getResult().optJSONArray("list");
		for (int i = 0; i < array.length(); i++) {
		    JSONObject jsonObject = array.optJSONObject(i);
		    DoctorBean doctorBean = new DoctorBean();
		    doctorBeans.add(PaseUtil.getDoctorDetailBean(jsonObject, doctorBean));
		}
		// The new list replaces the old one rather than being added to it, so every refresh shows
		// only the latest server list.
		askAdapter.setArrayList(doctorBeans);
		askAdapter.notifyDataSetInvalidated();
	    }
	}
    }

    @Override
    public void onFailure(HttpException exception, String message, int flag) {
	// On failure only the spinner stops; rows already shown stay as they were.
	myRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
	getDoctorList(false);

    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.t_yes:
	    // The confirm text closes this screen by popping the fragment back stack.
	    getFragmentManager().popBackStack();
	    break;
	}

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	// Passes the tapped row's position and its DoctorBean to the host.
	fragmentCallBack.onItemClick(OtherDoctorListfragment.this, position, askAdapter.getArrayList().get(position));
    }

}
