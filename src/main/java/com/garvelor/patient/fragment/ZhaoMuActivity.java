/*
 * Shows a doctor's most recent recruitment posting and lets the user sign one of their patients up
 * for it with a contact phone number. On create it reads the doctor from the intent and requests
 * the posting (flag 3). That reply fills the posting panel and then requests the user's default
 * patient (flag 9). onSuccess dispatches on each request's flag. The patient card opens either a
 * screen to add a patient or one to pick a patient, and the choice comes back through
 * onActivityResult under request code 3. The Next button checks the patient and phone, then
 * submits the sign-up (flag 4) and closes the screen when it succeeds.
 */
package com.garvelor.patient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.activity.AddPatentActivity;
import com.garvelor.patient.activity.BaseActivity;
import com.garvelor.patient.activity.HealthActivity;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.Person;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.bean.ZhaomuBean;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.util.PaseUtil;
import com.garvelor.patient.util.PhoneUtils;
import com.garvelor.patient.view.RoundImageView;
import com.lidroid.xutils.a.util.KeyBoardUtil;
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

/**
 * 招募
 */
public class ZhaoMuActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
	LayoutInflater inflater;
	EditText phone;
	TextView name, info, title, jb, jbtd, zmfl, zmmd, tdys;
	RoundImageView head;
	/**
	 * Doctor passed in through the "data" extra; its id goes into both the posting and sign-up
	 * requests, and it carries the selected patient into HealthActivity.
	 */
	DoctorBean doctorBean;
	LinearLayout layout_next, layoutshow,layout_one,layout_addp;
	/**
	 * Submits the sign-up under flag 4 with the user, doctor, typed phone, selected patient and
	 * posting id. It reads personSelect and zhaomuBean directly, so it must run only after onClick
	 * has checked the patient and after a posting has been shown; layout_next, its only trigger
	 * here, stays hidden until showDetail runs.
	 */
	public void addDetail(boolean showDialog) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(this).getString("userId", "");
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("doctorId", doctorBean.getDoctorId()));
		nameValuePairs.add(new BasicNameValuePair("phone", phone.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("patientId", personSelect.getPatientId()));
		nameValuePairs.add(new BasicNameValuePair("recruitId", zhaomuBean.getRecruitId()));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setFlag(4);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST + DemoApi.ADDUSERRECRUIT, requestParams, resultBody);
	}
	/**
	 * Asks for the doctor's most recent posting; the reply arrives in onSuccess with flag 3, which
	 * also chains the patient lookup.
	 */
	public void getDetail(boolean showDialog) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(this).getString("userId", "");
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("doctorId", doctorBean.getDoctorId()));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setFlag(3);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST + DemoApi.GETRECENTRECRUITBYDOCTORID, requestParams, resultBody);
	}
	public DoctorBean getDoctorBean() {
		return doctorBean;
	}
	public void setDoctorBean(DoctorBean doctorBean) {
		this.doctorBean = doctorBean;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		setContentView(R.layout.zhaomu);
		// Read before the first request, since getDetail takes doctorId from it.
		doctorBean = (DoctorBean) getIntent().getSerializableExtra("data");
		initProgressView(this, inflater, R.id.out);
		phone = (EditText) findViewById(R.id.phone);
		layout_next = (LinearLayout) findViewById(R.id.layout_next);
		layoutshow = (LinearLayout) findViewById(R.id.layoutshow);
		layout_addp= (LinearLayout) findViewById(R.id.layout_addp);
		layout_one= (LinearLayout) findViewById(R.id.layout_one);
		
		layout_addp.setOnClickListener(this);
		layout_next.setOnClickListener(this);
		layout_one.setVisibility(View.GONE);
		setTitle(this, R.string.zhaomu);
		initBack(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pname= (TextView) findViewById(R.id.pname);
		page= (TextView) findViewById(R.id.page);
		psex= (TextView) findViewById(R.id.psex);
		ptime= (TextView) findViewById(R.id.ptime);
		phead= (RoundImageView) findViewById(R.id.phead);
		head = (RoundImageView) findViewById(R.id.head);
		name = (TextView) findViewById(R.id.name);
		info = (TextView) findViewById(R.id.info);
		title = (TextView) findViewById(R.id.title);
		jb = (TextView) findViewById(R.id.jb);
		jbtd = (TextView) findViewById(R.id.jbtd);
		zmfl = (TextView) findViewById(R.id.zmfl);
		zmmd = (TextView) findViewById(R.id.zmmd);
		tdys = (TextView) findViewById(R.id.tdys);
		// Hides the posting, the Next button and the patient card so nothing shows until the
		// replies arrive, then starts the request chain.
		initAlldata();
		getDetail(true);
	}
	
	private void initAlldata() {
		layoutshow.setVisibility(View.GONE);
		layout_next.setVisibility(View.GONE);
		personSelect=null;
		layout_one.setVisibility(View.GONE);
		phone.setText("");
	}
	@Override
	public void reqData(boolean showDialog) {

	}
	@Override
	public void onHttpStart() {

	}
	/**
	 * Posting parsed from the flag 3 reply; addDetail reads its recruitId.
	 */
	ZhaomuBean zhaomuBean;
	/**
	 * Set only when the patient lookup returns no patient; while true the patient card opens
	 * AddPatentActivity instead of HealthActivity, and onActivityResult clears it.
	 */
	boolean isemptyperson;
	/**
	 * Patient the sign-up is for; null until the lookup or a returned screen supplies one, which
	 * the Next button checks.
	 */
	Person personSelect;
	/**
	 * Fetches the user's default patient under flag 9 with a progress message; the user id comes
	 * from getAppUserId rather than the preference read used by the other two requests.
	 */
	public void getUser(boolean showDialog) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", getAppUserId()));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setFlag(9);
		resultBody.setProgressMessage("正在获取宝宝信息...");
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST + DemoApi.GETUSERDEFAULTPATIENT, requestParams,
				resultBody);
	}
	@Override
	public void onSuccess(final ResponseInfo<String> responseInfo, final ResultBody resultBody) {
		// Replies whose code is not 1 are ignored, and onFailure is empty, so a failed request
		// leaves the screen as it is.
		if (resultBody.getCode() == 1) {
			if (resultBody.getFlag() == 3) {
				// A missing "recruit" object leaves the posting panel and Next button hidden, so
				// no sign-up can be sent.
				JSONObject json = resultBody.getResult().optJSONObject("recruit");
				if (json != null) {
					zhaomuBean=new ZhaomuBean();
					zhaomuBean.setCreateTime(json.optString("createTime"));
					zhaomuBean.setDiseaseName(json.optString("diseaseName"));
					zhaomuBean.setDoctorBean(PaseUtil.getDoctorDetailBean(
							resultBody.getResult().optJSONObject("doctor"), doctorBean));
					zhaomuBean.setDoctorId(json.optString("doctorId"));
					zhaomuBean.setTitle(json.optString("title"));
					zhaomuBean.setExpirationDate(json.optString("expirationDate"));
					zhaomuBean.setId(json.optString("id"));
					zhaomuBean.setMedicalCharacteristics(json.optString("medicalCharacteristics"));
					zhaomuBean.setPublishTime(json.optString("publishTime"));
					zhaomuBean.setPurpose(json.optString("purpose"));
					zhaomuBean.setRecruitId(json.optString("recruitId"));
					zhaomuBean.setTeamAdvantage(json.optString("teamAdvantage"));
					zhaomuBean.setUpdateTime(json.optString("updateTime"));
					zhaomuBean.setWelfare(json.optString("welfare"));
					showDetail(zhaomuBean);
				}
				// Runs whether or not a posting came back, so the patient card can still be
				// filled.
				getUser(true);
			}else if (resultBody.getFlag() == 4) {
				// A finished sign-up shows the server's message, drops the keyboard and closes the
				// screen.
				ToastUtil.showToastCenter(ZhaoMuActivity.this, resultBody.getMessage());
				KeyBoardUtil.hideSoftKeyboard(phone);
				finish();
			}else if (resultBody.getFlag() == 9) {
				JSONObject jsonObject=resultBody.getResult().optJSONObject("patient");
				// A reply with no patient leaves personSelect null, and isemptyperson sends the
				// next tap on the card to AddPatentActivity.
				if(jsonObject!=null&&!jsonObject.isNull("patientId")){
					personSelect=new Person();
					personSelect.setAllergy(jsonObject.optString("allergy"));
					personSelect.setFullname(jsonObject.optString("fullname"));
					personSelect.setGender(jsonObject.optString("gender"));
					personSelect.setAgeStr(jsonObject.optString("ageStr"));
					personSelect.setBirthDate(jsonObject.optString("birthDate"));
					personSelect.setUpdateTimeStr(jsonObject.optString("updateTimeStr"));
					personSelect.setRelation(jsonObject.optString("relation"));
					personSelect.setCity(jsonObject.optString("city"));
					personSelect.setPatientId(jsonObject.optString("patientId"));
					personSelect.setHeadPortrait(jsonObject.optString("headPortrait"));
					// Created if absent because HealthActivity is handed doctorBean with the
					// selected patient attached.
					if(doctorBean==null){
						doctorBean=new DoctorBean();
					}
					doctorBean.setPersonSelect(personSelect);
					showPersonInfo(personSelect);
				}else{
					isemptyperson=true;
				}
			}
		}
	}
	/**
	 * Makes the posting panel and Next button visible and fills them; the photo, name, department
	 * and professional title come from zhaomuBean's doctor as built in the flag 3 branch, not
	 * directly from the intent extra.
	 */
	private void showDetail(ZhaomuBean zhaomuBean) {
		layout_next.setVisibility(View.VISIBLE);
		layoutshow.setVisibility(View.VISIBLE);
		getBitmapUtils().displaySmall(head, zhaomuBean.getDoctorBean().getHeadPortrait());
		name.setText(zhaomuBean.getDoctorBean().getFullname());
		info.setText(zhaomuBean.getDoctorBean().getHospitalDeptName() + "    "
				+ zhaomuBean.getDoctorBean().getProfessionalName());
		title.setText(zhaomuBean.getTitle());
		jb.setText(zhaomuBean.getDiseaseName());
		jbtd.setText(zhaomuBean.getMedicalCharacteristics());
		zmfl.setText(zhaomuBean.getWelfare());
		zmmd.setText(zhaomuBean.getPurpose());
		tdys.setText(zhaomuBean.getTeamAdvantage());
	}
	@Override
	public void onFailure(HttpException error, String msg, int flag) {

	}
	@Override
	public void onRefresh() {

	}

	@Override
	public void onDestroy() {
		KeyBoardUtil.hideSoftKeyboard(phone);
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both patient views share one handler; either route uses request code 3, which
		// onActivityResult checks.
		case R.id.layout_addp:
		case R.id.layout_one:
			if(isemptyperson){
				Intent intent=new Intent(this,AddPatentActivity.class);
				startActivityForResult(intent, 3);
			}else{
				Intent intent=new Intent(this,HealthActivity.class);
				intent.putExtra("data", doctorBean);
				intent.putExtra("showType", 2);
				startActivityForResult(intent, 3);
			}
			break;
		case R.id.layout_next:
			// Checks run in order and stop at the first failure: no patient, then an empty phone,
			// then a number PhoneUtils.isMobile rejects; only when all pass is the sign-up sent.
			if(personSelect==null){
				ToastUtil.showToastCenter(this, "请添加宝宝信息");
				return;
			}
			if(StringUtil.isStringEmpty(phone.getText().toString())){
				ToastUtil.showToastCenter(this, "联系电话不能为空");
				return;
			}
			if(!PhoneUtils.isMobile(phone.getText().toString())){
				ToastUtil.showToastCenter(this, "请填写正确的手机号码");
				return;
			}
			addDetail(true);
			break;
		default:
			break;
		}
	}
	TextView pname,page,psex,ptime;
	RoundImageView phead;
	/**
	 * Replaces the selected patient and redraws the patient card.
	 */
	public void ref(Person person) {
		personSelect=person;
		showPersonInfo(personSelect);
	}

	private void showPersonInfo(Person person) {
		layout_one.setVisibility(View.VISIBLE);
		pname.setText(person.getFullname());
		page.setText(person.getAgeStr());
		// Gender "0" shows 男; any other value, for example "1", shows 女.
		psex.setText(person.getGender().equals("0")?"男":"女");
		ptime.setText(person.getUpdateTimeStr());
		getBitmapUtils().displaySmall(phead, person.getHeadPortrait());
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 1 from request 3 carries a Person in the "data" extra; anything
		// else, such as backing out, keeps the current selection.
		if(requestCode==3&&resultCode==1){
			Person person=(Person) data.getSerializableExtra("data");
			isemptyperson=false;
			ref(person);
		}
	}
}
