/*
 * Screen that adds a family member or edits an existing one, posting the form to the add or update
 * endpoint and passing the saved Person back to its parent through fragmentCallBack. onCreateView
 * reads type and next, so they must be set before the view is created. In modify mode the Save
 * button starts hidden while getData fetches the full record; the flag 2 reply goes through
 * showDetail, which fills the form and shows the button again. Pressing Save validates the form
 * and then calls addData directly, or first uploads a newly picked avatar through the flag 11
 * branch. The file, url, relationIndex and person fields carry state between these steps.
 */
package com.garvelor.patient.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.bean.Person;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.BaseFragmentCallBack.FragmentEvent;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.date.TimePickerUtil;
import com.garvelor.patient.view.RoundImageView;
import com.lidroid.xutils.a.util.KeyBoardUtil;
import com.lidroid.xutils.a.util.StringUtil;
import com.lidroid.xutils.a.util.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 添加新增用户或者编辑已有用户的界面
 */
public class AddPatientFragment extends BaseCutPictureFragment implements OnClickListener {
	
	/**
	 * Default type: showDetail fills nothing for it, and addData sends it to the add endpoint just
	 * like TYPE_ADD.
	 */
	public static int TYPE_NULL = 0;
	/**
	 * 只用于添加的状态
	 */
	public static int TYPE_ADD = 1;
	/**
	 * 只用于修改的状态
	 */
	public static int TYPE_MODIFY = 2;
	
	/**
	 * When true, the button reads "下一步", no toast is shown after saving, and an edited record can
	 * offer the skip action on the right of the title bar.
	 */
	boolean next;
	boolean other;
	private EditText name;
	private RoundImageView roundImageView,roundImageViewT;
	private TextView age,gx;
	private EditText location;
	private RadioButton sex_man,sex_woman;
	private TextView t_next;
	/**
	 * Root view, kept so onSuccess can change the title bar after the detail request returns.
	 */
	View v;
	Person person;
	/**
	 * Local avatar image picked by the user; the old one is deleted when a new one is picked and
	 * when the fragment is destroyed.
	 */
	File file;
	/**
	 * Remote avatar address; an empty value while file is set means the picked image still has to
	 * be uploaded.
	 */
	String url;
	int type = TYPE_NULL;
	int relationIndex;
	
	public boolean isNext() {
		return next;
	}

	public void setNext(boolean next) {
		this.next = next;
	}

	/**
	 * 指明当前是单独修改还是添加或修改
	 * @return
	 */
	public int getType() {
		return type;
	}
	
	

	/**
	 * 为 true 时返回键直接关闭当前 Activity
	 * @return
	 */
	public boolean isOther() {
		return other;
	}

	public void setOther(boolean other) {
		this.other = other;
	}

	/**
	 * 指明当前是单独修改还是添加或修改
	 * @param type
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 初始化当前页面的布局
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.addlayout, null, false);
		// TYPE_ADD gets the message2 title, and every other type, TYPE_NULL included, gets the
		// message title.
		if (type == TYPE_ADD) {
			setTitle(v, R.string.message2);
		} else {
			setTitle(v, R.string.message);
		}
		this.v = v;
		initBack(v, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With other set, the whole Activity closes; otherwise only this fragment is
				// popped and the keyboard opened for the name field is hidden.
				if (other) {
					getActivity().finish();
				}else{
					getFragmentManager().popBackStack();
					KeyBoardUtil.hideSoftKeyboard(name);
				}
			}
		});
		initProgressView(getActivity(), v, inflater, R.id.bg);
		int width = getWidth(getActivity());
		roundImageViewT = (RoundImageView) v.findViewById(R.id.roundImageViewT);
		roundImageView = (RoundImageView) v.findViewById(R.id.roundImageView);
		// Both avatars are square at a quarter of getWidth; for 1080 that is 270 by 270.
		roundImageView.setLayoutParams(new RelativeLayout.LayoutParams(width / 4, width / 4));
		roundImageViewT.setLayoutParams(new RelativeLayout.LayoutParams(width / 4, width / 4));
		roundImageView.setOnClickListener(this);
		name = (EditText) v.findViewById(R.id.name);
		age = (TextView) v.findViewById(R.id.age);
		age.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The picker opens on the date already shown in age, and the chosen value is
				// written back into age, which addData sends as birthDate.
				TimePickerUtil.showDatePicker(getActivity(), age.getText().toString(), new boolean[] { true, true, true }, new TimePickerUtil.CallBack() {
					@Override
					public void ok(String curtime) {
						age.setText(curtime);
					}
				});
			}
		});
		t_next = (TextView) v.findViewById(R.id.t_next);
		if(next)
			t_next.setText("下一步");
		else
			t_next.setText("确定");
		gx = (TextView) v.findViewById(R.id.gx);
		location = (EditText) v.findViewById(R.id.location);
		gx.setOnClickListener(this);

		t_next.setOnClickListener(this);
		sex_man = (RadioButton) v.findViewById(R.id.sex_man);
		sex_woman = (RadioButton) v.findViewById(R.id.sex_woman);

		// For an edited person this fills the form at once from the passed object, before the
		// server copy arrives.
		showDetail(person);

		// This runs after showDetail, so it hides the button that showDetail just made visible; it
		// stays hidden until the flag 2 reply calls showDetail again.
		if (type == TYPE_MODIFY) {
			t_next.setVisibility(View.GONE);
			getData(true);
		}

		return v;
	}
	
	@Override
	public void reqData(boolean showDialog) {
		
	}

	/**
	 * 修改用户时，获取完整信息数据
	 * @param showDialog
	 */
	public void getData(boolean showDialog) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// A missing userId preference gives an empty string; person must already be set, since its
		// patientId is read directly.
		String userId = ConfigUtil.getPreferenceConfig(getActivity()).getString("userId", "");
		nameValuePairs.add(new BasicNameValuePair("patientId", person.getPatientId()));
		nameValuePairs.add(new BasicNameValuePair("userId", userId));

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);

		ResultBody resultBody = new ResultBody();
		// Flag 2 routes the reply to the detail branch of onSuccess.
		resultBody.setFlag(2);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST + DemoApi.GETAPPPATIENT, requestParams, resultBody);
	}

	/**
	 * 添加成员或者修改成员信息
	 * @param showDialog
	 * @param url
	 */
	public void addData(boolean showDialog, String url) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(getActivity()).getString("userId", "");
		// Only updates name the record by patientId; adds leave it out so the server creates a new
		// one.
		if (type == TYPE_MODIFY)
			nameValuePairs.add(new BasicNameValuePair("patientId", person.getPatientId()));
		nameValuePairs.add(new BasicNameValuePair("fullname", name.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("birthDate", age.getText().toString()));
		// Man checked gives "0"; any other state, including neither box checked, gives "1".
		nameValuePairs.add(new BasicNameValuePair("gender", sex_man.isChecked() == true ? "0" : "1"));
		nameValuePairs.add(new BasicNameValuePair("city", location.getText().toString()));
		// relationIndex is the index chosen in the relation dialog or taken from the loaded person.
		nameValuePairs.add(new BasicNameValuePair("relation", relationIndex+""));
		nameValuePairs.add(new BasicNameValuePair("headPortrait", url));

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);

		ResultBody resultBody = new ResultBody();
		// Flag 1 routes both the add reply and the update reply to the save branch of onSuccess.
		resultBody.setFlag(1);
		if (type == TYPE_MODIFY) {
			httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST + DemoApi.UPDATEAPPPATIENT, requestParams, resultBody);
		} else {
			httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST + DemoApi.ADDAPPPATIENT, requestParams, resultBody);
		}
	}

	/**
	 * 获取当前用户对象
	 * @return
	 */
	public Person getPerson() {
		return person;
	}

	/**
	 * 设置当前用户对象
	 * @param person
	 */
	public void setPerson(Person person) {
		this.person = person;
	}

	@Override
	public void onHttpStart() {
	}

	/**
	 * 处理添加或修改用户后返回的信息，同时或者需要修改的用户的详细资料
	 */
	@Override
	public void onSuccess(ResponseInfo<String> response, ResultBody body) {
		// Replies with any code other than 1 are ignored, and onFailure does nothing, so a failed
		// request leaves the form as it is.
		if (body.getCode() == 1) {
			if (body.getFlag() == 1) {
				KeyBoardUtil.hideSoftKeyboard(name);
				
				if(!next){
					ToastUtil.showToastCenter(getActivity(), body.getMessage());
				}
				
				// The saved record from the server overwrites the fields of person, so the caller
				// gets the server's values and not just what was typed.
				person.setAgeStr(body.getResult().optString("ageStr"));
				person.setHeadPortrait(body.getResult().optString("headPortrait"));
				person.setFullname(body.getResult().optString("fullname"));
				person.setGender(body.getResult().optString("gender"));
				person.setId(body.getResult().optString("id"));
				person.setUserId(body.getResult().optString("userId"));
				person.setPatientId(body.getResult().optString("patientId"));
				person.setUpdateTimeStr(body.getResult().optString("createTime"));
				person.setUpdateTime(body.getResult().optString("updateTime"));
				person.setRelation(body.getResult().optString("relation"));
				person.setCity(body.getResult().optString("city"));
				person.setBirthDate(body.getResult().optString("birthDate"));
				person.setAllergy(body.getResult().optString("allergy"));
				// The parent receives the updated person with EVENT_OK and decides what to do
				// next.
				fragmentCallBack.onClick(this, FragmentEvent.EVENT_OK, person);
			} else if (body.getFlag() == 11) {
				// The six values from the reply are stored in preferences before the upload, which
				// runs on the file picked in getBitmap.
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
				
				upLoad(file, null, new UpCompletionCallBack() {
					@Override
					public void complete(String key, com.qiniu.android.http.ResponseInfo info, String[] values,String fileName) {
						// Only a successful upload goes on to save, using the uploaded file name
						// as headPortrait; a failed upload stops silently.
						if (info.isOK()) {
							addData(true, fileName);
						}
					}
				});
			}else if (body.getFlag() == 2){
					JSONObject jsonObject = body.getResult();
					person.setFullname(jsonObject.optString("fullname"));
					person.setAgeStr(jsonObject.optString("ageStr"));
					person.setBirthDate(jsonObject.optString("birthDate"));
					person.setHeadPortrait(jsonObject.optString("headPortrait"));
					person.setGender(jsonObject.optString("gender"));
					person.setCity(jsonObject.optString("city"));
					person.setRelation(jsonObject.optString("relation"));
					person.setId(body.getResult().optString("id"));
					person.setUserId(body.getResult().optString("userId"));
					person.setPatientId(body.getResult().optString("patientId"));
					
					// showDetail also resets relationIndex and url from the fresh data and shows
					// the button again.
					showDetail(person);
					// The skip action appears only for a showType 2 record edited as a step;
					// tapping it reports EVENT_OK with the loaded person and saves nothing.
					if(person.getShowType() == 2 && type == TYPE_MODIFY && next){
						setRightTitle(v, getString(R.string.add_no2));
						setRightImg(v, 0, new OnClickListener() {
							@Override
							public void onClick(View v) {
								fragmentCallBack.onClick(AddPatientFragment.this, FragmentEvent.EVENT_OK, person);
							}
						});
					}else{
						// In every other case the title is cleared and an empty listener takes the
						// place of any earlier one.
						setRightTitle(v,  "");
						setRightImg(v, 0, new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
					}
			}
		}
	}

	/**
	 * 显示用户信息
	 * @param person
	 */
	private void showDetail(Person person) {
		// Only edits are shown; relation must be a number string that is a valid index into
		// R.array.gx, or the lookup below throws.
		if (person != null && type == TYPE_MODIFY) {
			name.setText(person.getFullname());
			age.setText(person.getBirthDate());
			location.setText(person.getCity());
			gx.setText(getResources().getStringArray(R.array.gx)[Integer.valueOf(person.getRelation())]);
			// A gender of "0" checks the man button, and any other value checks the woman button.
			if (person.getGender().equals("0")) {
				sex_man.setChecked(true);
			}else{
				sex_woman.setChecked(true);
			}
			
			// relationIndex keeps the relation index, so an unchanged relation is sent back as is.
			relationIndex = Integer.valueOf(person.getRelation());
			
			// Keeping the server avatar address means Save without a new picture reuses it and
			// skips the upload.
			url = person.getHeadPortrait();
			if (!StringUtil.isStringEmpty(url)) {
				getBitmapUtils().displaySmall(roundImageView, url);
			}
			
			t_next.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg, int flag) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_next:
			// 判断数据是否向服务器提交
			if (StringUtil.isStringEmpty(name.getText().toString())) {
				ToastUtil.showToastCenter(getActivity(), "姓名不能为空！");
			} else if (StringUtil.isStringEmpty(age.getText().toString())) {
				ToastUtil.showToastCenter(getActivity(), "出生日期不能为空！");
			} else if (StringUtil.isStringEmpty(location.getText().toString())) {
				ToastUtil.showToastCenter(getActivity(), "地区不能为空！");
			} else if (StringUtil.isStringEmpty(gx.getText().toString())) {
				ToastUtil.showToastCenter(getActivity(), "与本人关系不能为空！");

			} else if (file != null && StringUtil.isStringEmpty(url)) {
				getKey(true);
			} else {
				addData(true, url);
			}
			break;
		case R.id.roundImageView:
			startGetBitmap(true, null, null);
			break;
		case R.id.gx:
			showSelectDialog("关系", getResources().getStringArray(R.array.gx), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog's position index is what addData later sends as relation.
					relationIndex = which;
					gx.setText(getResources().getStringArray(R.array.gx)[which]);
				}
			});
			break;
		}
	}

	/**
	 * 选择成员头像后的处理
	 */
	@Override
	public void getBitmap(RequestBody requestBody, ImageView imageView, Bitmap bitmap, File file) {
		// The previous temp image is removed so repeated picks do not leave files behind.
		if(this.file != null && this.file.exists()){
			this.file.delete();
		}
		this.file = file;
		// Clearing url makes the next Save upload this new file instead of reusing the old
		// address.
		url = "";
		roundImageView.setImageBitmap(bitmap);
	}


	@Override
	public void onDestroy() {
		// The picked image is deleted here whether or not it was ever uploaded.
		if(file != null && file.exists()){
			file.delete();
		}
		KeyBoardUtil.hideSoftKeyboard(name);
		super.onDestroy();
	}
	
	
}
