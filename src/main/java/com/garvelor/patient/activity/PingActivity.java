/*
 * Hosts one Pingfragment in the common layout and passes it the DoctorBean and type string read
 * from the launch intent. The fragment reports back through OnFragmentCallBack.
 */
package com.garvelor.patient.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.OnFragmentCallBack;
import com.garvelor.patient.fragment.Pingfragment;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class PingActivity extends BaseActivity{
	String type;
	Pingfragment pingfragment;
	public DoctorBean getDoctorBean() {
		return doctorBean;
	}

	public void onLogout() {
		super.onLogout();
		finish();
	}
	public void setDoctorBean(DoctorBean doctorBean) {
		this.doctorBean = doctorBean;
	}

	/**
	 * Filled from the "data" extra in onCreate and handed to the fragment; the public getter and
	 * setter let other code read or replace it.
	 */
	private DoctorBean doctorBean;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonlayout);
		// Both extras must be read before showMainfragment, which copies them into the fragment.
		doctorBean=(DoctorBean) getIntent().getSerializableExtra("data");
		type=getIntent().getStringExtra("type");
		showMainfragment();
	}
	public void showMainfragment(){
		// The tag check keeps a fragment the manager already restored instead of adding a second
		// one.
		// A page that the manager restored is kept and gets its fields and callback again; only a
		// new one is added.
		Fragment restored=getSupportFragmentManager().findFragmentByTag(Pingfragment.class.getName());
		// When the fragment is already found and the field is already set, as on a second call
		// within the same instance, nothing is done.
		if (restored==null||pingfragment==null) {
			pingfragment=restored==null?new Pingfragment():(Pingfragment) restored;
			pingfragment.setType(type);
			pingfragment.setDoctorBean(doctorBean);
			// Every click the fragment reports closes this screen, whatever its id or object.
			pingfragment.setFragmentCallBack(new OnFragmentCallBack() {
				public void onClick(Fragment fragment, int id, Object object) {
					finish();
				}
			});
			
			   if (restored==null) getSupportFragmentManager().beginTransaction()
			    .replace(R.id.layout_content,pingfragment, Pingfragment.class.getName())
			    .commit();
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
		
	}
	@Override
	public void onFailure(HttpException arg0, String arg1, int flag) {
		
	}
	
}
