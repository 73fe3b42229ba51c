/*
 * Runs the home tab: it sizes the banner and entry tiles, routes tile taps to the doctor list,
 * health and scan screens, and keeps the title bar's city in step with device location. Network
 * replies all come back through onSuccess, which tells requests apart by the flag set on their
 * ResultBody; the banner, area and department loads chain so that one pass fills the lists held in
 * DataCenter. The tag carried through the area and department requests decides whether the chain
 * ends by opening DoctorListActivity with that tag as its type. Location fixes arrive only between
 * onStart and onStop and become either a title update or a prompt to switch city.
 */
package com.garvelor.patient.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.service.LocationService;
import com.dtr.zxing.activity.CaptureActivity;
import com.garvelor.patient.DataCenter;
import com.garvelor.patient.DemoApi;
import com.garvelor.patient.MyApplication;
import com.garvelor.patient.R;
import com.garvelor.patient.activity.DoctorListActivity;
import com.garvelor.patient.activity.HealthActivity;
import com.garvelor.patient.activity.PayEndActivity;
import com.garvelor.patient.bean.CityBean;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.bean.RoomBean;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.view.RoundImageView;
import com.gc.flashview.FlashView;
import com.lidroid.xutils.a.util.StringUtil;
import com.lidroid.xutils.a.util.SystemUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainTab1 extends BaseFragment implements android.view.View.OnClickListener{

	
	TextView t_search;
	TextView t_nowcontent;
	private LinearLayout layout_ask;
	private LinearLayout layout_health;
	private LinearLayout layout_archives;
	private LinearLayout layout_mfask;
	private LinearLayout layout_order;
	private LinearLayout layout_private;
	RoundImageView roundImageView1;
	
	FlashView flashView;
	
	private LinearLayout layout_top;
	
	LinearLayout ts;
	
	/**
	 * Banner image URLs from the last successful load; while this is empty, onResume asks the
	 * server again.
	 */
	ArrayList<String>imgs=new ArrayList<>();;

	/**
	 * Created along with the fragment, so runnables posted from the location callback run on the
	 * thread that built the fragment.
	 */
	Handler mhandler=new Handler();
	@Override
	public void onUnReadNumChange2() {
		// Refreshes the banner text and logo from preferences after the base class handles the
		// unread-count change.
		super.onUnReadNumChange();
		updateContent();
	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.tab1, null, false);
		initProgressView(getActivity(), v, inflater, R.id.out);
		t_search=(TextView) v.findViewById(R.id.t_search);
		t_nowcontent=(TextView) v.findViewById(R.id.t_nowcontent);
		roundImageView1=(RoundImageView) v.findViewById(R.id.roundImageView1);
		updateContent();
		
		
		layout_top=(LinearLayout) v.findViewById(R.id.layout_top);
		layout_health=(LinearLayout) v.findViewById(R.id.layout_health);
		int width=SystemUtil.getWindowWidth(getActivity());
		// The banner strip is half the screen width tall, e.g. 540 px on a 1080 px wide screen.
		layout_top.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width/2));
		t_search.setOnClickListener(this);
		
		
		setleftImg(v, R.drawable.addresstab1);
		setRightImg(v, R.drawable.sweep,this);
		setRightTitle(v, "");
		// The title starts on the last chosen city, or a fixed default city name when none was
		// saved yet.
		String locationSet=ConfigUtil.getPreferenceConfig(getActivity()).getString("location_set", "杭州市");
		// The returned title view is kept so showLocation can later show the chosen city.
		locationView=setTitle(v, locationSet);
		
		
		layout_ask=(LinearLayout) v.findViewById(R.id.layout_ask);
		layout_archives=(LinearLayout) v.findViewById(R.id.layout_archives);
		layout_mfask=(LinearLayout) v.findViewById(R.id.layout_mfask);
		layout_order=(LinearLayout) v.findViewById(R.id.layout_order);
		layout_private=(LinearLayout) v.findViewById(R.id.layout_private);
		// Tile sizes keep an 8:9 height-to-width ratio; at width 1080 the free-ask tile is 539 by
		// 479 and the order tile is 269 by 239, integer division dropping the fractions.
		layout_mfask.setLayoutParams(new LinearLayout.LayoutParams((width-1)/2, (width-1)/2*8/9));
		layout_order.setLayoutParams(new LinearLayout.LayoutParams((width-3)/4, (width-3)/4*8/9));
		layout_health.setOnClickListener(this);
		layout_archives.setOnClickListener(this);
		layout_ask.setOnClickListener(this);
		layout_mfask.setOnClickListener(this);
		layout_order.setOnClickListener(this);
		layout_private.setOnClickListener(this);
		
		
		//头部图片
		flashView = (FlashView) v.findViewById(R.id.flashView);
        flashView.setEffect(2);
        // Shows the URLs cached by the previous banner load at once, before the network reply; a
        // saved value "a.jpg,b.jpg," splits into two entries because split drops trailing empty
        // strings.
        String[] cachedImgs=ConfigUtil.getPreferenceConfig(getActivity()).getString("imgs", "").split(",");
        List<String> imgList = Arrays.asList(cachedImgs);
        flashView.setImageUris(imgList);
		
        return v;
	}
	
	
	private void updateContent(){
		String content=ConfigUtil.getPreferenceConfig(getActivity()).getString("nowcontent", "");
		String logo=ConfigUtil.getPreferenceConfig(getActivity()).getString("logo", "");
		// With no saved text, both the logo and the text are hidden rather than left showing stale
		// values.
		if(StringUtil.isStringEmpty(content)){
			roundImageView1.setVisibility(View.GONE);
			t_nowcontent.setVisibility(View.GONE);
		}else{
			roundImageView1.setVisibility(View.VISIBLE);
			t_nowcontent.setVisibility(View.VISIBLE);
			// Loads the logo URL into the round view, with the default doctor drawable as
			// placeholder.
			bitmapUtils.displaySmall(roundImageView1, logo, R.drawable.mdoctor120);
			t_nowcontent.setText(content);
		}
	}
	
	/**
	 * Flag 1 routes the reply to the area branch of onSuccess; the tag travels unchanged and later
	 * picks the screen to open.
	 */
	private void reqGetAreList(boolean showDialog,int tag){
		RequestParams requestParams=new RequestParams();
		ResultBody resultBody=new ResultBody();
		resultBody.setFlag(1);
		resultBody.setTag(tag);
		String url=DemoApi.HOST+DemoApi.GETAREALIST;
		httpReq(showDialog, HttpRequest.HttpMethod.GET, url, requestParams, resultBody);
	}
	/**
	 * Flag 2 routes the reply to the department branch of onSuccess, carrying the same tag.
	 */
	private void reqGetEPTList(boolean showDialog,int tag){
		RequestParams requestParams=new RequestParams();
		ResultBody resultBody=new ResultBody();
		resultBody.setTag(tag);
		resultBody.setFlag(2);
		String url=DemoApi.HOST+DemoApi.GETDEPTLIST;
		httpReq(showDialog, HttpRequest.HttpMethod.GET, url, requestParams, resultBody);
	}

	@Override
	public void reqData(boolean showDialog) {
		
	}

	@Override
	public void onHttpStart() {
		
	}
	
	/**
	 * Flag 12 marks the banner request; its reply also starts the area load when no cities are
	 * cached.
	 */
	public void getImgs(boolean showDialog){
		RequestParams requestParams=new RequestParams();
		ResultBody  resultBody=new  ResultBody();
		resultBody.setFlag(12);
		String url=DemoApi.HOST+DemoApi.GETHOMEPAGEADVERTISEMENTLIST;
		httpReq(showDialog, HttpRequest.HttpMethod.GET, url, requestParams, resultBody);
		
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo, ResultBody resultBody) {
		// Replies whose code is not 1 are dropped silently, so no list is stored and no screen
		// opens.
		if(resultBody.getCode()==1){
			if(resultBody.getFlag()==1){
				ArrayList<CityBean> cityBeans=new ArrayList<>();
				JSONArray jsonArray=resultBody.getResult().optJSONArray("list");
				for(int i=0;i<jsonArray.length();i++){
					CityBean cityBean=new CityBean();
					JSONObject jsonObject=jsonArray.optJSONObject(i);
					cityBean.setCityId(jsonObject.optString("cityId"));
					cityBean.setCityIndex(jsonObject.optString("cityIndex"));
					cityBean.setId(jsonObject.optString("id"));
					cityBean.setIsShow(jsonObject.optString("isShow"));;
					cityBean.setName(jsonObject.optString("name"));
					cityBean.setProvinceId(jsonObject.optString("provinceId"));
					cityBeans.add(cityBean);
				}
			
				DataCenter.getIns().setCityList(cityBeans);
				// The department load follows only when no departments are cached and the tag is
				// not -2; a dialog is shown only for a tag of 0 or more, so the background tag -1
				// stays silent.
				if(resultBody.getTag()!=-2&&DataCenter.getIns().getRoomList().size()==0){
					reqGetEPTList(resultBody.getTag()>=0,resultBody.getTag());
				}
			}else if(resultBody.getFlag()==2){
				ArrayList<RoomBean> roomBeans=new ArrayList<>();
				JSONArray jsonArray=resultBody.getResult().optJSONArray("list");
				for(int i=0;i<jsonArray.length();i++){
					RoomBean roomBean=new RoomBean();
					JSONObject jsonObject=jsonArray.optJSONObject(i);
					roomBean.setCreateTime(jsonObject.optString("createTime"));
					roomBean.setDeptId(jsonObject.optString("deptId"));
					roomBean.setId(jsonObject.optString("id"));
					roomBean.setIsLeaf(jsonObject.optString("isLeaf"));
					roomBean.setName(jsonObject.optString("name"));
					roomBean.setParentId(jsonObject.optString("parentId"));
					roomBean.setSequence(jsonObject.optString("sequence"));
					roomBean.setUpdateTime(jsonObject.optString("updateTime"));
					roomBeans.add(roomBean);
				}
				DataCenter.getIns().setRoomList(roomBeans);
				// Only taps send a tag of 0 or more, so the background chain stores departments
				// without opening any screen.
				if(resultBody.getTag()>=0){
					Intent intent=new Intent(getActivity(),DoctorListActivity.class);
					intent.putExtra("type", resultBody.getTag());
					startActivity(intent);
				}
				
			}else if(resultBody.getFlag()==12){
				// Each URL is appended with a trailing comma, e.g. "a.jpg,b.jpg,", which is the
				// form read back in onCreateView.
				String joinedImgs="";
				imgs=new ArrayList<String>();
				JSONArray jsonArray=resultBody.getResult().optJSONArray("list");
				if(jsonArray!=null){
					for(int i=0;i<jsonArray.length();i++){
						String str=jsonArray.optJSONObject(i).optString("imgUrl");
						imgs.add(str);
						joinedImgs=joinedImgs+str+",";
					}
				}
				if(!StringUtil.isStringEmpty(joinedImgs)){
					joinedImgs.substring(0, joinedImgs.length());
				}
				// The cache is overwritten even when the reply has no list, which clears the
				// banners shown on the next start.
				ConfigUtil.getPreferenceConfig(getActivity()).setString("imgs", joinedImgs);
				flashView.setImageUris(imgs);
				// Continues the chain started by onResume so cities and departments are fetched
				// ahead of the first tap.
				if(DataCenter.getIns().getCityList().size()==0){
					reqGetAreList(false,-1);
				}
				
			}
		}
	}

	@Override
	public void onFailure(HttpException error, String msg, int flag) {
		
	}
	
	

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// The right title-bar button opens the QR scanner.
		case R.id.layout_right:
			startActivity(new Intent(getActivity(), CaptureActivity.class));
			break;
		case R.id.layout_mfask:
			Intent intentPay=new Intent(getActivity(),PayEndActivity.class);
			
			// Free ask goes straight to the payment end screen with pay type "6" and chat type 1,
			// without loading any lists.
			intentPay.putExtra("paytype", "6");
			intentPay.putExtra("ChatType", 1);
			startActivity(intentPay);
			
			break;
		case R.id.layout_ask:
			// The consult, order and private-doctor tiles share one pattern: load missing cities,
			// then missing departments, then open the doctor list with type 0, 2 or 3; when cities
			// load while departments are already cached, no screen opens on that tap.
			if(DataCenter.getIns().getCityList().size()==0){
				reqGetAreList(true,0);
			}else if(DataCenter.getIns().getRoomList().size()==0){
				reqGetEPTList(true,0);
			}else{
				Intent intentdoctor=new Intent(getActivity(),DoctorListActivity.class);
				intentdoctor.putExtra("type", 0);
				startActivity(intentdoctor);
			}
			break;
		case R.id.layout_order://预约挂号
			if(DataCenter.getIns().getCityList().size()==0){
				reqGetAreList(true,2);
			}else if(DataCenter.getIns().getRoomList().size()==0){
				reqGetEPTList(true,2);
			}else{
				Intent intentdoctor=new Intent(getActivity(),DoctorListActivity.class);
				intentdoctor.putExtra("type", 2);
				startActivity(intentdoctor);
			}
			break;
		case R.id.layout_private://私人医生签约
			if(DataCenter.getIns().getCityList().size()==0){
				reqGetAreList(true,3);
			}else if(DataCenter.getIns().getRoomList().size()==0){
				reqGetEPTList(true,3);
			}else{
				Intent intentdoctor=new Intent(getActivity(),DoctorListActivity.class);
				intentdoctor.putExtra("type", 3);
				startActivity(intentdoctor);
			}
			break;
		case R.id.layout_health:
			Intent intentHealth=new Intent(getActivity(),HealthActivity.class);
			intentHealth.putExtra("showType", 0);
			startActivity(intentHealth);
			break;
		case R.id.layout_archives:
			Intent intentArchives=new Intent(getActivity(),HealthActivity.class);
			intentArchives.putExtra("showType", 1);
			startActivity(intentArchives);
			break;
			
		// Search opens the doctor list with type 8 and needs no cached lists.
		case R.id.t_search:
			Intent intentSearch=new Intent(getActivity(),DoctorListActivity.class);
			intentSearch.putExtra("type", 8);
			startActivity(intentSearch);
		default:
			break;
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Retries the banner load on every resume until at least one image URL has arrived.
		if(imgs==null||imgs.size()==0){
			getImgs(false);
		}
	}


	AlertDialog alertDialog;
	public void showDialogLo(String title,String msg,String negative,DialogInterface.OnClickListener negativeListener,String neutral,DialogInterface.OnClickListener neutralListener) {
		// Closes any earlier location prompt so only one is on screen at a time.
		if(alertDialog!=null&&alertDialog.isShowing()){
			alertDialog.dismiss();
		}
		alertDialog = new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setMessage(msg)
		.setNegativeButton(negative, negativeListener)
		.setNeutralButton(neutral, neutralListener).show();
		
	}
	
	TextView locationView;
	//判断
	private void showLocation(){
		// Here location_set has an empty default, so a first run takes the matching branch and
		// adopts the detected city without asking.
		String locationSet=ConfigUtil.getPreferenceConfig(getActivity()).getString("location_set", "");
		String location=ConfigUtil.getPreferenceConfig(getActivity()).getString("location", "杭州市");
		// Three cases adopt the detected city silently: nothing chosen yet, nothing detected, or
		// the two already equal; any other pair prompts the user.
		if(StringUtil.isStringEmpty(locationSet)||StringUtil.isStringEmpty(location)||location.equals(locationSet)){
			if(!StringUtil.isStringEmpty(location)){
				ConfigUtil.getPreferenceConfig(getActivity()).setString("location_set", location);
				if(locationView!=null){
					locationView.setVisibility(View.VISIBLE);
					locationView.setText(location);
					// The change broadcast is sent only when a city is chosen for the first time,
					// since re-saving an equal city changes nothing.
					if(StringUtil.isStringEmpty(locationSet)){
						getActivity().sendBroadcast(new Intent(CID_CHANGE));
					}
				}
			}
		}else{
			// Cancel leaves both saved cities as they are, so the same prompt returns on the next
			// fix that still differs.
			showDialogLo("定位", "定位到当前位置为"+location+"，是否切换", "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				
				}
			}, "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Confirming stores the detected city as both chosen and current, then updates
					// the title and broadcasts the change.
					ConfigUtil.getPreferenceConfig(getActivity()).setString("location_set", location);
					ConfigUtil.getPreferenceConfig(getActivity()).setString("location", location);
					if(locationView!=null){
						locationView.setVisibility(View.VISIBLE);
						locationView.setText(location);
						getActivity().sendBroadcast(new Intent(CID_CHANGE));
					}
				}
			});
			
			
			
		}
		
	}
	
	
	public void refLocation(){
		showLocation();
	}
	
	public void logMsg(String str) {
		LogUtils.e(str);
	}
	private LocationService locationService;
	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation bdlocation) {
			// Fixes that are null, server errors or lack a city name are ignored, leaving the
			// saved location untouched.
			if (bdlocation != null
					&& bdlocation.getLocType() != BDLocation.TypeServerError) {
				
				bdlocation.getCountryCode();
				String city=bdlocation.getCity();
				if(!StringUtil.isStringEmpty(city)){
					logMsg(city);
					ConfigUtil.getPreferenceConfig(getActivity()).setString("location", city);
					// The location callback may arrive off the UI thread, so the title and dialog
					// work are posted through the handler.
					mhandler.post(new Runnable() {
						
						@Override
						public void run() {
							
							refLocation();
						}
					});
				}
			}

		}

	};
	@Override
	public void onStop() {
		// Unregistering before stopping means no late fix reaches a stopped fragment; onStart
		// registers again.
		locationService.unregisterListener(mListener); // 注销掉监听
		locationService.stop(); // 停止定位服务
		super.onStop();
	}
	@Override
	public void onStart() {
		super.onStart();

		// The location service is shared from the application object; onStart registers this
		// listener, applies the default options and starts it, and each start is matched by the
		// stop in onStop.
		locationService = MyApplication.getIns().locationService;
		//获取locationservice实例
		locationService.registerListener(mListener); 
		//注册监听
		locationService.setLocationOption(locationService.getDefaultLocationClientOption());
		locationService.start();
	}
	
	
	
	
}
