// Small working replacement of xUtils' RequestParams: request headers and form body parameters.
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<HeaderItem> headers = new ArrayList<HeaderItem>();
    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();

    public RequestParams() {
    }

    /** Adds a header; a name added twice is sent twice. */
    public void addHeader(String name, String value) {
        headers.add(new HeaderItem(new BasicHeader(name, value)));
    }

    /** Adds form parameters, sent url-encoded in the body of a POST. */
    public void addBodyParameter(List<NameValuePair> nameValuePairs) {
        if (nameValuePairs != null) {
            bodyParams.addAll(nameValuePairs);
        }
    }

    /** The headers in the order they were added; never null. */
    public List<HeaderItem> getHeaders() {
        return headers;
    }

    public List<NameValuePair> getBodyParams() {
        return bodyParams;
    }

    public static class HeaderItem {
        public final Header header;

        public HeaderItem(Header header) {
            this.header = header;
        }
    }
}
