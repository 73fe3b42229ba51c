/*
 * Lets the user send a paid thank-you message to a doctor and previews the doctor's earlier
 * thanks. One of four amount buttons sets price, and t_next copies that price and the typed text
 * into doctorBean's send bean. It then posts them through addDetail with flag 1. getList fetches
 * up to 10 earlier thanks with flag 3, and initView draws them into layout_ping. onSuccess tells
 * the replies apart by flag. A flag-1 reply stores the returned regardId and reports code 2 to
 * fragmentCallBack. Tapping the list area, the more link or an item reports code 19. doctorBean
 * and its send bean must exist before onCreateView.
 */
package com.garvelor.patient.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.bean.SendItem;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.util.PaseUtil;
import com.garvelor.patient.view.MyRefreshLayout;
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
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class Sendfragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener,
		MyRefreshLayout.OnLoadListener {

	/**
	 * Kept from onCreateView so initView can inflate rows later, when a list reply arrives.
	 */
	private LayoutInflater inflater;
	private EditText editText;

	RoundImageView roundImageView;
	TextView t_name, t_name_show;
	private LinearLayout layout_ping;
	private RelativeLayout sendAlLayout;

	TextView t_more;

	/**
	 * Holds the row count of the latest list reply; onLoad passes it as the next start index.
	 */
	int startIndex = 0;
	int pageSize = 10;

	TextView t_price1;
	TextView t_price2;
	TextView t_price3;
	TextView t_price4;

	private TextView t_next;

	public void getList(boolean showDialog, int index) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();

		String url = DemoApi.GETREGARDLISTBYDOCTORID;
		String userId = ConfigUtil.getPreferenceConfig(getActivity()).getString("userId", "");
		pairs.add(new BasicNameValuePair("userId", userId));
		pairs.add(new BasicNameValuePair("doctorId", doctorBean.getDoctorId()));
		pairs.add(new BasicNameValuePair("startIndex", index + ""));
		pairs.add(new BasicNameValuePair("pageSize", pageSize + ""));
		RequestParams params = new RequestParams();
		params.addBodyParameter(pairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setStartIndex(index);
		resultBody.setFlag(3);

		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST + url, params,
				resultBody);
	}

	/**
	 * Reads price and content from doctorBean's send bean, so onClick stores both before calling
	 * this. The flag 1 on the ResultBody routes the reply to the send branch of onSuccess.
	 */
	public void addDetail(boolean showDialog, DoctorBean doctorBean) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		String url = DemoApi.ADDUSERREGARD;
		String userId = ConfigUtil.getPreferenceConfig(getActivity()).getString("userId", "");
		pairs.add(new BasicNameValuePair("userId", userId));
		pairs.add(new BasicNameValuePair("doctorId", doctorBean.getDoctorId()));
		// The integer price is sent as text, so an amount of 5 becomes the value "5".
		pairs.add(new BasicNameValuePair("regardPrice", doctorBean
				.getSendBean().getPrice() + ""));
		pairs.add(new BasicNameValuePair("acknowledgments", doctorBean
				.getSendBean().getContent()));

		RequestParams params = new RequestParams();
		params.addBodyParameter(pairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setFlag(1);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST + url, params,
				resultBody);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View v = inflater.inflate(R.layout.send, null, false);

		setTitle(v, R.string.send);
		t_price1 = (TextView) v.findViewById(R.id.t_price1);
		t_price2 = (TextView) v.findViewById(R.id.t_price2);
		t_price3 = (TextView) v.findViewById(R.id.t_price3);
		t_price4 = (TextView) v.findViewById(R.id.t_price4);
		t_price1.setOnClickListener(this);
		t_price2.setOnClickListener(this);
		t_price3.setOnClickListener(this);
		t_price4.setOnClickListener(this);
		// Runs after all four buttons are found, because changeSelect restyles every one of them;
		// it preselects the first amount, so price starts at 1.
		changeSelect(1);

		editText = (EditText) v.findViewById(R.id.editText);
		initBack(v, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
				
			}
		});
		roundImageView = (RoundImageView) v.findViewById(R.id.roundImageView);
		t_name = (TextView) v.findViewById(R.id.t_name);
		t_name_show = (TextView) v.findViewById(R.id.t_name_show);
		t_name.setText(doctorBean.getFullname());
		t_name_show.setText(doctorBean.getFullname());
		getBitmapUtils().displaySmall(roundImageView, doctorBean.getHeadPortrait());

		layout_ping = (LinearLayout) v.findViewById(R.id.layout_ping);
		sendAlLayout = (RelativeLayout) v.findViewById(R.id.sendAlLayout);

		sendAlLayout.setOnClickListener(this);
		t_next = (TextView) v.findViewById(R.id.t_next);
		t_next.setOnClickListener(this);
		t_more = (TextView) v.findViewById(R.id.t_more);
		// The more link stays hidden until initView learns from a reply whether more thanks exist.
		t_more.setVisibility(View.GONE);
		
		t_more.setOnClickListener(this);

		initProgressView(getActivity(), v, inflater, R.id.bg);

		// The first request loads from index 0 and shows the progress dialog.
		getList(true, 0);

		return v;
	}
	
	/**
	 * Returns whatever amount the most recent changeSelect call stored.
	 */
	public int getSelectPrice(){
		return price;
	}

	/**
	 * Every button is first reset to a white background with red text, then the chosen one is
	 * inverted, so only one ever looks selected. Positions 1 to 4 map to prices 1, 5, 10 and 20.
	 * Any other position leaves all four unselected and price unchanged.
	 */
	private void changeSelect(int position) {
		t_price1.setBackgroundColor(getResources().getColor(R.color.white));
		t_price2.setBackgroundColor(getResources().getColor(R.color.white));
		t_price3.setBackgroundColor(getResources().getColor(R.color.white));
		t_price4.setBackgroundColor(getResources().getColor(R.color.white));

		t_price1.setTextColor(getResources().getColor(R.color.bg_red_select));
		t_price2.setTextColor(getResources().getColor(R.color.bg_red_select));
		t_price3.setTextColor(getResources().getColor(R.color.bg_red_select));
		t_price4.setTextColor(getResources().getColor(R.color.bg_red_select));

		if (position == 1) {
			t_price1.setBackgroundColor(getResources().getColor(R.color.bg_red_select));
			t_price1.setTextColor(getResources().getColor(R.color.white));
			price = 1;
		} else if (position == 2) {
			t_price2.setBackgroundColor(getResources().getColor(R.color.bg_red_select));
			t_price2.setTextColor(getResources().getColor(R.color.white));
			price = 5;
		} else if (position == 3) {
			t_price3.setBackgroundColor(getResources().getColor(R.color.bg_red_select));
			t_price3.setTextColor(getResources().getColor(R.color.white));

			price = 10;
		} else if (position == 4) {
			t_price4.setBackgroundColor(getResources().getColor(R.color.bg_red_select));
			t_price4.setTextColor(getResources().getColor(R.color.white));

			price = 20;
		}
	}

	/**
	 * Starts at 1 to match the first button, which onCreateView preselects.
	 */
	int price = 1;

	private void initView(LinearLayout layout,
			ArrayList<SendItem> sendItems, boolean hasMore) {
		// Existing rows are cleared first, so each reply replaces the preview instead of adding to
		// it.
		layout.removeAllViews();
		for (SendItem sendItem : sendItems) {
			View v = inflater.inflate(R.layout.send_item, null, false);
			TextView phone = (TextView) v.findViewById(R.id.phone);
			TextView name = (TextView) v.findViewById(R.id.name);
			TextView price = (TextView) v.findViewById(R.id.price);
			TextView content = (TextView) v
					.findViewById(R.id.content);
			phone.setText(sendItem.getPhone());
			name.setText(sendItem.getNickName());
			// The amount is shown with the yuan suffix, so a regardPrice of 10 displays as "10元".
			price.setText(sendItem.getRegardPrice() + "元");
			content.setText(sendItem.getAcknowledgments());
			layout.addView(v);
		}
		if (hasMore) {
			t_more.setVisibility(View.VISIBLE);
		}
		else {
			// INVISIBLE keeps the link's space in the layout, unlike the GONE set in onCreateView.
			t_more.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void reqData(boolean showDialog) {

	}

	@Override
	public void onHttpStart() {

	}


	@Override
	public void onSuccess(ResponseInfo<String> arg0, ResultBody body) {
		if (body.getCode() == 1) {
			if (body.getFlag() == 1) {
				// optString gives an empty string when regardId is missing. The id is stored
				// before the callback so the next step receives a doctorBean that carries it.
				doctorBean.getSendBean().setRegardId(
						body.getResult().optString("regardId"));
				KeyBoardUtil.hideSoftKeyboard(editText);
				fragmentCallBack.onClick(Sendfragment.this, 2, doctorBean);
			} else if (body.getFlag() == 3) {

				ArrayList<SendItem> sendItems = new ArrayList<SendItem>();
				JSONArray array = body.getResult().optJSONArray("dataList");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.optJSONObject(i);
					SendItem sendItem = new SendItem();
					sendItem = PaseUtil.getSends(jsonObject, sendItem);
					sendItems.add(sendItem);
				}
				// startIndex is the count in this reply alone, because initView replaces the rows
				// rather than adding to them.
				startIndex = sendItems.size();
				int totalRecord = 0;
				// A missing or zero totalRecord leaves the total at 0, so hasMore is false. For
				// example, 10 rows out of 34 shows the more link, and 10 out of 10 hides it.
				if(body.getResult()!=null&&body.getResult().optInt("totalRecord")!=0){
					totalRecord=body.getResult().optInt("totalRecord");
				}
				boolean hasMore  =startIndex >=totalRecord? false :true;
				initView(layout_ping, sendItems, hasMore);
			}
		}
	}

	/**
	 * A failed request leaves the screen and startIndex as they were.
	 */
	@Override
	public void onFailure(HttpException arg0, String arg1, int flag) {

	}

	@Override
	public void onRefresh() {
		getList(false, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_next:
			// An empty message shows a toast asking for thanks text, and nothing is sent.
			if (StringUtil.isStringEmpty(editText.getText().toString())) {
				ToastUtil.showToastCenter(getActivity(), "请输入感谢语！");
			} else {
				// Both values go into the send bean before addDetail, which reads them from there.
				doctorBean.getSendBean().setPrice(getSelectPrice());
				doctorBean.getSendBean().setContent(
						editText.getText().toString());

				addDetail(true, doctorBean);
			}
			break;
		case R.id.t_price1:

			changeSelect(1);

			break;
		case R.id.t_price2:
			changeSelect(2);
			break;
		case R.id.t_price3:
			changeSelect(3);
			break;
		case R.id.t_price4:
			changeSelect(4);
			break;

		// The list area, the more link and the item taps all hide the keyboard and report code 19
		// with the same doctorBean.
		case R.id.sendAlLayout:
			KeyBoardUtil.hideSoftKeyboard(editText);
			fragmentCallBack.onClick(Sendfragment.this, 19, doctorBean);
			break;
		case R.id.t_more:
			KeyBoardUtil.hideSoftKeyboard(editText);
			fragmentCallBack.onClick(Sendfragment.this, 19, doctorBean);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		KeyBoardUtil.hideSoftKeyboard(editText);
		fragmentCallBack.onClick(Sendfragment.this, 19, doctorBean);
	}

	@Override
	public void onLoad() {
		// Requests the page that starts after the rows counted in startIndex.
		getList(false, startIndex);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The keyboard is hidden here too, so it does not stay open after the screen is destroyed.
		KeyBoardUtil.hideSoftKeyboard(editText);
	}
	
}
