/*
 * Runs the paid services end to end. Each test builds a PaySteps, which logs in a fresh user with
 * a chosen balance and one default patient. The test then opens a doctor's page or a tab and
 * drives the pay and follow-on screens. Finally it checks the store's orders, trades, questions,
 * appointments and package rows, as well as the balance. Balance payments go through the app's
 * confirm dialog. Channel payments go through PayTask's answer and the /pay/notify call.
 * assertChatHasQuestion, shared by the two question tests, matches a chat's messages to the stored
 * question.
 */
package com.garvelor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alipay.sdk.app.PayTask;
import com.garvelor.patient.activity.HealthActivity;
import com.garvelor.patient.activity.PayActivity;
import com.garvelor.patient.activity.PayEndActivity;
import com.garvelor.patient.activity.PayMyActivity;
import com.garvelor.patient.activity.PaySendActivity;
import com.garvelor.patient.bean.Person;
import com.garvelor.patient.bean.TCItem;
import com.garvelor.patient.fragment.SendListfragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import standin.server.Store;

/** J19-J26: the paid services, from the doctor's page, the home tab and the mine tab. New users hold one 10元 coupon. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /** J19: a text consultation paid from the balance, the question with a photo, the chat with both. */
    @Test
    public void textConsultationPaidFromBalanceOpensItsChat() throws Exception {
        PaySteps s = new PaySteps();
        s.login(100);
        // With a null item, choose taps the text-consult row of doctor 1001 and returns the screen
        // that the tap starts.
        Activity pay = s.choose(s.doctor("1001"), 1, null);
        assertEquals(PayActivity.class, pay.getClass());
        s.d.click(R.id.layout_next);
        assertEquals("确认使用余额支付30.0元", s.dialogMessage());
        s.confirm();
        Activity end = s.next("the question screen");
        assertEquals(PayEndActivity.class, end.getClass());
        assertEquals(70.0, s.balance(), 0.001);
        s.d.waitForText("小宝");
        s.d.type(R.id.edt_zz, "发烧");
        s.d.type(R.id.edt_ms, "孩子发烧两天了");
        // addPhoto answers the gallery with a small JPEG, so the question carries one picture
        // besides its text.
        s.addPhoto(end);
        s.d.click(R.id.layout_next);
        Activity chat = s.next("the chat");
        JsonObject q = s.rows("questions").get(0);
        assertChatHasQuestion(s, chat, q, "孩子发烧两天了");
        // Order type "1" is the text consult, tied to its question by questionId, and the order
        // records the full 30.0 paid.
        JsonObject order = s.rows("orders").get(0);
        assertEquals("1", Store.str(order, "type"));
        assertEquals(Store.str(q, "questionId"), Store.str(order, "questionId"));
        assertEquals("30.0", Store.str(order, "payAmount"));
    }

    /** J20: the home tab's free question goes to a dispatched doctor and opens its chat. */
    @Test
    public void freeQuestionGoesToADispatchedDoctorAndOpensItsChat() throws Exception {
        PaySteps s = new PaySteps();
        s.login(0);
        s.d.click(R.id.layout_mfask);
        Activity end = s.next("the question screen");
        s.d.waitForText("小宝");
        s.d.type(R.id.edt_ms, "宝宝晚上咳嗽");
        s.addPhoto(end);
        s.d.click(R.id.layout_next);
        Activity chat = s.next("the chat");
        JsonObject q = s.rows("questions").get(0);
        assertEquals("6", Store.str(q, "type"));
        // The question's doctor is one the server marks online, which is how the dispatch is
        // checked.
        assertEquals("1", Store.str(s.store.find("doctors", "doctorId", Store.str(q, "doctorId")), "online"));
        assertChatHasQuestion(s, chat, q, "宝宝晚上咳嗽");
        assertEquals("7", Store.str(s.rows("orders").get(0), "type"));
        assertEquals(0.0, s.balance(), 0.001);
    }

    /**
     * J21: a phone consultation paid through the pay channel (answering paid here, and its
     * notification reaching the server), then the two-way call placed for the paid order.
     */
    @Test
    public void phoneConsultationPaidThroughTheChannelPlacesItsCall() throws Exception {
        PaySteps s = new PaySteps();
        s.login(0);
        // PayTask's static "answer" field fixes what the pay channel replies. The old value is
        // kept and restored in the finally, so other tests, such as the recharge test, get the
        // unpaid answer.
        Field answer = PayTask.class.getDeclaredField("answer");
        answer.setAccessible(true);
        Object unpaid = answer.get(null);
        try {
            // The answer the app treats as paid, so the flow continues to the call screen.
            answer.set(null, "resultStatus={9000};memo={};result={}");
            s.choose(s.doctor("1002"), 2, null);
            s.d.waitForText("小宝");
            s.d.type(R.id.detail, "咳嗽三天");
            s.d.click(R.id.layout_next);
            assertEquals("确认使用在线支付590.0元", s.dialogMessage());
            s.confirm();
            s.next("the call screen");
        } finally {
            answer.set(null, unpaid);
        }
        JsonObject trade = s.rows("trades").get(0);
        assertEquals("2", Store.str(trade, "type"));
        // The channel's notification for the trade reaches the server. The server accepts it with
        // code "1", and the order then carries the trade number.
        assertEquals("1", Store.str(PaySteps.notifyChannel(Store.str(trade, "tradeNo"), "590.0", "TRADE_SUCCESS"), "code"));
        JsonObject order = s.rows("orders").get(0);
        // The default booking is 10 minutes, which the call screen shows as "预定10分钟".
        assertEquals("10", Store.str(order, "expectTelephoneMinute"));
        assertEquals(Store.str(trade, "tradeNo"), Store.str(order, "tradeNo"));
        assertTrue(s.d.texts().contains("预定10分钟"));
        s.d.click(R.id.layout_next);
        s.d.waitFor("the call", 10000, () -> s.dialogMessage().startsWith("请求成功"));
        s.confirm();
        // The balance stays at 0 because this consult was paid through the channel.
        assertEquals(0.0, s.balance(), 0.001);
    }

    /** With no patient yet, a phone consultation asks for one and sends nothing. */
    @Test
    public void phoneConsultationWithoutAPatientAsksForOne() throws Exception {
        PaySteps s = new PaySteps();
        s.login(500);
        synchronized (s.store) {
            // Removes the user's only patient. s.rows also locks the store, which Java allows on
            // the same thread.
            s.store.table("patients").removeAll(s.rows("patients"));
        }
        Activity call = s.choose(s.doctor("1002"), 2, null);
        // The screen's default-patient reply has come back empty.
        android.support.v4.app.Fragment form = ((FragmentActivity) call).getSupportFragmentManager().getFragments().get(0);
        // The form's private isemptyperson flag turns true once the empty default-patient reply is
        // handled. Waiting for it keeps the tap below from racing that reply.
        Field empty = form.getClass().getDeclaredField("isemptyperson");
        empty.setAccessible(true);
        s.d.waitFor("the empty default patient", 10000, () -> empty.getBoolean(form));
        s.d.type(R.id.detail, "咳嗽三天");
        s.d.click(R.id.layout_next);
        // The screen refuses with a toast and no order reaches the server.
        assertEquals("请添加宝宝信息！", s.d.lastToast());
        assertTrue(s.rows("orders").isEmpty());
    }

    /** J22: an appointment: tomorrow's hour, the time picker, the patient from the picker, submitted, paid, summed up. */
    @Test
    public void appointmentIsBookedAndPaid() throws Exception {
        PaySteps s = new PaySteps();
        s.login(500);
        Activity pay = s.choose(s.doctor("1001"), 3, null);
        s.d.waitForText("10:00-11:00");
        ViewGroup days = s.d.view(R.id.ll_week);
        days.getChildAt(1).findViewById(R.id.bg).performClick();
        s.d.idle(500);
        PaySteps.tapText(pay.getWindow(), "10:00-11:00");
        s.d.click(R.id.time);
        s.confirm();
        s.d.click(R.id.layout_addp);
        // The add-patient button starts HealthActivity as a picker with showType 2. The test
        // answers for it with result code 1 and a Person, instead of running the picker.
        Intent picker = shadowOf(s.d.app()).getNextStartedActivity();
        assertEquals(HealthActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(2, picker.getIntExtra("showType", 0));
        Person child = new Person();
        child.setPatientId(s.patientId);
        child.setFullname("小宝");
        child.setGender("0");
        child.setAgeStr("6岁");
        shadowOf(pay).receiveResult(picker, 1, new Intent().putExtra("data", child));
        s.d.type(R.id.detail, "复查");
        s.d.type(R.id.mudi, "看结果");
        s.d.click(R.id.layout_next);
        s.d.waitFor("the appointment's payment", 10000, () -> s.d.texts().contains("140.0元"));
        s.d.click(R.id.layout_next);
        s.confirm();
        s.next("the summary");
        // The seeded gender "0" shows as "男" in the summary line.
        assertTrue(s.d.texts().contains("小宝  男  6岁"));
        JsonObject a = s.rows("appointments").get(0);
        assertEquals(Store.day(1), Store.str(a, "appointmentDate"));
        assertEquals("10:00-11:00", Store.str(a, "timespan"));
        assertTrue(Store.str(a, "alternateDesc").matches("\\d\\d:\\d\\d"));
        assertEquals("1", Store.str(a, "state"));
        assertEquals("已预约", Store.str(s.rows("orders").get(0), "stateName"));
        assertEquals(360.0, s.balance(), 0.001);
    }

    /** J23: a 99元 package bought from the balance shows its counts; the next text consultation is paid by it. */
    @Test
    public void packageIsBoughtAndPaysTheNextConsultation() throws Exception {
        PaySteps s = new PaySteps();
        s.login(200);
        JsonObject service = s.store.find("doctors", "doctorId", "1001").getAsJsonArray("vipServices").get(0).getAsJsonObject();
        TCItem item = new TCItem();
        item.setVipServiceId(Store.str(service, "vipServiceId"));
        // The package is the doctor's first vip service, chosen with showType 5.
        item.setType("0");
        s.choose(s.doctor("1001"), 5, item);
        s.d.click(R.id.layout_next);
        assertEquals("确认使用余额支付89.0元", s.dialogMessage());
        s.confirm();
        s.next("the package's counts");
        s.d.waitForText("10分钟");
        assertTrue(s.d.texts().contains("3次"));
        assertEquals(111.0, s.balance(), 0.001);

        s.choose(s.doctor("1001"), 1, null);
        assertTrue(s.d.texts().contains("确认提问"));
        s.d.click(R.id.layout_next);
        // The next text consult is paid by the package, so the dialog names no amount. The text
        // count falls from 3 to 2, the order has type "4", and the balance stays at 111.0.
        assertEquals("确认使用套餐支付", s.dialogMessage());
        s.confirm();
        s.next("the question screen");
        assertEquals("2", Store.str(s.rows("vips").get(0), "textConsultSurplusTimes"));
        assertEquals("4", Store.str(s.rows("orders").get(1), "type"));
        assertEquals(111.0, s.balance(), 0.001);
    }

    /** J24: a call of 15 minutes on a package with 10 left: the 5 minutes lacking are paid from the balance. */
    @Test
    public void packageShortfallIsPaid() throws Exception {
        PaySteps s = new PaySteps();
        s.login(1000);
        JsonObject vip = new JsonObject();
        // Seeds a package for doctor 1002 with 10 phone minutes and nothing else left.
        for (String[] f : new String[][] {{"userId", s.userId}, {"doctorId", "1002"}, {"vipServiceId", "vs10020"},
                {"textConsultSurplusTimes", "0"}, {"telephoneConsultSurplusMinutes", "10"}, {"appointmentPlusSurplusTimes", "0"}, {"createTime", Store.now()}}) {
            vip.addProperty(f[0], f[1]);
        }
        synchronized (s.store) {
            s.store.table("vips").add(vip);
        }
        s.choose(s.doctor("1002"), 2, null);
        s.d.waitForText("小宝");
        for (int i = 0; i < 5; i++) {
            s.d.click(R.id.img_next);
        }
        assertTrue(s.d.texts().contains("确认电话咨询并支付"));
        s.d.type(R.id.detail, "咳嗽");
        s.d.click(R.id.layout_next);
        s.d.waitForText("套餐剩余时间不足，需支付");
        s.d.click(R.id.layout_next);
        assertEquals("确认使用余额支付290.0元", s.dialogMessage());
        s.confirm();
        s.next("the call screen");
        assertTrue(s.d.texts().contains("预定15分钟"));
        assertEquals("0", Store.str(vip, "telephoneConsultSurplusMinutes"));
        assertEquals(710.0, s.balance(), 0.001);
    }

    /** J25: 20元 thanks (10元 after the coupon) paid from the balance show on the doctor's thanks wall. */
    @Test
    public void thanksAreSentAndShowOnTheWall() throws Exception {
        PaySteps s = new PaySteps();
        s.login(50);
        s.doctor("1003");
        s.d.click(R.id.t_song);
        Activity send = s.next("the thanks screen");
        assertEquals(PaySendActivity.class, send.getClass());
        s.d.click(R.id.t_price4);
        s.d.type(R.id.editText, "谢谢王医生");
        s.d.click(R.id.t_next);
        s.d.waitForText("心意金额");
        assertEquals("20元", s.d.<android.widget.TextView>view(R.id.t_pay_price).getText().toString());
        s.d.click(R.id.layout_next);
        assertEquals("确认使用余额支付10.0元", s.dialogMessage());
        s.confirm();
        // A paid thanks closes its screen, so finishing marks the payment done.
        s.d.waitFor("the thanks paid", 10000, send::isFinishing);
        assertEquals(40.0, s.balance(), 0.001);

        s.d.click(R.id.t_song);
        s.next("the thanks screen");
        s.d.waitForText("谢谢王医生");
        // The second visit shows the thanks already sent, and sendAlLayout opens the doctor's
        // wall.
        s.d.click(R.id.sendAlLayout);
        s.d.waitForText("王志强的感谢墙");
        SendListfragment wall = (SendListfragment) ((FragmentActivity) s.d.top()).getSupportFragmentManager()
                .findFragmentByTag(SendListfragment.class.getName());
        s.d.waitFor("the wall's rows", 10000, () -> wall.sendAdapter.getArrayList().size() == 1);
        assertEquals("谢谢王医生", wall.sendAdapter.getArrayList().get(0).getAcknowledgments());
        // The wall shows the full 20 given, not the 10 paid after the coupon.
        assertEquals("20", wall.sendAdapter.getArrayList().get(0).getRegardPrice());
        // A tap on a row of the wall reaches the callback that PaySendActivity now sets.
        ListView list = (ListView) wall.myRefreshLayout.getChildAt(0);
        // The list is the first child of the refresh layout. performItemClick returns true only
        // when an item click listener is set.
        assertTrue(list.performItemClick(null, 0, 0));
    }

    /** J26: a recharge through the channel answers unpaid and leaves the balance; the channel's later notification credits it. */
    @Test
    public void rechargeThroughTheChannelIsNotPaidUntilNotified() throws Exception {
        PaySteps s = new PaySteps();
        // login returns the main activity, which backTo later needs.
        Activity main = s.login(20);
        s.d.click(R.id.tab_mine);
        s.d.waitForText("20.0元");
        s.d.click(R.id.r_layout_chongzhi);
        Activity recharge = s.next("the recharge screen");
        assertEquals(PayMyActivity.class, recharge.getClass());
        s.d.type(R.id.edit_money, "50");
        s.d.click(R.id.t_next);
        // The channel's default answer is unpaid, so the toast shows, the screen stays open, the
        // trade is left in state "0" and the balance is unchanged.
        s.d.waitFor("the channel's answer", 10000, () -> "支付未完成".equals(s.d.lastToast()));
        assertTrue(!recharge.isFinishing());
        assertEquals(20.0, s.balance(), 0.001);
        JsonObject trade = s.rows("trades").get(0);
        assertEquals("0", Store.str(trade, "state"));

        JsonObject paid = PaySteps.notifyChannel(Store.str(trade, "tradeNo"), "50.0", "TRADE_SUCCESS");
        // The notification credits the recharge: 20 + 50 = 70.0.
        assertEquals("70.0", Store.str(paid.getAsJsonObject("result"), "accountBalance"));
        recharge.finish();
        // Pausing and resuming the main activity makes the mine tab reload and show the new
        // balance.
        s.backTo(main);
        s.d.waitForText("70.0元");
    }

    /** A payment larger than the balance: refused by the server when the balance fell meanwhile, and by the screen. */
    @Test
    public void paymentLargerThanTheBalanceIsRefused() throws Exception {
        PaySteps s = new PaySteps();
        s.login(40);
        Activity pay = s.choose(s.doctor("1001"), 1, null);
        // Lowers the balance from 40 to 20 after the pay screen opened, below the 30 due. The
        // server therefore refuses, even though the screen had allowed the balance.
        s.store.addBalance(s.userId, -20);
        s.d.click(R.id.layout_next);
        s.confirm();
        s.d.waitFor("the refusal", 10000, () -> "余额不足".equals(s.d.lastToast()));
        assertTrue(!pay.isFinishing());
        assertEquals(20.0, s.balance(), 0.001);
        assertTrue(s.rows("orders").isEmpty());
        pay.finish();

        s.choose(s.doctor("1001"), 1, null);
        // Reopened with 20 left, the screen starts on radioButton2. Tapping the balance option
        // only shows the toast and leaves radioButton1 unchecked.
        assertTrue(((RadioButton) s.d.view(R.id.radioButton2)).isChecked());
        s.d.click(R.id.layout_pay1);
        assertEquals("账户余额不足，请选择其他支付方式", s.d.lastToast());
        assertTrue(!((RadioButton) s.d.view(R.id.radioButton1)).isChecked());
    }

    /** The mine tab's balance (J32) follows a payment (J19). */
    @Test
    public void mineTabBalanceFollowsAPayment() throws Exception {
        PaySteps s = new PaySteps();
        Activity main = s.login(100);
        s.d.click(R.id.tab_mine);
        s.d.waitForText("100.0元");
        s.choose(s.doctor("1001"), 1, null);
        s.d.click(R.id.layout_next);
        s.confirm();
        s.next("the question screen").finish();
        s.backTo(main);
        // The tab shows 100 less the 30 paid once the main activity is paused and resumed.
        s.d.waitForText("70.0元");
    }

    /**
     * Waits until the discussion holds two messages, the text and the picture. It then checks that
     * the chat was opened for that discussion and that the question is for the seeded patient.
     * Last, it checks that the uploaded picture URL matches the second message's imageUri.
     */
    static void assertChatHasQuestion(PaySteps s, Activity chat, JsonObject q, String text) throws Exception {
        String discussionId = Store.str(q, "discussionId");
        s.d.waitFor("the question's text and picture", 15000, () -> s.messages(discussionId).size() == 2);
        assertTrue(chat.getIntent().getData().toString().contains("targetId=" + discussionId));
        assertEquals(s.patientId, Store.str(q, "patientId"));
        String imgs = Store.str(q, "imgs");
        assertTrue(imgs, imgs.startsWith(AppDriver.server().url() + "/files/"));
        List<JsonObject> messages = s.messages(discussionId);
        assertEquals(text, Store.str(messages.get(0), "content"));
        assertEquals(imgs, Store.str(messages.get(1), "imageUri"));
    }
}
