/*
 * Exercises server pushes to a logged-in device: a backend endpoint sends a payload to a user by
 * phone, the app posts a notification, and its tap opens a list screen, while type 10 payloads
 * only change the home screen. Appointments and their orders are written straight into the
 * server's store so the appointment list has paid, unpaid and another user's rows to sort and
 * filter. A last test swaps the list's route for a non-JSON reply through reflection and puts the
 * real route back afterwards.
 */
package com.garvelor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garvelor.patient.activity.SystemTZActivity;
import com.garvelor.patient.activity.YYTZActivity;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.view.MyRefreshLayout;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.Handler;
import standin.server.StandInServer;
import standin.server.Store;

/** J29-J31: the push client id, pushed notices and their notification, the notices and appointment lists, the home "now content". */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** The backend pushes to the user (POST /push/send); the device fetches it from the server. */
    private static void push(String phone, String payload) throws Exception {
        // The payload is JSON sent inside a form body, so it is URL-encoded; a reply code other
        // than 1 fails the test here rather than later as a missing notification.
        JsonObject sent = AccountSteps.post("/push/send", "", "phone=" + phone + "&payload=" + URLEncoder.encode(payload, "UTF-8"));
        assertEquals(1, sent.get("code").getAsInt());
    }

    /** A user registered on this device: the server keeps the device's push client id on it. */
    private static String userOnThisDevice(AppDriver d) {
        // Registering the user with the client id that the push SDK reports for this app is what
        // lets the server address pushes to this device.
        return AppDriver.newUser(PushManager.getInstance().getClientid(d.app()));
    }

    private static ShadowNotificationManager notifications(AppDriver d) {
        // Robolectric's shadow of the notification manager records each posted notification, so
        // the tests can count and inspect them.
        return shadowOf((NotificationManager) d.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void pushedNoticeOpensTheNoticesAndNowContentShowsOnHome() throws Exception {
        AppDriver d = new AppDriver();
        String phone = userOnThisDevice(d);
        Activity main = d.login(phone, "123456");
        // Logging in must have stored the push client id under "cid" in the app's preferences.
        assertEquals(PushManager.getInstance().getClientid(d.app()), ConfigUtil.getPreferenceConfig(d.app()).getString("cid", ""));

        // The server pushes a notice to the user, and adds it to the user's notices.
        push(phone, "{\"type\":1,\"title\":\"复诊提醒\",\"content\":\"请于本周五上午复诊\"}");
        // Polling is needed because the push goes through the server and back before the app posts
        // the notification.
        d.waitFor("the notification", 15000, () -> notifications(d).size() == 1);
        Notification n = notifications(d).getAllNotifications().get(0);
        assertEquals("复诊提醒", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("请于本周五上午复诊", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // systemCount counts unread system notices: it rises to 1 here and must be reset to 0 once
        // the notices screen has been opened.
        assertEquals(1, ConfigUtil.getPreferenceConfig(d.app()).getInt("systemCount", 0));

        // Its tap opens the notices: the user's own first, then the platform's.
        n.contentIntent.send();
        Activity notices = d.follow();
        assertEquals(SystemTZActivity.class, notices.getClass());
        d.waitForText("请于本周五上午复诊");
        assertTrue(d.texts().containsAll(Arrays.asList("系统通知", "复诊提醒", "欢迎使用", "春节服务安排")));
        // The user's own pushed notice must be listed before the platform's notice.
        assertTrue(d.texts().indexOf("复诊提醒") < d.texts().indexOf("春节服务安排"));
        assertEquals(0, ConfigUtil.getPreferenceConfig(d.app()).getInt("systemCount", -1));
        notices.finish();
        // Back on the main activity, the home tab is on screen so the type 10 content can be seen.
        ChatSteps.backTo(d, main);

        // Type 10 only changes the home tab's "now content".
        push(phone, "{\"type\":10,\"content\":\"李医生今天下午坐诊\",\"logo\":\"\"}");
        d.waitForText("李医生今天下午坐诊");
        // A type 10 push posts no notification: the count stays at the one left by the first push.
        assertEquals(1, notifications(d).size());
    }

    @Test
    public void appointmentPushOpensTheUsersPaidAppointments() throws Exception {
        AppDriver d = new AppDriver();
        String phone = userOnThisDevice(d);
        String uid = ChatSteps.userId(phone);
        // Two paid appointments of this user in different order states, one unpaid one, and one of
        // another user; the list is expected to show only this user's paid ones.
        appointment(uid, "1002", "1", "1", "2030-03-02", "上午", "复查血常规");
        appointment(uid, "1003", "1", "2", "2030-01-05", "下午", "术后复查");
        appointment(uid, "1004", "0", "0", "2030-03-09", "上午", "未付款的预约");
        appointment(ChatSteps.userId(AppDriver.newUser()), "1005", "1", "1", "2030-03-03", "上午", "别人的预约");
        d.login(phone, "123456");

        push(phone, "{\"type\":2,\"title\":\"预约提醒\",\"content\":\"您预约的李慧敏医生明天上午坐诊\"}");
        d.waitFor("the notification", 15000, () -> notifications(d).size() == 1);
        notifications(d).getAllNotifications().get(0).contentIntent.send();
        Activity list = d.follow();
        assertEquals(YYTZActivity.class, list.getClass());
        d.waitForText("李慧敏");
        // Both statuses are expected on screen, one for each seeded order state of the two paid
        // appointments.
        assertTrue(d.texts().containsAll(Arrays.asList("预约医生提醒", "王志强", "2030-03-02 上午", "复查血常规", "进行中",
                "2030-01-05 下午", "已结束", "儿科    副主任医师", "杭州市第一人民医院门诊3楼")));
        assertTrue(d.texts().indexOf("王志强") < d.texts().indexOf("李慧敏"));
        // With the unpaid and the other user's appointments seeded, these absent names are how the
        // list's filtering is checked.
        assertFalse(d.texts().contains("陈静"));
        assertFalse(d.texts().contains("刘洋"));
    }

    /** An appointment and its order, as the appointment screens store them (state "1" once paid). */
    private static void appointment(String userId, String doctorId, String state, String orderState, String day, String timespan,
            String purpose) {
        // Both rows are built and added under the store's monitor, so no request can see an
        // appointment without its order.
        Store st = ChatSteps.store();
        synchronized (st) {
            JsonObject a = new JsonObject();
            JsonObject o = new JsonObject();
            String id = st.newId("A");
            String orderId = st.newId("O");
            // The appointment and its order refer to each other through the two fresh ids from
            // newId, prefixed "A" and "O".
            String[][] af = {{"appointmentId", id}, {"userId", userId}, {"doctorId", doctorId}, {"patientId", ""}, {"purpose", purpose},
                {"alternateDesc", ""}, {"timespan", timespan}, {"address", "杭州市第一人民医院门诊3楼"}, {"telephone", "13900000000"},
                {"appointmentDate", day}, {"conditionDescription", "按时到诊"}, {"state", state}, {"orderId", orderId},
                {"createTime", Store.now()}};
            for (String[] f : af) {
                a.addProperty(f[0], f[1]);
            }
            // stateName follows orderState: "2" gives 已结束, "1" gives 已预约, and anything else, such
            // as "0", gives 待支付.
            String[][] of = {{"orderId", orderId}, {"userId", userId}, {"doctorId", doctorId}, {"type", "3"}, {"typeName", "预约加号"},
                {"state", orderState}, {"stateName", "2".equals(orderState) ? "已结束" : "1".equals(orderState) ? "已预约" : "待支付"},
                {"appointmentId", id}, {"createTime", Store.now()}};
            for (String[] f : of) {
                o.addProperty(f[0], f[1]);
            }
            st.table("appointments").add(a);
            st.table("orders").add(o);
        }
    }

    /** A reply that is no JSON, such as a proxy's error page, ends the reminders' request as a failure. */
    @Test
    public void replyThatIsNoJsonEndsTheRequest() throws Exception {
        AppDriver d = new AppDriver();
        d.login(AppDriver.newUser(), "123456");
        // The server keeps its routes in a private map; reflection reaches it so one route can be
        // replaced for this test only.
        java.lang.reflect.Field f = StandInServer.class.getDeclaredField("routes");
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, Handler> routes = (Map<String, Handler>) f.get(AppDriver.server());
        String path = DemoApi.YY_LIST_URL;
        // The real handler is kept because the server is shared by all tests through
        // AppDriver.server() and must get it back.
        Handler real = routes.remove(path);
        AtomicInteger asked = new AtomicInteger();
        AppDriver.server().rawRoute(path, req -> {
            asked.incrementAndGet();
            // A 200 status with an HTML body, so any failure comes from reading the reply, not
            // from the HTTP status.
            req.reply(200, "text/html; charset=utf-8", "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8));
        });
        try {
            Activity list = d.start(new Intent(d.app(), YYTZActivity.class));
            MyRefreshLayout refresh = list.findViewById(R.id.myRefreshLayout);
            // The first wait proves the screen really asked; the second that the refresh indicator
            // stopped, which is how the request is seen to have ended instead of hanging.
            d.waitFor("the request", 10000, () -> asked.get() > 0);
            d.waitFor("the request to end", 10000, () -> !refresh.isRefreshing());
        } finally {
            // Restoring in finally puts the real route back even when a wait times out.
            routes.put(path, real);
        }
    }
}
