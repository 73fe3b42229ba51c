/*
 * Lets a user enter or edit one visit record for a patient: visit date, text fields such as
 * purpose, hospital, symptoms and diagnosis, and three picture groups. The value in type decides
 * whether the screen starts blank or first shows the cached selected record and then reloads it
 * from the server. Saving checks four required fields and uploads every picture that has a local
 * file but no url. Only when all three groups report every picture sent does it post the whole
 * form to the add or update endpoint. Every server reply reaches onSuccess, which branches on the
 * flag set on that request's ResultBody: 1 for a save, 11 for upload credentials, and any other
 * value for a detail load.
 */
package com.garvelor.patient.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.MyApplication;
import com.garvelor.patient.R;
import com.garvelor.patient.bean.Person;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.BaseFragmentCallBack.FragmentEvent;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.date.TimePickerUtil;
import com.garvelor.patient.date.TimePickerUtil.CallBack;
import com.garvelor.patient.view.FourPictureView;
import com.garvelor.patient.view.FourPictureView.MyPicture;
import com.garvelor.patient.view.FourPictureView.PictureCallBack;
import com.garvelor.patient.view.FourPictureView3;
import com.lidroid.xutils.a.util.KeyBoardUtil;
import com.lidroid.xutils.a.util.StringUtil;
import com.lidroid.xutils.a.util.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Serves as the click listener for the save row and as the callback target for all three picture
 * groups, and takes HTTP results through its onSuccess and onFailure overrides.
 */
public class AddArchfragment extends BaseCutPictureFragment implements OnClickListener, PictureCallBack, BaseFragment.UpCompletionCallBack{

	private LinearLayout layout_next;
	
	private EditText edit_md;// 看病目的
	private EditText edit_yy;// 医院
	private EditText edit_ks;// 科室/医生
	private EditText edit_kbyy;// 看病原因
	private EditText edit_zz;// 症状
	private EditText edit_fbgc;// 发病过程
	private EditText edit_yyzd;// 医院诊断
	private EditText edit_bqbh;// 病情变化
	private EditText edit_ysdjy;// 医生指导
	private EditText edit_jcbg;// 检查报告
	private EditText edit_yskdy;// 医生开得药
	private TextView edit_time;
	/**
	 * bg_view holds the images sent as inspectionReportImgs, jy_view those sent as
	 * doctorAdviceImgs and yao_view those sent as medicinesImgs.
	 */
	FourPictureView3 bg_view;
	FourPictureView3 jy_view;
	FourPictureView3 yao_view;

	private LayoutInflater inflater;
	public static  int TYPE_NULL = 0;
	public static  int TYPE_ADD = 1;
	public static int TYPE_MODIFY = 2;
	/**
	 * TYPE_ADD starts blank and posts to the add endpoint. Any other value shows and reloads the
	 * selected record, then posts updates carrying its id. TYPE_MODIFY also hides the save row
	 * until that reload succeeds, and TYPE_NULL changes which event a successful save sends.
	 */
	int type = TYPE_NULL;
	// Set from the save tap that starts the uploads until they end, so a second tap starts none.
	boolean uploading;
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	private TextView t_next;

	/**
	 * Must be set before the view is created whenever type is not TYPE_ADD, because onCreateView
	 * then reads the selected record. Every request also reads patientId from it.
	 */
	private Person person;

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.addarchlayout, null, false);
		setTitle(v, R.string.arch);
		this.inflater = inflater;
		initBack(v, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pops the fragment first, then hides the keyboard, using edit_md as the view the
				// keyboard belongs to.
				getFragmentManager().popBackStack();
				KeyBoardUtil.hideSoftKeyboard(edit_md);
			}
		});
		bg_view = (FourPictureView3) v.findViewById(R.id.bg_view);
		jy_view = (FourPictureView3) v.findViewById(R.id.jy_view);
		yao_view = (FourPictureView3) v.findViewById(R.id.yao_view);
		bg_view.setPictureCallBack(this);
		jy_view.setPictureCallBack(this);
		yao_view.setPictureCallBack(this);
		edit_time = (TextView) v.findViewById(R.id.edit_time);
		edit_time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens at the current text, and the chosen string replaces it;
				// addDetail later sends that text as visitingTime.
				TimePickerUtil.showDatePicker(getActivity(),
						edit_time.getText().toString(), new boolean[] { true,
								true, true }, new CallBack() {

							@Override
							public void ok(String curtime) {
								edit_time.setText(curtime);
							}
						});
			}
		});
		edit_md = (EditText) v.findViewById(R.id.edit_md);
		edit_yy = (EditText) v.findViewById(R.id.edit_yy);
		edit_ks = (EditText) v.findViewById(R.id.edit_ks);
		edit_kbyy = (EditText) v.findViewById(R.id.edit_kbyy);
		edit_zz = (EditText) v.findViewById(R.id.edit_zz);
		edit_fbgc = (EditText) v.findViewById(R.id.edit_fbgc);
		edit_yyzd = (EditText) v.findViewById(R.id.edit_yyzd);
		edit_bqbh = (EditText) v.findViewById(R.id.edit_bqbh);
		edit_ysdjy = (EditText) v.findViewById(R.id.edit_ysdjy);
		edit_jcbg = (EditText) v.findViewById(R.id.edit_jcbg);
		edit_yskdy = (EditText) v.findViewById(R.id.edit_yskdy);
		layout_next = (LinearLayout) v.findViewById(R.id.layout_next);
		layout_next.setOnClickListener(this);
		t_next = (TextView) v.findViewById(R.id.t_next);
		// The save row stays hidden until the detail branch of onSuccess makes it visible, so a
		// record in modify mode can only be saved after a successful reload.
		if (type == TYPE_MODIFY) {
			layout_next.setVisibility(View.GONE);
		}
		// 初始化正在发送的view
		initProgressView(getActivity(), v, inflater, R.id.bg);

		// Covers both TYPE_NULL and TYPE_MODIFY: the cached values fill the fields at once, then
		// the server copy replaces them when getDetail's reply arrives.
		if (type != TYPE_ADD) {
			showDetailView();
			getDetail(true);
		}

		return v;
	}

	
	/**
	 * Sends the selected record's id with the patient and user ids. It dereferences
	 * person.getArchBeanSelect() without a check, so a selected record is a precondition.
	 */
	public void getDetail(boolean showDialog) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("electronicRecordId", person
				.getArchBeanSelect().getId()));
		nameValuePairs.add(new BasicNameValuePair("patientId", person
				.getPatientId()));
		nameValuePairs.add(new BasicNameValuePair("userId", getUserId()));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		// Flag 2 sends the reply into the final else branch of onSuccess, which copies the record
		// into the bean and redraws the form.
		resultBody.setFlag(2);
		httpReq(showDialog, HttpMethod.POST, DemoApi.HOST
				+ DemoApi.GETPATIENTELECTRONICRECORD, requestParams, resultBody);
	}

	/**
	 * Builds one POST with every text field plus each picture group's JSON. It runs only after all
	 * pictures have urls, so the JSON it reads holds uploaded pictures only.
	 */
	public void addDetail(boolean showDialog) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		// A new record has no id yet, so electronicRecordId is left out in add mode, and the add
		// endpoint is chosen further down.
		if (type != TYPE_ADD) {
			nameValuePairs.add(new BasicNameValuePair("electronicRecordId",
					person.getArchBeanSelect().getId()));
		}
		nameValuePairs.add(new BasicNameValuePair("patientId", person
				.getPatientId()));
		nameValuePairs.add(new BasicNameValuePair("userId", getUserId()));
		nameValuePairs.add(new BasicNameValuePair("visitingTime", edit_time
				.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("medicalPurpose", edit_md
				.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("hospital", edit_yy.getText()
				.toString()));
		nameValuePairs.add(new BasicNameValuePair("deptDoctorName", edit_ks
				.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("symptom", edit_zz.getText()
				.toString()));
		nameValuePairs.add(new BasicNameValuePair("medicalReason", edit_kbyy
				.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("pathogenesis", edit_fbgc
				.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("inspectionReport", edit_jcbg
				.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("inspectionReportImgs",
				bg_view.getJson()));
		nameValuePairs.add(new BasicNameValuePair("diagnosis", edit_yyzd
				.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("doctorAdvice", edit_ysdjy
				.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("doctorAdviceImgs", jy_view
				.getJson()));
		nameValuePairs.add(new BasicNameValuePair("medicines", edit_yskdy.getText()
				.toString()));
		nameValuePairs.add(new BasicNameValuePair("medicinesImgs", yao_view
				.getJson()));
		
		nameValuePairs.add(new BasicNameValuePair("changesDisease", edit_bqbh.getText()
				.toString()));
		
		
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		// Flag 1 marks this as a save, so onSuccess answers with a fragment event rather than
		// refilling the form.
		resultBody.setFlag(1);

		if (type != TYPE_ADD) {
			httpReq(showDialog, HttpMethod.POST, DemoApi.HOST
					+ DemoApi.UPDATEPATIENTELECTRONICRECORD, requestParams,
					resultBody);
		} else {
			httpReq(showDialog, HttpMethod.POST, DemoApi.HOST
					+ DemoApi.ADDPATIENTELECTRONICRECORD, requestParams,
					resultBody);
		}
	}

	/**
	 * Fills only the text fields; the picture groups are filled separately in onSuccess. If no
	 * record is selected, the fields keep whatever they hold.
	 */
	private void showDetailView() {
		if (person.getArchBeanSelect() != null) {
			edit_time.setText(person.getArchBeanSelect().getVisitingTime());
			edit_md.setText(person.getArchBeanSelect().getMedicalPurpose());
			edit_yy.setText(person.getArchBeanSelect().getHospital());
			edit_ks.setText(person.getArchBeanSelect().getDeptDoctorName());
			edit_kbyy.setText(person.getArchBeanSelect().getMedicalReason());
			edit_zz.setText(person.getArchBeanSelect().getSymptom());
			edit_fbgc.setText(person.getArchBeanSelect().getPathogenesis());
			edit_yyzd.setText(person.getArchBeanSelect().getDiagnosis());
			edit_bqbh.setText(person.getArchBeanSelect().getChangesDisease());
			edit_ysdjy.setText(person.getArchBeanSelect().getDoctorAdvice());
			edit_jcbg.setText(person.getArchBeanSelect().getInspectionReport());
			edit_yskdy.setText(person.getArchBeanSelect().getMedicines());
		}
	}

	@Override
	public void reqData(boolean showDialog) {

	}

	@Override
	public void onHttpStart() {

	}

	/**
	 * A reply whose code is not 1 is ignored here, and uploading is not reset on that path.
	 */
	@Override
	public void onSuccess(ResponseInfo<String> message, ResultBody body) {
		if (body.getCode() == 1) {
			if (body.getFlag() == 1) {
				// TYPE_NULL always reports EVENT_OK silently. In other modes a person with
				// showType 2 also gets EVENT_OK, while any other showType first toasts the server
				// message and then reports EVENT_REF. Each path hides the keyboard before handing
				// the person back.
				if (type == TYPE_NULL) {
					KeyBoardUtil.hideSoftKeyboard(edit_md);
					fragmentCallBack.onClick(this, FragmentEvent.EVENT_OK, person);
				} else {
					if (person.getShowType() == 2) {
						KeyBoardUtil.hideSoftKeyboard(edit_md);
						fragmentCallBack.onClick(this, FragmentEvent.EVENT_OK, person);
					} else {
						ToastUtil.showToastCenter(getActivity(),
								body.getMessage());
						KeyBoardUtil.hideSoftKeyboard(edit_md);
						fragmentCallBack.onClick(this, FragmentEvent.EVENT_REF, person);
					}
				}
			} else if (body.getFlag() == 11) {
				// optString returns an empty string for an absent key, so a missing credential is
				// stored as an empty string rather than skipped.
				String qiniuToken = body.getResult().optString("qiniuToken");
				String qiniuDomain = body.getResult().optString("qiniuDomain");
				String ronglianAppKey = body.getResult().optString(
						"ronglianAppKey");
				String ronglianToken = body.getResult()
						.optString("ronglianToken");

				String ronglianAUTHTOKEN = body.getResult().optString(
						"ronglianAUTHTOKEN");
				String ronglianACCOUNTSID = body.getResult().optString(
						"ronglianACCOUNTSID");

				// Each value is written to the preference config under the same name as its JSON
				// key before the uploads start.
				ConfigUtil.getPreferenceConfig(getActivity()).setString(
						"ronglianAppKey", ronglianAppKey);
				ConfigUtil.getPreferenceConfig(getActivity()).setString(
						"ronglianToken", ronglianToken);
				ConfigUtil.getPreferenceConfig(getActivity()).setString(
						"qiniuToken", qiniuToken);
				ConfigUtil.getPreferenceConfig(getActivity()).setString(
						"qiniuDomain", qiniuDomain);

				ConfigUtil.getPreferenceConfig(getActivity()).setString(
						"ronglianAUTHTOKEN", ronglianAUTHTOKEN);
				ConfigUtil.getPreferenceConfig(getActivity()).setString(
						"ronglianACCOUNTSID", ronglianACCOUNTSID);

				// 取得上传凭证后上传尚未发送的图片
				uploadPictures(bg_view);
				uploadPictures(jy_view);
				uploadPictures(yao_view);
			} else {
				// Reached for any flag other than 1 and 11. Every field of the cached selected
				// record is overwritten from the reply, including id and the three image strings,
				// which feed the picture groups below.
				JSONObject jsonObject = body.getResult();

				person.getArchBeanSelect().setChangesDisease(
						jsonObject.optString("changesDisease"));
				person.getArchBeanSelect().setCreateTime(
						jsonObject.optString("createTime"));
				person.getArchBeanSelect().setDeptDoctorName(
						jsonObject.optString("deptDoctorName"));
				person.getArchBeanSelect().setDiagnosis(
						jsonObject.optString("diagnosis"));
				person.getArchBeanSelect().setDoctorAdvice(
						jsonObject.optString("doctorAdvice"));
				person.getArchBeanSelect().setDoctorAdviceImgs(
						jsonObject.optString("doctorAdviceImgs"));
				person.getArchBeanSelect().setElectronicRecordId(
						jsonObject.optString("electronicRecordId"));
				person.getArchBeanSelect().setHospital(
						jsonObject.optString("hospital"));

				person.getArchBeanSelect().setId(jsonObject.optString("id"));
				person.getArchBeanSelect().setInspectionReport(
						jsonObject.optString("inspectionReport"));
				person.getArchBeanSelect().setInspectionReportImgs(
						jsonObject.optString("inspectionReportImgs"));
				person.getArchBeanSelect().setIsCollect(
						jsonObject.optString("isCollect"));
				person.getArchBeanSelect().setIsDel(
						jsonObject.optString("isDel"));

				person.getArchBeanSelect().setMedicalPurpose(
						jsonObject.optString("medicalPurpose"));
				person.getArchBeanSelect().setMedicalReason(
						jsonObject.optString("medicalReason"));
				person.getArchBeanSelect().setMedicines(
						jsonObject.optString("medicines"));
				person.getArchBeanSelect().setMedicinesImgs(
						jsonObject.optString("medicinesImgs"));
				person.getArchBeanSelect().setPathogenesis(
						jsonObject.optString("pathogenesis"));
				person.getArchBeanSelect().setSymptom(
						jsonObject.optString("symptom"));

				person.getArchBeanSelect().setUpdateTime(
						jsonObject.optString("updateTime"));
				person.getArchBeanSelect().setUpdateTimeStr(
						jsonObject.optString("updateTimeStr"));
				person.getArchBeanSelect().setUserRelationId(
						jsonObject.optString("userRelationId"));
				person.getArchBeanSelect().setVisitingTime(
						jsonObject.optString("visitingTime"));

				showDetailView();

				// The image strings from the reply are handed to each group together with the
				// shared bitmap loader.
				bg_view.setImgs(person.getArchBeanSelect()
						.getInspectionReportImgs(), getBitmapUtils());
				jy_view.setImgs(person.getArchBeanSelect().getDoctorAdviceImgs(),
						getBitmapUtils());
				yao_view.setImgs(person.getArchBeanSelect().getMedicinesImgs(),
						getBitmapUtils());
				layout_next.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onFailure(HttpException error, String msg, int flag) {
		// Runs for any failed request, save and detail loads included. Clearing uploading lets the
		// next save tap call getKey again.
		uploading = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_next:
			// The checks run in order, so only the first empty required field is reported; the
			// remaining fields may be empty.
			if (StringUtil.isStringEmpty(edit_time.getText().toString())) {
				ToastUtil.showToastCenter(getActivity(), "就诊时间不能为空！");
			} else if (StringUtil
					.isStringEmpty(edit_md.getText().toString())) {
				ToastUtil.showToastCenter(getActivity(), "看病目的不能为空！");
			} else if (StringUtil.isStringEmpty(edit_yy.getText().toString())) {
				ToastUtil.showToastCenter(getActivity(), "医院不能为空！");
			} else if (StringUtil.isStringEmpty(edit_ks.getText().toString())) {
				ToastUtil.showToastCenter(getActivity(), "科室/医生不能为空！");
			} else {
				// Saving happens only once all three picture groups report every picture as sent.
				// Otherwise getKey is called, and addDetail is reached later from the upload
				// callback in uploadPictures.
				if (bg_view.isAllSend() && jy_view.isAllSend()
						&& yao_view.isAllSend()) {
					addDetail(true);
				} else if (!uploading) {
					uploading = true;
					getKey(true);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Starts one independent upload for each picture that has an existing local file and an empty
	 * url. Each successful callback re-checks all three groups, so the callback that finds all of
	 * them sent clears uploading and saves. For example, with two pending pictures, if the first
	 * to finish leaves any group reporting unsent, the second one's check triggers addDetail. A
	 * failed upload only clears uploading. A later tap then re-sends only the pictures still
	 * lacking a url.
	 */
	public void uploadPictures(FourPictureView view) {
		
		for (final MyPicture myPicture : view.getMyPictures()) {
			if (myPicture.file != null && myPicture.file.exists() && StringUtil.isStringEmpty(myPicture.url)) {
			
				upLoad(myPicture.file, null, new UpCompletionCallBack() {
					
					@Override
					public void complete(String key, com.qiniu.android.http.ResponseInfo info, String[] response, String url) {
					
						if (info.isOK()) {
							// Storing the url also makes this picture fail the empty-url test, so
							// later passes of uploadPictures skip it.
							myPicture.url = url;
							if (bg_view.isAllSend() && jy_view.isAllSend()
									&& yao_view.isAllSend()) {
								uploading = false;
								addDetail(true);
							}
						} else {
							uploading = false;
						}
					}
				});
			}
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		bg_view.ondes();
		jy_view.ondes();
		yao_view.ondes();
		// Hides the keyboard through edit_md, as the back action and every save result do.
		KeyBoardUtil.hideSoftKeyboard(edit_md);
	}

	
	@Override
	public void getBitmap(RequestBody requestBody, ImageView imageView, Bitmap bitmap, File file) {
		
		// A picture is taken only when a bitmap arrived and its file exists. Otherwise the slot is
		// left untouched.
		if (bitmap != null && file.exists()) {
			requestBody.myPicture.bg_img.setImageBitmap(bitmap);
			requestBody.myPicture.bg_close.setVisibility(View.VISIBLE);
			requestBody.fourPictureView.additem(requestBody);
			// Clearing the url marks the new image as unsent, so the next save will upload it even
			// if the slot held an uploaded picture before.
			requestBody.myPicture.url = "";
			if (requestBody.myPicture.file != null && requestBody.myPicture.file.exists()) {
				// The previous local file is deleted before the slot takes the new one, so a
				// replaced picture leaves no stale file behind.
				requestBody.myPicture.file.delete();
			} 
			requestBody.myPicture.file = file;
		}
	}
	@Override
	public void onGetBitmap(int position, MyPicture myPicture, FourPictureView fourPictureView) {
		// A slot with neither a file nor a url starts picking a new image. A filled slot opens the
		// large viewer over the whole group instead.
		if (myPicture.file == null && StringUtil.isStringEmpty(myPicture.url)) {
			RequestBody requestBody = new RequestBody();
			requestBody.myPicture = myPicture;
			requestBody.fourPictureView = fourPictureView;
			startGetBitmap(false, requestBody, null);
		}else {
			ArrayList<String> strs = new ArrayList<>();
			// For each picture a local path wins over its url, and empty slots are skipped. For
			// example, slots holding file A, url B and nothing give the list [A's path, B].
			for (MyPicture myPicture2 : fourPictureView.getMyPictures()) {
				if (myPicture2.file != null) {
					strs.add(myPicture2.file.getAbsolutePath());
				}else if (!StringUtil.isStringEmpty(myPicture2.url)) {
					strs.add(myPicture2.url);
				}
			}
			MyApplication.getIns().showBigPicture(position, strs, getFragmentManager());
		}
	}

	@Override
	public void complete(String key, com.qiniu.android.http.ResponseInfo info, String[] response,
			String url) {
		
	}
}
