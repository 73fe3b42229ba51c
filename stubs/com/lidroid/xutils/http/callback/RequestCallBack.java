// Small working replacement of xUtils' RequestCallBack: every method is called on the main looper.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    /** Called before the request is sent. */
    public void onStart() {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** msg is the error's message; error carries the HTTP status code for a non-2xx answer. */
    public abstract void onFailure(HttpException error, String msg);
}
