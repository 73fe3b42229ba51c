/*
 * Lets the signed-in user view and edit their own profile. On creation it posts the stored userId
 * to load the profile (flag 1), fills the form, and only then shows the save button. On save, the
 * checked fields are posted (flag 2) with the current portrait URL. If a new picture was picked
 * and no URL is set, it calls getKey instead; a flag 11 reply stores credentials in preferences,
 * uploads the file, and on success posts the form with the returned URL. onSuccess dispatches on
 * the flag each request sets. The file and url fields tie the picture picker to the save path.
 */
package com.garvelor.patient.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.bean.MySelfBean;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.BaseFragmentCallBack.FragmentEvent;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.date.TimePickerUtil;
import com.garvelor.patient.view.RoundImageView;
import com.lidroid.xutils.a.util.StringUtil;
import com.lidroid.xutils.a.util.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddPersonDetailfragment extends BaseCutPictureFragment implements
		View.OnClickListener {
	private RoundImageView roundImageViewT;
	private RoundImageView roundImageView;
	EditText name;
	EditText nickname;
	EditText email;
	EditText city;
	EditText phone;
	EditText password;
	private TextView age;
	private RadioButton sex_man;
	private RadioButton sex_woman;
	MySelfBean mySelfBean;
	private TextView t_next;
	/**
	 * Locally picked portrait picture that has not been uploaded yet; it is deleted when replaced
	 * and in onDestroy.
	 */
	File file;
	/**
	 * Portrait URL sent as headPortrait. It is filled from the loaded profile and cleared when a
	 * new picture is picked, so empty with file set means an upload is pending.
	 */
	String url = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.addpersonlayout, null, false);
		setTitle(v, R.string.modify);
		initBack(v, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		initProgressView(getActivity(), v, inflater, R.id.bg);

		// Both portrait views are made square at a quarter of the screen width, e.g. 1080 px wide
		// gives 270 x 270.
		int width = getWidth(getActivity());

		name = (EditText) v.findViewById(R.id.name);
		nickname = (EditText) v.findViewById(R.id.nickname);
		email = (EditText) v.findViewById(R.id.email);
		city = (EditText) v.findViewById(R.id.city);
		phone = (EditText) v.findViewById(R.id.phone);
		password = (EditText) v.findViewById(R.id.password);
		age = (TextView) v.findViewById(R.id.age);
		age.setOnClickListener(this);

		sex_man = (RadioButton) v.findViewById(R.id.sex_man);
		sex_woman = (RadioButton) v.findViewById(R.id.sex_woman);
		t_next = (TextView) v.findViewById(R.id.t_next);
		t_next.setOnClickListener(this);
		// The save button stays hidden until showDetail fills the form from a successful profile
		// load.
		t_next.setVisibility(View.GONE);
		roundImageViewT = (RoundImageView) v.findViewById(R.id.roundImageViewT);
		roundImageView = (RoundImageView) v.findViewById(R.id.roundImageView);
		roundImageView.setLayoutParams(new RelativeLayout.LayoutParams(width
				/ 4, width / 4));
		roundImageViewT.setLayoutParams(new RelativeLayout.LayoutParams(
				width / 4, width / 4));
		roundImageView.setOnClickListener(this);
		sex_man = (RadioButton) v.findViewById(R.id.sex_man);
		sex_woman = (RadioButton) v.findViewById(R.id.sex_woman);
		getData(true);
		return v;
	}

	/**
	 * Posts only the userId from preferences, which is an empty string if none is saved. Flag 1
	 * routes the reply to the profile-filling branch of onSuccess.
	 */
	public void getData(boolean showDialog) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		String userId = ConfigUtil.getPreferenceConfig(getActivity())
				.getString("userId", "");

		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setFlag(1);

		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.GETUSERINFOBYUSERID, requestParams, resultBody);
	}

	/**
	 * Sends the whole form as the update. The url argument is either the existing portrait URL or
	 * the one just returned by the upload.
	 */
	private void addData(boolean showDialog, String url) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(getActivity())
				.getString("userId", "");

		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("fullname", name.getText()
				.toString()));
		nameValuePairs.add(new BasicNameValuePair("nickname", nickname
				.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("phone", phone.getText()
				.toString()));
		nameValuePairs.add(new BasicNameValuePair("secretPassword", password
				.getText().toString()));

		nameValuePairs.add(new BasicNameValuePair("email", email.getText()
				.toString()));
		nameValuePairs.add(new BasicNameValuePair("birthDate", age.getText()
				.toString()));

		// Gender uses the same coding that showDetail reads: "0" when the man button is checked,
		// otherwise "1".
		nameValuePairs.add(new BasicNameValuePair("gender", sex_man.isChecked()
				?"0" : "1"));
		nameValuePairs.add(new BasicNameValuePair("city", city.getText()
				.toString()));
		nameValuePairs.add(new BasicNameValuePair("headPortrait", url));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		// Flag 2 is not matched by name in onSuccess; it falls into the final else branch.
		resultBody.setFlag(2);

		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST + DemoApi.UPDATEAPPUSER,
				requestParams, resultBody);
	}

	@Override
	public void reqData(boolean showDialog) {

	}

	@Override
	public void onHttpStart() {

	}

	@Override
	public void onSuccess(ResponseInfo<String> response, ResultBody body) {
		// Any reply whose code is not 1 is ignored without a message, so the form stays as it is.
		if (body.getCode() != 1) {
			return;
		}
		// optString yields an empty string for a missing key, so an incomplete profile fills
		// blanks instead of throwing.
		if (body.getFlag() == 1) {
			JSONObject jsonObject = body.getResult();
			mySelfBean = new MySelfBean();
			mySelfBean.setAccountBalance(jsonObject
					.optString("accountBalance"));
			mySelfBean.setAddress(jsonObject.optString("address"));
			mySelfBean.setAge(jsonObject.optString("age"));
			mySelfBean.setBirthDate(jsonObject.optString("birthDate"));
			mySelfBean.setCity(jsonObject.optString("city"));

			mySelfBean.setCreateTime(jsonObject.optString("createTime"));
			mySelfBean.setCredit(jsonObject.optString("credit"));
			mySelfBean.setEmail(jsonObject.optString("email"));
			mySelfBean.setFullname(jsonObject.optString("fullname"));
			mySelfBean.setGender(jsonObject.optString("gender"));

			mySelfBean.setHeadPortrait(jsonObject.optString("headPortrait"));
			mySelfBean.setId(jsonObject.optString("id"));
			mySelfBean.setIsdel(jsonObject.optString("isdel"));
			mySelfBean.setLoginType(jsonObject.optString("loginType"));
			mySelfBean.setNickname(jsonObject.optString("nickname"));

			mySelfBean.setPhone(jsonObject.optString("phone"));
			mySelfBean.setSecretPassword(jsonObject
					.optString("secretPassword"));
			mySelfBean.setUpdateTime(jsonObject.optString("updateTime"));
			mySelfBean.setUsername(jsonObject.optString("username"));

			showDetail(mySelfBean);
		} else if (body.getFlag() == 11) {
			String qiniuToken = body.getResult().optString("qiniuToken");
			String qiniuDomain = body.getResult().optString("qiniuDomain");

			String ronglianAppKey = body.getResult().optString("ronglianAppKey");
			String ronglianToken = body.getResult().optString("ronglianToken");
			String ronglianAUTHTOKEN = body.getResult().optString("ronglianAUTHTOKEN");
			String ronglianACCOUNTSID = body.getResult().optString("ronglianACCOUNTSID");

			ConfigUtil.getPreferenceConfig(getActivity()).setString("ronglianAppKey", ronglianAppKey);
			ConfigUtil.getPreferenceConfig(getActivity()).setString("ronglianToken", ronglianToken);
			ConfigUtil.getPreferenceConfig(getActivity()).setString("qiniuToken", qiniuToken);
			ConfigUtil.getPreferenceConfig(getActivity()).setString("qiniuDomain", qiniuDomain);
			ConfigUtil.getPreferenceConfig(getActivity()).setString("ronglianAUTHTOKEN", ronglianAUTHTOKEN);
			ConfigUtil.getPreferenceConfig(getActivity()).setString("ronglianACCOUNTSID", ronglianACCOUNTSID);
			upLoad(file, null,new UpCompletionCallBack() {

				@Override
				public void complete(String key, com.qiniu.android.http.ResponseInfo info,
						String[] json, String url) {
					// Only a successful upload goes on to save the profile, with the URL the
					// upload returned; a failed upload shows nothing.
					if (info.isOK()) {
						addData(true, url);
					}
				}
			});

		} else {
			// Reached for flag 2 and any other flag. It saves the returned portrait, refreshes the
			// RongIM cache for the rcUserId with the name "我" and the new portrait, shows the
			// server message, reports EVENT_OK and leaves the screen.
			String headPortrait = body.getResult().optString("headPortrait");
			ConfigUtil.getPreferenceConfig(getActivity()).setString("headPortrait",headPortrait);
			RongIM.getInstance().refreshUserInfoCache(new UserInfo(getRCUserId(), "我",Uri.parse(headPortrait)));
			ToastUtil.showToastCenter(getActivity(), body.getMessage());
			fragmentCallBack.onClick(this, FragmentEvent.EVENT_OK, null);
			getFragmentManager().popBackStack();
		}

	}

	/**
	 * Returns an empty string when no rcUserId has been saved.
	 */
	public String getRCUserId(){
		return ConfigUtil.getPreferenceConfig(getActivity()).getString("rcUserId", "");
	}

	private void showDetail(MySelfBean person) {
		if (person != null) {
			name.setText(person.getFullname());
			age.setText(person.getBirthDate());
			city.setText(person.getCity());
			phone.setText(person.getPhone());
			nickname.setText(person.getNickname());
			email.setText(person.getEmail());
			// Any gender value other than "0", including an empty one, checks the woman button.
			if (person.getGender().equals("0")) {
				sex_man.setChecked(true);
			} else {
				sex_woman.setChecked(true);
			}

			// Keeping the server URL lets a later save reuse it without uploading, unless a newly
			// picked picture clears it.
			url = person.getHeadPortrait();
			if (!StringUtil.isStringEmpty(url)) {
				getBitmapUtils().displaySmall(roundImageView, url);
			}
			t_next.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onFailure(HttpException exception, String msg, int flag) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.t_next:
			// Checks run in a fixed order, and the first failure shows its prompt and stops. A
			// portrait is required as either an existing URL or a picked file. Phone and password
			// are not checked.
			if (StringUtil.isStringEmpty(url) && file == null) {
				ToastUtil.showToastCenter(getActivity(), "请上传头像！");
				break;
			}
			if (StringUtil.isStringEmpty(name.getText().toString())) {
				ToastUtil.showToastCenter(getActivity(), "请填写姓名！");
				break;
			}
			if (StringUtil.isStringEmpty(email.getText().toString())) {
				ToastUtil.showToastCenter(getActivity(), "请填写邮箱！");
				break;
			}

			if (StringUtil.isStringEmpty(nickname.getText().toString())) {
				ToastUtil.showToastCenter(getActivity(), "请填写昵称！");
				break;
			}

			if (StringUtil.isStringEmpty(city.getText().toString())) {
				ToastUtil.showToastCenter(getActivity(), "请填写城市！");
				break;
			}
			if (StringUtil.isStringEmpty(age.getText().toString())) {
				ToastUtil.showToastCenter(getActivity(), "请填写出生日期！");
				break;
			}
			// A picked file with no URL means a new picture must be uploaded first. Otherwise the
			// existing URL is saved directly.
			if (file != null && StringUtil.isStringEmpty(url)) {
				getKey(true);
			} else {
				addData(true, url);
			}
			break;

		case R.id.roundImageView:
			startGetBitmap(true, null, null);
			break;
		case R.id.age:
			// The picker opens at the current text, and the chosen date string is written back
			// into the age field, which is sent as birthDate.
			TimePickerUtil.showDatePicker(getActivity(), age.getText()
					.toString(), new boolean[] { true, true, true },
					new TimePickerUtil.CallBack() {

						@Override
						public void ok(String curtime) {
							age.setText(curtime);
						}
					});
			break;
		default:
			break;
		}

	}

	/**
	 * Deletes the previous temporary file before taking the new one. Clearing url forces the save
	 * path through the upload.
	 */
	@Override
	public void getBitmap(RequestBody requestBody, ImageView view,
			Bitmap bitmap, File newFile) {
		if (file != null && file.exists()) {
			file.delete();
		}
		file = newFile;
		url = "";
		roundImageView.setImageBitmap(bitmap);
	}

	@Override
	public void onDestroy() {
		if (file != null && file.exists()) {
			file.delete();
		}
		super.onDestroy();

	}

}
