// Small working replacement of xUtils' HttpUtils: sends requests with HttpURLConnection on a thread pool and answers on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends each request on a fixed pool of daemon threads, built on first use, through
 * HttpURLConnection, and posts the callbacks to the main looper. The timeouts and retry count in
 * force when send is called are the ones that request uses. Unlike xUtils, which sends through
 * Apache HttpClient and caches GET responses, this stub keeps no response cache and turns off
 * connection caching.
 */
public class HttpUtils {

    private static final int DEFAULT_TIMEOUT = 15000;
    private static final String CHARSET = "UTF-8";

    private int threadPoolSize = 3;
    private int retryCount = 3;
    private int connectTimeout = DEFAULT_TIMEOUT;
    private int readTimeout = DEFAULT_TIMEOUT;
    private ExecutorService executor;

    public HttpUtils() {
    }

    /** Number of requests run at the same time. */
    public synchronized HttpUtils configRequestThreadPoolSize(int size) {
        if (size > 0 && size != threadPoolSize) {
            threadPoolSize = size;
            if (executor != null) {
                // Requests already queued still run on the old pool.
                executor.shutdown();
                executor = null;
            }
        }
        return this;
    }

    /** How many more times a request is tried after a network error (not after an HTTP error status). */
    public synchronized HttpUtils configRequestRetryCount(int count) {
        retryCount = Math.max(0, count);
        return this;
    }

    /** Connect timeout in ms, for requests sent after this call. */
    public synchronized HttpUtils configTimeout(int timeout) {
        connectTimeout = timeout;
        return this;
    }

    /** Read timeout in ms, for requests sent after this call. */
    public synchronized HttpUtils configSoTimeout(int timeout) {
        readTimeout = timeout;
        return this;
    }

    /**
     * Sends the request. callBack.onStart() runs on the main looper before the request goes out;
     * onSuccess or onFailure is posted to the main looper afterwards, unless the handler was
     * cancelled. A status outside 2xx is a failure whose HttpException carries the status code.
     */
    public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                    final RequestCallBack<String> callBack) {
        final HttpHandler<String> handler = new HttpHandler<String>();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final ExecutorService pool;
        final Runnable task;
        synchronized (this) {
            pool = getExecutor();
            task = new RequestTask(method, url, params == null ? new RequestParams() : params, callBack,
                    handler, mainHandler, connectTimeout, readTimeout, retryCount);
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (callBack != null) {
                callBack.onStart();
            }
            pool.execute(task);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (handler.isCancelled()) {
                        return;
                    }
                    if (callBack != null) {
                        callBack.onStart();
                    }
                    pool.execute(task);
                }
            });
        }
        return handler;
    }

    private ExecutorService getExecutor() {
        if (executor == null) {
            final AtomicInteger count = new AtomicInteger(1);
            executor = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "HttpUtils #" + count.getAndIncrement());
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return executor;
    }

    private static class RequestTask implements Runnable {
        private final HttpRequest.HttpMethod method;
        private final String url;
        private final RequestParams params;
        private final RequestCallBack<String> callBack;
        private final HttpHandler<String> handler;
        private final Handler mainHandler;
        private final int connectTimeout;
        private final int readTimeout;
        private final int retryCount;

        RequestTask(HttpRequest.HttpMethod method, String url, RequestParams params,
                    RequestCallBack<String> callBack, HttpHandler<String> handler, Handler mainHandler,
                    int connectTimeout, int readTimeout, int retryCount) {
            this.method = method == null ? HttpRequest.HttpMethod.GET : method;
            this.url = url;
            this.params = params;
            this.callBack = callBack;
            this.handler = handler;
            this.mainHandler = mainHandler;
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
            this.retryCount = retryCount;
        }

        @Override
        public void run() {
            HttpException error = null;
            for (int attempt = 0; attempt <= retryCount && !handler.isCancelled(); attempt++) {
                try {
                    final ResponseInfo<String> info = execute();
                    deliverSuccess(info);
                    return;
                } catch (HttpException e) {
                    // The server answered: trying again would not change the answer.
                    deliverFailure(e);
                    return;
                } catch (IOException e) {
                    error = new HttpException(e.getMessage() != null ? e.getMessage() : e.toString(), e);
                } catch (RuntimeException e) {
                    // A malformed url and the like: not worth retrying.
                    deliverFailure(new HttpException(e.getMessage() != null ? e.getMessage() : e.toString(), e));
                    return;
                }
            }
            if (error != null) {
                deliverFailure(error);
            }
        }

        private ResponseInfo<String> execute() throws IOException, HttpException {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            handler.setConnection(conn);
            try {
                conn.setConnectTimeout(connectTimeout);
                conn.setReadTimeout(readTimeout);
                conn.setUseCaches(false);
                conn.setInstanceFollowRedirects(true);
                conn.setRequestMethod(method.toString());
                for (RequestParams.HeaderItem item : params.getHeaders()) {
                    conn.addRequestProperty(item.header.getName(),
                            item.header.getValue() == null ? "" : item.header.getValue());
                }
                if (method == HttpRequest.HttpMethod.POST || method == HttpRequest.HttpMethod.PUT) {
                    // This stub writes a body only for POST and PUT. The body holds just the body
                    // parameters as a URL-encoded form, so any files that an xUtils RequestParams
                    // could send as multipart are not sent.
                    byte[] body = encodeForm(params.getBodyParams()).getBytes(CHARSET);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=" + CHARSET);
                    conn.setFixedLengthStreamingMode(body.length);
                    OutputStream out = conn.getOutputStream();
                    try {
                        out.write(body);
                    } finally {
                        out.close();
                    }
                }
                int code = conn.getResponseCode();
                if (code < 200 || code >= 300) {
                    String reason = conn.getResponseMessage();
                    InputStream err = conn.getErrorStream();
                    if (err != null) {
                        err.close();
                    }
                    throw new HttpException(code, reason != null ? reason : "HTTP " + code);
                }
                InputStream in = conn.getInputStream();
                String text;
                try {
                    text = readAll(in, charsetOf(conn.getContentType()));
                } finally {
                    in.close();
                }
                return new ResponseInfo<String>(text, code);
            } finally {
                handler.setConnection(null);
                conn.disconnect();
            }
        }

        private void deliverSuccess(final ResponseInfo<String> info) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!handler.isCancelled() && callBack != null) {
                        callBack.onSuccess(info);
                    }
                }
            });
        }

        private void deliverFailure(final HttpException error) {
            if (handler.isCancelled()) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!handler.isCancelled() && callBack != null) {
                        callBack.onFailure(error, error.getMessage());
                    }
                }
            });
        }
    }

    private static String encodeForm(List<NameValuePair> pairs) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : pairs) {
            if (pair == null || pair.getName() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(pair.getName(), CHARSET)).append('=');
            if (pair.getValue() != null) {
                sb.append(URLEncoder.encode(pair.getValue(), CHARSET));
            }
        }
        return sb.toString();
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    String name = part.substring(8).trim().replace("\"", "");
                    try {
                        if (Charset.isSupported(name)) {
                            return name;
                        }
                    } catch (IllegalArgumentException e) {
                        // an illegal charset name: fall back to UTF-8
                    }
                }
            }
        }
        return CHARSET;
    }

    private static String readAll(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), charset);
    }
}
