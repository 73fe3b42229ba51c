/*
 * Shows the booked call length after payment and starts a two-way callback call through the
 * CCPRestSDK REST client, so that a third-party number rings both the user and the doctor. When
 * the image is visible, tapping next either refreshes call data by trade number first (reqData,
 * then onSuccess with flag 22, then getSubid) or goes straight to getSubid. Otherwise the tap
 * closes the screen and opens PingActivity. getSubid looks up a sub-account on a new thread and
 * then calls toCallBack on that same thread. The shared doctorBean and its call bean carry the
 * phones, user data, hangup URL and minutes between these steps, and UI work is posted through
 * handler.
 */
package com.garvelor.patient.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloopen.rest.sdk.CCPRestSDK;
import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.activity.PingActivity;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.util.PaseUtil;
import com.lidroid.xutils.a.util.StringUtil;
import com.lidroid.xutils.a.util.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 通话
 */
public class PayCallEndFragment extends BasePayEndFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * t_next, t_show and img are bound in onCreateView; img's visibility decides which branch the
     * next tap takes.
     */
    TextView t_next, t_show;
    ImageView img;
    /**
     * Holds whichever dialog toCallBack showed last, so the fail button's nested dialog replaces
     * the outer one in this field.
     */
    AlertDialog alertDialog;
    LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout id is set before the base onCreateView runs, and the returned view is then
        // searched for this screen's widgets.
        setLayoutId(R.layout.pay_call_end);
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(v, R.string.call);
        t_next = (TextView) v.findViewById(R.id.t_next);
        t_show = (TextView) v.findViewById(R.id.t_show);
        img = (ImageView) v.findViewById(R.id.img);
        initProgressView(getActivity(), v, inflater, R.id.out);

        // The booked minutes come from the call bean when it has a non-empty value, else from the
        // doctor; for example a call bean value of "15" shows "预定15分钟".
        if (doctorBean.getCallBean() != null && !StringUtil.isStringEmpty(doctorBean.getCallBean()
                .getExpectTelephoneMinute())) {
            t_call_price.setText("预定" + doctorBean.getCallBean()
                    .getExpectTelephoneMinute() + "分钟");
        } else {
            t_call_price.setText("预定" + doctorBean.getExpectTelephoneMinute() + "分钟");
        }

        return v;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_next:
                // A visible img means the call can still be placed; a hidden one means the tap
                // moves on to PingActivity with type "1" and the doctor bean.
                if (img.getVisibility() == View.VISIBLE) {
                    // With a trade number, fresh call data is fetched first, and its success path
                    // in onSuccess then calls getSubid itself.
                    if (doctorBean.getCallBean() != null && doctorBean.getCallBean().getThadNo() != null) {
                        reqData(true);
                    } else {
                        getSubid();
                    }
                } else {
                    getActivity().finish();
                    Intent intent = new Intent(getActivity(), PingActivity.class);
                    intent.putExtra("type", "1");
                    intent.putExtra("data", doctorBean);
                    startActivity(intent);
                }
                break;

        }
    }

    /**
     * Runs on the caller's thread, which here is the worker thread started in getSubid, so the
     * blocking SDK request stays off the UI thread while progress, dialogs and toasts go through
     * handler.post.
     */
    public void toCallBack(final String subAccountSid, final String subAccountToken,
                           final String me, final String to, final String usrdata, final String url, final String maxtime) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                showProgress(getActivity(), "正在请求回拨...");
            }
        });

        final CCPRestSDK restAPI = new CCPRestSDK();
        restAPI.init("sandboxapp.cloopen.com", "8883");// 初始化服务器地址和端口
        // Uses the sub-account credentials passed in from getSubid, not the main account used
        // there.
        restAPI.setSubAccount(subAccountSid, subAccountToken);
        restAPI.setAppId(getRonglianAppKey());
        // Arguments are passed by position as shown; maxtime is the call limit in seconds that
        // getSubid worked out, as a string.
        final HashMap<String, Object> result = restAPI.callback(me, to, "001", "002",
                null, null, null, usrdata, maxtime, url, null, null, "60", null);
        // Only statusCode "000000" is treated as success; any other result hides progress and
        // shows the SDK's statusMsg as a toast.
        if ("000000".equals(result.get("statusCode"))) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeProgress();
                    // The dialog cannot be cancelled, so the user must choose an outcome. Both
                    // buttons broadcast TYPE_CHANGE, and the fail button first shows a second
                    // non-cancellable dialog whose button finishes the activity.
                    alertDialog = new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("请求成功,约10秒后,将有第三方号码同时呼叫您和医生,双方接听后即可通话,双方手机号匿名显示！").setCancelable(false).setNegativeButton("通话失败",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().sendBroadcast(new Intent(BaseFragment.TYPE_CHANGE));
                                    alertDialog = new AlertDialog.Builder(getActivity()).setMessage("系统会通知医生,让医生及时给您回电,若24小时内医生未回电,系统会自动退款到您的妇儿优医app账户余额里").
                                            setCancelable(false).setNeutralButton("知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getActivity().finish();
                                        }
                                    }).show();

                                }
                            }
                    ).setNeutralButton("通话完成", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().sendBroadcast(new Intent(BaseFragment.TYPE_CHANGE));
                            getActivity().finish();
                        }
                    }).show();
                }
            });

        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeProgress();
                    ToastUtil.showToastCenter(getActivity(), (String) result.get("statusMsg"));
                }
            });
        }
    }

    /**
     * Each of these getters reads the preference config and falls back to an empty string when the
     * key is absent.
     */
    public String getRonglianAUTHTOKEN() {
        return ConfigUtil.getPreferenceConfig(getActivity()).getString(
                "ronglianAUTHTOKEN", "");
    }

    public String getRonglianACCOUNTSID() {
        return ConfigUtil.getPreferenceConfig(getActivity()).getString(
                "ronglianACCOUNTSID", "");
    }

    public String getRonglianAppKey() {
        return ConfigUtil.getPreferenceConfig(getActivity())
                .getString("ronglianAppKey", "");
    }

    public String getPhone() {
        return ConfigUtil.getPreferenceConfig(getActivity()).getString("phone",
                "");
    }

    /**
     * Starts a worker thread that logs in with the main account, reads the first sub-account
     * returned, computes the call limit and hands everything to toCallBack.
     */
    private void getSubid() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        showProgress(getActivity(), "正在请求信息...");
                    }
                });

                final CCPRestSDK restAPI = new CCPRestSDK();
                restAPI.init("sandboxapp.cloopen.com", "8883");// 初始化服务器地址和端口

                restAPI.setAccount(getRonglianACCOUNTSID(),
                        getRonglianAUTHTOKEN());// 初始化主帐号名称和主帐号令牌
                restAPI.setAppId(getRonglianAppKey());// 初始化应用ID

                // "0" and "1" are passed as given; only the first element of the returned
                // SubAccount list is used.
                final HashMap<String, Object> result = restAPI.getSubAccounts(
                        "0", "1");
                LogUtils.e("fff;" + result.get("statusCode"));
                if ("000000".equals(result.get("statusCode"))) {
                    HashMap<String, Object> data = (HashMap<String, Object>) result
                            .get("data");
                    Set<String> keySet = data.keySet();
                    // Scans the data map's keys and acts only on "SubAccount", so a reply without
                    // that key or with an empty list makes no callback request.
                    for (String key : keySet) {
                        if (key.equals("SubAccount")) {
                            ArrayList<Object> arr = (ArrayList<Object>) data
                                    .get(key);
                            if (arr != null && arr.size() > 0) {
                                HashMap<String, Object> object = (HashMap<String, Object>) arr
                                        .get(0);
                                String subAccountSid = (String) object
                                        .get("subAccountSid");
                                String subAccountToken = (String) object.get("subToken");
                                // The doctor's own minutes stand in for an empty booking, as on the screen.
                                int maxSeconds = (int) (Float.valueOf(StringUtil.isStringEmpty(doctorBean.getCallBean().getExpectTelephoneMinute())
                                        ? doctorBean.getExpectTelephoneMinute() + "" : doctorBean.getCallBean().getExpectTelephoneMinute()) * 60);
                                // Minutes become seconds here, for example "15" gives 15.0 × 60 =
                                // 900 and "1.5" gives 90. The int cast drops any fraction before
                                // the value is turned back into a string.
                                toCallBack(subAccountSid, subAccountToken, doctorBean.getCallBean().getUserTelephone(),
                                        doctorBean.getCallBean().getDoctorPhone(), doctorBean.getCallBean().getUserData(),
                                        doctorBean.getCallBean().getHangupCdrUrl(), maxSeconds + "");
                            }

                        }

                    }
                } else {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            removeProgress();
                            ToastUtil.showToastCenter(getActivity(),
                                    (String) result.get("statusMsg"));
                        }
                    });
                }
            }
        }).start();

    }


    /**
     * Posts userId, doctorId and the call bean's trade number; flag 22 tags the reply so onSuccess
     * knows to parse call data.
     */
    @Override
    public void reqData(boolean showDialog) {
        super.reqData(showDialog);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        String userId = ConfigUtil.getPreferenceConfig(getActivity())
                .getString("userId", "");
        nameValuePairs.add(new BasicNameValuePair("userId", userId));
        nameValuePairs.add(new BasicNameValuePair("doctorId", doctorBean
                .getDoctorId()));
        nameValuePairs.add(new BasicNameValuePair("tradeNo", doctorBean.getCallBean().getThadNo()));
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter(nameValuePairs);
        ResultBody resultBody = new ResultBody();
        resultBody.setProgressMessage("正在获取通话信息...");
        resultBody.setFlag(22);
        httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
                + DemoApi.GETCALLUSERDATABYTRADENO, requestParams, resultBody);

    }

    @Override
    public void onHttpStart() {

    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo, ResultBody body) {
        // Only code 1 with flag 22 is handled: the result is parsed into the existing call bean,
        // and only then is getSubid called, so it reads the refreshed phones and minutes.
        if (body.getCode() == 1) {
            if (body.getFlag() == 22) {
                PaseUtil.getCallBean(body.getResult(), doctorBean.getCallBean());
                getSubid();
            }
        }
    }

    @Override
    public void onFailure(HttpException exception, String message, int flag) {

    }

    @Override
    public void onRefresh() {

    }
}
