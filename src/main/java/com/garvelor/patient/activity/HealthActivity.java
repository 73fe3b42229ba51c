/*
 * Hosts a patient-selection page and, depending on the integer "showType" intent extra, stacks
 * list and edit pages for a chosen person in R.id.layout_content. Each show method creates and
 * adds its page only when no fragment with its class-name tag exists. It also wires a callback
 * whose numeric ids decide what to pop from the back stack and what to open next. The fragment
 * fields keep the last created instances, so a callback from one page can refresh or retarget
 * another through ref(), setPerson() or changeView().
 */
package com.garvelor.patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.Person;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.OnFragmentCallBack;
import com.garvelor.patient.fragment.AddArchfragment;
import com.garvelor.patient.fragment.AddHealthfragment;
import com.garvelor.patient.fragment.AddPatientFragment;
import com.garvelor.patient.fragment.ArchListfragment;
import com.garvelor.patient.fragment.HealListfragment;
import com.garvelor.patient.fragment.PatientSelectfragment;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class HealthActivity extends BaseActivity {
    /**
     * Each field is set only when its show method actually creates the page; callbacks that use a
     * field, such as archListfragment.ref(), rely on that page having been shown earlier in this
     * activity instance.
     */
    private PatientSelectfragment selectfragment;
    private AddPatientFragment addfragment;
    private AddArchfragment addArchfragment;
    private AddHealthfragment addHealthfragment;
    private HealListfragment healListfragment;
    private ArchListfragment archListfragment;
    DoctorBean doctorBean;
    /**
     * Mode read from the intent, 0 when the extra is absent; the code branches on 0, 1, 2 and 3
     * and stamps it onto each person passed to the list and patient pages.
     */
    int showType=0;
    @Override
    public void onLogout() {
        super.onLogout();
        // Closes this screen once the base logout handling has run.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health);
        showType=getIntent().getIntExtra("showType", 0);
        // The doctor is read only in mode 2; in other modes doctorBean stays null and null is what
        // showArchListfragment hands to setDoctorBean.
        if(showType==2)
            doctorBean= (DoctorBean) getIntent().getSerializableExtra("data");
        // The selection page is the base of every flow here; the other pages are added above it.
        showSelectfragment();

    }
    /**
     * If an AddArchfragment is already tagged, the call does nothing and the given type and person
     * are dropped.
     */
    public void showAddArchfragment(final int type, Person person) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(AddArchfragment.class.getName());
        if (fragment == null) {
            addArchfragment = new AddArchfragment();
            addArchfragment.setType(type);
            addArchfragment.setPerson(person);
            addArchfragment.setFragmentCallBack(new OnFragmentCallBack() {
                @Override
                public void onClick(Fragment fragment, int id, Object obj) {
                    // Id 12 closes this page and reloads the archive list beneath it; id 2 is
                    // handled only in mode 2.
                    if (id == 12) {
                        addArchfragment.getFragmentManager().popBackStack();
                        archListfragment.ref();
                    }else if (id == 2&&showType==2) {

                        // Two pops in mode 2 remove this page and the back-stack entry below it,
                        // so the user lands two steps back.
                        addArchfragment.getFragmentManager().popBackStack();
                        addArchfragment.getFragmentManager().popBackStack();
                    }
                }
            });

            // Added rather than replaced and put on the back stack, so the page below stays alive
            // and Back removes this one.
            getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.layout_content, addArchfragment, AddArchfragment.class.getName()).commit();
        }
    }
    /**
     * showDlg is passed as the page's fromHealth flag; the person object itself is changed by
     * setShowType before it is handed over.
     */
    public void showArchListfragment(Person person,final boolean showDlg) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ArchListfragment.class.getName());
        if (fragment == null) {
            archListfragment = new ArchListfragment();
            person.setShowType(showType);
            archListfragment.setPerson(person);
            archListfragment.setDoctorBean(doctorBean);
            archListfragment.setFromHealth(showDlg);
            archListfragment.setFragmentCallBack(new OnFragmentCallBack() {
                @Override
                public void onClick(Fragment fragment, int id, Object obj) {
                    // Id 5 opens a new archive entry, id 8 closes this list only in mode 2, and id
                    // 14 opens the patient record for editing.
                    if(id==5){
                        showAddArchfragment(AddArchfragment.TYPE_ADD, (Person) obj);
                    }else if( id==8){
                        if(showType==2)
                            archListfragment.getFragmentManager().popBackStack();
                    }else if( id==14){
                        showAddfragment((Person) obj, AddPatientFragment.TYPE_MODIFY);
                    }
                }
                @Override
                public void onItemClick(Fragment fragment, int position, Object obj) {
                    super.onItemClick(fragment, position, obj);
                    // Mode 2 opens the tapped entry as TYPE_NULL, every other mode as TYPE_MODIFY.
                    if (showType == 2) {
                        showAddArchfragment(AddArchfragment.TYPE_NULL, (Person) obj);
                    } else {
                        showAddArchfragment(AddArchfragment.TYPE_MODIFY, (Person) obj);
                    }
                }

            });

            getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.layout_content, archListfragment, ArchListfragment.class.getName()).commit();
        }
    }
    /**
     * Same pattern as the archive list, but for health records and without a doctor or fromHealth
     * flag.
     */
    public void showHealListfragment(Person person) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(HealListfragment.class.getName());
        if (fragment == null) {
            healListfragment = new HealListfragment();
            person.setShowType(showType);
            healListfragment.setPerson(person);
            healListfragment.setFragmentCallBack(new OnFragmentCallBack() {
                @Override
                public void onClick(Fragment fragment, int id, Object obj) {
                    if(id==5){
                        showAddHealthfragment(AddHealthfragment.TYPE_ADD, (Person) obj);
                    }else if( id==8){
                        // Id 8 swaps the health list for the archive list of the same person,
                        // opened with showDlg true.
                        healListfragment.getFragmentManager().popBackStack();
                        showArchListfragment((Person) obj, true);
                    }else if( id==14){
                        showAddfragment((Person) obj, AddPatientFragment.TYPE_MODIFY);
                    }
                }
                @Override
                public void onItemClick(Fragment fragment, int position, Object obj) {
                    super.onItemClick(fragment, position, obj);
                    if (showType == 2) {
                        showAddHealthfragment(AddHealthfragment.TYPE_NULL, (Person) obj);
                    } else {
                        showAddHealthfragment(AddHealthfragment.TYPE_MODIFY, (Person) obj);
                    }
                }
            });

            getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.layout_content, healListfragment, HealListfragment.class.getName()).commit();
        }
    }
    /**
     * Uses replace without the back stack, so this page is the base and Back from it leaves the
     * activity.
     */
    public void showSelectfragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(PatientSelectfragment.class.getName());
        if (fragment == null) {
            selectfragment = new PatientSelectfragment();
            selectfragment.setshowType(showType);
            selectfragment.setFragmentCallBack(new OnFragmentCallBack() {
                @Override
                public void onClick(Fragment fragment, int id, Object obj) {

                    // Id 5 starts a new patient, id 1 closes the activity, and id 2 returns the
                    // chosen person under "data" with result code 1 before closing.
                    if (id == 5) {
                        showAddfragment((Person) obj, AddPatientFragment.TYPE_ADD);
                    }else if(id==1){
                        finish();
                    }else if(id==2){
                        Intent it = new Intent();
                        it.putExtra("data", (Person) obj);
                        setResult(1, it);
                        finish();
                    }

                }
                @Override
                public void onItemClick(Fragment fragment, int pos, int subPos, Object obj) {
                    super.onItemClick(fragment, subPos, obj);
                    // For pos 22 the mode picks the page: modes 0 and 2 open the health list, mode
                    // 1 the archive list, mode 3 the patient editor; any other pos opens the
                    // editor.
                    if(pos==22){
                        Person person= (Person) obj;
                        if(showType==0){
                            showHealListfragment(person);
                        }else if(showType==1){
                            showArchListfragment(person,false);
                        }else if(showType==2){
                            showHealListfragment(person);
                        }else if(showType==3){
                            showAddfragment((Person) obj, AddPatientFragment.TYPE_MODIFY);
                        }
                    }else
                        showAddfragment((Person) obj, AddPatientFragment.TYPE_MODIFY);

                }
            });

            getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, selectfragment, PatientSelectfragment.class.getName()).commit();
        }
    }
    /**
     * As with the archive editor, an existing tagged page makes this call a no-op.
     */
    public void showAddHealthfragment(final int type, Person person) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(AddHealthfragment.class.getName());
        if (fragment == null) {
            addHealthfragment = new AddHealthfragment();
            addHealthfragment.setPerson(person);
            addHealthfragment.setType(type);
            addHealthfragment.setFragmentCallBack(new OnFragmentCallBack() {
                @Override
                public void onClick(Fragment fragment, int id, Object obj) {
                    // Every click closes this page first, whatever the id.
                    addHealthfragment.getFragmentManager().popBackStack();
                    if (id == 12) {
                        healListfragment.ref();
                    }else if (id == 2) {
                        if (showType == 2) {
                            healListfragment.getFragmentManager().popBackStack();
                        }
                        showArchListfragment((Person) obj, true);
                    }
                }
            });

            getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.layout_content, addHealthfragment, AddHealthfragment.class.getName()).commit();
        }
    }
    /**
     * Opened both from the selection page (add or edit) and from either list page (edit via id
     * 14).
     */
    public void showAddfragment(final Person person, final int type) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(AddPatientFragment.class.getName());
        if (fragment == null) {
            addfragment = new AddPatientFragment();
            person.setShowType(showType);
            addfragment.setPerson(person);
            // next is true only in mode 2 with neither list page present, e.g. mode 2 opened from
            // the selection page gives true, but id 14 from a health list gives false.
            boolean next = showType == 2 && getSupportFragmentManager().findFragmentByTag(HealListfragment.class.getName()) == null && getSupportFragmentManager().findFragmentByTag(ArchListfragment.class.getName()) == null;
            addfragment.setNext(next);
            addfragment.setType(type);
            addfragment.setFragmentCallBack(new OnFragmentCallBack() {
                @Override
                public void onClick(Fragment fragment, int id, final Object obj) {

                    if (id == 2) {
                        {
                            // On id 2 this page closes, the selection list is refreshed with the
                            // saved person, and whichever list page exists is retargeted, the
                            // health list checked first.
                            addfragment.getFragmentManager().popBackStack();
                            selectfragment.ref((Person) obj);
                            // popBackStack is asynchronous, so the next page is posted 200 ms
                            // later instead of being added in the same pass.
                            if(getSupportFragmentManager().findFragmentByTag(HealListfragment.class.getName()) != null){
                                healListfragment.setPerson((Person) obj);
                                healListfragment.changeView();
                            }else if(getSupportFragmentManager().findFragmentByTag(ArchListfragment.class.getName()) != null){
                                archListfragment.setPerson((Person) obj);
                                archListfragment.changeView();
                            }else if (showType == 2)
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showHealListfragment((Person) obj);
                                    }
                                }, 200);
                            // Only after adding a new patient: mode 0 then opens the health list
                            // and mode 1 the archive list; if that list is still present when the
                            // post runs, the tag check makes the call do nothing.
                            if(AddPatientFragment.TYPE_ADD==type){
                                if (showType == 0)
                                    new Handler().postDelayed(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            showHealListfragment((Person) obj);
                                        }
                                    }, 200);
                                else if (showType == 1)
                                    new Handler().postDelayed(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            showArchListfragment((Person) obj, false);
                                        }
                                    }, 200);
                            }
                        }

                    }
                }
            });

            getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.layout_content, addfragment, AddPatientFragment.class.getName()).commit();
        }
    }


    /**
     * The request and response hooks that BaseActivity declares have empty bodies here.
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
