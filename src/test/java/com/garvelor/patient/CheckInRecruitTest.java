/*
 * Drives check-in with a doctor and sign-up for a doctor's recruitment through the real screens
 * under Robolectric, then checks both the toast shown and the rows the server's Store recorded.
 * Each test logs in a new user through DoctorSteps, writes a patient row straight into the Store
 * and opens a doctor's detail over the ask list. Check-in goes through HealthActivity, started for
 * a result that returnResult must hand back to the detail screen by hand. Sign-up goes through
 * ZhaoMuActivity, whose finishing marks success. Store rows are filtered by the user's id, so
 * counts see only this test's records.
 */
package com.garvelor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garvelor.patient.activity.HealthActivity;
import com.garvelor.patient.fragment.ZhaoMuActivity;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Store;

/** J17, J18: checking a patient in with a doctor, and signing up for a doctor's recruitment. */
@RunWith(RobolectricTestRunner.class)
public class CheckInRecruitTest {

    @Test
    public void checkInSendsThePatientPickedToTheDoctor() throws Exception {
        DoctorSteps s = new DoctorSteps().login();
        // The patient is written before any screen loads, so the picker finds it; its patientId is
        // what the stored report is checked against.
        DoctorSteps.row("patients", "patientId", "P-" + s.userId, "userId", s.userId, "fullname", "小明", "gender", "0",
                "birthDate", "2019-01-01", "isDefault", "1", "updateTimeStr", "2024-01-01");
        s.openDetail("陈静");
        // The detail screen is kept because it started the picker for a result and must be the one
        // that receives it.
        Activity list = s.d.top();
        s.d.click(R.id.t_baodao);
        Activity picker = s.next();
        assertTrue(picker instanceof HealthActivity);
        s.d.waitForText("小明");
        s.d.waitForText("完成");
        // The right title button, shown as 完成, ends the picker with the listed patient as its
        // result.
        s.d.click(R.id.layout_right);
        // Robolectric does not pass a finished activity's result back on its own; without this
        // step the detail screen would never send the check-in.
        s.returnResult(picker, list);
        s.d.waitFor("the check-in", 10000, () -> "报到成功".equals(s.d.lastToast()));
        List<JsonObject> reports = DoctorSteps.store().findAll("reports", "userId", s.userId);
        assertEquals(1, reports.size());
        assertEquals("1004", Store.str(reports.get(0), "doctorId"));
        assertEquals("P-" + s.userId, Store.str(reports.get(0), "patientId"));
    }

    @Test
    public void recruitmentSignUpWithTheDefaultPatientAndAPhone() throws Exception {
        DoctorSteps s = new DoctorSteps().login();
        DoctorSteps.row("patients", "patientId", "P-" + s.userId, "userId", s.userId, "fullname", "小红", "gender", "1",
                "birthDate", "2018-01-01", "isDefault", "1", "updateTimeStr", "2024-01-01");
        s.openDetail("张建国");
        s.d.waitForText("该医生正在招募患者，点击报名 >");
        s.d.click(R.id.layout_zm);
        Activity zm = s.next();
        assertTrue(zm instanceof ZhaoMuActivity);
        s.d.waitForText("高血压患者长期随访招募");
        s.d.waitForText("小红");
        s.d.type(R.id.phone, "1390000123");
        s.d.click(R.id.layout_next);
        // A ten-digit number is refused on the spot, so the toast is read at once without waiting.
        assertEquals("请填写正确的手机号码", s.d.lastToast());
        s.d.type(R.id.phone, "13900001234");
        s.d.click(R.id.layout_next);
        s.d.waitFor("the sign-up", 10000, zm::isFinishing);
        List<JsonObject> signups = DoctorSteps.store().findAll("recruitSignups", "userId", s.userId);
        assertEquals(1, signups.size());
        assertEquals("RC1001", Store.str(signups.get(0), "recruitId"));
        assertEquals("13900001234", Store.str(signups.get(0), "phone"));
        assertEquals("P-" + s.userId, Store.str(signups.get(0), "patientId"));
    }

    @Test
    public void signUpsAndCheckInsAreRefusedWithoutAPatientOrTwice() throws Exception {
        DoctorSteps s = new DoctorSteps().login();
        // An expired recruitment is not offered.
        s.openDetail("李慧敏");
        // Waiting for a package title first makes sure the detail has loaded, so the missing
        // prompt is not just an unloaded screen.
        s.d.waitForText("199元套餐");
        assertTrue(!s.d.texts().contains("该医生正在招募患者，点击报名 >"));
        s.d.top().finish();
        s.d.idle(200);

        // Without a patient the sign-up is refused.
        s.openDetail("张建国");
        Activity list = s.d.top();
        s.d.waitForText("该医生正在招募患者，点击报名 >");
        s.d.click(R.id.layout_zm);
        Activity zm = s.next();
        s.d.waitForText("高血压患者长期随访招募");
        // The sign-up screen's patient request must come back, finding none, before the tap;
        // otherwise the refusal could come from a screen still loading.
        s.settled();
        s.d.type(R.id.phone, "13900001234");
        s.d.click(R.id.layout_next);
        s.d.waitFor("the refusal", 10000, () -> "请添加宝宝信息".equals(s.d.lastToast()));
        assertTrue(!zm.isFinishing());
        zm.finish();

        // With a patient: the second sign-up and the second check-in are refused.
        DoctorSteps.row("patients", "patientId", "P-" + s.userId, "userId", s.userId, "fullname", "小刚", "gender", "0",
                "birthDate", "2017-01-01", "isDefault", "1");
        // The first pass signs up and finishes its screen; the second opens a fresh screen and is
        // refused, leaving zm open with one stored row.
        for (int i = 0; i < 2; i++) {
            s.d.click(R.id.layout_zm);
            zm = s.next();
            s.d.waitForText("小刚");
            s.settled();
            s.d.type(R.id.phone, "13900001234");
            s.d.click(R.id.layout_next);
            s.settled();
        }
        assertEquals("该就诊人已报名", s.d.lastToast());
        assertTrue(!zm.isFinishing());
        assertEquals(1, DoctorSteps.store().findAll("recruitSignups", "userId", s.userId).size());
        zm.finish();
        s.d.idle(100);

        // Both passes hand their result to the detail screen kept earlier; the second check-in is
        // refused with the second toast and adds no report.
        for (String answer : new String[] {"报到成功", "该就诊人已向医生报到"}) {
            s.d.click(R.id.t_baodao);
            Activity picker = s.next();
            s.d.waitForText("小刚");
            s.d.click(R.id.layout_right);
            s.returnResult(picker, list);
            s.d.waitFor(answer, 10000, () -> answer.equals(s.d.lastToast()));
        }
        assertEquals(1, DoctorSteps.store().findAll("reports", "userId", s.userId).size());
    }
}
