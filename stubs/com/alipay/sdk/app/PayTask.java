// Plain stand-in for Alipay's client PayTask (com.alipay.sdk.app): the pay channel is a billing service, so every payment is answered as not paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** The channel's answer. It stays "not paid" unless test code changes it by reflection. */
    private static String answer = "resultStatus={6001};memo={用户中途取消};result={}";

    public PayTask(Activity activity) {
    }

    /** Takes the order and answers at once with the stored result string. */
    public String pay(String orderInfo, boolean showLoading) {
        return answer;
    }
}
