package com.garvelor.patient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.config.DbUtil;
import com.google.gson.JsonObject;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import standin.server.Store;

/** Steps shared by the chat tests: consultation rows on the server, the doctor's side, and the chat screen's views. */
class ChatSteps {

    static Store store() {
        return AppDriver.server().store();
    }

    static String userId(String phone) {
        return Store.str(store().userByPhone(phone), "userId");
    }

    /** The question and its paid order for a discussion, in the form the pay screens store them. */
    static JsonObject consultation(String userId, String doctorId, String discussionId) {
        Store st = store();
        synchronized (st) {
            JsonObject q = new JsonObject();
            String questionId = st.newId("Q");
            String orderId = st.newId("O");
            String[][] qf = {{"questionId", questionId}, {"userId", userId}, {"doctorId", doctorId}, {"patientId", ""},
                {"discussionId", discussionId}, {"symptom", "头疼"}, {"questionContent", "头疼三天了"}, {"imgs", ""}, {"type", "1"},
                {"isclosed", "0"}, {"isreplyed", "0"}, {"isEvaluation", "0"}, {"orderId", orderId}, {"createTime", Store.now()}};
            for (String[] f : qf) {
                q.addProperty(f[0], f[1]);
            }
            st.table("questions").add(q);
            JsonObject o = new JsonObject();
            String[][] of = {{"orderId", orderId}, {"userId", userId}, {"doctorId", doctorId}, {"type", "1"}, {"typeName", "图文咨询"},
                {"state", "1"}, {"stateName", "咨询中"}, {"payType", "1"}, {"payTypeName", "余额"}, {"payAmount", "40"},
                {"payTime", Store.now()}, {"discussionId", discussionId}, {"questionId", questionId}, {"appointmentId", ""},
                {"expectTelephoneMinute", "0"}, {"createTime", Store.now()}, {"finishTime", ""}};
            for (String[] f : of) {
                o.addProperty(f[0], f[1]);
            }
            st.table("orders").add(o);
            return q;
        }
    }

    /** A paid consultation whose question text the user has sent, as the text consultation screen leaves it; its discussion id. */
    static String askedConsultation(String userId, String doctorId, String fullname, String text) {
        Store st = store();
        synchronized (st) {
            String disc = Store.str(standin.server.ImApi.createDiscussion(st, "user_" + userId, fullname,
                    java.util.Collections.singletonList("doctor_" + doctorId)), "discussionId");
            consultation(userId, doctorId, disc);
            standin.server.ImApi.post(st, "user_" + userId, disc, "DISCUSSION", "RC:TxtMsg", text, "", "");
            return disc;
        }
    }

    /** Taps a row of the consultations tab and opens the conversation it starts. */
    static Activity openRow(AppDriver d, Activity main, int position) throws Exception {
        ListView tab = (ListView) main.findViewById(R.id.listView);
        tab.performItemClick(tab.getChildAt(position), position, 0);
        return d.follow();
    }

    /** What PayIMEndFragment keeps on the device once the question is sent: the doctor with the discussion. */
    static void keepOnDevice(String doctorId, String fullname, String discussionId) {
        DoctorBean bean = new DoctorBean();
        bean.setDoctorId(doctorId);
        bean.setFullname(fullname);
        bean.setGender("0");
        bean.setDiscussionId(discussionId);
        DbUtil.getIns().insert(MyApplication.getIns(), bean);
    }

    /** The doctor app's reply into a discussion (POST /im/doctorSend). */
    static void doctorSays(String doctorId, String discussionId, String text) throws Exception {
        String body = "discussionId=" + discussionId + "&userId=doctor_" + doctorId + "&content=" + URLEncoder.encode(text, "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.server().url() + "/im/doctorSend").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        if (c.getResponseCode() != 200 || !new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"code\":1")) {
            throw new AssertionError("doctorSend failed");
        }
    }

    static void waitConnected(AppDriver d) throws Exception {
        d.waitFor("the IM connection", 10000, () -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
    }

    /** The first view under root of this type that shows the text (or hint), else null. */
    static <T extends View> T withText(View root, Class<T> type, String text) {
        if (type.isInstance(root) && root instanceof TextView && (text.equals(((TextView) root).getText().toString())
                || text.equals(String.valueOf(((TextView) root).getHint())))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = withText(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The ListView of the conversation screen. */
    static ListView messageList(Activity chat) {
        List<ListView> lists = new ArrayList<>();
        collect(chat.getWindow().getDecorView(), ListView.class, lists);
        return lists.get(0);
    }

    /** The messages the conversation screen shows, in order. */
    static List<Message> messages(Activity chat) {
        List<Message> out = new ArrayList<>();
        List<ListView> lists = new ArrayList<>();
        collect(chat.getWindow().getDecorView(), ListView.class, lists);
        ListView list = lists.isEmpty() ? null : lists.get(0);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add((Message) list.getAdapter().getItem(i));
        }
        return out;
    }

    static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    /** Types a message into the conversation screen and taps 发送. */
    static void send(AppDriver d, Activity chat, String text) {
        View root = chat.getWindow().getDecorView();
        withText(root, TextView.class, "输入消息").setText(text);
        withText(root, android.widget.Button.class, "发送").performClick();
        d.idle(50);
    }

    /** Taps the main screen's tab. */
    static void tab(AppDriver d, Activity main, int id) {
        main.findViewById(id).performClick();
        d.idle(300);
    }

    /** The activity comes back to the front, as after the screens above it close (pause, stop, restart, resume). */
    static void backTo(AppDriver d, Activity a) throws Exception {
        java.lang.reflect.Field f = AppDriver.class.getDeclaredField("controllers");
        f.setAccessible(true);
        for (Object c : (List<?>) f.get(d)) {
            org.robolectric.android.controller.ActivityController<?> ac = (org.robolectric.android.controller.ActivityController<?>) c;
            if (ac.get() == a) {
                ac.pause().stop().restart().start().resume();
            }
        }
        d.idle(300);
    }

    static void clearStarted() {
        shadowOf(MyApplication.getIns()).clearNextStartedActivities();
    }
}
