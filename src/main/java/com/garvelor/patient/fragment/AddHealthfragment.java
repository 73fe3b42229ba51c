/*
 * Provides a form for adding or editing a patient's health record. Height and weight fields feed a
 * computed BMI display, and three containers hold yes/no rows built from string-array resources.
 * Each row is backed by a HealthItemBean in arrayList, which the row's listeners keep in step with
 * the screen. person and type must be set before the view is created, because onCreateView and
 * initView read them. Pressing layout_next checks height and weight, then addDetail posts every
 * bean to the add or update endpoint, and onSuccess hands the person back through
 * fragmentCallBack.
 */
package com.garvelor.patient.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.bean.HealthItemBean;
import com.garvelor.patient.bean.Person;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.BaseFragmentCallBack.FragmentEvent;
import com.lidroid.xutils.a.util.KeyBoardUtil;
import com.lidroid.xutils.a.util.StringUtil;
import com.lidroid.xutils.a.util.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 添加或编辑健康档案
 * */
public class AddHealthfragment extends BaseFragment implements View.OnClickListener,TextWatcher{



    /**
     * Values for type. TYPE_ADD leaves every row unchecked and posts to the add endpoint. Any
     * other value prefills the rows from the person's record and posts an update that carries the
     * record id. onSuccess handles TYPE_NULL on its own branch.
     */
    public static int TYPE_NULL = 0;
    public static int TYPE_ADD = 1;//追加
    public static int TYPE_MODIFY = 2;//修改


    private LinearLayout his_health_contain;
    private LinearLayout health_contain;
    private LinearLayout home_health_contain;

    private EditText height,weight,bmi;
    private LayoutInflater inflater;

    private LinearLayout layout_next;

    int type = TYPE_NULL;


    /**
     * Holds one bean per row, appended in the order initView builds the rows across the three
     * containers. addDetail sends the beans in this order.
     */
    ArrayList<HealthItemBean> arrayList = new ArrayList<HealthItemBean>();


    LinearLayout bmiLayout;
    /**
     * Shows at most two decimals and drops trailing zeros, so 20.0 is shown as "20".
     */
    DecimalFormat decimalFormat=new DecimalFormat("0.##");

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    Person person;

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    TextView t_next;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.addhealthlayout, null,false);
        this.setTitle(v, R.string.health);
        this.inflater = inflater;
        initBack(v);
        health_contain = (LinearLayout) v.findViewById(R.id.health_contain);
        his_health_contain = (LinearLayout) v.findViewById(R.id.his_health_contain);
        home_health_contain = (LinearLayout) v.findViewById(R.id.home_health_contain);
        layout_next = (LinearLayout) v.findViewById(R.id.layout_next);
        t_next = (TextView) v.findViewById(R.id.t_next);
        layout_next.setOnClickListener(this);
        height = (EditText) v.findViewById(R.id.high);
        height.addTextChangedListener(this);
        // The weight field is looked up under R.id.height, while the height field uses R.id.high.
        // Both fields share this fragment's afterTextChanged.
        weight = (EditText) v.findViewById(R.id.height);
        weight.addTextChangedListener(this);
        bmi = (EditText) v.findViewById(R.id.bmi);//自动计算数值

        bmiLayout = (LinearLayout) v.findViewById(R.id.bmiLayout);

        initProgressView(getActivity(), v, inflater, R.id.bg);

        // A view made again from the back stack rebuilds the rows, so the old beans go first.
        arrayList.clear();
        // The rows are built before the prefill below, so that the rows' own listeners have
        // already been attached when saved values are loaded.
        initView(health_contain, R.array.health,R.array.health_name,R.array.health_des);
        initView(his_health_contain, R.array.history_health,R.array.history_health_name,R.array.history_health_des);
        initView(home_health_contain, R.array.home_health,R.array.home_health_name,R.array.home_health_des);



        // Prefill runs only when the person already has a health bean. A person with no record
        // starts with empty fields.
        if(person.getHealthBean()!=null){
            height.setText(person.getHealthBean().getHeight());
            weight.setText(person.getHealthBean().getWeight());
            // Set after height and weight because their setText calls fire afterTextChanged and
            // recompute bmi. Setting it last keeps the stored value rather than the recomputed
            // one.
            bmi.setText(person.getHealthBean().getBmi());
            height.requestFocus();

        }



        return v;
    }


    /**
     * Builds one row per entry of arrid. arrid_name and arrid_des are parallel arrays read by the
     * same index i, so each of them must be at least as long as arrid. The bean's hasName is the
     * yes/no flag key and its des_name is the description key, and addDetail uses both as request
     * parameter names.
     */
    private void initView(LinearLayout container,final int arrid,final int arrid_name,final int arrid_des){
        // Clears old rows so that a rebuilt view does not show each row twice.
        container.removeAllViews();

        final String[] des_names = getResources().getStringArray(arrid_name);
        final  String[] des_dexs=getResources().getStringArray(arrid_des);
        final String[] titles = getResources().getStringArray(arrid);
        int i=0;
        for (final String text : titles) {


            final HealthItemBean bean =new HealthItemBean();
            bean.setCheck(false);
            bean.setDes_name(des_dexs[i]);
            bean.setHasName(des_names[i]);
            bean.setDes_value("");

            arrayList.add(bean);

            final View v = inflater.inflate(R.layout.radioselectitem, null,false);
            TextView title = (TextView) v.findViewById(R.id.title);

            final RadioButton radioButton1 = (RadioButton) v.findViewById(R.id.radioButton1);
            final RadioButton radioButton2 = (RadioButton) v.findViewById(R.id.radioButton2);

            
            
            final LinearLayout inputlayout = (LinearLayout) v.findViewById(R.id.inputlayout);
            // The description input stays hidden until the row is answered yes.
            inputlayout.setVisibility(View.GONE);
            final EditText edit = (EditText) v.findViewById(R.id.edit);

            // Copies every edit into the bean, so addDetail reads the bean rather than the view.
            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    bean.setDes_value(s.toString());
                }
            });


            // Only radioButton1 has a listener. The bean's check flag follows that button, and
            // checking it shows the input and moves focus to it.
            radioButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    bean.setCheck(isChecked);
                    if(isChecked){
                        inputlayout.setVisibility(View.VISIBLE);
                        if(isChecked){
                            edit.requestFocus();
                        }
                    }else
                        {
                        inputlayout.setVisibility(View.GONE);
                    }
                }
            });

            title.setText(text);
            container.addView(v);

            // Prefill when editing. A flag value of "1" checks yes and loads the saved text. The
            // otherDesc key counts as yes whenever its saved text is non-empty, whatever its flag
            // says. Any other row is set to no. Checking radioButton1 fires its listener and
            // setText fires the watcher, so the prefilled state also ends up in the bean.
            if(type!=AddHealthfragment.TYPE_ADD){
                String check = person.getHealthBean().getJsonObject().optString(des_names[i]);
                if(check != null &&check .equals("1")){
                    radioButton1.setChecked(true);

                    edit.setText(person.getHealthBean().getJsonObject().optString(des_dexs[i]));
                }else if(des_dexs[i].equals("otherDesc")&&!StringUtil.isStringEmpty(person.getHealthBean().getJsonObject().optString(des_dexs[i]))){
                    radioButton1.setChecked(true);
                    edit.setText(person.getHealthBean().getJsonObject().optString(des_dexs[i]));
                }
                else{
                    radioButton2.setChecked(true);
                    edit.setText("");
                }

            }






            i++;
        }
    }



    /**
     * Builds the form body. For each bean it sends the flag key as "1" or "0". The description key
     * carries the typed text only when the row is checked; otherwise it is sent as "". For
     * example, text typed into a row that was later switched to no is sent as "".
     */
    public void addDetail(boolean showDialog){

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Updates name the existing record. Adds send no id.
        if(type!=TYPE_ADD)
            nameValuePairs.add(new BasicNameValuePair("childrenHealthrecordId",person.getHealthBean().getId()));
        nameValuePairs.add(new BasicNameValuePair("patientId",person.getPatientId()));
        nameValuePairs.add(new BasicNameValuePair("userId",getUserId()));
        // bmi is display only and is never sent.
        nameValuePairs.add(new BasicNameValuePair("height",height.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("weight",weight.getText().toString()));

        for(HealthItemBean healthItemBean:arrayList){

            nameValuePairs.add(new BasicNameValuePair(healthItemBean.getHasName(),healthItemBean.isCheck()?"1":"0"));

            if(healthItemBean.isCheck()){
                nameValuePairs.add(new BasicNameValuePair(healthItemBean.getDes_name(),healthItemBean.getDes_value()));

            }else{
                nameValuePairs.add(new BasicNameValuePair(healthItemBean.getDes_name(),""));

            }

        }
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter(nameValuePairs);

        ResultBody resultBody  = new ResultBody();resultBody.setFlag(1);
        if(type!=TYPE_ADD)
            httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST+DemoApi.UPDATEAPPPATIENTHEALTHRECORD, requestParams,resultBody);
        else
            httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST+DemoApi.ADDAPPPATIENTHEALTHRECORD, requestParams,resultBody);

    }


    @Override
    public void reqData(boolean showDialog) {

    }

    @Override
    public void onHttpStart() {

    }

    @Override
    public void onSuccess(ResponseInfo<String> response, ResultBody body) {


        // Acts only when code is 1. Any other code leaves the screen open with no message.
        if (body.getCode() == 1) {
            // In TYPE_NULL mode, or when the person's showType is 2, the result is reported as
            // EVENT_OK. Otherwise the server message is shown and EVENT_REF is sent. The keyboard
            // is hidden on every branch before control is handed back.
            if(type==AddHealthfragment.TYPE_NULL){
                KeyBoardUtil.hideSoftKeyboard(height);
                fragmentCallBack.onClick(this,FragmentEvent.EVENT_OK,person);

            }else{
                if(person.getShowType()==2){
                    KeyBoardUtil.hideSoftKeyboard(height);
                    fragmentCallBack.onClick(this,FragmentEvent.EVENT_OK,person);

                }else{
                    ToastUtil.showToastCenter(getActivity(), body.getMessage());
                    KeyBoardUtil.hideSoftKeyboard(height);
                    fragmentCallBack.onClick(this,FragmentEvent.EVENT_REF,person);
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
            case R.id.layout_next:
                // Only checks that height and weight are non-empty. Input that is not a number is
                // still submitted.
                if(StringUtil.isStringEmpty(height.getText().toString())){
                    ToastUtil.showToastCenter(getActivity(), "身高不能为空！");
                }else if(StringUtil.isStringEmpty(weight.getText().toString())){
                    ToastUtil.showToastCenter(getActivity(), "体重不能为空！");
                }else{
                    addDetail(true);
                }
                break;


        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard, which may still be open from the height field or a row input, when
        // the fragment goes away.
        KeyBoardUtil.hideSoftKeyboard(height);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after every edit of either height or weight, and always reads both fields again instead
     * of using s. That lets one handler serve both fields.
     */
    @Override
    public void afterTextChanged(Editable s) {

        String h = height.getText().toString();
        String w = weight.getText().toString();

        // While either field is empty, the BMI field is cleared rather than left showing a stale
        // value.
        if(!StringUtil.isStringEmpty(h)&&!StringUtil.isStringEmpty(w)){
            try {
                // BMI is weight in kg over height in metres squared. height holds centimetres, so
                // the 10000 scales it to metres. For example, weight 60 and height 170 give
                // 60*10000/170/170 = 20.761, shown as "20.76" by the "0.##" format.
                float bmi_f = (float) (Float.valueOf(w).floatValue()*10000.0/Float.valueOf(h).floatValue()/Float.valueOf(h).floatValue());
                bmi.setText(decimalFormat.format(bmi_f));
            } catch (NumberFormatException e) {
                // partial input such as "." is not a number yet
                bmi.setText("");
            }
        }else{
            bmi.setText("");
        }

    }
}
