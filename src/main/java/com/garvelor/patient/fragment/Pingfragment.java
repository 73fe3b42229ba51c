/*
 * Lets the user rate a doctor and write a comment, with the doctor's profile shown above the form.
 * onCreateView draws the profile from the doctorBean passed in, then requests fresh details with
 * flag 1 and redraws them when they arrive. The submit button posts the text and the RatingBar
 * value with flag 3; a successful reply shows the server message, reports code 2 to the host and
 * pops the back stack. doctorBean must be set before the view is created, and type before a
 * comment is submitted.
 */
package com.garvelor.patient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.util.PaseUtil;
import com.garvelor.patient.view.RatingView;
import com.garvelor.patient.view.RoundImageView;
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
import org.json.JSONObject;

public class Pingfragment extends BaseFragment implements View.OnClickListener {

	private TextView t_online;
	private TextView name;
	private TextView ratingText;
	private RatingView ratingView;
	private TextView info;
	private TextView info2;
	private TextView t_hosmame;
	private RoundImageView head;

	String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The request is tagged with flag 1, so onSuccess parses the reply into doctorBean and redraws
	 * the header.
	 */
	public void getDoctorDetail(boolean showDialog, String doctorId) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(getActivity()).getString(
				"userId", "");
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("doctorId", doctorId));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setFlag(1);

		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.GETDOCOTORBYID, requestParams, resultBody);
	}

	/**
	 * The request always sends type "0"; questionId is added only when this fragment's own type
	 * field is "0", and that field must not be null because equals is called on it. serviceLevel
	 * is the star value turned into text, so 4.5 is sent as "4.5".
	 */
	public void addDoctorevaluation(boolean showDialog, String doctorId,
			String evaluationContent, float serviceLevel) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(getActivity()).getString(
				"userId", "");
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("type", "0"));
		if (type.equals("0")) {
			nameValuePairs.add(new BasicNameValuePair("questionId", doctorBean
					.getQuestionId()));
		}
		nameValuePairs.add(new BasicNameValuePair("doctorId", doctorId));
		nameValuePairs.add(new BasicNameValuePair("evaluationContent",
				evaluationContent));
		nameValuePairs.add(new BasicNameValuePair("serviceLevel", serviceLevel
				+ ""));

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		// The progress message reads that the evaluation is being submitted, and flag 3 routes the
		// reply to the toast-and-close branch in onSuccess.
		resultBody.setProgressMessage("正在提交评价...");
		resultBody.setFlag(3);

		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.ADDDOCTOREVALUATION, requestParams, resultBody);

	}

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
	 * Looks up the header views; showDetailView writes into them, so this must run before it.
	 */
	private void initDetailview(View v) {
		t_online = (TextView) v.findViewById(R.id.online);
		name = (TextView) v.findViewById(R.id.name);
		ratingText = (TextView) v.findViewById(R.id.ratingText);
		ratingView = (RatingView) v.findViewById(R.id.ratingView);
		name = (TextView) v.findViewById(R.id.name);
		info = (TextView) v.findViewById(R.id.info);
		head = (RoundImageView) v.findViewById(R.id.head);
		info2 = (TextView) v.findViewById(R.id.info2);
		t_hosmame = (TextView) v.findViewById(R.id.hosname);
	}

	public void showDetailView(final DoctorBean doctorBean) {

		name.setText(doctorBean.getFullname());

		info2.setText("擅长领域：" + doctorBean.getExpert());
		t_hosmame.setText(doctorBean.getHospitalName());

		info.setText(doctorBean.getHospitalDeptName() + "    "
				+ doctorBean.getProfessionalName());

		// Rating falls back to 5 when serviceLevel is empty; otherwise it is parsed, so "4.5"
		// gives 4.5, a label of "4.5分" and the same level on the RatingView. A non-numeric value
		// throws NumberFormatException.
		float rating = 5;
		if (!StringUtil.isStringEmpty(doctorBean.getServiceLevel())) {
			rating = Float.valueOf(doctorBean.getServiceLevel());
		}
		bitmapUtils.displaySmall(head, doctorBean.getHeadPortrait());

		ratingText.setText(rating + "分");

		ratingView.setLevel(rating);
		String online = doctorBean.getOnline();
		// Only an online value of exactly "1" shows the idle label in the kx colour; null, empty
		// or any other value shows the busy label in the ml colour.
		if (!StringUtil.isStringEmpty(online) && online.equals("1")) {
			t_online.setText("· 空闲");
			t_online.setTextColor(getResources().getColor(R.color.kx));
		} else {
			t_online.setText("· 忙碌");
			t_online.setTextColor(getResources().getColor(R.color.ml));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.pinglayout, null, false);

		ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);
		content = (EditText) v.findViewById(R.id.content);
		setTitle(v, R.string.ping);
		initProgressView(getActivity(), v, inflater, R.id.bg);
		initDetailview(v);
		// The header is drawn from the passed-in bean at once, then drawn again after
		// getDoctorDetail returns.
		showDetailView(doctorBean);
		// Back here finishes the whole activity instead of popping the fragment.
		initBack(v, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		t_next = (TextView) v.findViewById(R.id.t_next);
		t_next.setOnClickListener(this);
		getDoctorDetail(true, doctorBean.getDoctorId());
		return v;
	}

	RatingBar ratingBar;

	@Override
	public void reqData(boolean showDialog) {

	}

	@Override
	public void onHttpStart() {

	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo, ResultBody body) {
		if (body.getCode() == 1) {
			if (body.getFlag() == 1) {

				JSONObject jsonObject = body.getResult();
				// The parsed bean from PaseUtil replaces the field, so a later submission uses the
				// refreshed doctor.
				doctorBean = PaseUtil.getDoctorDetailBean(jsonObject,
						doctorBean);
				showDetailView(doctorBean);
			} else if (body.getFlag() == 3) {
				// After a successful submission the server message is shown, the host gets code 2
				// with no bean, and this fragment is popped off the back stack.
				ToastUtil.showToastCenter(getActivity(), body.getMessage());
				fragmentCallBack.onClick(this, 2, null);
				getFragmentManager().popBackStack();
			}
		}

	}

	@Override
	public void onFailure(HttpException error, String msg, int flag) {

	}

	EditText content;
	TextView t_next;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_next:
			// Empty text is rejected with a toast saying the evaluation content cannot be empty,
			// and no request is sent.
			if (StringUtil.isStringEmpty(content.getText().toString())) {
				ToastUtil.showToastCenter(getActivity(), "评价内容不能为空!");

			} else {
				addDoctorevaluation(true, doctorBean.getDoctorId(), content
						.getText().toString(), ratingBar.getRating());
			}
			break;
		}

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}
}
