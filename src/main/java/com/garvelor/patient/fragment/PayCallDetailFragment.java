/*
 * Drives the booking screen for a paid telephone consultation: the user picks a patient, sets a
 * minute count, describes symptoms and gives a contact number, then either pays or books against a
 * VIP package. The default patient is loaded by a request tagged 9 when the view is created.
 * Responses come back through onSuccess, which dispatches on the flag set on each ResultBody.
 * Every change to the minute field flows through its text watcher into expectTelephoneMinute and
 * doctorBean, and then change() recomputes the button text and, for non-VIP users, the payment
 * figures. The next-button click checks the inputs in order before any payment or booking request
 * is made.
 */
package com.garvelor.patient.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.activity.AddPatentActivity;
import com.garvelor.patient.activity.HealthActivity;
import com.garvelor.patient.bean.CallBean;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.Person;
import com.garvelor.patient.bean.ResultBody;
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

public class PayCallDetailFragment extends BasePayFragment {

	/**
	 * detail holds the symptom text and phone the contact number; phone2 is a confirmation entry
	 * that only matters when phone differs from the number saved in preferences.
	 */
	EditText detail, phone;
	EditText phone2;
	LinearLayout layout_addp, layout_one, layoutshow;
	TextView num, pname, page, psex, ptime;
	ImageView img_next, img_p;
	RoundImageView phead;

	@Override
	public void onPaysucc(String resultStatus, int tag) {
		super.onPaysucc(resultStatus, tag);
		// After the base class handles the payment result, the host is notified with code 2 and
		// the current doctorBean.
		fragmentCallBack.onClick(PayCallDetailFragment.this, 2, doctorBean);
	}

	/**
	 * Container of the confirmation field phone2, hidden while the typed phone equals the saved
	 * one.
	 */
	LinearLayout sure_layout;

	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout id is set before the superclass call that returns the root view.
		setLayoutId(R.layout.pay_call_detail);
		View v = super.onCreateView(inflater, container, savedInstanceState);
		sure_layout = (LinearLayout) v.findViewById(R.id.sure_layout);
		sure_layout.setVisibility(View.GONE);
		detail = (EditText) v.findViewById(R.id.detail);
		phone = (EditText) v.findViewById(R.id.phone);
		String savedPhone = ConfigUtil.getPreferenceConfig(getActivity()).getString(
				"phone", "");
		// The saved number is filled in before the watcher below is attached, so this prefill
		// neither reveals sure_layout nor touches phone2, which is not looked up until after the
		// watcher.
		phone.setText(savedPhone);
		phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				String savedPhone = ConfigUtil.getPreferenceConfig(getActivity())
						.getString("phone", "");
				// Typing the saved number back hides the confirmation field; any other text shows
				// it and clears phone2, so the confirmation must be entered again after every
				// edit.
				if (editable.toString().equals(savedPhone)) {
					sure_layout.setVisibility(View.GONE);
				} else {
					sure_layout.setVisibility(View.VISIBLE);
					phone2.setText("");
				}
			}
		});
		phone2 = (EditText) v.findViewById(R.id.phone2);

		layout_addp = (LinearLayout) v.findViewById(R.id.layout_addp);
		layout_one = (LinearLayout) v.findViewById(R.id.layout_one);
		layout_addp.setOnClickListener(this);
		layout_one.setVisibility(View.GONE);
		pname = (TextView) v.findViewById(R.id.pname);
		page = (TextView) v.findViewById(R.id.page);
		psex = (TextView) v.findViewById(R.id.psex);
		ptime = (TextView) v.findViewById(R.id.ptime);
		detail = (EditText) v.findViewById(R.id.detail);
		phead = (RoundImageView) v.findViewById(R.id.phead);
		num = (TextView) v.findViewById(R.id.num);
		num.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View view = inflater.inflate(R.layout.ed, null, false);
				final EditText editText = (EditText) view
						.findViewById(R.id.editText1);
				new AlertDialog.Builder(getActivity())
						.setTitle("请输入预定时长")
						.setView(view)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										String input = editText.getText()
												.toString();
										if (!StringUtil.isStringEmpty(input)) {
											// Only a positive value is copied into num; an empty
											// entry leaves it unchanged, and the num watcher then
											// updates the booking.
											if (Integer.valueOf(input.trim()) > 0) {
												num.setText(input);
											}
										}
									}
								}).setNegativeButton("取消", null).show();
			}
		});
		num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				String s = editable.toString();
				// An empty or "0" value is replaced by "1". The setText re-enters this watcher
				// with "1", which updates the booking, and the outer call then continues with s =
				// "1", so change() runs twice for that edit.
				if (StringUtil.isStringEmpty(s) || s.equals("0")) {
					s = "1";
					num.setText(s);
				}
				// Keeps the field and doctorBean in step before change() reprices with the new
				// minute count.
				expectTelephoneMinute = Integer.valueOf(s);
				doctorBean.setExpectTelephoneMinute(expectTelephoneMinute);
				change();
			}
		});

		img_next = (ImageView) v.findViewById(R.id.img_next);
		img_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int minutes = Integer.valueOf(num.getText().toString());
				// Goes through num's text so the watcher updates the booking; for example, 3
				// becomes 4.
				num.setText(String.valueOf(minutes + 1));
			}
		});
		img_p = (ImageView) v.findViewById(R.id.img_p);
		img_p.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int minutes = Integer.valueOf(num.getText().toString());
				// Stops at 1, so the minus button never produces 0: 2 becomes 1, and 1 stays 1.
				if (minutes > 1) {
					num.setText(String.valueOf(minutes - 1));
				}
			}
		});

		// Prices the initial state, then requests the user's default patient with a progress
		// dialog.
		change();
		getUser(true);
		return v;
	}

	/**
	 * For VIP users, compares the package's remaining telephone minutes with the requested
	 * minutes. With 10 left and 12 requested, 10 − 12 < 0, so the booking is flagged to pay for
	 * the rest and the button shows sureYY_pay. With 15 left and 12 requested, it shows sureYY.
	 * Non-VIP users always see the pay label and get the payment breakdown refreshed.
	 */
	private void change() {
		if (isVip) {
			float minutesLeft = Float.valueOf(doctorBean.getVip()
					.getTelephoneConsultSurplusMinutes());
			if ((minutesLeft - expectTelephoneMinute) < 0) {
				doctorBean.setStepToPayLast(true);
				t_next.setText(R.string.sureYY_pay);
			} else {
				t_next.setText(R.string.sureYY);
				doctorBean.setStepToPayLast(false);
			}
		} else {
			t_next.setText(R.string.pay);
			doctorBean.setStepToPayLast(false);
			changePay();
		}
	}

	/**
	 * Reads the balance, coupon count, coupon value and type from the doctor's pay data. It
	 * computes the single payment as minutes times the telephone consult price (3 minutes at 2.5
	 * gives 7.5) before redrawing the payment details.
	 */
	private void changePay() {
		// 非会员时展示支付的界面
		yuer = Float.valueOf(doctorBean.getPayBean().getAccountBalance()); // 账户余额
		paySingle = expectTelephoneMinute
				* Float.valueOf(doctorBean.getTelephoneConsultPrice()); // 单次支付
		couponNumber = doctorBean.getPayBean().getCouponNumber(); // 优惠券张数
		pricedjq = doctorBean.getPayBean().getPrice(); // 优惠券面值
		type = doctorBean.getPayBean().getType();
		showpaydetail(true);
	}

	@Override
	public void onHttpStart() {

	}

	@Override
	public void reqData(boolean showDialog) {
		super.reqData(showDialog);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(getActivity())
				.getString("userId", "");
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("doctorId", doctorBean
				.getDoctorId()));
		nameValuePairs.add(new BasicNameValuePair("patientId", personSelect
				.getPatientId()));
		nameValuePairs.add(new BasicNameValuePair("expectTelephoneMinute",
				String.valueOf(expectTelephoneMinute)));

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setDoctorBean(doctorBean);
		resultBody.setFlag(22);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.PAIDTELEPHONECONSULTBYVIPSERVICE, requestParams,
				resultBody);
	}

	/**
	 * Fetches the user's default patient; flag 9 routes the response to the patient branch of
	 * onSuccess.
	 */
	public void getUser(boolean showDialog) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", getUserId()));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setFlag(9);
		resultBody.setProgressMessage("正在获取宝宝信息...");
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.GETUSERDEFAULTPATIENT, requestParams, resultBody);
	}

	/**
	 * Patient the call is booked for. It stays null until the default patient loads or one is
	 * returned from the patient screens, and the next button refuses to proceed while it is null.
	 */
	Person personSelect;

	@Override
	public void onSuccess(ResponseInfo<String> arg0, ResultBody body) {
		// Only responses with code 1 are handled here, but every response still reaches the
		// superclass afterwards.
		if (body.getCode() == 1) {
			// Flags 22 and 25 both parse the result into a CallBean whose thread number starts
			// cleared, and attach it to doctorBean.
			if (body.getFlag() == 22) {
				CallBean bean = new CallBean();
				bean.setThadNo(null);
				bean = PaseUtil.getCallBean(body.getResult(), bean);
				doctorBean.setCallBean(bean);
			} else if (body.getFlag() == 25) {
				CallBean bean = new CallBean();
				bean.setThadNo(null);
				bean = PaseUtil.getCallBean(body.getResult(), bean);
				doctorBean.setCallBean(bean);
			} else if (body.getFlag() == 9) {
				JSONObject jsonObject = body.getResult()
						.optJSONObject("patient");
				// A missing patient object or a null patientId means the user has no default
				// patient. isemptyperson then routes a tap on the patient row to the add-patient
				// screen instead of the health screen.
				if (jsonObject != null && !(jsonObject.isNull("patientId"))) {
					personSelect = new Person();
					personSelect.setAllergy(jsonObject.optString("allergy"));
					personSelect
							.setFullname(jsonObject.optString("fullname"));
					personSelect.setGender(jsonObject.optString("gender"));
					personSelect.setAgeStr(jsonObject.optString("ageStr"));
					personSelect
							.setBirthDate(jsonObject.optString("birthDate"));
					personSelect.setUpdateTimeStr(jsonObject
							.optString("updateTimeStr"));
					personSelect
							.setRelation(jsonObject.optString("relation"));
					personSelect.setCity(jsonObject.optString("city"));
					personSelect
							.setPatientId(jsonObject.optString("patientId"));
					personSelect.setHeadPortrait(jsonObject
							.optString("headPortrait"));
					// doctorBean is created if absent so the selected patient can be attached to
					// it.
					if (doctorBean == null) {
						doctorBean = new DoctorBean();
					}
					doctorBean.setPersonSelect(personSelect);
					showPersonInfo(personSelect);
				} else {
					isemptyperson = true;
				}
			}
		}
		super.onSuccess(arg0, body);

	}

	/**
	 * Set once the server reports no default patient; cleared when a patient comes back from the
	 * patient screens.
	 */
	boolean isemptyperson;

	@Override
	public void onClick(View v) {

		super.onClick(v);
		switch (v.getId()) {
		// Checks run in order, and the first failure shows a toast and stops: a patient is chosen,
		// minutes are above zero, symptoms are filled in, the number is a valid mobile, and the
		// confirmation matches when the number differs from the saved one.
		case R.id.layout_next:
			if (personSelect == null) {
				ToastUtil.showToastCenter(getActivity(), "请添加宝宝信息！");
				return;
			}
			if (expectTelephoneMinute <= 0) {
				ToastUtil.showToastCenter(getActivity(), "预约时长不能为零");
				return;
			}
			if (StringUtil.isStringEmpty(detail.getText().toString())) {
				ToastUtil.showToastCenter(getActivity(), "请填写症状");
				return;
			}
			if (!PhoneUtils.isMobile(phone.getText().toString())) {
				ToastUtil.showToastCenter(getActivity(), "请输入正确手机号码");
				return;
			}
			String savedPhone = ConfigUtil.getPreferenceConfig(getActivity()).getString(
					"phone", "");
			if (!phone.getText().toString().equals(savedPhone)) {
				// 验证两次手机号是否一样
				if (!phone.getText().toString()
						.equals(phone2.getText().toString())) {
					ToastUtil.showToastCenter(getActivity(), "两次输入手机号码不一致！");
					return;
				}
			}
			// 价格为负时预定时长不能超过套餐剩余时长
			if (!StringUtil.isStringEmpty(doctorBean
					.getTelephoneConsultPrice()))
				if (Float
						.valueOf(doctorBean.getTelephoneConsultPrice()) < 0) {
					// For example, 5 minutes left and 8 requested gives 5 − 8 = −3, so the booking
					// is refused.
					float minutesLeft = Float.valueOf(doctorBean.getVip()
							.getTelephoneConsultSurplusMinutes());
					if ((minutesLeft - expectTelephoneMinute) < 0) {
						ToastUtil.showToastCenter(getActivity(),
								"因医生调整，预定时间不能超过套餐剩余时间！");
						return;
					}
				}

			// Only after all checks pass are the symptoms and phone copied into doctorBean for the
			// payment or booking call.
			doctorBean.setDesc(detail.getText().toString());
			doctorBean.setTel(phone.getText().toString());
			KeyBoardUtil.hideSoftKeyboard(num);
			if (!isVip) {
				// Non-VIP users confirm the amount built from getTextpay() and payall. On confirm,
				// getSelect() picks the path: 1 pays the single amount directly, while 2 and 3
				// both request a payment id, with method codes 1 and 2.
				String payText = getTextpay();
				showDialog("确认支付", payText + payall + "元", "取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}, "确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (getSelect() == 1) {
									reqPayCall(paySingle, expectTelephoneMinute
											+ "", personSelect.getPatientId(),
											detail.getText().toString(), phone
													.getText().toString());
								} else if (getSelect() == 2) {

									getPayIdCall(1, expectTelephoneMinute + "",
											personSelect.getPatientId(), detail
													.getText().toString(),
											phone.getText().toString());
								} else if (getSelect() == 3) {

									getPayIdCall(2, expectTelephoneMinute + "",
											personSelect.getPatientId(), detail
													.getText().toString(),
											phone.getText().toString());
								}

							}
						});
			} else {
				// VIP users without isToPay confirm package use and book through reqData;
				// otherwise getDetail2 handles the booking with doctorBean.
				if (!doctorBean.isToPay())
					showDialog("确认支付", "确认使用套餐支付", "取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}, "确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									reqData(true);
								}
							});
				else {
					getDetail2(true, doctorBean);
				}
			}
			break;
		case R.id.layout_addp:
		case R.id.layout_one:
			// Both rows open a patient screen with request code 5. The add-patient screen opens
			// when the user has no patient; otherwise the health screen opens with doctorBean and
			// showType 2.
			if (isemptyperson) {
				startActivityForResult(new Intent(getActivity(),
						AddPatentActivity.class), 5);
			} else {
				Intent intent = new Intent(getActivity(), HealthActivity.class);
				intent.putExtra("data", doctorBean);
				intent.putExtra("showType", 2);
				startActivityForResult(intent, 5);
			}
			break;
		}

	}

	@Override
	public void onFailure(HttpException arg0, String arg1, int flag) {

	}

	private void showPersonInfo(Person person) {
		layout_one.setVisibility(View.VISIBLE);
		pname.setText(person.getFullname());
		page.setText(person.getAgeStr());
		// Gender "0" shows 男; any other value shows 女.
		psex.setText((person.getGender().equals("0") ? "男" : "女"));
		ptime.setText(person.getUpdateTimeStr());
		getBitmapUtils().displaySmall(phead, person.getHeadPortrait());
	}

	/**
	 * Makes person the booking's patient, both locally and in doctorBean, and shows it; doctorBean
	 * must already exist.
	 */
	public void ref(Person person) {
		personSelect = person;
		doctorBean.setPersonSelect(personSelect);
		showPersonInfo(personSelect);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 5 with result code 1 carries a Person in the "data" extra; other
		// results leave the selection unchanged.
		if (requestCode == 5 && resultCode == 1) {
			Person person = (Person) data.getSerializableExtra("data");
			isemptyperson = false;
			ref(person);
		}
	}
}
