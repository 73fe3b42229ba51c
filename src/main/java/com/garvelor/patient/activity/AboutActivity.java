package com.garvelor.patient.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.OnFragmentCallBack;
import com.garvelor.patient.fragment.Aboutfragment;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity {

    private Aboutfragment aboutfragment;

    @Override
    public void onLogout() {
        super.onLogout();
        // The about page is closed after logout.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonlayout);
        showMainfragment();
    }

    public void showMainfragment() {
        // After recreation the fragment manager restores the tagged fragment, so it is not added
        // twice.
        // A page that the manager restored is kept and gets its callback again; only a new one is added.
        Fragment restored = getSupportFragmentManager().findFragmentByTag(Aboutfragment.class.getName());
        if (restored == null || aboutfragment == null) {
            aboutfragment = restored == null ? new Aboutfragment() : (Aboutfragment) restored;
            aboutfragment.setFragmentCallBack(new OnFragmentCallBack() {

                @Override
                public void onClick(Fragment fragment, int type, Object result) {
                    // Any callback from the fragment closes the page, whatever its type.
                    finish();
                }
            });

            if (restored == null) getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, aboutfragment, Aboutfragment.class.getName()).commit();
        }
    }

    /**
     * This page makes no requests, so the HTTP hooks stay empty.
     */
    @Override
    public void reqData(boolean needfresh) {

    }

    @Override
    public void onHttpStart() {

    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo, ResultBody resultBody) {

    }

    @Override
    public void onFailure(HttpException error, String msg, int tag) {

    }
}
