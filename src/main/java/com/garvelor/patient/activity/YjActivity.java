package com.garvelor.patient.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.OnFragmentCallBack;
import com.garvelor.patient.fragment.Yjfragment;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class YjActivity extends BaseActivity {
    private Yjfragment yjfragment;
    @Override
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
    public void showMainfragment() {
        // After the activity is recreated, the fragment manager may already hold the tagged
        // fragment, so a second one is not added on top.
        // A page that the manager restored is kept and gets its callback again; only a new one is added.
        Fragment restored = getSupportFragmentManager().findFragmentByTag(Yjfragment.class.getName());
        if (restored == null || yjfragment == null) {
            yjfragment = restored == null ? new Yjfragment() : (Yjfragment) restored;
            // Every callback from the fragment closes the activity, whatever the event code.
            yjfragment.setFragmentCallBack(new OnFragmentCallBack() {
                @Override
                public void onClick(Fragment f, int eventcode, Object args) {
                    finish();
                }
            });
            if (restored == null) getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, yjfragment, Yjfragment.class.getName()).commit();
        }
    }
    @Override
    public void reqData(boolean showDialog) {
    }

    @Override
    public void onHttpStart() {

    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo, ResultBody resultBody) {

    }

    @Override
    public void onFailure(HttpException e, String s, int flag) {

    }
}
