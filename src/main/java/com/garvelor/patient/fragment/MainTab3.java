/*
 * Builds the account tab: it inflates the tab3 layout, wires every row and the exit label to one
 * click handler, and sends each click either to a new activity or to a POST request. Requests go
 * through the inherited httpReq with a ResultBody. Its flag and tag come back in onSuccess, which
 * uses them to tell a logout reply from a balance reply and to decide whether to open the payment
 * screen. The balance label is hidden when the view is created and shown only after a successful
 * balance reply. Each onResume fetches the balance again without a dialog.
 */
package com.garvelor.patient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.activity.AboutActivity;
import com.garvelor.patient.activity.DfActivity;
import com.garvelor.patient.activity.DoctorListActivity;
import com.garvelor.patient.activity.HealthActivity;
import com.garvelor.patient.activity.ModifyDetailActivity;
import com.garvelor.patient.activity.PayMyActivity;
import com.garvelor.patient.activity.SampleTabsDefault;
import com.garvelor.patient.activity.YHJListActivity;
import com.garvelor.patient.activity.YjActivity;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.BaseFragmentCallBack.FragmentEvent;
import com.garvelor.patient.config.ConfigUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainTab3 extends BaseFragment implements View.OnClickListener{

	private TextView exit;//退出登录
	private RelativeLayout r_layout_grzlws;//个人资料完善
	private RelativeLayout r_layout_wddd;//我的订单
	private RelativeLayout r_layout_mydoctor;//我的医生
	private RelativeLayout r_layout_mypersogns;
	private RelativeLayout r_layout_health;
	private RelativeLayout r_layout_dzbl;//电子病历
	private RelativeLayout r_layout_yjfk;//意见反馈
	private RelativeLayout r_layout_about;//关于
	private RelativeLayout r_layout_djq;
	private RelativeLayout r_layout_ping;
	private RelativeLayout r_layout_chongzhi;
	
	/**
	 * Shared by all click branches and by onSuccess; each path overwrites it before starting an
	 * activity, so it never carries state from one click to the next.
	 */
	Intent intent;
	/**
	 * Balance label: bound in initView, hidden in onCreateView, made visible and filled in
	 * onSuccess.
	 */
	TextView yue;
	String yuer;
	
	
	/**
	 * Posts the stored userId to the logout endpoint. Flag 1 marks the reply so that onSuccess can
	 * fire EVENT_LOGOUT, and isShowDialog is passed to httpReq with the progress message set here.
	 */
	private void reqLogOut(boolean isShowDialog){
		RequestParams params=new RequestParams();
		List<NameValuePair> list=new ArrayList<NameValuePair>();
		String userId=ConfigUtil.getPreferenceConfig(getActivity()).getString("userId", "");
		list.add(new BasicNameValuePair("userId", userId));
		params.addBodyParameter(list);
		ResultBody body=new ResultBody();
		body.setProgressMessage("正在退出登录...");
		body.setFlag(1);
		httpReq(isShowDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST+DemoApi.LOGOUT, params, body);
	}
	
	/**
	 * Requests the user's recharge information under flag 3. The tag decides what happens after
	 * success: 0 (from onResume) only updates the label, while 1 (from the chongzhi row) also
	 * opens PayMyActivity with the fetched balance.
	 */
	public void getyue(boolean showDialog,int tag){
		List<NameValuePair> list=new ArrayList<NameValuePair>();
		String userId=ConfigUtil.getPreferenceConfig(getActivity()).getString("userId", "");
		list.add(new BasicNameValuePair("userId", userId));
		RequestParams params=new RequestParams();
		params.addBodyParameter(list);
		ResultBody body=new ResultBody();
		body.setFlag(3);
		body.setTag(tag);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST+DemoApi.GETUSERRECHARGEINFORMATION, params, body);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to this tab, with no dialog, so the label is refreshed each time
		// the tab is shown.
		getyue(false, 0);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tab3, null, false);
		initProgressView(getActivity(), v, inflater, R.id.out);
		setTitle(v, R.string.my);
		exit=(TextView)v.findViewById(R.id.exit);
		exit.setOnClickListener(this);
		// initView must run before the next line because it binds yue; calling setVisibility first
		// would throw a NullPointerException.
		initView(v);
		yue.setVisibility(View.INVISIBLE);
		
		return v;
	}
	
	private void initView(View v){
		yue=(TextView)v.findViewById(R.id.yue);
		r_layout_chongzhi=(RelativeLayout)v.findViewById(R.id.r_layout_chongzhi);
		r_layout_djq=(RelativeLayout)v.findViewById(R.id.r_layout_djq);
		r_layout_grzlws=(RelativeLayout)v.findViewById(R.id.r_layout_grzlws);
		r_layout_mypersogns=(RelativeLayout)v.findViewById(R.id.r_layout_mypersogns);
		r_layout_health=(RelativeLayout)v.findViewById(R.id.r_layout_health);
		r_layout_dzbl=(RelativeLayout)v.findViewById(R.id.r_layout_dzbl);
		r_layout_mydoctor=(RelativeLayout)v.findViewById(R.id.r_layout_mydoctor);
		r_layout_wddd=(RelativeLayout)v.findViewById(R.id.r_layout_wddd);
		r_layout_yjfk=(RelativeLayout)v.findViewById(R.id.r_layout_yjfk);
		r_layout_ping=(RelativeLayout)v.findViewById(R.id.r_layout_ping);
		r_layout_about=(RelativeLayout)v.findViewById(R.id.r_layout_about);
		
		r_layout_djq.setOnClickListener(this);
		r_layout_wddd.setOnClickListener(this);
		r_layout_chongzhi.setOnClickListener(this);
		r_layout_grzlws.setOnClickListener(this);
		r_layout_mypersogns.setOnClickListener(this);
		r_layout_health.setOnClickListener(this);
		r_layout_dzbl.setOnClickListener(this);
		r_layout_mydoctor.setOnClickListener(this);
		r_layout_yjfk.setOnClickListener(this);
		r_layout_ping.setOnClickListener(this);
		r_layout_about.setOnClickListener(this);
	}
	
	@Override
	public void reqData(boolean showDialog) {
		
	}

	
	@Override
	public void onHttpStart() {
		
	}

	@Override
	public void onSuccess(ResponseInfo<String> arg0, ResultBody body) {
		int code = body.getCode();
		// Replies with any other code are ignored, and onFailure is empty, so a failed request
		// leaves the label and the screen as they were.
		if(code==1){
			if(body.getFlag()==1){
				// The host is notified only after the server confirms, so a failed logout leaves
				// the user on this tab.
				fragmentCallBack.onClick(this, FragmentEvent.EVENT_LOGOUT, null);
			}else if(body.getFlag()==2){
				String balance=body.getResult().optString("accountBalance");
				this.yue.setVisibility(View.VISIBLE);
				this.yue.setText(balance+"元");
			}else if(body.getFlag()==3){
				String balance=body.getResult().optString("accountBalance");
				this.yue.setVisibility(View.VISIBLE);
				this.yue.setText(balance+"元");
				// Tag 1 comes only from the chongzhi click. For example, tapping chongzhi with a
				// reply of accountBalance 50 sets the label to 50元 and starts PayMyActivity with
				// the extra accountBalance=50, while the onResume refresh (tag 0) stops after the
				// label.
				if(body.getTag()==1){
					intent=new Intent(getActivity(),PayMyActivity.class);
					intent.putExtra("accountBalance", balance);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onFailure(HttpException arg0, String arg1, int arg2) {
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.r_layout_chongzhi:
			// Does not open the payment screen directly. It first fetches the current balance with
			// a dialog, and onSuccess launches PayMyActivity when the reply arrives.
			getyue(true,1);
			break;
		case R.id.r_layout_djq:
			intent=new Intent(getActivity(),YHJListActivity.class);
			startActivity(intent);
			break;
		case R.id.r_layout_wddd:
			intent=new Intent(getActivity(),SampleTabsDefault.class);
			startActivity(intent);
			break;
		case R.id.r_layout_grzlws:
			intent=new Intent(getActivity(),ModifyDetailActivity.class);
			startActivity(intent);
			break;
		// Three rows open HealthActivity and differ only in the showType extra: 3 here, 0 and 1
		// below.
		case R.id.r_layout_mypersogns:
			intent=new Intent(getActivity(),HealthActivity.class);
			intent.putExtra("showType", 3);
			startActivity(intent);
			break;
		case R.id.r_layout_health:
			intent=new Intent(getActivity(),HealthActivity.class);
			intent.putExtra("showType", 0);
			startActivity(intent);
			break;
		case R.id.r_layout_dzbl:
			intent=new Intent(getActivity(),HealthActivity.class);
			intent.putExtra("showType", 1);
			startActivity(intent);
			break;
		case R.id.r_layout_mydoctor:
			intent=new Intent(getActivity(),DoctorListActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.r_layout_yjfk:
			intent=new Intent(getActivity(),YjActivity.class);
			startActivity(intent);
			break;
		case R.id.r_layout_ping:
			intent=new Intent(getActivity(),DfActivity.class);
			startActivity(intent);
			break;
		case R.id.r_layout_about:
			intent=new Intent(getActivity(),AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.exit:
			// Shows the dialog, and onSuccess hands the actual logout to the host through the
			// fragment callback.
			reqLogOut(true);
			break;

		default:
			break;
		}
		
	}

}
