/*
 * Shows a paged doctor list that can be filtered by city, department, status and sort order, with
 * the request endpoint chosen by the fragment's tag. onCreateView wires four filter bars. Each bar
 * rebuilds a TitlePopup from its names; a choice updates one filter field and reloads from offset
 * 0. getDoctorList turns searchName, the paging values and, unless the tag is the search
 * fragment's, the four filters into POST parameters. Responses here only stop the refresh and
 * loading indicators; filling askAdapter is left to subclasses, which must also assign askAdapter
 * before onCreateView runs.
 */
package com.garvelor.patient.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvelor.patient.DataCenter;
import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.adapter.BaseDoctorAdapter;
import com.garvelor.patient.bean.CityBean;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.bean.RoomBean;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.popmenu.ActionItem;
import com.garvelor.patient.popmenu.TitlePopup;
import com.garvelor.patient.view.MyRefreshLayout;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BaseDoctorListfragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener,AdapterView.OnItemClickListener,MyRefreshLayout.OnLoadListener {
   /**
    * Never assigned in this class but used in onCreateView, so a subclass must create it first.
    */
   public BaseDoctorAdapter askAdapter;
  private ListView listView;
  public MyRefreshLayout myRefreshLayout;
  private TitlePopup titlePopup;
  private LinearLayout layout_dq;
  private LinearLayout layout_zt;
  private LinearLayout layout_px;
  private LinearLayout layout_ks;
  private TextView t_content,t_dq,t_zt,t_px,t_ks;
  private  String[] cityNames,roomNames;
  /**
   * The chosen position is sent as online, "0" or "1". Before any choice, online is the empty
   * string.
   */
  private String[] onlineNames={"忙碌","空闲"};
  /**
   * Position 0 sends orderPara "0"; position 1 is remapped to "2" in the popup listener.
   */
  private String[] orderNames={"智能","服务态度"};
  
  String cityId;
  String deptId;
  String online;
  String orderPara;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.doctor_list, null, false);
		initProgressView(getActivity(), v, inflater, R.id.out);
		t_content=(TextView) v.findViewById(R.id.t_content);
		layout_dq=(LinearLayout) v.findViewById(R.id.layout_dq);
		layout_zt=(LinearLayout) v.findViewById(R.id.layout_zt);
		layout_px=(LinearLayout) v.findViewById(R.id.layout_px);
		layout_ks=(LinearLayout) v.findViewById(R.id.layout_ks);
		t_dq=(TextView) v.findViewById(R.id.t_dq);
		t_zt=(TextView) v.findViewById(R.id.t_zt);
		t_px=(TextView) v.findViewById(R.id.t_px);
		t_ks=(TextView) v.findViewById(R.id.t_ks);
		layout_dq.setOnClickListener(this);
		layout_zt.setOnClickListener(this);
		layout_px.setOnClickListener(this);
		layout_ks.setOnClickListener(this);
		setRightImg(v, R.drawable.seach, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fragmentCallBack.onClick(BaseDoctorListfragment.this, 12, null);
				
			}
		});
		initBack(v, new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			getActivity().finish();
		}
	});
	// Must run before roomNames[0] is read below.
	initTop();
	myRefreshLayout = (MyRefreshLayout) v .findViewById(R.id.myRefreshLayout);
	myRefreshLayout.setOnRefreshListener(this);
	myRefreshLayout.setOnLoadListener(this);
	listView =myRefreshLayout.initListView(true,R.layout.listview_footer);
	// This throws if a subclass has not yet assigned askAdapter.
	askAdapter.setBitmapUtils(getBitmapUtils());
	listView.setAdapter(askAdapter);
	askAdapter.setItemCallBack(new BaseDoctorAdapter.ItemCallBack(){
	
	@Override
	public void callBack(int type, int position) {
		// Stores the type on the tapped item before forwarding that item, so the receiver sees the
		// updated showType.
		askAdapter.getArrayList().get(position).setShowType(type);
		fragmentCallBack.onClick(BaseDoctorListfragment.this, 2, askAdapter.getArrayList().get(position));
	}});
	
 	myRefreshLayout.setOnRefreshListener(this);
 	listView.setOnItemClickListener(this);
 	// The search fragment gets no default filters and no first load; it loads only when search is
 	// called.
 	if (!SearchDoctorListfragment.class.getName().equals(getTag())) {
 		String location=ConfigUtil.getPreferenceConfig(getActivity()).getString("location_set", "");
 		// getDefaultCity needs a non-empty city list, and the next line needs a non-empty room
 		// list, otherwise get(0) throws.
 		String cityIdAndName []=getDefaultCity(location);
 		cityId=cityIdAndName[0];
 		deptId=DataCenter.getIns().getRoomList().get(0).getDeptId();
	 	t_dq.setText(cityIdAndName[1]);
		t_ks.setText(roomNames[0]);
		online="";
		orderPara="0";
		myRefreshLayout.firstStartRef();
 	}
    return v;
	}
	/**
	 * Returns the first city whose name contains the stored location or is contained in it. For
	 * example, location "Shenzhen City" matches a city named "Shenzhen". An empty location matches
	 * the first city, because every string contains "". If nothing matches, it falls back to the
	 * first city.
	 */
	private String [] getDefaultCity(String location){
		for (CityBean cityBean : DataCenter.getIns().getCityList()) {
			if (cityBean.getName().contains(location)||location.contains(cityBean.getName())) {
				return new String[]{cityBean.getCityId(),cityBean.getName()};
			}
		}
		return new String[]{DataCenter.getIns().getCityList().get(0).getCityId(),DataCenter.getIns().getCityList().get(0).getName()};
	};
	private void initTop(){
    	  // Both name arrays follow the DataCenter list order, which lets the popup position index
    	  // straight back into getCityList or getRoomList.
    	  cityNames=new String[DataCenter.getIns().getCityList().size()];
    	  roomNames=new String[DataCenter.getIns().getRoomList().size()];
    	  for (int i = 0; i <cityNames.length; i++) {
			cityNames[i]=DataCenter.getIns().getCityList().get(i).getName();
		}
    	  for (int i = 0; i <roomNames.length; i++) {
  			roomNames[i]=DataCenter.getIns().getRoomList().get(i).getName();
  		}
    	
    };
    private void initData(final String [] names,final int type){
    	// The popup is rebuilt on every click, so its listener holds the names and type of the bar
    	// just tapped.
    	titlePopup = new TitlePopup(getActivity(), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,4);
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				// Type 1 is the city bar, 2 the department bar, 3 the status bar and 4 the sort
				// bar, matching the calls in onClick.
				if (type==1) {
					t_dq.setText(names[position]);
					cityId=DataCenter.getIns().getCityList().get(position).getCityId();	
				}else if (type==2) {
					t_ks.setText(names[position]);
					deptId=DataCenter.getIns().getRoomList().get(position).getDeptId();	
				}else if (type==3) {
					t_zt.setText(names[position]);
					online=position+"";
				}else if (type==4) {
					t_px.setText(names[position]);
					orderPara=position+"";
					if (orderPara.equals("1")) {
						orderPara="2";
					}
				}
				// Any filter change resets paging and reloads from offset 0 with the progress
				// dialog.
				myRefreshLayout.resetLoading();
				getDoctorList(true,0);
			}
		});
		for (String s : names) {
			titlePopup.addAction(new ActionItem(getActivity(), s, 0));
		}
    };
    /** 搜索*/
    public void search(String s){
    	// searchName stays in effect for every later refresh and page request.
    	searchName=s;
    	myRefreshLayout.firstStartRef();
    };
    
	 
    /**
     * This class only reads the field; onLoad sends it as the next page's offset. A subclass that
     * pages must advance it.
     */
    int startIndex=0;
    int pageSize=20;
    String searchName="";
    /**
     * The startIndex parameter shadows the field of the same name. The ResultBody is built with
     * flag 3 and the requested offset and passed to httpReq with the parameters.
     */
    public  void getDoctorList(boolean showDialog,int startIndex){
    	
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("searchName", searchName));
		nameValuePairs.add(new BasicNameValuePair("startIndex",startIndex+""));
		nameValuePairs.add(new BasicNameValuePair("pageSize", pageSize+""));
		if (!SearchDoctorListfragment.class.getName().equals(getTag())) {
			nameValuePairs.add(new BasicNameValuePair("cityId",cityId));
			nameValuePairs.add(new BasicNameValuePair("online",online));
			nameValuePairs.add(new BasicNameValuePair("deptId",deptId));
			nameValuePairs.add(new BasicNameValuePair("orderPara",orderPara));
		}
		
		RequestParams params = new RequestParams();
		params.addBodyParameter(nameValuePairs);
		ResultBody rg = new ResultBody();
		rg.setFlag(3);
		rg.setStartIndex(startIndex);
		// If the tag matches none of the four fragment classes, no request is sent.
		if (AskDoctorListfragment.class.getName().equals(getTag())) {
			httpReq(showDialog, HttpRequest.HttpMethod.POST,DemoApi.HOST+DemoApi.GETDOCOTORLIST, params,rg);	
		}else if (PrivataDoctorListfragment.class.getName().equals(getTag())) {
			//VIP专属
			httpReq(showDialog, HttpRequest.HttpMethod.POST,DemoApi.HOST+DemoApi.GETDOCOTORVIPLIST, params,rg);	
		}else if (YYDoctorListfragment.class.getName().equals(getTag())) {
			//预约
			httpReq(showDialog, HttpRequest.HttpMethod.POST,DemoApi.HOST+DemoApi.GETDOCOTORAPPOINTMENTLIST, params,rg);	
		}else if (SearchDoctorListfragment.class.getName().equals(getTag())) {
			httpReq(showDialog, HttpRequest.HttpMethod.POST,DemoApi.HOST+DemoApi.getSearchDocotorList, params,rg);	
		}
    };
    
    @Override
    public void reqData(boolean showDialog) {}
    
    @Override
    public void onHttpStart() {
    };
    
    @Override
	public void onSuccess(ResponseInfo<String> rs, ResultBody rgb) {
    	// Only stops the spinner and the page loading; subclasses fill the list.
    	myRefreshLayout.setRefreshing(false);
    	myRefreshLayout.setLoading(false);
	}
    @Override
    public void onFailure(HttpException paramHttpException, String paramString,int flag) {
    	// Clears both indicators just like onSuccess, so a failed page or refresh can be retried.
    	myRefreshLayout.setRefreshing(false);
    	myRefreshLayout.setLoading(false);
    };
	@Override
	public void onRefresh() {
		getDoctorList(false,0);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_dq:
			initData(cityNames,1);
			titlePopup.show(layout_dq);
			break;
		case R.id.layout_ks:
			initData(roomNames,2);
			titlePopup.show(layout_ks);
			break;
		case R.id.layout_zt:
			initData(onlineNames,3);
			titlePopup.show(layout_zt);
			break;
		case R.id.layout_px:
			initData(orderNames,4);
			titlePopup.show(layout_px);
			break;
		}

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		fragmentCallBack.onItemClick(this, position, askAdapter.getArrayList().get(position));
	}
	@Override
	public void onLoad() {
		// Loading is set before the request and cleared again in onSuccess or onFailure.
		myRefreshLayout.setLoading(true);
		getDoctorList(false,startIndex);
	} 
}
