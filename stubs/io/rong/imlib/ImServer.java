// Part of the Rong IM stand-in: the HTTP calls to the stand-in server's IM store (/im/...) and the parsing of its replies.
package io.rong.imlib;

import android.net.Uri;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends HTTP POSTs to the host named by the garvelor.host system property, either as form fields
 * or as a raw file body, and parses the JSON replies for RongIMClient. A reply whose code is not 1
 * is raised as a Failure, and its "result" object is returned, or an empty object when the reply
 * has none. Message and Conversation objects are built from that result field by field, and
 * missing or null strings become "". An image message is recognised only by the IMAGE object name;
 * any other object name is read as text.
 */
final class ImServer {
    static final String TEXT = "RC:TxtMsg";
    static final String IMAGE = "RC:ImgMsg";

    /** A reply whose code is not 1. */
    static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private ImServer() {
    }

    private static String host() throws IOException {
        String host = System.getProperty("garvelor.host");
        if (host == null || host.length() == 0) {
            throw new IOException("system property garvelor.host is not set");
        }
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }

    /** POSTs form parameters given as name, value pairs (null values are left out); returns "result". */
    static JSONObject post(String path, String... params) throws IOException, Failure {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] == null) {
                continue;
            }
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = open(host() + path);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        return send(conn, body.toString().getBytes("UTF-8"));
    }

    /** Uploads a file as the raw request body; returns the URL that serves it. */
    static String upload(File file) throws IOException, Failure {
        byte[] bytes = readAll(new FileInputStream(file));
        HttpURLConnection conn = open(host() + "/im/upload?name="
                + URLEncoder.encode(file.getName(), "UTF-8"));
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        JSONObject result = send(conn, bytes);
        String url = result.optString("url", "");
        if (url.length() == 0) {
            throw new Failure(0, "upload returned no url");
        }
        return url;
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        return conn;
    }

    private static JSONObject send(HttpURLConnection conn, byte[] body) throws IOException, Failure {
        try {
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + status);
            }
            String text = new String(readAll(in), "UTF-8");
            JSONObject reply;
            try {
                reply = new JSONObject(text);
            } catch (JSONException e) {
                throw new IOException("HTTP " + status + ": not JSON");
            }
            int code = reply.optInt("code", 0);
            if (code != 1) {
                throw new Failure(code, reply.optString("message", ""));
            }
            JSONObject result = reply.optJSONObject("result");
            return result == null ? new JSONObject() : result;
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    static Conversation.ConversationType type(String name) {
        // The store knows discussions only; anything else is read as one.
        return Conversation.ConversationType.DISCUSSION;
    }

    static String nonNull(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key, "");
    }

    static Message message(JSONObject json) {
        Message message = new Message();
        message.setMessageId(json.optInt("messageId"));
        message.setSenderUserId(nonNull(json, "senderUserId"));
        message.setTargetId(nonNull(json, "targetId"));
        message.setConversationType(type(json.optString("conversationType")));
        String objectName = nonNull(json, "objectName");
        message.setObjectName(objectName);
        message.setSentTime(json.optLong("sentTime"));
        String extra = json.isNull("extra") ? null : json.optString("extra", null);
        if (IMAGE.equals(objectName)) {
            ImageMessage image = ImageMessage.obtain(null, null);
            String uri = nonNull(json, "imageUri");
            if (uri.length() > 0) {
                image.setRemoteUri(Uri.parse(uri));
            }
            image.setExtra(extra);
            message.setContent(image);
        } else {
            TextMessage text = TextMessage.obtain(nonNull(json, "content"));
            text.setExtra(extra);
            message.setContent(text);
        }
        return message;
    }

    static List<Message> messages(JSONObject result) {
        List<Message> list = new ArrayList<Message>();
        JSONArray array = result.optJSONArray("messages");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    list.add(message(json));
                }
            }
        }
        return list;
    }

    static Conversation conversation(JSONObject json) {
        Conversation conversation = new Conversation();
        conversation.setTargetId(nonNull(json, "targetId"));
        conversation.setConversationType(type(json.optString("conversationType")));
        conversation.setConversationTitle(nonNull(json, "conversationTitle"));
        conversation.setUnreadMessageCount(json.optInt("unreadCount"));
        JSONObject latest = json.optJSONObject("latestMessage");
        if (latest != null) {
            conversation.setLatestMessage(message(latest).getContent());
        }
        long time = json.optLong("sentTime");
        if (time == 0 && latest != null) {
            time = latest.optLong("sentTime");
        }
        conversation.setReceivedTime(time);
        return conversation;
    }
}
