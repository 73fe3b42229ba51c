/*
 * Drives the patient screens end to end under Robolectric against the test server, then checks the
 * server's patients table and the results the activities hand back. Each test makes a fresh user,
 * fills the add form through AppDriver and HealthSteps, and reads rows back with patientsOf. The
 * first test adds two patients from the mine tab and edits one. The second starts the add screen
 * on its own, for a result. The third runs the picker, started with showType 2, through its
 * health-record and records pages and back.
 */
package com.garvelor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;

import com.garvelor.patient.activity.AddPatentActivity;
import com.garvelor.patient.activity.HealthActivity;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.Person;
import com.garvelor.patient.view.RoundImageView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/** J36 patients (list, add, edit with avatar; AddPatentActivity) and J39 the patient picker wizard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatientsTest {

    /**
     * Resolves the user id from the phone, then returns that user's patient rows. Both steps run
     * under one lock on the store, so other code locking it cannot change the tables between them.
     * Callers take get(0) as the first patient added.
     */
    private static List<JsonObject> patientsOf(String phone) {
        synchronized (AppDriver.server().store()) {
            String userId = AppDriver.server().store().userByPhone(phone).get("userId").getAsString();
            return AppDriver.server().store().findAll("patients", "userId", userId);
        }
    }

    @Test
    public void patientsAddedWithAvatarAndEdited() throws Exception {
        AppDriver d = new AppDriver();
        HealthSteps s = new HealthSteps(d);
        String phone = AppDriver.newUser();
        s.loginToMine(phone);
        d.click(R.id.r_layout_mypersogns);
        // The patients row of the mine tab must open HealthActivity, and with no patients yet its
        // empty-list prompt is the text awaited next.
        assertEquals(HealthActivity.class, d.follow().getClass());
        d.waitForText("还没有宝宝，请添加");

        // The first patient, with an avatar from the gallery cropped by the crop app.
        d.click(R.id.layout_add);
        d.waitForText("点击头像更换");
        d.type(R.id.name, "小明");
        d.view(R.id.sex_man).performClick();
        d.click(R.id.age);
        s.pickDate(2020, 3, 7);
        d.click(R.id.gx);
        s.chooseItem(0);
        d.type(R.id.location, "杭州市");
        d.click(R.id.roundImageView);
        s.gallery(Color.BLUE);
        // Gallery and crop both use the same colour, so the cropped picture is the one that gets
        // uploaded as the avatar.
        s.crop(Color.BLUE);
        d.click(R.id.t_next);
        // Saving includes the avatar upload, so the wait allows up to 15 s for the list adapter to
        // reach one row.
        d.waitFor("the first patient", 15000, () -> s.lastList().getCount() == 1);
        assertEquals("添加成功", d.lastToast());
        JsonObject first = patientsOf(phone).get(0);
        String avatar = first.get("headPortrait").getAsString();
        // An avatar URL under the server's /files/ path proves the picture was uploaded before the
        // patient was saved.
        assertTrue(avatar, avatar.startsWith(AppDriver.server().url() + "/files/"));
        assertEquals("2020-03-07", first.get("birthDate").getAsString());
        // The user's first patient is saved as the default one.
        assertEquals("1", first.get("isDefault").getAsString());

        // The second, without an avatar.
        d.click(R.id.layout_add);
        d.waitForText("点击头像更换");
        d.type(R.id.name, "小红");
        d.view(R.id.sex_woman).performClick();
        d.click(R.id.age);
        s.pickDate(1988, 11, 30);
        d.click(R.id.gx);
        s.chooseItem(3);
        d.type(R.id.location, "宁波市");
        d.click(R.id.t_next);
        d.waitFor("the second patient", 15000, () -> s.lastList().getCount() == 2);
        // The list shows each patient's sex as text, taken from the radio button chosen in its
        // form.
        d.waitFor("both rows", 10000, () -> d.texts().containsAll(Arrays.asList("小明", "男", "小红", "女")));

        // Edit the first: the form shows it with its avatar; the city changes.
        s.tapRow(0);
        // The save button appearing is taken as the sign that the edit form has loaded the saved
        // patient.
        d.waitFor("the saved patient's details", 15000, () -> s.shown(R.id.t_next));
        assertEquals("小明", d.<android.widget.EditText>view(R.id.name).getText().toString());
        assertEquals("2020-03-07", d.<android.widget.TextView>view(R.id.age).getText().toString());
        assertEquals("子女", d.<android.widget.TextView>view(R.id.gx).getText().toString());
        // Waits until the saved avatar URL has been fetched and drawn in the round image view.
        s.waitForPicture("the avatar", d.<RoundImageView>view(R.id.roundImageView));
        d.type(R.id.location, "上海市");
        d.click(R.id.t_next);
        d.waitFor("the edit saved", 15000, () -> "修改成功".equals(d.lastToast()));
        JsonObject edited = patientsOf(phone).get(0);
        assertEquals("上海市", edited.get("city").getAsString());
        // Saving an edit without a new picture keeps the stored URL. The count of 2 proves the
        // edit updated the row instead of adding one.
        assertEquals(avatar, edited.get("headPortrait").getAsString());
        assertEquals(2, patientsOf(phone).size());
    }

    @Test
    public void addPatentActivityRefusesEmptyNameRetriesFailedUploadAndReturnsThePatient() throws Exception {
        AppDriver d = new AppDriver();
        HealthSteps s = new HealthSteps(d);
        String phone = AppDriver.newUser();
        d.login(phone, "123456");
        // Started for a result as the consult, call and recruitment screens start it without a patient.
        Activity add = d.start(new Intent(d.app(), AddPatentActivity.class));
        d.waitForText("点击头像更换");
        // The empty-name check runs first, before any upload, and only shows its toast.
        d.click(R.id.t_next);
        assertEquals("姓名不能为空！", d.lastToast());
        d.type(R.id.name, "小刚");
        d.view(R.id.sex_man).performClick();
        d.click(R.id.age);
        s.pickDate(2019, 1, 31);
        d.click(R.id.gx);
        s.chooseItem(0);
        d.type(R.id.location, "苏州市");
        d.click(R.id.roundImageView);
        s.camera(Color.RED);
        s.crop(Color.RED);

        // An upload refused by the server (an expired token) saves nothing; saving again uploads anew.
        synchronized (AppDriver.server().store()) {
            // A negative token lifetime makes the server refuse the upload. The finally removes it
            // so the retry, and later tests, upload normally.
            AppDriver.server().store().settings().addProperty("uploadTokenHours", -1);
        }
        try {
            d.click(R.id.t_next);
            d.waitFor("the failed upload", 15000, () -> "上传图片失败！".equals(d.lastToast()));
        } finally {
            synchronized (AppDriver.server().store()) {
                AppDriver.server().store().settings().remove("uploadTokenHours");
            }
        }
        // The idle gives any late save time to reach the store before the test asserts that the
        // store is empty.
        d.idle(300);
        assertTrue(patientsOf(phone).isEmpty());
        assertTrue(!add.isFinishing());

        d.click(R.id.t_next);
        // The second save uploads again, saves the patient and finishes the screen with its
        // result.
        d.waitFor("the patient returned", 15000, add::isFinishing);
        JsonObject saved = patientsOf(phone).get(0);
        // The result code is 1, and the saved Person travels under "data".
        assertEquals(1, shadowOf(add).getResultCode());
        Person p = (Person) shadowOf(add).getResultIntent().getSerializableExtra("data");
        assertEquals(saved.get("patientId").getAsString(), p.getPatientId());
        assertEquals("小刚", p.getFullname());
        assertEquals(saved.get("headPortrait").getAsString(), p.getHeadPortrait());
        byte[] jpeg;
        synchronized (AppDriver.server().store()) {
            // The stored file name is the part of the URL after its last '/'; for example
            // ".../files/a.jpg" gives "a.jpg".
            jpeg = AppDriver.server().store().file(p.getHeadPortrait().substring(p.getHeadPortrait().lastIndexOf('/') + 1));
        }
        // The two bytes 0xFF 0xD8 open every JPEG. Masking with 0xff turns Java's signed bytes
        // into 0-255 before comparing.
        assertTrue((jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
    }

    @Test
    public void wizardAddsAPatientThroughHealthAndRecordsThenReturnsTheChosenOne() throws Exception {
        AppDriver d = new AppDriver();
        HealthSteps s = new HealthSteps(d);
        String phone = AppDriver.newUser();
        // Seeds one patient before login, so the picker opens with a row already in it.
        HealthSteps.patient(phone, "小明", "0", "2021-05-01");
        d.login(phone, "123456");
        DoctorBean doctor = new DoctorBean();
        doctor.setDoctorId("1001");
        doctor.setFullname("李明医生");
        // The intent check-in, consult, appointment and recruitment send, for a result.
        Activity health = d.start(new Intent(d.app(), HealthActivity.class).putExtra("showType", 2).putExtra("data", doctor));
        d.waitForText("小明");
        assertTrue(d.texts().containsAll(Arrays.asList("完成", "编辑")));

        // A new patient goes on to its health record, then to its records, then back to the picker.
        d.click(R.id.layout_add);
        d.waitForText("下一步");
        d.type(R.id.name, "小红");
        d.view(R.id.sex_woman).performClick();
        d.click(R.id.age);
        s.pickDate(2022, 6, 15);
        d.click(R.id.gx);
        s.chooseItem(0);
        d.type(R.id.location, "杭州市");
        d.click(R.id.t_next);
        // After saving, a new patient moves on to its health record page, which the test
        // recognises by that page's toast.
        d.waitFor("the health record page", 15000, () -> "请添加宝宝的健康档案，方便医生查看和了解宝宝最新健康状况".equals(d.lastToast()));
        d.click(R.id.layout_add);
        d.type(R.id.high, "90");
        d.type(R.id.height, "13");
        d.click(R.id.layout_next);
        d.waitFor("the records page", 15000, () -> "请添加或更新宝宝的电子病历，方便李明医生查看和了解宝宝的病情".equals(d.lastToast()));
        d.waitForText("暂不添加");
        // The right button on the records page ("暂不添加") skips them and returns to the picker,
        // which now lists both patients.
        d.click(R.id.layout_right);
        d.waitFor("the picker with both", 15000, () -> s.lastList().getCount() == 2 && d.texts().contains("小红"));

        // Selects the second row. The right button then returns it at once.
        s.tapRow(1);
        d.click(R.id.layout_right);
        assertTrue(health.isFinishing());
        assertEquals(1, shadowOf(health).getResultCode());
        Person chosen = (Person) shadowOf(health).getResultIntent().getSerializableExtra("data");
        assertEquals("小红", chosen.getFullname());
        // Index 1 is the second patient added, because the seeded patient came first.
        JsonObject row = patientsOf(phone).get(1);
        assertEquals(row.get("patientId").getAsString(), chosen.getPatientId());
        synchronized (AppDriver.server().store()) {
            JsonObject record = AppDriver.server().store().find("healthRecords", "patientId", chosen.getPatientId());
            assertEquals("16.05", record.get("bmi").getAsString());
        }
    }
}
