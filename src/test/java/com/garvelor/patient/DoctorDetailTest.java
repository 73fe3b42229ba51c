/*
 * Opens doctors' detail screens from the ask list after seeding the Store with packages, a
 * balance, coupons and comments, then reads the shown texts and the Intents the pay buttons start.
 * nextIntent takes each started Intent without opening it, so the DoctorBean sent to PayActivity
 * or PaySendActivity can be checked field by field. The other tests follow a busy doctor's
 * suggestion of a free one, and page through all the comments of a doctor.
 */
package com.garvelor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;

import com.garvelor.patient.activity.PayActivity;
import com.garvelor.patient.activity.PaySendActivity;
import com.garvelor.patient.bean.DoctorBean;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Store;

/** J14, J16: a doctor's detail over the ask list, its pay buttons, the other doctors and the comments. */
@RunWith(RobolectricTestRunner.class)
public class DoctorDetailTest {

    @Test
    public void detailShowsPackageCountsPackagesCommentsAndOpensThePayScreens() throws Exception {
        DoctorSteps s = new DoctorSteps().login();
        // Two packages with the doctor add up; one with another doctor does not count.
        DoctorSteps.row("vips", "userId", s.userId, "doctorId", "1001", "vipServiceId", "vs10010",
                "textConsultSurplusTimes", "1", "telephoneConsultSurplusMinutes", "0", "appointmentPlusSurplusTimes", "0",
                "createTime", Store.now());
        DoctorSteps.row("vips", "userId", s.userId, "doctorId", "1001", "vipServiceId", "vs10011",
                "textConsultSurplusTimes", "3", "telephoneConsultSurplusMinutes", "25", "appointmentPlusSurplusTimes", "1",
                "createTime", Store.now());
        DoctorSteps.row("vips", "userId", s.userId, "doctorId", "1002", "vipServiceId", "vs10021",
                "textConsultSurplusTimes", "9", "telephoneConsultSurplusMinutes", "9", "appointmentPlusSurplusTimes", "9",
                "createTime", Store.now());
        // The pay screens get the balance and the best coupon still usable: not a used or an expired one.
        DoctorSteps.store().addBalance(s.userId, 120);
        DoctorSteps.row("coupons", "couponNumber", "CU-" + s.userId, "userId", s.userId, "type", "1", "price", "50",
                "isuse", "1", "expireDate", Store.day(10), "isExpired", "0");
        DoctorSteps.row("coupons", "couponNumber", "CE-" + s.userId, "userId", s.userId, "type", "1", "price", "40",
                "isuse", "0", "expireDate", Store.day(-1), "isExpired", "1");
        for (int i = 1; i <= 4; i++) {
            DoctorSteps.row("comments", "id", "c" + i, "doctorId", "1001", "userId", "u" + i, "nickName", "患者" + i,
                    "phone", "1390000000" + i, "evaluationContent", "评价" + i, "serviceLevel", "5",
                    "evaluationTime", "2024-05-0" + i, "createTime", Store.now());
        }
        // The count is read from the Store because the doctor may already have seeded comments
        // besides the four added here.
        int comments = DoctorSteps.store().findAll("comments", "doctorId", "1001").size();
        s.openDetail("张建国");
        s.d.waitForText("用户评价（" + comments + "）");
        List<String> t = s.d.texts();
        // 4次 is 1 + 3 text consultations, 25分钟 is 0 + 25 phone minutes and 1次 is 0 + 1
        // appointment, all from doctor 1001's two packages; the 9s of doctor 1002 must not appear.
        assertTrue(t.toString(), t.containsAll(java.util.Arrays.asList("· 空闲", "4次", "25分钟", "1次", "4.9分",
                "99元套餐", "199元套餐", "299元套餐", "399元套餐", "评价4", "评价3", "评价2", "＋关注")));
        // Only the three latest comments appear on the detail, so the first one added is left out.
        assertFalse(t.contains("评价1"));

        s.d.click(R.id.layout_tw);
        Intent pay = s.nextIntent();
        DoctorBean bean = (DoctorBean) pay.getSerializableExtra("data");
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The text button sends ChatType 1, and its bean carries the summed 4 text consultations.
        assertEquals(1, pay.getIntExtra("ChatType", 0));
        assertTrue(bean.isVip());
        assertEquals("4", bean.getVip().getTextConsultSurplusTimes());

        LinearLayout packages = s.d.view(R.id.layout_tc);
        // Taps the fourth package row; its id vs10013 and ChatType 8 are checked below.
        packages.getChildAt(3).performClick();
        pay = s.nextIntent();
        bean = (DoctorBean) pay.getSerializableExtra("data");
        assertEquals(8, pay.getIntExtra("ChatType", 0));
        assertEquals("vs10013", bean.getTcItemSelect().getVipServiceId());
        // The 120 added to the balance arrives formatted as a double.
        assertEquals("120.0", bean.getPayBean().getAccountBalance());
        // The new user's coupon of 10 is chosen, because the 50 one is used and the 40 one has
        // expired.
        assertEquals("10", bean.getPayBean().getPrice());

        s.d.click(R.id.t_song);
        Intent send = s.nextIntent();
        assertEquals(PaySendActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("1001", ((DoctorBean) send.getSerializableExtra("data")).getDoctorId());
        assertEquals("120.0", ((DoctorBean) send.getSerializableExtra("data")).getSendBean().getAccountBalance());
        assertEquals("10", ((DoctorBean) send.getSerializableExtra("data")).getSendBean().getPayBean().getPrice());
    }

    @Test
    public void aBusyDoctorOffersOtherFreeDoctorsAndOneCanBeChosen() throws Exception {
        DoctorSteps s = new DoctorSteps().login();
        s.openDetail("王志强");
        s.d.waitForText("吴海涛");
        assertTrue(s.d.texts().contains("· 忙碌"));
        // Row 0 of the suggested free doctors opens that doctor's detail, whose state line reads
        // 空闲.
        s.tapRow(0);
        s.d.waitForText("吴海涛医生");
        s.d.waitForText("199元套餐");
        assertTrue(s.d.texts().contains("· 空闲"));
    }

    @Test
    public void allCommentsArePagedNewestFirst() throws Exception {
        DoctorSteps s = new DoctorSteps().login();
        // Adds twenty-five comments, 第10条 to 第34条, in increasing order.
        for (int i = 10; i < 35; i++) {
            DoctorSteps.row("comments", "id", "p" + i, "doctorId", "1008", "userId", "u", "nickName", "患者" + i,
                    "phone", "139000000" + i, "evaluationContent", "第" + i + "条", "serviceLevel", "4",
                    "evaluationTime", "2024-06-" + i % 28, "createTime", Store.now());
        }
        int comments = DoctorSteps.store().findAll("comments", "doctorId", "1008").size();
        s.openDetail("周晓燕");
        s.d.waitForText("用户评价（" + comments + "）");
        s.d.click(R.id.r_layout_pj);
        s.d.waitForText("用户评论");
        com.garvelor.patient.fragment.PingListfragment ping = s.list(com.garvelor.patient.fragment.PingListfragment.class);
        // The first page holds 20 comments, with the last one added at the top.
        s.d.waitFor("the first page", 10000, () -> ping.pingAdapter.getArrayList().size() == 20);
        assertEquals("第34条", ping.pingAdapter.getArrayList().get(0).getEvaluationContent());
        s.scrollToEnd();
        // The second page brings the total to 40, or to every comment if there are fewer.
        s.d.waitFor("the second page", 10000, () -> ping.pingAdapter.getArrayList().size() == Math.min(comments, 40));
        // Index 19 ends page one with 第15条 (34 − 19), and index 20 starts page two with 第14条, so
        // the pages join with no gap or repeat.
        assertEquals("第15条", ping.pingAdapter.getArrayList().get(19).getEvaluationContent());
        assertEquals("第14条", ping.pingAdapter.getArrayList().get(20).getEvaluationContent());
    }
}
