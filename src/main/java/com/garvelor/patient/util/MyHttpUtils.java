/*
 * Lazily creates one shared HttpUtils with an 8-thread request pool and one retry, then returns
 * that instance on later calls.
 */
package com.garvelor.patient.util;

import com.lidroid.xutils.HttpUtils;

public class MyHttpUtils {

    static HttpUtils httpUtils;

    public static HttpUtils getHttpIns() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
            httpUtils.configRequestThreadPoolSize(8);
            // 设置请求重试次数
            httpUtils.configRequestRetryCount(1);
        }
        return httpUtils;
    }
}
