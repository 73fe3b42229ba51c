/*
 * Shows one doctor's profile screen and keeps it in sync with the server. onCreateView binds the
 * views and draws whatever is already in doctorBean, and onResume asks for the full detail. On the
 * first successful detail response, the fragment reveals the service rows, wires the follow toggle
 * and requests the doctor's packages; once those are drawn it requests the first page of comments.
 * Every request is told apart by a numeric flag on its ResultBody, which onSuccess switches on.
 * User actions and lifecycle exits are passed on through fragmentCallBack as numbered events,
 * carrying doctorBean.
 */
package com.garvelor.patient.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.Person;
import com.garvelor.patient.bean.PingItem;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.bean.TCItem;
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * doctorBean must be set through setDoctorBean before the view is created, because onCreateView,
 * onResume and onDestroy all dereference it without a null check.
 */
public class DoctorDetailFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	private LinearLayout layout_tc , layout_ping;
	RoundImageView head;
	TextView info, info2, t_hosmame, summ, t_im_price, t_call_price,
			t_yy_price, name;
	RatingView ratingView;
	TextView ratingText;
	LinearLayout layout_pj, layout_tw, layout_dh, layout_yy;
	private TextView t_online,pingNum;
	RelativeLayout layout_zm,r_layout_pj;
	private TextView t_song;
	private TextView t_baodao;
	private TextView t_last;
	/**
	 * Number of comments fetched per request; getPings always asks from index 0, so at most this
	 * many comments are shown.
	 */
	private int pageSize = 3;
	private DoctorBean doctorBean;

	@Override
	public DoctorBean getDoctorBean() {
		return doctorBean;
	}

	@Override
	public void setDoctorBean(DoctorBean doctorBean) {
		this.doctorBean = doctorBean;
	}

	LayoutInflater inflater;

	View v;
	/**
	 * When true, the back control finishes the whole host activity instead of using the default
	 * behaviour of initBack(v).
	 */
	boolean isback;

	public boolean isIsback() {
		return isback;
	}

	public void setIsback(boolean isback) {
		this.isback = isback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View v = inflater.inflate(R.layout.doctor_detail, null, false);
		this.v = v;
		// The progress overlay is attached to the R.id.out container, so the request-progress
		// calls inherited from BaseFragment have a view to draw into.
		initProgressView(getActivity(), v, inflater, R.id.out);

		v.findViewById(R.id.layout_tool).setVisibility(View.VISIBLE);

		layout_zm = (RelativeLayout) v.findViewById(R.id.layout_zm);
		layout_zm.setOnClickListener(this);

		layout_pj = (LinearLayout) v.findViewById(R.id.layout_pj);

		r_layout_pj = (RelativeLayout) v.findViewById(R.id.r_layout_pj);
		r_layout_pj.setOnClickListener(this);

		// The recruit row and the comment block start hidden; they become visible only after a
		// detail response with hasRecruit "1" (recruit row) or a comment response (comment block).
		layout_zm.setVisibility(View.GONE);
		layout_pj.setVisibility(View.GONE);

		t_online = (TextView)v.findViewById(R.id.online);
		pingNum = (TextView)v.findViewById(R.id.pingnum);
		t_last = (TextView) v.findViewById(R.id.t_last);
		t_last.setVisibility(View.GONE);


		t_baodao = (TextView) v.findViewById(R.id.t_baodao);
		t_baodao.setOnClickListener(this);
		t_song = (TextView) v.findViewById(R.id.t_song);
		t_song.setOnClickListener(this);
		layout_tc = (LinearLayout) v.findViewById(R.id.layout_tc);
		layout_ping = (LinearLayout) v.findViewById(R.id.layout_ping);
		layout_yy = (LinearLayout) v.findViewById(R.id.layout_yy);
		layout_dh = (LinearLayout) v.findViewById(R.id.layout_dh);
		layout_tw = (LinearLayout) v.findViewById(R.id.layout_tw);
		name = (TextView) v.findViewById(R.id.name);

		ratingText = (TextView) v.findViewById(R.id.ratingText);
		ratingView = (RatingView) v.findViewById(R.id.ratingView);
		name = (TextView) v.findViewById(R.id.name);
		info = (TextView) v.findViewById(R.id.info);
		head = (RoundImageView) v.findViewById(R.id.head);
		info2 = (TextView) v.findViewById(R.id.info2);
		t_hosmame = (TextView) v.findViewById(R.id.hosname);
		summ = (TextView) v.findViewById(R.id.summ);
		t_im_price = (TextView) v.findViewById(R.id.t_im_price);
		t_call_price = (TextView) v.findViewById(R.id.t_call_price);
		t_yy_price = (TextView) v.findViewById(R.id.t_yy_price);

		// The visibility of layout_tw doubles as a loaded flag: GONE means no detail response has
		// been applied yet. onResume and onSuccess both read it, and ref resets it to force a full
		// reload.
		layout_tw.setVisibility(View.GONE);
		layout_dh.setVisibility(View.GONE);
		layout_yy.setVisibility(View.GONE);

		if (isback) {
			initBack(v, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getActivity().finish();

				}
			});
		} else {
			initBack(v);
		}

		// Draws the data passed in before any network call, so the screen is not blank while the
		// detail request is in flight.
		showDetailView(doctorBean);


		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The detail is refetched on every resume, but the progress dialog is shown only while
		// layout_tw is still GONE, which is before the first detail has been applied.
		getDoctorDetail(layout_tw.getVisibility() != View.VISIBLE,
				doctorBean.getDoctorId());

	}

	/**
	 * Answered in onSuccess under flag 7, which rebuilds the comment list and the comment count
	 * header.
	 */
	public void getPings(boolean showDialog, String doctorId) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(getActivity())
				.getString("userId", "");
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("doctorId", doctorId));
		nameValuePairs.add(new BasicNameValuePair("startIndex", "0"));
		nameValuePairs.add(new BasicNameValuePair("pageSize", pageSize + ""));

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		// Flag 7 routes the reply to the comment-parsing branch of onSuccess.
		resultBody.setFlag(7);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.SELECTCOMMENTBYDOCTORID, requestParams,
				resultBody);

	}

	/**
	 * Follow request; its flag 3 reply marks doctorBean as followed and updates the title button.
	 */
	public void getGZDoctor(boolean showDialog, String doctorId) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(getActivity())
				.getString("userId", "");
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("doctorId", doctorId));

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setFlag(3);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.ADDATTENSIONDOCTOR, requestParams, resultBody);
	}

	/**
	 * Unfollow request; its flag 2 reply marks doctorBean as not followed and updates the title
	 * button.
	 */
	public void getGZDoctorCancle(boolean showDialog, String doctorId) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(getActivity())
				.getString("userId", "");
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("doctorId", doctorId));

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setFlag(2);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.CANCELATTENSIONDOCTOR, requestParams, resultBody);
	}

	/**
	 * Both userId and doctorId are sent, so the reply carries this user's follow state for the
	 * doctor in isAttention.
	 */
	public void getDoctorDetail(boolean showDialog, String doctorId) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(getActivity())
				.getString("userId", "");
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("doctorId", doctorId));

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setFlag(1);
		// Flags 1 and 5 set removeProgress to false. On the refresh path of flag 1, onSuccess
		// calls removeProgress itself; on the first-load path the chain continues to the package
		// request.
		resultBody.setRemoveProgress(false);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.GETDOCOTORBYID, requestParams, resultBody);

	}

	/**
	 * Unlike the other requests, this one sends no userId, only doctorId.
	 */
	public void getTCList(boolean showDialog, String doctorId) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("doctorId", doctorId));

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setFlag(5);
		resultBody.setRemoveProgress(false);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.GETDOCTORVIPSERVICELIST, requestParams, resultBody);
	}

	@Override
	public void reqData(boolean showDialog) {

	}

	@Override
	public void onHttpStart() {

	}

	@Override
	public void onSuccess(ResponseInfo<String> dataResponseInfo,
			ResultBody resultBody) {
		// Only replies with code 1 are handled; any other code, and every failure (onFailure is
		// empty), leaves the screen unchanged.
		if (resultBody.getCode() == 1) {
			if (resultBody.getFlag() == 1) {
				JSONObject jsonObject = resultBody.getResult();
				// PaseUtil receives the existing bean together with the JSON, and the returned
				// object replaces doctorBean.
				doctorBean = PaseUtil.getDoctorDetailBean(jsonObject,
						doctorBean);

				// The detail is already loaded, so this is a resume refresh: redraw and clear
				// progress, but do not rewire the title button or re-request packages and
				// comments.
				if (layout_tw.getVisibility() == View.VISIBLE) {
					showDetailView(doctorBean);
					removeProgress();

				} else {
					// First load. This path shows the three service rows, installs the follow
					// toggle, starts the package request and records the follow baseline; it also
					// flips the loaded flag that later responses check.
					layout_tw.setVisibility(View.VISIBLE);
					layout_dh.setVisibility(View.VISIBLE);
					layout_yy.setVisibility(View.VISIBLE);

					// The recruit row appears only for the exact value "1"; empty, null or any
					// other value keeps it hidden.
					if (!StringUtil.isStringEmpty(doctorBean.getHasRecruit())
							&& doctorBean.getHasRecruit().equals("1")) {
						layout_zm.setVisibility(View.VISIBLE);
					}

					showDetailView(doctorBean);
					showAttention(doctorBean);

					// The toggle reads doctorBean when tapped, not when installed, so it always
					// sends the opposite of the current follow state. For example, isAttention "1"
					// sends an unfollow request.
					setRightImg(v, 0, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!StringUtil.isStringEmpty(doctorBean
									.getIsAttention())
									&& doctorBean.getIsAttention()
											.equals("1")) {
								getGZDoctorCancle(true,
										doctorBean.getDoctorId());
							} else {
								getGZDoctor(true, doctorBean.getDoctorId());
							}
						}
					});

					// Second step of the load chain; its flag 5 reply draws the packages and then
					// requests comments.
					getTCList(true, doctorBean.getDoctorId());



					// Follow state at first load; onDestroy compares the final state against it to
					// report whether the user changed it.
					isAttention = doctorBean.getIsAttention();

					String online = doctorBean.getOnline();
					// Event 16 fires whenever online is not exactly "1", including when it is null
					// or empty.
					if (!(!StringUtil.isStringEmpty(online) && online
							.equals("1"))) {
						fragmentCallBack.onClick(this, 16, doctorBean);
					}
				}
			} else if (resultBody.getFlag() == 2) {
				// The local state is updated only after the server confirms, and the toast shows
				// the server's message.
				doctorBean.setIsAttention("0");
				showAttention(doctorBean);
				ToastUtil.showToastCenter(getActivity(),
						resultBody.getMessage());
			} else if (resultBody.getFlag() == 3) {
				doctorBean.setIsAttention("1");
				showAttention(doctorBean);
				ToastUtil.showToastCenter(getActivity(),
						resultBody.getMessage());
			}else if (resultBody.getFlag() == 5) {
				ArrayList<TCItem> tcItems = new ArrayList<TCItem>();
				// Each element of "list" is copied field by field into a TCItem as a string;
				// optString yields an empty string for absent keys.
				JSONArray array = resultBody.getResult().optJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.optJSONObject(i);
					TCItem tcItem = new TCItem();
					tcItem.setAppointmentPlusTimes(jsonObject
							.optString("appointmentPlusTimes"));
					tcItem.setCreateTime(jsonObject.optString("createTime"));
					tcItem.setDoctorId(jsonObject.optString("doctorId"));
					tcItem.setTelephoneConsultTimes(jsonObject
							.optString("telephoneConsultTimes"));
					tcItem.setTextConsultTimes(jsonObject.optString("textConsultTimes"));
					tcItem.setId(jsonObject.optString("id"));
					tcItem.setType(jsonObject.optString("type"));
					tcItem.setUpdateTime(jsonObject.optString("updateTime"));
					tcItem.setVideoConsultTimes(jsonObject.optString("videoConsultTimes"));
					tcItem.setVipServiceId(jsonObject.optString("vipServiceId"));

					tcItems.add(tcItem);
				}


				// This returns early, so the package list and the comment request are handled only
				// in this branch. getPings is issued only after the packages have been drawn.
				initView(tcItems);

				getPings(true, doctorBean.getDoctorId());

				return;
			} else if (resultBody.getFlag() == 6) {
				// Flag 6 is the reply to baodao; only the server message is shown and no view
				// state changes.
				ToastUtil.showToastCenter(getActivity(),
						resultBody.getMessage());
			}else if (resultBody.getFlag() == 7) {
				ArrayList<PingItem> pingItems = new ArrayList<PingItem>();
				// Comments come from "dataList", and the total count is read from the same result
				// object under "totalRecord".
				JSONArray array = resultBody.getResult().optJSONArray("dataList");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.optJSONObject(i);

					PingItem pingItem = new PingItem();

					pingItem = PaseUtil.getPings(jsonObject, pingItem);

					pingItems.add(pingItem);
				}

				JSONObject pagination = resultBody.getResult();
				String totalRecord = "0";
				if(pagination!=null){
					totalRecord = pagination.optString("totalRecord");
				}

				// The header shows the server's total, while the list holds at most pageSize
				// items. For example, a total of "12" with 3 items shows "用户评价（12）" above three
				// rows.
				initViewPing(pingItems,totalRecord);

				return;
			}
		}
	}

	@Override
	public void onFailure(HttpException error, String msg, int flag) {
	}

	@Override
	public void onRefresh() {
	}

	/**
	 * Set only on the first-load path of the detail reply, so it stays null until then; onDestroy
	 * uses it as the baseline.
	 */
	String isAttention;

	public void showDetailView(DoctorBean doctorBean) {
		// "医生" is appended unless the name already ends with it. For example, a name "李" becomes
		// the title "李医生", while "李医生" is left as it is.
		setTitle(v,
				doctorBean.getFullname().endsWith("医生") ? doctorBean
						.getFullname() : (doctorBean.getFullname() + "医生"));
		name.setText(doctorBean.getFullname());
		info2.setText("擅长领域：" + doctorBean.getExpert());
		t_hosmame.setText(doctorBean.getHospitalName());
		info.setText(doctorBean.getHospitalDeptName() + "    "
				+ doctorBean.getProfessionalName());
		summ.setText("医生简介：" + doctorBean.getSummary());
		// An empty serviceLevel shows a full 5.0 rating; a non-empty value that is not a number
		// makes Float.valueOf throw NumberFormatException.
		float rating = 5f;
		if (!StringUtil.isStringEmpty(doctorBean.getServiceLevel()))
			rating = Float.valueOf(doctorBean.getServiceLevel());
		// Gender "0" uses the mdoctor120 placeholder and any other non-empty value uses
		// wdoctor120; an empty gender loads the portrait with no placeholder.
		if (!StringUtil.isStringEmpty(doctorBean.getGender())) {

			if (doctorBean.getGender().equals("0")) {
				getBitmapUtils().displaySmall(head,
						doctorBean.getHeadPortrait(), R.drawable.mdoctor120);
			} else {
				getBitmapUtils().displaySmall(head,
						doctorBean.getHeadPortrait(), R.drawable.wdoctor120);
			}
		} else {
			getBitmapUtils().displaySmall(head, doctorBean.getHeadPortrait());
		}

		ratingText.setText(rating + "分");
		ratingView.setLevel(rating);

		// For non-VIP doctors, each service row uses the price alone. A negative price marks the
		// row "未开通", removes its click handler and greys it; otherwise it shows the price and
		// becomes clickable. An empty price leaves that row's previous text and listener as they
		// were.
		if (!doctorBean.isVip()) {
            t_last.setVisibility(View.GONE);


			if (!StringUtil.isStringEmpty(doctorBean.getTextConsultPrice())) {
				if (Float.valueOf(doctorBean.getTextConsultPrice()) < 0f) {
					t_im_price.setText("未开通");
					layout_tw.setOnClickListener(null);
					layout_tw.setBackgroundColor(getResources().getColor(
							R.color.bg));

				} else {
					layout_tw.setOnClickListener(this);
					layout_tw.setBackgroundColor(getResources().getColor(
							R.color.translate));
					t_im_price.setText(doctorBean.getTextConsultPrice()
							+ "元/次");
				}

			}
			if (!StringUtil.isStringEmpty(doctorBean.getTelephoneConsultPrice())) {
				if (Float.valueOf(doctorBean.getTelephoneConsultPrice()) < 0f) {
					t_call_price.setText("未开通");
					layout_dh.setOnClickListener(null);
					layout_dh.setBackgroundColor(getResources().getColor(
							R.color.bg));
				} else {
					layout_dh.setOnClickListener(this);
					layout_dh.setBackgroundColor(getResources().getColor(
							R.color.translate));
					t_call_price.setText(doctorBean
							.getTelephoneConsultPrice() + "元/分钟");
				}

			}
			if (!StringUtil.isStringEmpty(doctorBean.getAppointmentPlusPrice())) {
				if (Float.valueOf(doctorBean.getAppointmentPlusPrice()) < 0f) {
					t_yy_price.setText("未开通");
					layout_yy.setOnClickListener(null);
					layout_yy.setBackgroundColor(getResources().getColor(
							R.color.bg));

				} else {
					layout_yy.setBackgroundColor(getResources().getColor(
							R.color.translate));
					layout_yy.setOnClickListener(this);
					layout_yy.setBackgroundColor(getResources().getColor(
							R.color.translate));
					t_yy_price.setText(doctorBean.getAppointmentPlusPrice()
							+ "元/次");
				}
			}
		} else {
			// With a VIP, the rows show remaining quota instead of price, and t_last is shown.
			t_last.setVisibility(View.VISIBLE);

			if (!StringUtil.isStringEmpty(doctorBean.getTextConsultPrice())) {
				// A VIP row is disabled only when the price is negative and the remaining count is
				// at most 0. For example, price "-1" with 3 remaining still shows "3次" and stays
				// clickable.
				if (Float.valueOf(doctorBean.getTextConsultPrice()) < 0f
						&& Float.valueOf(doctorBean.getVip()
								.getTextConsultSurplusTimes()) <= 0f) {
					t_im_price.setText("未开通");
					layout_tw.setOnClickListener(null);
					layout_tw.setBackgroundColor(getResources().getColor(
							R.color.bg));

				} else {
					layout_tw.setOnClickListener(this);
					layout_tw.setBackgroundColor(getResources().getColor(
							R.color.translate));
					t_im_price.setText(doctorBean.getVip()
							.getTextConsultSurplusTimes() + "次");
				}

			}
			if (!StringUtil.isStringEmpty(doctorBean.getTelephoneConsultPrice())) {
				if (Float.valueOf(doctorBean.getTelephoneConsultPrice()) < 0f
						&& Float.valueOf(doctorBean.getVip()
								.getTelephoneConsultSurplusMinutes()) <= 0f) {
					t_call_price.setText("未开通");
					layout_dh.setOnClickListener(null);
					layout_dh.setBackgroundColor(getResources().getColor(
							R.color.bg));
				} else {
					layout_dh.setOnClickListener(this);
					layout_dh.setBackgroundColor(getResources().getColor(
							R.color.translate));
					t_call_price.setText(doctorBean.getVip()
							.getTelephoneConsultSurplusMinutes()
							+ "分钟");
				}

			}
			if (!StringUtil.isStringEmpty(doctorBean.getAppointmentPlusPrice())) {
				if (Float.valueOf(doctorBean.getAppointmentPlusPrice()) < 0f
						&& Float.valueOf(doctorBean.getVip()
								.getAppointmentPlusSurplusTimes()) <= 0f) {
					t_yy_price.setText("未开通");
					layout_yy.setOnClickListener(null);
					layout_yy.setBackgroundColor(getResources().getColor(
							R.color.bg));

				} else {
					layout_yy.setBackgroundColor(getResources().getColor(
							R.color.translate));
					layout_yy.setOnClickListener(this);
					layout_yy.setBackgroundColor(getResources().getColor(
							R.color.translate));
					t_yy_price.setText(doctorBean.getVip()
							.getAppointmentPlusSurplusTimes()
							+ "次");
				}
			}
		}
		// Only online "1" shows the idle label and colour; every other value, including null,
		// shows busy.
		String online = doctorBean.getOnline();
		if (!StringUtil.isStringEmpty(online) && online.equals("1")) {
			t_online.setText("· 空闲");
			t_online.setTextColor(getResources().getColor(
					R.color.kx));
		} else {
			t_online.setText("· 忙碌");
			t_online.setTextColor(getResources().getColor(
					R.color.ml));
		}
	}

	/**
	 * The title button reads "取消关注" (unfollow) only for isAttention "1"; anything else, null
	 * included, shows "＋关注".
	 */
	private void showAttention(DoctorBean doctorBean) {
		if (!StringUtil.isStringEmpty(doctorBean.getIsAttention())
				&& doctorBean.getIsAttention().equals("1")) {
			setRightTitle(v, "取消关注");
		} else {
			setRightTitle(v, "＋关注");
		}
	}

	@Override
	public void onDestroy() {
		// attentionChange becomes true when the final follow state differs from the baseline. For
		// example, baseline "0" followed by a follow gives "1", so the flag is true; following and
		// then unfollowing returns to "0", so it is false.
		if (doctorBean.getIsAttention() != null) {
			doctorBean.setAttentionChange(!doctorBean.getIsAttention().equals(
					isAttention));
		}
		// Event 13 hands the possibly updated bean back to the host when the fragment is
		// destroyed.
		fragmentCallBack.onClick(this, 13, doctorBean);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The three service rows send event 21 with show type 1 (text), 2 (phone) or 3
		// (appointment). The other views send their own event numbers with the unchanged bean.
		switch (v.getId()) {
		case R.id.layout_tw:
			doctorBean.setShowType(1);
			fragmentCallBack.onClick(this, 21, doctorBean);
			break;
		case R.id.layout_dh:
			doctorBean.setShowType(2);
			fragmentCallBack.onClick(this, 21, doctorBean);
			break;
		case R.id.layout_yy:
			doctorBean.setShowType(3);
			fragmentCallBack.onClick(this, 21, doctorBean);
			break;
		case R.id.layout_zm:
			fragmentCallBack.onClick(this, 20, doctorBean);
			break;
		case R.id.r_layout_pj:
			fragmentCallBack.onClick(this, 19, doctorBean);
			break;
		case R.id.t_baodao:
			fragmentCallBack.onClick(this, 5, doctorBean);
			break;
		case R.id.t_song:
			fragmentCallBack.onClick(this, 9, doctorBean);
			break;
		}
	}

	/**
	 * Sends the chosen person's patientId with the user and doctor ids; the flag 6 reply only
	 * shows a toast.
	 */
	public void baodao(Person person) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(getActivity())
				.getString("userId", "");
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("patientId", person
				.getPatientId()));
		nameValuePairs.add(new BasicNameValuePair("doctorId", doctorBean
				.getDoctorId()));

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setProgressMessage("正在报到...");
		resultBody.setFlag(6);
		httpReq(true, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.ADDPATIENTREPORT, requestParams, resultBody);
	}


	/**
	 * The comment block is cleared and rebuilt on each call, so repeated refreshes never duplicate
	 * rows.
	 */
	private void initViewPing(ArrayList<PingItem> pingItems, String num) {
		pingNum.setText("用户评价（"+num+"）");
		layout_pj.setVisibility(View.VISIBLE);
		layout_ping.removeAllViews();
		for (final PingItem pingItem : pingItems) {
			View v = inflater.inflate(R.layout.ask_ping_item, null, false);
			TextView phone = (TextView) v.findViewById(R.id.phone);
			TextView name = (TextView) v.findViewById(R.id.name);
			TextView time = (TextView) v.findViewById(R.id.time);
			TextView content = (TextView) v.findViewById(R.id.content);
			TextView ratingText = (TextView) v.findViewById(R.id.ratingText);
			RatingView ratingView = (RatingView) v
					.findViewById(R.id.ratingView);

			phone.setText(pingItem.getPhone());
			name.setText(pingItem.getNickName());
			time.setText(pingItem.getEvaluationTime());
			content.setText(pingItem.getEvaluationContent());

			String le = pingItem.getServiceLevel();
			// A comment without a service level shows "0分" and an empty rating instead of failing
			// in Float.valueOf.
			if (StringUtil.isStringEmpty(le)) {
				le = "0";
			}

			ratingText.setText(le + "分");
			ratingView.setLevel(Float.valueOf(le));
			layout_ping.addView(v);
		}
	}


	/**
	 * Hiding layout_tw resets the loaded flag, so the next detail reply takes the first-load path
	 * again. That reinstalls the title button, records a new follow baseline and re-requests
	 * packages and comments for the new doctor.
	 */
	public void ref(DoctorBean object) {
		doctorBean = object;
		layout_zm.setVisibility(View.GONE);
		// layout_dh and layout_yy are not hidden here; the flag 1 reply makes all three rows
		// visible again anyway.
		layout_tw.setVisibility(View.GONE);
		layout_ping.removeAllViews();
		layout_tc.removeAllViews();
		showDetailView(doctorBean);
		getDoctorDetail(true, doctorBean.getDoctorId());


	}


	/**
	 * Each package row selects itself on doctorBean and sends event 21, as the service rows do,
	 * with a package show type from getTypeView.
	 */
	private void initView(ArrayList<TCItem> tcItems) {
		layout_tc.removeAllViews();
		for (final TCItem tcItem : tcItems) {

				View v = inflater.inflate(R.layout.ask_tc_item, null, false);
				TextView tc_name = (TextView) v.findViewById(R.id.tc_name);
				TextView tc_price = (TextView) v.findViewById(R.id.tc_price);
				TextView im_price = (TextView) v.findViewById(R.id.im_price);
				TextView call_price = (TextView) v.findViewById(R.id.call_price);
				TextView yy_price = (TextView) v.findViewById(R.id.yy_price);

			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					doctorBean.setTcItemSelect(tcItem);
					// The type string is mapped through getTypeView. For example, type "1" selects
					// show type 6.
					doctorBean.setShowType(getTypeView(tcItem.getType()));
					fragmentCallBack.onClick(DoctorDetailFragment.this,21,doctorBean);
				}
			});

				tc_name.setText(getType(tcItem.getType()));
				tc_price.setText(getTypePrice(tcItem.getType()));

				im_price.setText(tcItem.getTextConsultTimes()
						+ "次");
				call_price.setText(tcItem.getTelephoneConsultTimes()
						+ "分钟");
				yy_price.setText(tcItem.getAppointmentPlusTimes()+ "次");

				layout_tc.addView(v);

		}
	}

	// Maps a package type to the show type passed on click
	private int getTypeView(String type) {
		// Types "0" to "3" map to 5 to 8 in order, any other string maps to -1, and a null type
		// throws NullPointerException on equals.
		return type.equals("0")?5:type.equals("1")?6:type.equals("2")?7:type.equals("3")?8:-1;
	}

	private CharSequence getTypePrice(String type) {
		// Uses the same four type codes as getTypeView; an unknown type yields an empty label.
		return type.equals("0")?"99元套餐":type.equals("1")?"199元套餐":type.equals("2")?"299元套餐":type.equals("3")?"399元套餐":"";
	}

	private CharSequence getType(String type) {
		// Returns the same label for every type; the argument is not read.
		return "私人医生套餐";
	}
}
