/*
 * Shows one of several doctor-list fragments, picked by the "type" intent extra, and routes their
 * callback flags to detail, review, other-record, search and payment screens. List fragments
 * replace the content container without a back-stack entry, while detail, search, review and
 * other-record fragments are added on top with one, so back returns to the list. Each show method
 * first looks the fragment up by its class-name tag, so a repeated tap does not stack a duplicate.
 * Payment starts with a POST from getDetail, getDetail2 or getDetailSend, and the flag stored in
 * the ResultBody (23, 24 or 25) tells onSuccess which screen to open when the reply arrives.
 */
package com.garvelor.patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

import com.dtr.zxing.activity.CaptureActivity;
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
import com.garvelor.patient.fragment.AskDoctorListfragment;
import com.garvelor.patient.fragment.DoctorDetailFragment;
import com.garvelor.patient.fragment.MyDoctorListfragment;
import com.garvelor.patient.fragment.OtherDoctorListfragment;
import com.garvelor.patient.fragment.PingListfragment;
import com.garvelor.patient.fragment.PrivataDoctorListfragment;
import com.garvelor.patient.fragment.SeachFragment;
import com.garvelor.patient.fragment.SearchDoctorListfragment;
import com.garvelor.patient.fragment.YYDoctorListfragment;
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

public class DoctorListActivity extends BaseActivity
{
	/**
	 * Kept so callbacks can call into the live instance; each of these fields is set only when its
	 * show method creates the fragment, so it stays null until then.
	 */
	private AskDoctorListfragment askDoctorListfragment;
	private MyDoctorListfragment myDoctorListfragment;
	private YYDoctorListfragment yyDoctorListfragment;
	private PrivataDoctorListfragment privataDoctorListfragment;
	private OtherDoctorListfragment otherDoctorListfragment;
	private SeachFragment seachFragment;
	private DoctorDetailFragment doctorDetailFragment;
	private PingListfragment pingListfragment;
	private SearchDoctorListfragment searchDoctorListfragment;
	/**
	 * Read once in onCreate: 0, 1, 2, 3 and 8 each pick a list, and any other value leaves the
	 * content container empty.
	 */
	private int ViewType;
	private static final int SCANNING_REQUEST_CODE = 125;

	/**
	 * Closes this screen after the base class has handled logout, so the doctor lists are not left
	 * open.
	 */
	@Override
	public void onLogout()
	{
		super.onLogout();
		this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.doctorlist);
		LayoutInflater inflater = LayoutInflater.from(this);
		// The default of 0 means the ask list opens when the caller gives no "type" extra.
		ViewType = getIntent().getIntExtra("type", 0);
		if (ViewType == 0)
		{
			showAskMain();
		} else if (ViewType == 1)
		{
			showMyMain();
		} else if (ViewType == 2)
		{
			showYYMain();
		} else if (ViewType == 3)
		{
			showPrivataMain();
		} else if (ViewType == 8)
		{
			showSearchDoctorListFragment();
		}
		this.initProgressView(this, inflater, R.id.out);
	}

	/**
	 * With issearch true the doctor is shown in a separate DoctorDetailActivity; otherwise a
	 * detail fragment is added over the current list with a back-stack entry, and its flags are
	 * handled in the switch below.
	 */
	public void showDoctorDetailfragment(DoctorBean bean, boolean issearch)
	{
		if (issearch)
		{
			Intent intent = new Intent(this, DoctorDetailActivity.class);
			intent.putExtra("data", bean);
			startActivity(intent);
		} else
		{
			if (this.getSupportFragmentManager().findFragmentByTag(DoctorDetailFragment.class.getName()) == null)
			{
				doctorDetailFragment = new DoctorDetailFragment();
				doctorDetailFragment.setDoctorBean(bean);
				doctorDetailFragment.setFragmentCallBack(new OnFragmentCallBack()
				{
					@Override
					public void onClick(android.support.v4.app.Fragment fragment, int flag, Object obj)
					{
						// Flag meanings: 5 opens the health screen, 9 starts the send-payment
						// request, 21 the payment flow, 19 reviews, 20 the ZhaoMu screen, 13
						// refreshes attention state, 16 other consultation records.
						switch (flag)
						{
							case 5:
								Intent intent = new Intent(DoctorListActivity.this, HealthActivity.class);
								intent.putExtra("data", (DoctorBean) obj);
								intent.putExtra("showType", 2);
								// Request code 1 pairs with onActivityResult, which passes the
								// returned Person to the detail fragment.
								DoctorListActivity.this.startActivityForResult(intent, 1);
								break;
							case 9:
							{
								DoctorBean bean = (DoctorBean) obj;
								getDetailSend(true, bean);
							}
								break;
							// 点击赠送和钻石服务
							case 21:
								DoctorBean doctorBean = (DoctorBean) obj;
								// ChatType must be stored before showPayActivity, because that
								// method reads the field rather than taking the type as an
								// argument.
								ChatType = doctorBean.getShowType();
								showPayActivity((DoctorBean) obj);
								break;
							// 跳转评论
							case 19:
							{
								showPingMain((DoctorBean) obj);
							}
								break;
							// 跳转招募
							case 20:
								showZhaoMuActivity((DoctorBean) obj);
							// 更新关注医生界面状态
							case 13:
								// 关注
							{
								// The My list is refreshed only when it is actually in the
								// fragment manager and the bean reports that its attention state
								// changed.
								if (DoctorListActivity.this.getSupportFragmentManager().findFragmentByTag(
										MyDoctorListfragment.class.getName()) != null)
								{
									DoctorBean bean = (DoctorBean) obj;
									if (bean.isAttentionChange())
									{
										myDoctorListfragment.refGz(bean);
									}
								}
							}
								break;
							// 显示其他问诊记录
							case 16:
							{
								showotherMain((DoctorBean) obj);
							}
								break;

							default:
								break;
						}
					}

					@Override
					public void onItemClick(Fragment fragment, int pos, Object obj)
					{
						super.onItemClick(fragment, pos, obj);
					}
				});
				this.getSupportFragmentManager().beginTransaction().addToBackStack(null)
						.add(R.id.layout_content, doctorDetailFragment, DoctorDetailFragment.class.getName()).commit();
			}
		}
	}

	/**
	 * Show type of the doctor whose payment is being started; every payment path sets it right
	 * before showPayActivity.
	 */
	int ChatType;

	/**
	 * Picks the first request from ChatType: for example 6 goes straight to getDetail2 (flag 24),
	 * while 2 first asks getDetail whether the user is a VIP (flag 23).
	 */
	private void showPayActivity(DoctorBean bean)
	{
		if (ChatType == 5 || ChatType == 6 || ChatType == 7 || ChatType == 8)
		{
			getDetail2(true, bean);
		} else
		{
			getDetail(true, bean);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the health screen's reply (request 1) with result code 1 is handled; the null check
		// covers a detail fragment that was never created.
		if (requestCode == 1 && resultCode == 1)
		{
			Person person = (Person) data.getSerializableExtra("data");
			if (doctorDetailFragment != null)
			{
				doctorDetailFragment.baodao(person);
			}
		}
	}

	public void hideSearchKeyboard()
	{
		// Checks the tag before touching the field, since seachFragment is null until
		// showSeachFragment has run.
		if (this.getSupportFragmentManager().findFragmentByTag(SeachFragment.class.getName()) != null)
		{
			seachFragment.hideKeyboard();
		}
	}

	/**
	 * Adds the review list over the detail screen with a back-stack entry; its click callback does
	 * nothing.
	 */
	private void showPingMain(DoctorBean bean)
	{
		if (this.getSupportFragmentManager().findFragmentByTag(PingListfragment.class.getName()) == null)
		{
			pingListfragment = new PingListfragment();
			pingListfragment.setDoctorBean(bean);
			pingListfragment.setFragmentCallBack(new OnFragmentCallBack()
			{
				@Override
				public void onClick(android.support.v4.app.Fragment fragment, int flag, Object obj)
				{

				}
			});
			this.getSupportFragmentManager().beginTransaction().addToBackStack(null)
					.add(R.id.layout_content, pingListfragment, PingListfragment.class.getName()).commit();
		}
	}

	/**
	 * Opens the ZhaoMu screen for the given doctor; nothing is returned to this activity.
	 */
	private void showZhaoMuActivity(DoctorBean bean)
	{
		Intent intent = new Intent(this, ZhaoMuActivity.class);
		intent.putExtra("data", bean);
		startActivity(intent);
	}

	/**
	 * Adds the search box over the current list; the typed text goes to the first list found,
	 * checked in the order ask, YY, private, and is dropped if none of those three is shown.
	 */
	private void showSeachFragment()
	{
		if (this.getSupportFragmentManager().findFragmentByTag(SeachFragment.class.getName()) == null)
		{
			seachFragment = new SeachFragment();
			seachFragment.setFragmentCallBack(new OnFragmentCallBack()
			{
				@Override
				public void onClick(android.support.v4.app.Fragment fragment, int flag, Object obj)
				{
					String searchText = (String) obj;
					if (DoctorListActivity.this.getSupportFragmentManager().findFragmentByTag(
							AskDoctorListfragment.class.getName()) != null)
					{
						askDoctorListfragment.search(searchText);
					} else if (DoctorListActivity.this.getSupportFragmentManager().findFragmentByTag(
							YYDoctorListfragment.class.getName()) != null)
					{
						yyDoctorListfragment.search(searchText);
					} else if (DoctorListActivity.this.getSupportFragmentManager().findFragmentByTag(
							PrivataDoctorListfragment.class.getName()) != null)
					{
						privataDoctorListfragment.search(searchText);
					}
				}
			});
			this.getSupportFragmentManager().beginTransaction().addToBackStack(null)
					.add(R.id.layout_content, seachFragment, SeachFragment.class.getName()).commit();
		}
	}

	/**
	 * The My list's flag 25 opens the QR scanner, and tapping an item opens the doctor detail
	 * fragment.
	 */
	private void showMyMain()
	{
		if (this.getSupportFragmentManager().findFragmentByTag(MyDoctorListfragment.class.getName()) == null)
		{
			myDoctorListfragment = new MyDoctorListfragment();
			myDoctorListfragment.setFragmentCallBack(new OnFragmentCallBack()
			{
				@Override
				public void onClick(android.support.v4.app.Fragment fragment, int flag, Object obj)
				{
					if (flag == 25)
					{
						Intent intent = new Intent();
						intent.setClass(DoctorListActivity.this, CaptureActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP reuses an existing scanner instance in the task
						// instead of stacking another.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						DoctorListActivity.this.startActivityForResult(intent, SCANNING_REQUEST_CODE);
					}
				}

				@Override
				public void onItemClick(Fragment fragment, int pos, Object obj)
				{
					super.onItemClick(fragment, pos, obj);
					hideSearchKeyboard();
					DoctorBean bean = (DoctorBean) obj;
					showDoctorDetailfragment(bean, false);
				}
			});
			// Uses replace without a back-stack entry, so this list is the base screen of the
			// activity.
			this.getSupportFragmentManager().beginTransaction()
					.replace(R.id.layout_content, myDoctorListfragment, MyDoctorListfragment.class.getName()).commit();
		}
	}

	private void showPrivataMain()
	{
		if (this.getSupportFragmentManager().findFragmentByTag(PrivataDoctorListfragment.class.getName()) == null)
		{
			privataDoctorListfragment = new PrivataDoctorListfragment();
			privataDoctorListfragment.setFragmentCallBack(new OnFragmentCallBack()
			{
				// Flag 2 starts payment for the tapped doctor and flag 12 opens the search box;
				// other flags are ignored.
				@Override
				public void onClick(android.support.v4.app.Fragment fragment, int flag, Object obj)
				{
					// 私人医生
					if (flag == 2)
					{
						DoctorBean doctorBean = (DoctorBean) obj;
						ChatType = doctorBean.getShowType();
						showPayActivity((DoctorBean) obj);
					} else if (flag == 12)
					{
						showSeachFragment();
					}
				}

				@Override
				public void onItemClick(Fragment fragment, int pos, Object obj)
				{
					super.onItemClick(fragment, pos, obj);
					hideSearchKeyboard();
					DoctorBean bean = (DoctorBean) obj;
					showDoctorDetailfragment(bean, false);
				}
			});
			this.getSupportFragmentManager().beginTransaction()
					.replace(R.id.layout_content, privataDoctorListfragment, PrivataDoctorListfragment.class.getName())
					.commit();
		}
	}

	/**
	 * Same wiring as the private list: flag 2 pays, flag 12 searches, and an item tap opens the
	 * detail fragment.
	 */
	private void showYYMain()
	{
		if (this.getSupportFragmentManager().findFragmentByTag(YYDoctorListfragment.class.getName()) == null)
		{
			yyDoctorListfragment = new YYDoctorListfragment();
			yyDoctorListfragment.setFragmentCallBack(new OnFragmentCallBack()
			{
				@Override
				public void onClick(android.support.v4.app.Fragment fragment, int flag, Object obj)
				{
					if (flag == 2)
					{
						DoctorBean doctorBean = (DoctorBean) obj;
						ChatType = doctorBean.getShowType();
						showPayActivity((DoctorBean) obj);
					} else if (flag == 12)
					{
						showSeachFragment();
					}
				}

				@Override
				public void onItemClick(Fragment fragment, int pos, Object obj)
				{
					super.onItemClick(fragment, pos, obj);
					hideSearchKeyboard();
					DoctorBean bean = (DoctorBean) obj;
					showDoctorDetailfragment(bean, false);
				}
			});
			this.getSupportFragmentManager().beginTransaction()
					.replace(R.id.layout_content, yyDoctorListfragment, YYDoctorListfragment.class.getName()).commit();
		}
	}

	/**
	 * Lists other consultation records over the detail screen; choosing one closes this list and
	 * reloads the detail fragment with the chosen doctor.
	 */
	private void showotherMain(DoctorBean doctorBean)
	{
		if (this.getSupportFragmentManager().findFragmentByTag(OtherDoctorListfragment.class.getName()) == null)
		{
			otherDoctorListfragment = new OtherDoctorListfragment();
			otherDoctorListfragment.setDoctorBean(doctorBean);
			otherDoctorListfragment.setFragmentCallBack(new OnFragmentCallBack()
			{
				@Override
				public void onClick(android.support.v4.app.Fragment fragment, int flag, Object obj)
				{

				}

				@Override
				public void onItemClick(Fragment fragment, int pos, Object obj)
				{
					super.onItemClick(fragment, pos, obj);
					// Pops the top back-stack entry, which returns to the detail fragment when
					// this list is the last one added.
					otherDoctorListfragment.getFragmentManager().popBackStack();
					// doctorDetailFragment is set here because this list is only opened from the
					// detail fragment's flag 16.
					doctorDetailFragment.ref((DoctorBean) obj);
				}
			});
			this.getSupportFragmentManager().beginTransaction().addToBackStack(null)
					.add(R.id.layout_content, otherDoctorListfragment, OtherDoctorListfragment.class.getName())
					.commit();
		}
	}

	/**
	 * Ask list, the default view for type 0; flag 2 pays, flag 12 searches, and an item tap opens
	 * the detail fragment.
	 */
	private void showAskMain()
	{
		if (this.getSupportFragmentManager().findFragmentByTag(AskDoctorListfragment.class.getName()) == null)
		{
			askDoctorListfragment = new AskDoctorListfragment();
			askDoctorListfragment.setFragmentCallBack(new OnFragmentCallBack()
			{
				@Override
				public void onClick(android.support.v4.app.Fragment fragment, int flag, Object obj)
				{
					if (flag == 2)
					{
						DoctorBean doctorBean = (DoctorBean) obj;
						ChatType = doctorBean.getShowType();
						showPayActivity((DoctorBean) obj);
					} else if (flag == 12)
					{
						showSeachFragment();
					}
				}

				@Override
				public void onItemClick(Fragment fragment, int pos, Object obj)
				{
					super.onItemClick(fragment, pos, obj);
					hideSearchKeyboard();
					DoctorBean bean = (DoctorBean) obj;
					showDoctorDetailfragment(bean, false);
				}
			});
			this.getSupportFragmentManager().beginTransaction()
					.replace(R.id.layout_content, askDoctorListfragment, AskDoctorListfragment.class.getName())
					.commit();
		}
	}

	/**
	 * Search result list for type 8; unlike the other lists, its item taps pass true, so the
	 * doctor opens in DoctorDetailActivity.
	 */
	private void showSearchDoctorListFragment()
	{
		if (this.getSupportFragmentManager().findFragmentByTag(SearchDoctorListfragment.class.getName()) == null)
		{
			searchDoctorListfragment = new SearchDoctorListfragment();
			searchDoctorListfragment.setFragmentCallBack(new OnFragmentCallBack()
			{
				@Override
				public void onClick(android.support.v4.app.Fragment fragment, int flag, Object obj)
				{
					if (flag == 2)
					{
						DoctorBean doctorBean = (DoctorBean) obj;
						ChatType = doctorBean.getShowType();
						showPayActivity((DoctorBean) obj);
					} else if (flag == 12)
					{
						showSeachFragment();
					}
				}

				@Override
				public void onItemClick(Fragment fragment, int pos, Object obj)
				{
					super.onItemClick(fragment, pos, obj);
					hideSearchKeyboard();
					DoctorBean bean = (DoctorBean) obj;
					showDoctorDetailfragment(bean, true);
				}
			});
			this.getSupportFragmentManager().beginTransaction()
					.replace(R.id.layout_content, searchDoctorListfragment, SearchDoctorListfragment.class.getName())
					.commit();
		}
	}

	/**
	 * Relaunches this activity with type 8, which onCreate maps to the search result list.
	 */
	private void startSearchDoctorListActivity()
	{
		Intent intentSearch = new Intent(this, DoctorListActivity.class);
		intentSearch.putExtra("type", 8);
		startActivity(intentSearch);
	}

	/**
	 * Posts userId and doctorId, with userId read from preferences and empty if none is saved;
	 * flag 25 makes onSuccess open PaySendActivity.
	 */
	public void getDetailSend(boolean showDialog, DoctorBean doctorBean)
	{
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(this).getString("userId", "");
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("doctorId", doctorBean.getDoctorId()));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setDoctorBean(doctorBean);
		resultBody.setFlag(25);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST + DemoApi.GETPAIDINFORMATION, requestParams, resultBody);
	}

	/**
	 * VIP check for the pay flow, tagged with flag 23; the progress view stays up after the reply,
	 * so onSuccess removes it itself on each outcome except the non-VIP one, which carries on into
	 * getDetail2.
	 */
	public void getDetail(boolean showDialog, DoctorBean doctorBean)
	{
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(this).getString("userId", "");
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("doctorId", doctorBean.getDoctorId()));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setDoctorBean(doctorBean);
		resultBody.setFlag(23);
		resultBody.setRemoveProgress(false);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST + DemoApi.GETVIPBYUSERIDDOCTORID, requestParams, resultBody);
	}

	/**
	 * Fetches paid information for a direct payment, tagged with flag 24, which leads onSuccess to
	 * PayActivity with a PayBean.
	 */
	public void getDetail2(boolean showDialog, DoctorBean doctorBean)
	{
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String userId = ConfigUtil.getPreferenceConfig(this).getString("userId", "");
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("doctorId", doctorBean.getDoctorId()));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setDoctorBean(doctorBean);
		resultBody.setFlag(24);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST + DemoApi.GETPAIDINFORMATION, requestParams, resultBody);
	}

	@Override
	public void reqData(boolean showDialog)
	{

	}

	@Override
	public void onHttpStart()
	{

	}

	@Override
	public void onSuccess(ResponseInfo<String> arg0, ResultBody resultBody)
	{
		// Responses whose code is not 1 open no screen; the base has shown the server's message. The
		// VIP check kept its progress view, so a refused one removes it here.
		if (resultBody.getCode() != 1 && resultBody.getFlag() == 23)
		{
			removeProgress();
		}
		// Trace for flag 23: isVip 1 parses the vip object and opens PayActivity with request 3;
		// isVip 0 sends getDetail2, whose flag 24 reply then opens PayActivity with the pay
		// details.
		if (resultBody.getCode() == 1)
		{
			if (resultBody.getFlag() == 23)
			{
				Intent intent = new Intent(DoctorListActivity.this, PayActivity.class);
				// optInt returns 0 when "isVip" is missing, so a reply without it is treated as
				// non-VIP.
				resultBody.getDoctorBean().setVip(resultBody.getResult().optInt("isVip") == 1);
				if (resultBody.getDoctorBean().isVip())
				{
					Vip vip = new Vip();
					vip = PaseUtil.getVipBean(resultBody.getResult().optJSONObject("vip"), vip);
					resultBody.getDoctorBean().setVip(vip);
					intent.putExtra("data", resultBody.getDoctorBean());
					intent.putExtra("ChatType", resultBody.getDoctorBean().getShowType());
					startActivityForResult(intent, 3);
					removeProgress();
				} else
				{
					getDetail2(true, resultBody.getDoctorBean());
				}
			} else if (resultBody.getFlag() == 24)
			{
				Intent intent = new Intent(DoctorListActivity.this, PayActivity.class);
				PayBean payBean = new PayBean();
				// optString gives an empty string when accountBalance is absent; the bean returned
				// by getPayDetail replaces the local one.
				payBean.setAccountBalance(resultBody.getResult().optString("accountBalance"));
				payBean = PaseUtil.getPayDetail(resultBody.getResult(), payBean);

				resultBody.getDoctorBean().setPayBean(payBean);
				intent.putExtra("data", resultBody.getDoctorBean());
				intent.putExtra("ChatType", resultBody.getDoctorBean().getShowType());
				startActivityForResult(intent, 3);
			} else if (resultBody.getFlag() == 25)
			{
				// Send payment opens PaySendActivity without a request code, so its result does
				// not come back here.
				Intent intent = new Intent(DoctorListActivity.this, PaySendActivity.class);

				PaySendBean sendBean = new PaySendBean();
				sendBean.setAccountBalance(resultBody.getResult().optString("accountBalance"));
				PayBean payBean = new PayBean();
				payBean = PaseUtil.getPayDetail(resultBody.getResult(), payBean);
				sendBean.setPayBean(payBean);
				resultBody.getDoctorBean().setSendBean(sendBean);
				intent.putExtra("data", resultBody.getDoctorBean());
				startActivity(intent);
			}
		}
	}

	@Override
	public void onFailure(HttpException arg0, String arg1, int requestFlag)
	{

	}
}
