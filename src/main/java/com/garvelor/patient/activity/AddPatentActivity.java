/*
 * Screen for adding a new patient, hosting AddPatientFragment set up in add mode with an empty
 * Person. When the fragment reports a save, the activity hands the saved Person back to its caller
 * and closes.
 */
package com.garvelor.patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.Person;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.OnFragmentCallBack;
import com.garvelor.patient.fragment.AddPatientFragment;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class AddPatentActivity extends BaseActivity {


    AddPatientFragment addfragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonlayout);
        showAddfragment(new Person(), AddPatientFragment.TYPE_ADD);
    }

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

    /**
     * Sets up the person, mode and flags before the fragment is shown, so its state is ready when
     * it is created.
     */
    public void showAddfragment(Person person, int type) {
        // The tag check keeps a restored fragment from being duplicated when the activity is
        // recreated.
        // A page that the manager restored is kept and gets its fields and callback again; only a
        // new one is added.
        Fragment restored = getSupportFragmentManager().findFragmentByTag(AddPatientFragment.class.getName());
        if (restored == null || addfragment == null) {


            // The next flag is off and the other flag is on for this screen; type picks the mode
            // passed in, TYPE_ADD when called from onCreate.
            addfragment = restored == null ? new AddPatientFragment() : (AddPatientFragment) restored;
            addfragment.setPerson(person);
            addfragment.setNext(false);
            addfragment.setType(type);
            addfragment.setOther(true);
            addfragment.setFragmentCallBack(new OnFragmentCallBack() {
                @Override
                public void onClick(Fragment fragment, int type, Object result) {
                    // 2: the patient was saved
                    if(type == 2) {
                        Intent intent = new Intent();
                        intent.putExtra("data",(Person)result);
                        // The caller gets result code 1 with the saved Person under the "data"
                        // key; other callback types leave the screen open.
                        setResult(1, intent);
                        finish();
                         
                    }
                }
            });
            // The fragment is placed in layout_content under its class name, which the tag check
            // above looks up.
            if (restored == null) getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, addfragment, AddPatientFragment.class.getName()).commit();
        }
    }
}
