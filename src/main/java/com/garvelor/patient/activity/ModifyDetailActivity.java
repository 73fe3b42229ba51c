/*
 * Shows a single AddPersonDetailfragment in R.id.layout_content and closes the activity as soon as
 * that page reports any click or the user logs out. showMainfragment reuses a fragment already
 * registered under its class-name tag, attaching the callback again, and commits a replace only
 * when no such fragment exists.
 */
package com.garvelor.patient.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.OnFragmentCallBack;
import com.garvelor.patient.fragment.AddPersonDetailfragment;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class ModifyDetailActivity extends BaseActivity {
    private AddPersonDetailfragment addPersonDetailfragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonlayout);
        showMainfragment();

    }

    @Override
    public void onLogout() {
        super.onLogout();
        // The screen is closed after the base logout handling.
        finish();
    }

    public void showMainfragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(AddPersonDetailfragment.class.getName());
        // A page that the manager restored is kept and gets its callback again; only a new one is added.
        if (fragment == null || addPersonDetailfragment == null) {
            // After the activity is recreated the manager may already hold the page while the
            // field is null; the restored instance is then cast, given the callback and left in
            // place, and a second call with both set does nothing.
            addPersonDetailfragment = fragment == null ? new AddPersonDetailfragment() : (AddPersonDetailfragment) fragment;
            addPersonDetailfragment.setFragmentCallBack(new OnFragmentCallBack() {
                @Override
                public void onClick(Fragment fragment, int id, Object obj) {
                    // Any id ends the activity; obj is not read.
                    finish();
                }
            });

            if (fragment == null) getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, addPersonDetailfragment, AddPersonDetailfragment.class.getName()).commit();
        }
    }

    /**
     * All four network hooks have empty bodies.
     */
    @Override
    public void reqData(boolean isPost) {

    }

    @Override
    public void onHttpStart() {

    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo, ResultBody resultBody) {

    }

    @Override
    public void onFailure(HttpException e, String s, int resCode) {

    }
}
