package com.garvelor.patient.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.OnFragmentCallBack;
import com.garvelor.patient.fragment.Aboutfragment;
import com.garvelor.patient.fragment.Servicefragment;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Hosts Servicefragment in the common layout; any click the fragment reports closes the activity.
 */
public class ServiceActivity extends BaseActivity{
	private Servicefragment servicefragment;
	public void onLogout() {
		super.onLogout();
		finish();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonlayout);
		showMainfragment();
	}
	public void showMainfragment(){
		// Lookup and replace both use Aboutfragment's class name as the tag, so a Servicefragment
		// restored by the manager is found and kept.
		// A page that the manager restored is kept and gets its callback again; only a new one is added.
		Fragment restored=getSupportFragmentManager().findFragmentByTag(Aboutfragment.class.getName());
		if (restored==null||servicefragment==null) {
			servicefragment=restored==null?new Servicefragment():(Servicefragment) restored;
			servicefragment.setFragmentCallBack(new OnFragmentCallBack() {
				public void onClick(Fragment fragment, int id, Object object) {
					finish();
				}
			});
			if (restored==null) getSupportFragmentManager().beginTransaction()
			.replace(R.id.layout_content, servicefragment, Aboutfragment.class.getName()).commit();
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
