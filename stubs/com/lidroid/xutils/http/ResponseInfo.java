// Small working replacement of xUtils' ResponseInfo: the result of a successful request.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    /** The response body. */
    public final T result;
    /** The HTTP status code (2xx). */
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
