/*
 * Payment detail screen for a text (IM) consultation. onCreateView sets the button text and
 * doctorBean's stepToPayLast from three cases: a VIP with no text consultations left, a VIP with
 * some left, or a non-VIP. For a non-VIP it loads balance, price and coupon data into base-class
 * fields before showpaydetail. The next tap confirms a payment method for a non-VIP user. For a
 * VIP user it either confirms package use, which posts to the VIP-service endpoint, or goes to
 * getDetail2 when isToPay is set. After a successful payment, onPaysucc reports step 2 with
 * doctorBean to fragmentCallBack.
 */
package com.garvelor.patient.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.config.ConfigUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * IM支付，付费
 */
public class PayIMDetailFragment extends BasePayFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setLayoutId(R.layout.pay_detail);
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (isVip) {
            // Remaining times are parsed as a float; "0" or a negative value means the package is
            // used up, so this step ends in payment and the button says so.
            if (Float.valueOf(doctorBean.getVip().getTextConsultSurplusTimes()) <= 0) {
                doctorBean.setStepToPayLast(true);
                t_next.setText(R.string.sureIM_pay);
            } else {
                t_next.setText(R.string.sureIM);
                doctorBean.setStepToPayLast(false);
            }

        } else {
            t_next.setText(R.string.pay);
            doctorBean.setStepToPayLast(false);
            // These base-class fields are filled before showpaydetail(true), which is called right
            // after with them in place; paySingle is also the amount used by choice 1 on confirm.
            yuer = Float.valueOf(doctorBean.getPayBean().getAccountBalance());//余额
            paySingle = Float.valueOf(doctorBean.getTextConsultPrice());//单买该支付多少
            couponNumber = doctorBean.getPayBean().getCouponNumber();//抵用券张数
            pricedjq = doctorBean.getPayBean().getPrice();//代金券额度
            type = doctorBean.getPayBean().getType();//代金券类型
            showpaydetail(true);
        }

        return v;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo, ResultBody body) {
        super.onSuccess(responseInfo, body);
    }

    @Override
    public void onPaysucc(String resultStatus, int tag) {
        super.onPaysucc(resultStatus, tag);
        // After the base class handles the result, the host is told to move on with code 2 and the
        // same doctorBean.
        fragmentCallBack.onClick(this, 2, doctorBean);
    }


    @Override
    public void reqData(boolean showDialog) {
        super.reqData(showDialog);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        String userId = ConfigUtil.getPreferenceConfig(getActivity())
                .getString("userId", "");
        nameValuePairs.add(new BasicNameValuePair("userId", userId));
        nameValuePairs.add(new BasicNameValuePair("doctorId", doctorBean
                .getDoctorId()));
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter(nameValuePairs);
        ResultBody resultBody = new ResultBody();
        // The bean rides along with the request, and flag 22 tags the reply for the base class's
        // onSuccess.
        resultBody.setDoctorBean(doctorBean);
        resultBody.setFlag(22);
        resultBody.setProgressMessage("正在支付...");
        httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
                + DemoApi.PAIDTEXTCONSULTBYVIPSERVICE, requestParams, resultBody);
    }

    @Override
    public void onHttpStart() {

    }


    @Override
    public void onFailure(HttpException exception, String message, int flag) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_next:

                if (!isVip) {
                    final String payText = getTextpay();
                    // The message joins the base class's payment text with payall and the currency
                    // unit; cancel does nothing.
                    showDialog("确认支付", payText + payall + "元", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            },
                            "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // getSelect 1 pays the single price through reqPayIM, while 2
                                    // and 3 call getPayIdIM with 1 and 2. Any other value leaves
                                    // the confirm without effect.
                                    if (getSelect() == 1) {
                                        reqPayIM(paySingle);
                                    } else if (getSelect() == 2) {
                                        getPayIdIM(1);
                                    } else if (getSelect() == 3) {
                                        getPayIdIM(2);
                                    }
                                }
                            });

                } else {
                    //vip用户
                    if (!doctorBean.isToPay()) {
                        // VIP with isToPay false: confirming spends a package use through reqData
                        // with a progress dialog.
                        showDialog("确认支付", "确认使用套餐支付", "取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                },
                                "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        reqData(true);
                                    }
                                });
                    } else {
                        // VIP with isToPay true skips the confirm dialog and goes straight to
                        // getDetail2 with the same bean.
                        getDetail2(true, doctorBean);
                    }

                }

                break;

            default:
                break;
        }
    }

}
