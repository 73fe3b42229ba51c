/*
 * Seeds the server with a patient, two appointments, a question tied to a chat discussion, and
 * seven orders of different types and states. It then opens my orders and checks which doctors
 * each of the three tabs lists, in order. Tapping each kind of order must start the screen named
 * by its ChatType, or nothing. After one order is closed on the server, a broadcast and a refresh
 * move it to the history. A second test seeds 25 closed orders and checks that the history loads
 * 20, then the rest when scrolled to the end. The helpers build order rows, find a fragment by
 * type, tap a list row and map orders to doctor names.
 */
package com.garvelor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garvelor.patient.activity.PayActivity;
import com.garvelor.patient.activity.PayEndActivity;
import com.garvelor.patient.activity.SampleTabsDefault;
import com.garvelor.patient.bean.OrderItem;
import com.garvelor.patient.fragment.BaseFragment;
import com.garvelor.patient.fragment.HistoryOrderListfragment;
import com.garvelor.patient.fragment.NowServiceListfragment;
import com.garvelor.patient.fragment.UnComListfragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.server.ImApi;
import standin.server.Store;

/** J34: my orders, its three tabs from the server's orders, and what a tap on each kind opens. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Test
    public void threeTabsListTheOrdersAndATapOpensWhatTheCodeSays() throws Exception {
        MineSteps s = new MineSteps();
        String u = s.user();
        String disc;
        // The discussion is created under the Store's lock; its id links the question to order O4,
        // so tapping O4 opens that chat.
        synchronized (AppDriver.server().store()) {
            disc = Store.str(ImApi.createDiscussion(AppDriver.server().store(), "user_" + u, "李慧敏",
                    Arrays.asList("doctor_1002")), "discussionId");
        }
        s.row("patients", "patientId", "P" + u, "userId", u, "fullname", "王小明", "gender", "0", "birthDate", "1992-01-01");
        s.row("appointments", "appointmentId", "Y1" + u, "userId", u, "doctorId", "1003", "patientId", "P" + u,
                "appointmentDate", "2030-01-07", "timespan", "上午", "address", "门诊三楼", "purpose", "复诊", "state", "0");
        s.row("appointments", "appointmentId", "Y2" + u, "userId", u, "doctorId", "1005", "patientId", "P" + u,
                "appointmentDate", "2030-01-08", "timespan", "下午", "state", "1");
        s.row("questions", "questionId", "Q" + u, "userId", u, "doctorId", "1002", "orderId", "O4" + u,
                "discussionId", disc, "isclosed", "0", "isEvaluation", "0");
        // order() arguments are the id prefix, doctor, type (1 text, 2 call, 3 appointment,
        // anything else named as text) and state (0 unpaid, 1 paid, 2 closed), then the time.
        order(s, "O1", "1001", "1", "1", "2024-05-01 10:00:00");
        order(s, "O2", "1007", "2", "1", "2024-05-02 10:00:00").addProperty("expectTelephoneMinute", "15");
        order(s, "O3", "1003", "3", "0", "2024-05-03 10:00:00").addProperty("appointmentId", "Y1" + u);
        order(s, "O4", "1002", "1", "1", "2024-04-01 10:00:00");
        order(s, "O5", "1005", "3", "1", "2024-04-02 10:00:00").addProperty("appointmentId", "Y2" + u);
        order(s, "O6", "1004", "1", "2", "2024-03-01 10:00:00");
        // The tab sizes waited for below are 3, 2 and 1, six in all, so O7 with type 6 is listed
        // in none of the tabs.
        order(s, "O7", "1006", "6", "1", "2024-03-02 10:00:00");

        AppDriver d = s.d;
        Activity tabs = s.open(R.id.r_layout_wddd);
        assertTrue(tabs instanceof SampleTabsDefault);
        UnComListfragment un = fragment(tabs, UnComListfragment.class);
        NowServiceListfragment now = fragment(tabs, NowServiceListfragment.class);
        HistoryOrderListfragment history = fragment(tabs, HistoryOrderListfragment.class);
        // The three fragments load on their own, so the test waits until all the sizes match.
        d.waitFor("the three lists", 10000, () -> names(un.uncomAdapter.getArrayList()).size() == 3
                && now.nowServiceAdapter.getArrayList().size() == 2 && history.historyAdapter.getArrayList().size() == 1);
        // Positions follow this order: the unpaid appointment O3 at 0, the call O2 at 1, and the
        // text consultation O1 at 2.
        assertEquals(Arrays.asList("王志强", "孙明", "张建国"), names(un.uncomAdapter.getArrayList()));
        assertEquals(Arrays.asList("刘洋", "李慧敏"), names(now.nowServiceAdapter.getArrayList()));
        assertEquals(Arrays.asList("陈静"), names(history.historyAdapter.getArrayList()));
        d.idle(300);
        List<String> texts = d.texts();
        // Tab titles and status labels must all be on screen; the message includes the full text
        // list when one is missing.
        for (String t : new String[] {"未完成订单", "当前服务", "历史服务", "未付款", "未咨询", "预定15分钟", "咨询中", "已预约", "已结束"}) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }

        // A paid text consultation not started yet: its question screen (ChatType 1).
        tap(un, 2);
        Intent intent = shadowOf(d.app()).getNextStartedActivity();
        assertEquals(PayEndActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("ChatType", 0));
        assertEquals("0", intent.getStringExtra("paytype"));
        assertEquals("1001", ((OrderItem) intent.getSerializableExtra("data")).getDoctorId());

        // A paid call: the call screen with the booked minutes (ChatType 2).
        tap(un, 1);
        // The call screen reads the booked minutes from expectTelephoneMinute, set to 15 on O2.
        Activity call = d.follow();
        assertEquals(2, call.getIntent().getIntExtra("ChatType", 0));
        d.waitForText("预定15分钟");
        call.finish();
        d.idle(100);

        // An unpaid appointment: the package lookup that leads to paying it (ChatType 9).
        tap(un, 0);
        Activity pay = d.follow();
        assertEquals(PayActivity.class, pay.getClass());
        assertEquals(9, pay.getIntent().getIntExtra("ChatType", 0));
        pay.finish();
        d.idle(100);

        // A paid appointment opens nothing; a consultation in progress opens its chat.
        shadowOf(d.app()).clearNextStartedActivities();
        tap(now, 0);
        assertNull(shadowOf(d.app()).getNextStartedActivity());
        tap(now, 1);
        Activity chat = d.follow();
        assertEquals(ConversationActivity.class, chat.getClass());
        // The chat is opened through a "rong" scheme URI whose targetId is the discussion made
        // above.
        assertEquals("rong", chat.getIntent().getData().getScheme());
        assertEquals(disc, chat.getIntent().getData().getQueryParameter("targetId"));
        chat.finish();
        d.idle(100);

        // Closed (as the chat's close does it): it leaves current services for the history.
        synchronized (AppDriver.server().store()) {
            // State "2" is what makes an order count as closed, as O6 does.
            AppDriver.server().store().find("orders", "orderId", "O4" + u).addProperty("state", "2");
        }
        tabs.sendBroadcast(new Intent(BaseFragment.TYPE_CHANGE2));
        // The history tab is refreshed directly, while the broadcast is sent for the
        // current-services tab.
        history.onRefresh();
        d.waitFor("the closed consultation in the history", 10000, () -> now.nowServiceAdapter.getArrayList().size() == 1
                && history.historyAdapter.getArrayList().size() == 2);
        assertEquals(Arrays.asList("刘洋"), names(now.nowServiceAdapter.getArrayList()));
        // History now lists O4, dated 2024-04-01, ahead of O6, dated 2024-03-01.
        assertEquals(Arrays.asList("李慧敏", "陈静"), names(history.historyAdapter.getArrayList()));
        tap(history, 0);
        assertNull(shadowOf(d.app()).getNextStartedActivity());
    }

    @Test
    public void historyPagesByTwenty() throws Exception {
        MineSteps s = new MineSteps();
        s.user();
        for (int i = 1; i <= 25; i++) {
            // Twenty-five closed orders, dated 2024-02-01 to 2024-02-25 by the %02d day, so every
            // pay time differs.
            order(s, "H" + i, "1004", "1", "2", String.format("2024-02-%02d 10:00:00", i));
        }
        Activity tabs = s.open(R.id.r_layout_wddd);
        HistoryOrderListfragment history = fragment(tabs, HistoryOrderListfragment.class);
        // Moves the ViewPager to its third page, the history tab.
        DoctorSteps.find(tabs.getWindow().getDecorView(), ViewPager.class).setCurrentItem(2);
        // Exactly 20 rows come in before any scrolling, which is the page size.
        s.d.waitFor("the first page", 10000, () -> history.historyAdapter.getArrayList().size() == 20);
        ListView lv = DoctorSteps.find(history.getView(), ListView.class);
        // Selecting the last row puts the list at its end before the scroll callback runs.
        lv.setSelection(lv.getAdapter().getCount() - 1);
        s.d.idle(100);
        ((AbsListView.OnScrollListener) lv.getParent()).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Waits for at least 25 rows, that is 20 from the first page plus 5 from the second.
        s.d.waitFor("the next page", 10000, () -> history.historyAdapter.getArrayList().size() >= 25);
        Set<String> times = new HashSet<>();
        for (OrderItem o : history.historyAdapter.getArrayList()) {
            times.add(o.getPayTime());
        }
        // 25 distinct pay times mean the second page repeated none of the first page's orders.
        assertEquals(25, times.size());
    }

    /**
     * Ids get the userId appended, so rows from different tests cannot clash; the returned row
     * takes extra properties from the callers.
     */
    private static JsonObject order(MineSteps s, String id, String doctorId, String type, String state, String time) {
        String u = s.userId;
        return s.row("orders", "orderId", id + u, "userId", u, "doctorId", doctorId, "type", type,
                "typeName", type.equals("3") ? "预约加号" : type.equals("2") ? "电话咨询" : "图文咨询",
                "state", state, "payType", "1", "payTypeName", "余额支付", "payAmount", state.equals("0") ? "" : "40",
                "payTime", state.equals("0") ? "" : time, "discussionId", "", "questionId", "", "createTime", time);
    }

    /**
     * Returns the first fragment of the given type in the activity's manager, and fails the test
     * if there is none.
     */
    private static <T extends Fragment> T fragment(Activity a, Class<T> type) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Clicks the first ListView found directly under myRefreshLayout at the given position,
     * passing a null view.
     */
    private static void tap(Fragment f, int position) {
        ViewGroup refresh = (ViewGroup) f.getView().findViewById(R.id.myRefreshLayout);
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof ListView) {
                ((ListView) refresh.getChildAt(i)).performItemClick(null, position, 0);
                return;
            }
        }
        throw new AssertionError("no list");
    }

    /**
     * Keeps the adapter's order, so the list comparisons check the order too.
     */
    private static List<String> names(List<OrderItem> items) {
        List<String> out = new ArrayList<>();
        for (OrderItem o : items) {
            out.add(o.getFullname());
        }
        return out;
    }
}
