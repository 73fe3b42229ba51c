/*
 * A doctor-appointment booking form with a seven-day date strip, per-address time slots and a
 * patient card. onCreateView builds the strip and calls select(0). Selecting a day resets the form
 * and posts a time/address query with flag 3. onSuccess fills arrayListAddress from that reply and
 * redraws the slots; flag 9 loads the default patient and flag 4 handles the submitted booking.
 * The layout_next click checks the form, stores a YYBean on doctorBean and submits it, and the
 * appointment id from the reply is passed on through fragmentCallBack.
 */
package com.garvelor.patient.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.Person;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.bean.YYBean;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.date.TimePickerUtil;
import com.garvelor.patient.util.PhoneUtils;
import com.garvelor.patient.view.FlowLayout;
import com.garvelor.patient.view.RatingView;
import com.garvelor.patient.view.RoundImageView;
import com.lidroid.xutils.a.util.KeyBoardUtil;
import com.lidroid.xutils.a.util.StringUtil;
import com.lidroid.xutils.a.util.SystemUtil;
import com.lidroid.xutils.a.util.TimeUtil;
import com.lidroid.xutils.a.util.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class YYDetailEditFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener {
	/**
	 * Seven day entries (today plus the next six) built by getDatas; select and initViewdata index
	 * into it by position.
	 */
	ArrayList<YYData> arrayList = new ArrayList<YYDetailEditFragment.YYData>();
	/**
	 * One Address per entry in the last flag-3 reply's list; it is cleared on every day change and
	 * on every reply.
	 */
	ArrayList<Address> arrayListAddress = new ArrayList<YYDetailEditFragment.Address>();
	LayoutInflater inflater;
	LinearLayout ll_week;
	LinearLayout ll_address;
	/**
	 * Pixel width of each time-slot cell, set once in onCreateView so later replies can reuse it
	 * when redrawing slots.
	 */
	int timeCellWidth;
	EditText stime;
	EditText detail;
	EditText phone;
	EditText phone2;
	EditText mudi;
	LinearLayout layout_next;
	LinearLayout layoutshow;
	LinearLayout layout_one;
	LinearLayout layout_addp;
	LinearLayout sure_layout;
	TextView t_show;
	/**
	 * Set when the default-patient reply has no patient; it makes the add-patient click send
	 * action 9 instead of 5.
	 */
	boolean isemptyperson;

	Person personSelect;
	TextView pname;
	TextView psex;
	TextView ptime;
	RoundImageView phead;
	TextView page;
	private TextView t_im_price;
	private TextView t_call_price;
	private TextView t_yy_price;
	private TextView t_online;
	private TextView t_hosmame;
	private TextView info2;
	private RoundImageView head;
	private TextView info;
	private TextView name;
	private TextView ratingText;
	private RatingView ratingView;

	/**
	 * The single time slot currently highlighted. A new tap restores this slot's view before
	 * replacing it, and initAlldata resets it to null on every day change.
	 */
	public Time_yy selectedTime;

	/**
	 * Queries the doctor's slots for one yyyy-MM-dd date. The date and week label ride back on
	 * ResultBody obj/obj1, so onSuccess can stamp them onto each Time_yy without keeping request
	 * state in the fragment.
	 */
	public void getDetail(boolean showDialog, String appointmentDate, String week) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		String userId = ConfigUtil.getPreferenceConfig(getActivity())
				.getString("userId", "");
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("doctorId", doctorBean
				.getDoctorId()));
		nameValuePairs.add(new BasicNameValuePair("appointmentDate",
				appointmentDate));

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();

		resultBody.setFlag(3);
		resultBody.setObj1(week);
		resultBody.setObj(appointmentDate);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.GETDOCTORAPPOINTMENTTIMEADDRESS, requestParams,
				resultBody);
	}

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
		t_im_price = (TextView) v.findViewById(R.id.t_im_price);
		t_yy_price = (TextView) v.findViewById(R.id.t_yy_price);
		t_call_price = (TextView) v.findViewById(R.id.t_call_price);
	}

	public void showDetailView(DoctorBean doctorBean) {

		name.setText(doctorBean.getFullname());

		info2.setText("擅长领域：" + doctorBean.getExpert());
		t_hosmame.setText(doctorBean.getHospitalName());
		info.setText(doctorBean.getHospitalDeptName() + "    "
				+ doctorBean.getProfessionalName());

		// The default of 5 is kept when serviceLevel is empty; otherwise Float.valueOf parses it,
		// so "4.5" shows as 4.5 and an empty value shows as 5.0.
		float rating = 5;

		if (!StringUtil.isStringEmpty(doctorBean.getServiceLevel())) {
			rating = Float.valueOf(doctorBean.getServiceLevel());
		}
		bitmapUtils.displaySmall(head, doctorBean.getHeadPortrait());
		ratingText.setText(rating + "分");
		ratingView.setLevel(rating);

		// The price views are null-checked, so a layout that lacks some of them still binds the
		// rest.
		if (t_im_price != null) {
			t_im_price.setText(doctorBean.getTextConsultPrice() + "元/次");
		}
		if (t_call_price != null) {
			t_call_price.setText(doctorBean.getTelephoneConsultPrice() + "元/分钟");
		}
		if (t_yy_price != null) {
			t_yy_price.setText(doctorBean.getAppointmentPlusPrice() + "元/次");
		}

		String online = doctorBean.getOnline();
		// Only the exact string "1" gets the first status label and the kx color; null, empty or
		// any other value gets the second label and ml.
		if (!StringUtil.isStringEmpty(online) && online.equals("1")) {
			t_online.setText("· 空闲");
			t_online.setTextColor(getResources().getColor(R.color.kx));
		} else {
			t_online.setText("· 忙碌");
			t_online.setTextColor(getResources().getColor(R.color.ml));
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// The layout is inflated without a parent, so the hosting container supplies its layout
		// params.
		View v = inflater.inflate(R.layout.yy_detail_edit, null, false);
		t_show = (TextView) v.findViewById(R.id.t_show);
		t_show.setVisibility(View.GONE);
		initProgressView(getActivity(), v, inflater, R.id.out);
		initDetailview(v);
		sure_layout = (LinearLayout) v.findViewById(R.id.sure_layout);
		sure_layout.setVisibility(View.GONE);
		stime = (EditText) v.findViewById(R.id.time);
		stime.setOnClickListener(this);
		detail = (EditText) v.findViewById(R.id.detail);
		phone = (EditText) v.findViewById(R.id.phone);
		phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Any text that differs from the saved phone shows the confirmation row and clears
			// phone2, so every new number must be typed again to confirm. initAlldata's setText
			// also runs this, and restoring the saved number hides the row.
			@Override
			public void afterTextChanged(Editable s) {
				String savedPhone = ConfigUtil.getPreferenceConfig(getActivity())
						.getString("phone", "");
				if (s.toString().equals(savedPhone)) {
					sure_layout.setVisibility(View.GONE);
				} else {
					sure_layout.setVisibility(View.VISIBLE);
					phone2.setText("");
				}

			}
		});
		phone2 = (EditText) v.findViewById(R.id.phone2);
		mudi = (EditText) v.findViewById(R.id.mudi);

		showDetailView(doctorBean);
		arrayList = getDatas();
		ll_week = (LinearLayout) v.findViewById(R.id.ll_week);
		ll_address = (LinearLayout) v.findViewById(R.id.ll_address);
		int windowWidth = SystemUtil.getWindowWidth(getActivity());
		// The strip is split evenly by integer division: with a width of 1080px and seven days,
		// each day cell is 154px.
		int dayCellWidth = SystemUtil.getWindowWidth(getActivity()) / arrayList.size();
		int dp15 = getResources().getDimensionPixelSize(R.dimen.size_15dp);
		// Three slot cells fit in each row after 15dp margins on both sides; if dp15 is 45px on a
		// 1080px screen, each cell is (1080 - 90) / 3 = 330px.
		timeCellWidth = (windowWidth - dp15 * 2) / 3;
		initViewdata(inflater, dayCellWidth);
		layout_next = (LinearLayout) v.findViewById(R.id.layout_next);
		layoutshow = (LinearLayout) v.findViewById(R.id.layoutshow);
		layout_addp = (LinearLayout) v.findViewById(R.id.layout_addp);
		layout_one = (LinearLayout) v.findViewById(R.id.layout_one);

		layout_addp.setOnClickListener(this);
		layout_next.setOnClickListener(this);
		layout_one.setVisibility(View.GONE);
		setTitle(v, R.string.orderSelect);
		initBack(v, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();

			}
		});
		pname = (TextView) v.findViewById(R.id.pname);
		page = (TextView) v.findViewById(R.id.page);
		psex = (TextView) v.findViewById(R.id.psex);
		ptime = (TextView) v.findViewById(R.id.ptime);
		phead = (RoundImageView) v.findViewById(R.id.phead);
		// The default patient is fetched without a dialog. Its reply arrives later, so it is not
		// affected by select(0)'s reset of personSelect.
		getUser(false);

		// This must come after every view lookup above, because initAlldata writes to layout_next,
		// layoutshow, layout_one and the edit texts.
		select(0);
		return v;
	}

	/**
	 * Posts the booking with flag 4. The purpose is read straight from mudi, and patientId comes
	 * from doctorBean's selected person, which the layout_next handler sets just before calling
	 * this.
	 */
	public void addDetail(boolean showDialog, YYBean yyBean) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", getUserId()));
		nameValuePairs.add(new BasicNameValuePair("doctorId",
				doctorBean.getDoctorId()));
		nameValuePairs.add(new BasicNameValuePair("purpose", mudi.getText()
				.toString()));
		nameValuePairs.add(new BasicNameValuePair("alternateDesc", yyBean
				.getAlternateDesc()));
		nameValuePairs.add(new BasicNameValuePair("patientId", doctorBean
				.getPersonSelect().getPatientId()));

		nameValuePairs
				.add(new BasicNameValuePair("timespan", yyBean.getTimespan()));
		nameValuePairs
				.add(new BasicNameValuePair("address", yyBean.getAddress()));
		nameValuePairs.add(new BasicNameValuePair("telephone", yyBean
				.getTelephone()));
		nameValuePairs.add(new BasicNameValuePair("appointmentDate", yyBean
				.getAppointmentDate()));
		nameValuePairs.add(new BasicNameValuePair("conditionDescription",
				yyBean.getConditionDescription()));

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setFlag(4);

		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.SUBMITUSERAPPOINTMENT, requestParams, resultBody);
	}

	/**
	 * Rebuilds the address list from arrayListAddress. An empty list leaves the next button hidden
	 * and shows the date plus a message in t_show instead.
	 */
	private void initViewAdress(LayoutInflater inflater, int cellWidth, String data2) {
		ll_address.removeAllViews();
		if (arrayListAddress.size() > 0) {
			layout_next.setVisibility(View.VISIBLE);
			layoutshow.setVisibility(View.VISIBLE);

			t_show.setVisibility(View.GONE);
		} else {
			t_show.setVisibility(View.VISIBLE);

			t_show.setText(data2 + "不能预约");
		}

		for (Address data : arrayListAddress) {
			View dd = inflater.inflate(R.layout.adress_item, null, false);
			dd.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			FlowLayout fixGridLayout = (FlowLayout) dd
					.findViewById(R.id.fixGridLayout);
			TextView adre = (TextView) dd.findViewById(R.id.t_content);
			adre.setText(data.address);
			fixGridLayout.removeAllViews();
			// Each slot keeps a reference to its own TextView (s.t_time), so a later tap elsewhere
			// can restore this one's unselected look.
			for (final Time_yy s : data.times) {
				View v = inflater.inflate(R.layout.text_item, null, false);
				LinearLayout layout_time = (LinearLayout) v
						.findViewById(R.id.layout_time);
				final TextView t_time = (TextView) v.findViewById(R.id.t_time);
				t_time.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only one slot is highlighted at a time: the previous one is reset to the
						// unselected drawable and black text before the tapped one turns white on
						// the selected drawable.
						if (selectedTime != null) {
							selectedTime.t_time
									.setBackgroundResource(R.drawable.listitemsbg_unselect);
							selectedTime.t_time.setTextColor(getResources()
									.getColor(R.color.black));
						}
						t_time.setBackgroundResource(R.drawable.timeitemsbg_select);
						t_time.setTextColor(getResources().getColor(
								R.color.white));
						selectedTime = s;
					}
				});
				layout_time.setLayoutParams(new LinearLayout.LayoutParams(cellWidth,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				t_time.setText(s.time);
				s.t_time = t_time;
				fixGridLayout.addView(v);
			}
			ll_address.addView(dd);
		}
	}

	/**
	 * Builds one cell per day; each cell's views are stored back on its YYData for select to
	 * recolour later.
	 */
	private void initViewdata(LayoutInflater inflater, int cellWidth) {
		ll_week.removeAllViews();
		int i = 0;
		for (final YYData data : arrayList) {
			View dd = inflater.inflate(R.layout.dataitem, null, false);
			dd.setLayoutParams(new LinearLayout.LayoutParams(cellWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			LinearLayout bg = (LinearLayout) dd.findViewById(R.id.bg);
			// The index is copied into a final local so each click listener captures its own
			// position instead of the shared counter.
			final int k = i;
			bg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(k);
				}
			});
			TextView t_data = (TextView) dd.findViewById(R.id.t_data);
			t_data.setText(data.data);
			TextView t_week = (TextView) dd.findViewById(R.id.t_week);
			View lin = dd.findViewById(R.id.line);
			// The divider is hidden only on the last cell, so no separator trails the strip.
			if (i == arrayList.size() - 1) {
				lin.setVisibility(View.GONE);
			}
			t_week.setText(data.week);
			data.t_data = t_data;
			data.t_week = t_week;
			data.bg = bg;

			ll_week.addView(dd);
			i++;
		}
	}

	/**
	 * Resets the form and restyles every day cell, giving the chosen index the red background and
	 * white text. It then requests that day's slots using its yyyy-MM-dd date and week label.
	 */
	private void select(int i) {
		initAlldata();
		int k = 0;
		for (YYData d : arrayList) {

			if (i == k) {
				d.bg.setBackgroundColor(getResources().getColor(
						R.color.bg_red_unselect));
				d.t_data.setTextColor(getResources().getColor(R.color.white));
				d.t_week.setTextColor(getResources().getColor(R.color.white));

			} else {
				d.bg.setBackgroundColor(getResources().getColor(
						R.color.white));
				d.t_data.setTextColor(getResources().getColor(R.color.bg_red_unselect));
				d.t_week.setTextColor(getResources().getColor(R.color.set_text0));
			}
			k++;
		}
		getDetail(true, arrayList.get(i).data2, arrayList.get(i).week);

	}

	/**
	 * Clears everything tied to the previous day: the slot selection, the addresses, the next/show
	 * layouts and the text fields. The phone field goes back to the saved number. personSelect is
	 * also cleared and the patient card hidden.
	 */
	private void initAlldata() {
		layout_next.setVisibility(View.GONE);
		layoutshow.setVisibility(View.GONE);
		selectedTime = null;

		personSelect = null;
		layout_one.setVisibility(View.GONE);
		arrayListAddress.clear();
		ll_address.removeAllViews();
		stime.setText("");
		detail.setText("");
		String savedPhone = ConfigUtil.getPreferenceConfig(getActivity()).getString(
				"phone", "");
		phone.setText(savedPhone);
		mudi.setText("");

	}

	/**
	 * Returns exactly seven entries, starting from the current time and stepping forward one day
	 * per entry.
	 */
	private ArrayList<YYData> getDatas() {
		ArrayList<YYData> arrayList = new ArrayList<YYData>();

		long millis = System.currentTimeMillis();
		YYData yydata = getItemsdata(millis);
		arrayList.add(yydata);
		for (int i = 0; i < 6; i++) {
			millis = millis + 86400000; // 一天的毫秒数
			yydata = getItemsdata(millis);
			arrayList.add(yydata);
		}
		return arrayList;
	}

	/**
	 * Formats the same instant two ways: MM/dd for display in the strip, and yyyy-MM-dd as the
	 * appointment date sent to the server.
	 */
	private YYData getItemsdata(long millis) {
		YYData yydata = new YYData();
		String data = TimeUtil.getInstance().formatTimeToLong(millis,
				new SimpleDateFormat("MM/dd"));
		String data2 = TimeUtil.getInstance().formatTimeToLong(millis,
				new SimpleDateFormat("yyyy-MM-dd"));
		int weekindex = TimeUtil.getInstance().getWeekOfDate(millis);
		String week = getStringWeek(weekindex);
		yydata.data = data;
		yydata.data2 = data2;
		yydata.week = week;
		return yydata;
	}

	/**
	 * Maps a week index 0–6 to a label, with 0 as the first case. Any other index falls to the
	 * default and returns null.
	 */
	private String getStringWeek(int weekindex) {

		String s = null;

		switch (weekindex) {
		case 0:
			s = "周日";
			break;
		case 1:
			s = "周一";
			break;
		case 2:
			s = "周二";
			break;
		case 3:
			s = "周三";
			break;
		case 4:
			s = "周四";
			break;
		case 5:
			s = "周五";
			break;
		case 6:
			s = "周六";
			break;

		default:
			break;
		}

		return s;
	}

	@Override
	public void onRefresh() {

	}

	/**
	 * View references here are filled by initViewdata; data is the display date, data2 is the
	 * request date.
	 */
	public class YYData {
		public LinearLayout bg;
		public String data;
		public String data2;
		public String week;
		public TextView t_data;
		public TextView t_week;
	}

	/**
	 * One address from the slot reply together with the time spans offered there.
	 */
	public class Address {
		String address;
		ArrayList<Time_yy> times = new ArrayList<Time_yy>();
	}

	/**
	 * One bookable span. data and week are the date and week label the query was made for, and
	 * t_time is the view it is drawn in.
	 */
	public class Time_yy {
		String time;
		String data;
		String week;
		String adress;
		TextView t_time;
	}

	@Override
	public void reqData(boolean showDialog) {

	}

	@Override
	public void onHttpStart() {

	}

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
	 * Only replies with code 1 are handled, and the flag set by the calling request picks the
	 * branch: 3 for slots, 9 for the default patient, 4 for a submitted booking.
	 */
	@Override
	public void onSuccess(ResponseInfo<String> responseInfo, ResultBody body) {
		if (body.getCode() == 1) {

			if (body.getFlag() == 3) {
				arrayListAddress.clear();
				JSONArray list = body.getResult().optJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					ArrayList<Time_yy> times = new ArrayList<YYDetailEditFragment.Time_yy>();
					Address address = new Address();
					JSONObject jsonObject = list.optJSONObject(i);
					// The comma-separated span list becomes one Time_yy per piece:
					// "08:00-09:00,09:00-10:00" gives two slots. An empty string still yields one
					// slot with an empty time, which layout_next rejects.
					String[] arr = jsonObject.optString("appointTimeSpan")
							.split(",");
					String addressText = jsonObject.optString("address");
					address.address = addressText;
					if (arr != null) {
						for (String s : arr) {
							Time_yy time_yy = new Time_yy();
							time_yy.time = s;
							time_yy.adress = addressText;
							time_yy.data = body.getObj();
							time_yy.week = body.getObj1();

							times.add(time_yy);
						}
					}
					address.times = times;
					arrayListAddress.add(address);
				}

				// The date string from the request is passed along so the empty-list message can
				// name the day.
				initViewAdress(inflater, timeCellWidth, body.getObj());
			} else if (body.getFlag() == 9) {
				JSONObject jsonObject = body.getResult().optJSONObject(
						"patient");
				// No patient coming back leaves personSelect null and sets isemptyperson.
				if (jsonObject == null || jsonObject.isNull("patientId")) {
					isemptyperson = true;
				} else {
					personSelect = new Person();
					personSelect.setAllergy(jsonObject.optString("allergy"));
					personSelect.setFullname(jsonObject.optString("fullname"));
					personSelect.setGender(jsonObject.optString("gender"));

					personSelect.setAgeStr(jsonObject.optString("ageStr"));
					personSelect
							.setBirthDate(jsonObject.optString("birthDate"));
					personSelect.setUpdateTimeStr(jsonObject
							.optString("updateTimeStr"));
					personSelect.setRelation(jsonObject.optString("relation"));
					personSelect.setCity(jsonObject.optString("city"));
					personSelect.setPatientId(jsonObject
							.optString("patientId"));
					personSelect.setHeadPortrait(jsonObject
							.optString("headPortrait"));
					// doctorBean is created here if absent, so the selected patient can be
					// attached before the patient card is shown.
					if (doctorBean == null) {
						doctorBean = new DoctorBean();
					}
					doctorBean.setPersonSelect(personSelect);

					showPersonInfo(personSelect);
				}

			} else if (body.getFlag() == 4) {
				ToastUtil.showToastCenter(getActivity(), body.getMessage());
				// The new appointment id is written into the YYBean that layout_next stored on
				// doctorBean, then action 2 hands doctorBean to the host.
				String appointmentId = body.getResult().optString(
						"appointmentId");
				doctorBean.getYyBean().setAppointmentId(appointmentId);
				fragmentCallBack.onClick(this, 2, doctorBean);

			}
		}
	}

	@Override
	public void onFailure(HttpException exception, String message, int flag) {

	}

	@Override
	public void onDestroy() {
		// The keyboard is hidden through the detail field before teardown.
		KeyBoardUtil.hideSoftKeyboard(detail);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both ids lead to the same choice: action 9 when the server reported no default patient,
		// action 5 otherwise.
		case R.id.layout_one:
		case R.id.layout_addp: {
			if (isemptyperson) {
				fragmentCallBack.onClick(this, 9, doctorBean);
			} else {
				fragmentCallBack.onClick(this, 5, doctorBean);
			}
			break;
		}
		case R.id.layout_next: {
			KeyBoardUtil.hideSoftKeyboard(detail);
			// The checks run in a fixed order and stop at the first failure: a time slot, then a
			// non-empty phone, a patient, a valid mobile format, and finally a matching
			// confirmation.
			if (selectedTime == null
					|| StringUtil.isStringEmpty(selectedTime.time)) {
				ToastUtil.showToastCenter(getActivity(), "预约时间不能为空");
				return;
			}

			if (StringUtil.isStringEmpty(phone.getText().toString())) {
				ToastUtil.showToastCenter(getActivity(), "联系电话不能为空");
				return;
			}
			if (personSelect == null) {
				ToastUtil.showToastCenter(getActivity(), "请添加宝宝信息");
				return;
			}
			if (!PhoneUtils.isMobile(phone.getText().toString())) {

				ToastUtil.showToastCenter(getActivity(), "请输入正确手机号码");
				return;
			}
			String savedPhone = ConfigUtil.getPreferenceConfig(getActivity()).getString(
					"phone", "");
			// The confirmation field is compared only when the number differs from the saved one;
			// the saved number needs no second entry.
			if (!phone.getText().toString().equals(savedPhone)) {
				if (!phone.getText().toString()
						.equals(phone2.getText().toString())) {
					ToastUtil.showToastCenter(getActivity(), "两次输入手机号码不一致！");
					return;
				}
			}

			// The date, address and week come from the chosen slot rather than the day strip, so
			// they match the query that produced it.
			YYBean yyBean = new YYBean();
			yyBean.setWeek(selectedTime.week);
			yyBean.setAlternateDesc(stime.getText().toString());
			yyBean.setAddress(selectedTime.adress);
			yyBean.setAppointmentDate(selectedTime.data);

			yyBean.setConditionDescription(detail.getText().toString());
			yyBean.setPurpose(mudi.getText().toString());
			yyBean.setTelephone(phone.getText().toString());
			yyBean.setTimespan(selectedTime.time);
			doctorBean.setYyBean(yyBean);
			doctorBean.setPersonSelect(personSelect);

			addDetail(true, yyBean);
			break;
		}
		case R.id.time: {
			// The picker opens with the current text of stime, and its ok callback writes the
			// chosen value back into stime.
			TimePickerUtil.showTimePicker(getActivity(), stime.getText()
					.toString(), new TimePickerUtil.CallBack() {

				@Override
				public void ok(String curtime) {
					stime.setText(curtime);
				}
			});
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Replaces the selected patient from outside the fragment, keeping doctorBean and the card in
	 * step.
	 */
	public void ref(Person person) {
		this.personSelect = person;
		doctorBean.setPersonSelect(personSelect);
		showPersonInfo(personSelect);
	}

	private void showPersonInfo(Person person) {
		layout_one.setVisibility(View.VISIBLE);
		pname.setText(person.getFullname());
		page.setText(person.getAgeStr());
		// Gender "0" gets the first label and any other value gets the second; getGender is called
		// on person directly.
		psex.setText(person.getGender().equals("0") ? "男" : "女");
		ptime.setText(person.getUpdateTimeStr());
		getBitmapUtils().displaySmall(phead, person.getHeadPortrait());

	}

}
