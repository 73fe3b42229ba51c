/*
 * Shows a doctor's detail page and turns its fragment events into navigation or server calls.
 * onCreate reads the DoctorBean from the intent extra data and passes it to the fragment, which
 * reports user actions through onClick with numeric event codes. Payment-related events send POST
 * requests tagged with a flag in ResultBody, and onSuccess branches on that flag to open
 * PayActivity or PaySendActivity with the parsed data attached to the same DoctorBean. A member
 * lookup (flag 23) that finds no membership is followed by the paid-information request (flag 24).
 */
package com.garvelor.patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.PayBean;
import com.garvelor.patient.bean.PaySendBean;
import com.garvelor.patient.bean.Person;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.bean.Vip;
import com.garvelor.patient.callback.OnFragmentCallBack;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.fragment.DoctorDetailFragment;
import com.garvelor.patient.fragment.MyDoctorListfragment;
import com.garvelor.patient.fragment.PingListfragment;
import com.garvelor.patient.fragment.ZhaoMuActivity;
import com.garvelor.patient.util.PaseUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DoctorDetailActivity extends BaseActivity {

	private DoctorDetailFragment doctorDetailFragment;
	private PingListfragment pingListfragment;
	/**
	 * Chat type chosen in event 21; values 5 to 8 skip the member lookup in showPayActivity.
	 */
	int ChatType;

	@Override
	public void onLogout() {
		super.onLogout();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctorlist);
		LayoutInflater inflater = LayoutInflater.from(this);
		initProgressView(this, inflater, R.id.out);
		DoctorBean doctorBean = (DoctorBean) getIntent()
				.getSerializableExtra("data");
		showDoctorDetailfragment(doctorBean);
	}

	public void showDoctorDetailfragment(DoctorBean doctorBean) {
		// A page that the manager restored is kept and gets its fields and callback again; only a
		// new one is added.
		Fragment restored = getSupportFragmentManager().findFragmentByTag(
				DoctorDetailFragment.class.getName());
		// After recreation the field is null while a fragment with this tag exists, so the
		// restored fragment is reused and gets the bean, back flag and callback again; when both
		// exist nothing is done.
		if (restored == null || doctorDetailFragment == null) {
			doctorDetailFragment = restored == null ? new DoctorDetailFragment() : (DoctorDetailFragment) restored;
			doctorDetailFragment.setIsback(true);
			doctorDetailFragment.setDoctorBean(doctorBean);
			doctorDetailFragment.setFragmentCallBack(new OnFragmentCallBack() {
				@Override
				public void onItemClick(Fragment fragment, int position,
						Object data) {
					super.onItemClick(fragment, position, data);

				}

				@Override
				public void onClick(Fragment fragment, int event, Object data) {
					Intent intent;
					switch (event) {
					case 19:// 评论
						showPingMain((DoctorBean) data);
						break;
					// There is no break, so after the recruiting screen is opened the code also
					// runs the case 13 handling and may change the bean's attention state.
					case 20:// 招募，继续执行关注的处理
						showZhaoMuActivity((DoctorBean) data);
					case 13:// 关注 取消关注
						// The attention state is changed only when a MyDoctorListfragment is
						// present in this activity's fragment manager.
						if (getSupportFragmentManager().findFragmentByTag(
								MyDoctorListfragment.class.getName()) != null) {
							DoctorBean bean = (DoctorBean) data;
							bean.isAttentionChange();
						}
						break;
					case 5:
						intent = new Intent(DoctorDetailActivity.this,
								HealthActivity.class);
						intent.putExtra("data", (DoctorBean) data);
						// The result comes back in onActivityResult under request code 1.
						intent.putExtra("showType", 2);
						startActivityForResult(intent, 1);
						break;
					case 9:
						DoctorBean doctorBean = (DoctorBean) data;
						getDetailSend(true, doctorBean);
						break;
					case 21:// 选择聊天类型点击
						DoctorBean doctorBean2 = (DoctorBean) data;
						ChatType = doctorBean2.getShowType();
						showPayActivity((DoctorBean) data);
						break;
					}
				}
			});
			if (restored == null) getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.layout_content, doctorDetailFragment,
							DoctorDetailFragment.class.getName()).commit();
		}
	}

	private void showPayActivity(DoctorBean bean) {
		// For example, ChatType 6 goes straight to getDetail2 (flag 24, PayActivity with price
		// details), while ChatType 1 first asks for membership with getDetail (flag 23).
		if (ChatType == 5 || ChatType == 6 || ChatType == 7 || ChatType == 8) {
			getDetail2(true, bean);
		} else {
			getDetail(true, bean);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the HealthActivity request (code 1) with result code 1 is handled, and it reads a
		// Person from extra data; other results are ignored.
		if (requestCode == 1 && resultCode == 1) {
			Person person = (Person) data.getSerializableExtra("data");
			if (doctorDetailFragment != null) {
				doctorDetailFragment.baodao(person);
			}
		}
	}

	private void showPingMain(DoctorBean bean) {
		// The tag check keeps repeated taps from stacking a second comment list; it is added to
		// the back stack, so back returns to the detail page.
		if (getSupportFragmentManager().findFragmentByTag(
				PingListfragment.class.getName()) == null) {
			pingListfragment = new PingListfragment();
			pingListfragment.setDoctorBean(bean);
			pingListfragment.setFragmentCallBack(new OnFragmentCallBack() {

				@Override
				public void onClick(Fragment fragment, int event, Object data) {
				}
			});
			getSupportFragmentManager()
					.beginTransaction()
					.addToBackStack(null)
					.add(R.id.layout_content, pingListfragment,
							PingListfragment.class.getName()).commit();
		}
	}

	private void showZhaoMuActivity(DoctorBean bean) {
		Intent intent = new Intent(this, ZhaoMuActivity.class);
		intent.putExtra("data", bean);
		startActivity(intent);
	}

	@Override
	public void onHttpStart() {
	}

	@Override
	public void reqData(boolean showDialog) {
	}


	/**
	 * 查询用户在该医生处的会员信息
	 * @param showDialog
	 * @param bean
	 */
	public void getDetail(boolean showDialog,DoctorBean bean){
		// userId falls back to an empty string when none is stored; doctorId comes from the bean
		// the fragment passed.
		List<NameValuePair> body = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(this).getString("userId", "");
		body.add(new BasicNameValuePair("userId", userId));
		body.add(new BasicNameValuePair("doctorId", bean.getDoctorId()));
		
		RequestParams params = new RequestParams();
		params.addBodyParameter(body);
		ResultBody resultBody = new ResultBody();
		resultBody.setDoctorBean(bean);
		resultBody.setFlag(23);
		// The progress view stays up after this response because a non-member result immediately
		// sends the flag 24 request; the member branch removes the progress itself.
		resultBody.setRemoveProgress(false);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST + DemoApi.GETVIPBYUSERIDDOCTORID,
				params, resultBody);
	}
	/**
	 * 获取付费信息
	 * @param showDialog
	 * @param bean
	 */
	public void getDetail2(boolean showDialog,DoctorBean bean){
		List<NameValuePair> body = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(this).getString("userId", "");
		body.add(new BasicNameValuePair("userId", userId));
		body.add(new BasicNameValuePair("doctorId", bean.getDoctorId()));
		
		RequestParams params = new RequestParams();
		params.addBodyParameter(body);
		ResultBody resultBody = new ResultBody();
		resultBody.setDoctorBean(bean);
		resultBody.setFlag(24);
		// Same endpoint as getDetailSend; only the flag, 24 here and 25 there, decides which
		// screen onSuccess opens.
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST + DemoApi.GETPAIDINFORMATION,
				params, resultBody);
	}
	/**
	 * 寄药
	 * @param showDialog
	 * @param bean
	 */
	public void getDetailSend(boolean showDialog,DoctorBean bean){
		List<NameValuePair> body = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(this).getString("userId", "");
		body.add(new BasicNameValuePair("userId", userId));
		body.add(new BasicNameValuePair("doctorId", bean.getDoctorId()));
		
		RequestParams params = new RequestParams();
		params.addBodyParameter(body);
		ResultBody resultBody = new ResultBody();
		resultBody.setDoctorBean(bean);
		resultBody.setFlag(25);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST + DemoApi.GETPAIDINFORMATION,
				params, resultBody);
	}
	@Override
	public void onSuccess(ResponseInfo<String> responseInfo, ResultBody ret) {
		// Responses with any code other than 1 are dropped without feedback; the DoctorBean
		// attached to the request is the object that is updated and forwarded.
		if(ret.getCode() == 1){
			if(ret.getFlag() == 23){
				Intent intent = new Intent(this, PayActivity.class);
				// isVip equal to 1 marks the user as a member with this doctor; the vip object is
				// then parsed and PayActivity opens at once, otherwise the paid-information
				// request follows with the same bean.
				ret.getDoctorBean().setVip(ret.getResult().optInt("isVip") == 1);
				if (ret.getDoctorBean().isVip()) {
					Vip vip = new Vip();
					vip = PaseUtil.getVipBean(ret.getResult().optJSONObject("vip"), vip);
					ret.getDoctorBean().setVip(vip);
					intent.putExtra("data", ret.getDoctorBean());
					intent.putExtra("ChatType", ret.getDoctorBean().getShowType());
					startActivityForResult(intent, 3);
					removeProgress();
				}else{
					getDetail2(true, ret.getDoctorBean());
				}
			}else if(ret.getFlag() == 24){
				// The pay details are parsed from the result and attached to the bean, and
				// PayActivity is started for result under request code 3 together with the chat
				// type.
				Intent intent = new Intent(this, PayActivity.class);
				PayBean payBean = new PayBean();
				payBean = PaseUtil.getPayDetail(ret.getResult(), payBean);
				payBean = PaseUtil.getPayDetail(ret.getResult(), payBean);
				ret.getDoctorBean().setPayBean(payBean);
				intent.putExtra("data", ret.getDoctorBean());
				intent.putExtra("ChatType", ret.getDoctorBean().getShowType());
				startActivityForResult(intent, 3);
			}else if(ret.getFlag() == 25){
				// For sending medicine, the account balance and pay details are wrapped in a
				// PaySendBean, and PaySendActivity is started without waiting for a result.
				Intent intent = new Intent(this,PaySendActivity.class);
				PaySendBean sendBean = new PaySendBean();
				sendBean.setAccountBalance(ret.getResult().optString("accountBalance"));
				PayBean payBean = new PayBean();
				payBean = PaseUtil.getPayDetail(ret.getResult(), payBean);
				sendBean.setPayBean(payBean);
				ret.getDoctorBean().setSendBean(sendBean);
				intent.putExtra("data", ret.getDoctorBean());
				startActivity(intent);
			}
		}
	}

	@Override
	public void onFailure(HttpException error, String msg, int flag) {
	}
}
