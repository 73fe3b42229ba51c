/*
 * Lists the user's orders in three swipeable tabs (unfinished, current service and history), each
 * backed by its own list fragment whose item taps come back through OnFragmentCallBack. An unpaid
 * order reopens payment in PayEndActivity, an ongoing consultation opens its discussion chat, and
 * a state "1" order of type "3" starts a two-step lookup. That lookup first fetches VIP data for
 * the user and doctor (flag 23). A VIP goes straight to PayActivity; otherwise getDetail2 fetches
 * payment details (flag 24) before PayActivity opens. onSuccess tells the two replies apart by the
 * flag each request stored in its ResultBody.
 */
package com.garvelor.patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.OrderItem;
import com.garvelor.patient.bean.PayBean;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.bean.Vip;
import com.garvelor.patient.callback.OnFragmentCallBack;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.fragment.HistoryOrderListfragment;
import com.garvelor.patient.fragment.NowServiceListfragment;
import com.garvelor.patient.fragment.UnComListfragment;
import com.garvelor.patient.util.PaseUtil;
import com.lidroid.xutils.a.util.StringUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.viewpagerindicator.TabPageIndicator;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SampleTabsDefault extends BaseActivity {
	/**
	 * Tab titles in page order; the array's length is also the page count and the modulus the
	 * adapter uses.
	 */
	private static final String[] CONTENT = new String[] { "未完成订单", "当前服务", "历史服务" };
    HistoryOrderListfragment historyOrderListfragment;
    NowServiceListfragment nowServiceListfragment;
    UnComListfragment unComListfragment;
    /**
     * Request code for every PayEndActivity launch; onActivityResult only passes results on to the
     * base class.
     */
    int requestCode=456;
    /**
     * Pages by position: index 0 is unfinished, 1 is current service and 2 is history, matching
     * the CONTENT order.
     */
    ArrayList<Fragment> arrayList=new ArrayList<Fragment>();
	public void onLogout() {
		super.onLogout();
		finish();
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_tabs);
		initProgressView(this, LayoutInflater.from(this), R.id.out);
		unComListfragment=new UnComListfragment();
		unComListfragment.setFragmentCallBack(new OnFragmentCallBack() {
			@Override
			public void onClick(Fragment fragment, int id, Object object) {
				
			}
			public void onItemClick(Fragment fragment, int position,
					Object object) {
				
				super.onItemClick(fragment, position, object);
				
				OrderItem orderItem=(OrderItem) object;
				
				// Only unpaid orders (state "0") of type 1, 4, 2 or 5 reopen payment. paytype
				// becomes "1" when the order's pay type is "2" and "0" otherwise. ChatType is 1
				// for types 1 and 4 and 2 for types 2 and 5. Example: state "0", type "5" and pay
				// type "2" give paytype "1" and ChatType 2.
				if (orderItem.getState().equals("0")) {
					if (orderItem.getType().equals("1")||orderItem.getType().equals("4")) {
						Intent intent=new Intent(SampleTabsDefault.this, PayEndActivity.class);
						intent.putExtra("paytype", orderItem.getPayType().equals("2")?"1":"0");
						intent.putExtra("ChatType", 1);
						intent.putExtra("data", orderItem);
						startActivityForResult(intent, requestCode);
					}else if (orderItem.getType().equals("2")||orderItem.getType().equals("5")) {
						Intent intent=new Intent(SampleTabsDefault.this, PayEndActivity.class);
						intent.putExtra("paytype", orderItem.getPayType().equals("2")?"1":"0");
						intent.putExtra("ChatType", 2);
						intent.putExtra("data", orderItem);
						startActivityForResult(intent, requestCode);
					}
				}else if (orderItem.getState().equals("1")) {
					if (orderItem.getType().equals("3")) {
						// The order item itself is passed as the DoctorBean, so its doctor id goes
						// into the request.
						getDetail(true, orderItem);
					}
				} 
				
				
			}
		});
		nowServiceListfragment=new NowServiceListfragment();
		nowServiceListfragment.setFragmentCallBack(new OnFragmentCallBack() {
			@Override
			public void onClick(Fragment fragment, int id, Object object) {
				
			}
			public void onItemClick(Fragment fragment, int position,
					Object object) {
				super.onItemClick(fragment, position, object);
				
				
				OrderItem orderItem=(OrderItem) object;
				// A chat opens only when every check passes: the state is not "0", the state name
				// matches exactly, the type is 1, 7 or 10, and the discussion id is non-empty. Any
				// other tap does nothing beyond the base callback.
				if (!orderItem.getState().equals("0")) {
					if (orderItem.getStateName().equals("咨询中")) {
						if (orderItem.getType().equals("1")||orderItem.getType().equals("7")||orderItem.getType().equals("10")) {
							if (!StringUtil.isStringEmpty(orderItem.getDiscussionId())) {
								RongIM.getInstance().startDiscussionChat(SampleTabsDefault.this, orderItem.getDiscussionId(), "");
							}
						}
					}
					
				}
				
			}
		});
		historyOrderListfragment=new HistoryOrderListfragment();
		historyOrderListfragment.setFragmentCallBack(new OnFragmentCallBack() {
			@Override
			public void onClick(Fragment fragment, int id, Object object) {
				
			}
			public void onItemClick(Fragment fragment, int position,
					Object object) {
				super.onItemClick(fragment, position, object);
				
				
               OrderItem orderItem=(OrderItem) object;
               
               if (!orderItem.getState().equals("0")) {
            	   if (orderItem.getState().equals("1")) {
        				
        			}
				}
				
			}
		});
		// The order of these additions must match CONTENT, since getItem indexes this list by tab
		// position.
		arrayList.add(unComListfragment);
		arrayList.add(nowServiceListfragment);
		arrayList.add(historyOrderListfragment);
		
		setTitle(this, "我的订单");
		
		initBack(this, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
        FragmentPagerAdapter adapter = new OrderTabsAdapter(getSupportFragmentManager());

        ViewPager pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
        // With three tabs, an offscreen limit of 3 keeps every page alive, so switching tabs does
        // not rebuild the lists.
        pager.setOffscreenPageLimit(3);
        // The indicator is bound after the adapter is set, so it can take its titles from
        // getPageTitle.
        indicator.setViewPager(pager);
	}
	class OrderTabsAdapter extends FragmentPagerAdapter {

        public OrderTabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The modulo keeps the index within the three pages; since getCount returns 3,
            // positions are already 0 to 2.
            return arrayList.get(position % CONTENT.length);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }
	@Override
	public void reqData(boolean isShowdialog) {
		
	}
	@Override
	public void onHttpStart() {
		
	}
	@Override
	public void onSuccess(ResponseInfo<String> arg0, ResultBody resultBody) {
		// Replies whose code is not 1 are ignored here.
		if (resultBody.getCode() == 1) {
			if (resultBody.getFlag() == 23) {
				Intent intent = new Intent(this, PayActivity.class);
			
				
					// The VIP flag is true only when isVip equals 1; a missing key reads as 0 and
					// so counts as not VIP.
					resultBody.getDoctorBean().setVip(
							resultBody.getResult().optInt("isVip") == 1);
				
				if (resultBody.getDoctorBean().isVip()) {
					Vip vip = new Vip();
					vip = PaseUtil.getVipBean(
							resultBody.getResult().optJSONObject("vip"), vip);
					resultBody.getDoctorBean().setVip(vip);
					intent.putExtra("data", resultBody.getDoctorBean());
					intent.putExtra("ChatType", 9);
					// getDetail turned off progress removal for this reply, so the VIP path
					// removes the progress view here after launching payment.
					startActivityForResult(intent, 3);
					removeProgress();
				} else {
					// For a non-VIP, the second request is chained with the same DoctorBean, and
					// its reply arrives as flag 24.
					getDetail2(true, resultBody.getDoctorBean());
				}
			}else if (resultBody.getFlag() == 24) {
				Intent intent = new Intent(this, PayActivity.class);
				PayBean payBean=new PayBean();
				// The balance is set first, and then PaseUtil.getPayDetail fills the rest of the
				// bean from the same result object.
				payBean.setAccountBalance(resultBody.getResult().optString("accountBalance"));
				payBean=PaseUtil.getPayDetail(resultBody.getResult(), payBean);
				resultBody.getDoctorBean().setPayBean(payBean);
				intent.putExtra("data",resultBody. getDoctorBean());
				intent.putExtra("ChatType", 9);
				startActivityForResult(intent, 3);
			}
		}
	}
	@Override
	public void onFailure(HttpException arg0, String arg1, int flag) {
		
	}
	
	/**
	 * Posts the userId from preferences ("" if absent) and the doctor id, and tags the reply with
	 * flag 24 so onSuccess sends it to payment.
	 */
	public void getDetail2(boolean showDialog,DoctorBean doctorBean) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(this).getString(
				"userId", "");
		
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("doctorId", doctorBean.getDoctorId()));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setDoctorBean(doctorBean);
		resultBody.setFlag(24);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.GETPAIDINFORMATION, requestParams, resultBody);
	}
	public void getDetail(boolean showDialog,DoctorBean doctorBean) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(this).getString(
				"userId", "");
		
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("doctorId", doctorBean.getDoctorId()));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setDoctorBean(doctorBean);
		resultBody.setFlag(23);
		// Keeps the progress view after this reply, because the flag 23 handler may chain
		// getDetail2; only the VIP branch removes it.
		resultBody.setRemoveProgress(false);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.GETVIPBYUSERIDDOCTORID, requestParams, resultBody);
	}

}
