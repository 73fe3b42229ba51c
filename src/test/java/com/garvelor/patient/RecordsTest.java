/*
 * Covers the health record form and the electronic records list from the home tab, for patients
 * seeded on the server before login. Fields are typed through AppDriver, picture slots come from
 * FourPictureView and are filled by HealthSteps' camera and gallery steps, and results are checked
 * on screen and as the newest matching row in the server's tables. Paging is checked by seeding 25
 * records and driving the list's scroll listener by hand.
 */
package com.garvelor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvelor.patient.activity.HealthActivity;
import com.garvelor.patient.adapter.ArchListAdapter;
import com.garvelor.patient.view.FourPictureView;
import com.garvelor.patient.view.MyRefreshLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.HealthApi;
import standin.server.Store;

/** J37 the health record and J38 electronic records with pictures, from the home tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordsTest {

    /**
     * Returns the patient's last row in store order, or null when there is none; deepCopy freezes
     * the snapshot so it can be compared with a later edit of the same row.
     */
    private static JsonObject row(String table, String patientId) {
        synchronized (AppDriver.server().store()) {
            List<JsonObject> rows = AppDriver.server().store().findAll(table, "patientId", patientId);
            return rows.isEmpty() ? null : rows.get(rows.size() - 1).deepCopy();
        }
    }

    private static String text(AppDriver d, int id) {
        return d.<TextView>view(id).getText().toString();
    }

    /**
     * The form builds its questions as children of a LinearLayout, so an index picks one question
     * row.
     */
    private static View row(AppDriver d, int container, int index) {
        return ((LinearLayout) d.view(container)).getChildAt(index);
    }

    @Test
    public void healthRecordAddedThenEditedWithItsBmi() throws Exception {
        AppDriver d = new AppDriver();
        HealthSteps s = new HealthSteps(d);
        String phone = AppDriver.newUser();
        String patientId = HealthSteps.patient(phone, "小明", "0", "2021-05-01");
        d.login(phone, "123456");
        d.click(R.id.layout_health);
        assertEquals(HealthActivity.class, d.follow().getClass());
        d.waitForText("小明");
        s.tapRow(0);

        // No record yet: the add row, and no blank record.
        d.waitForText("+ 添加健康档案");
        // No record yet means an empty list, apart from the add row.
        assertEquals(0, s.lastList().getCount());
        // "无" is shown while no allergy is recorded.
        assertEquals("无", text(d, R.id.gm));

        d.click(R.id.layout_add);
        d.type(R.id.high, "170");
        d.type(R.id.height, "65");
        // BMI is weight over height in metres squared: 65 / (1.70 × 1.70) = 65 / 2.89 ≈ 22.491,
        // shown to two places as 22.49; R.id.high takes the height in cm and R.id.height the
        // weight in kg, as the summary line below reads them.
        assertEquals("22.49", text(d, R.id.bmi));
        View allergy = row(d, R.id.health_contain, 0);
        // radioButton1 answers yes to the first question, and its text is what later shows as the
        // allergy.
        allergy.findViewById(R.id.radioButton1).performClick();
        ((EditText) allergy.findViewById(R.id.edit)).setText("花粉");
        row(d, R.id.home_health_contain, 7).findViewById(R.id.radioButton1).performClick();
        ((EditText) row(d, R.id.home_health_contain, 7).findViewById(R.id.edit)).setText("祖父哮喘");
        d.click(R.id.layout_next);
        d.waitForText("身高：170cm    体重：65kg    BMI：22.49");
        assertEquals("保存成功", d.lastToast());
        assertEquals("花粉", text(d, R.id.gm));
        JsonObject record = row("healthRecords", patientId);
        assertEquals("22.49", record.get("bmi").getAsString());
        assertEquals("1", record.get("hasAllergy").getAsString());
        assertEquals("祖父哮喘", record.get("otherDesc").getAsString());
        // A question left untouched is saved as "0".
        assertEquals("0", record.get("hasCough").getAsString());

        // Edited: the form shows the record; weight up, allergy gone.
        s.tapRow(0);
        d.waitForText("基本信息");
        assertEquals("170", text(d, R.id.high));
        assertEquals("祖父哮喘", ((EditText) row(d, R.id.home_health_contain, 7).findViewById(R.id.edit)).getText().toString());
        d.type(R.id.height, "70");
        // The new weight gives 70 / 2.89 ≈ 24.221, shown as 24.22.
        assertEquals("24.22", text(d, R.id.bmi));
        row(d, R.id.health_contain, 0).findViewById(R.id.radioButton2).performClick();
        d.click(R.id.layout_next);
        d.waitForText("身高：170cm    体重：70kg    BMI：24.22");
        assertEquals("无", text(d, R.id.gm));
        JsonObject edited = row("healthRecords", patientId);
        // The same id shows the edit updated the record rather than adding a second one.
        assertEquals(record.get("id"), edited.get("id"));
        assertEquals("0", edited.get("hasAllergy").getAsString());
        // Answering no clears the allergy text, while the other answers keep theirs.
        assertEquals("", edited.get("allergy").getAsString());
        assertEquals("祖父哮喘", edited.get("otherDesc").getAsString());
    }

    private static FourPictureView pictures(AppDriver d, int id) {
        return d.view(id);
    }

    private static void fillRecord(AppDriver d, HealthSteps s) {
        d.click(R.id.edit_time);
        s.pickDate(2025, 12, 1);
        d.type(R.id.edit_md, "复诊");
        d.type(R.id.edit_yy, "市儿童医院");
        d.type(R.id.edit_ks, "儿科/王医生");
    }

    @Test
    public void recordWithTwoPicturesSavedReopenedShownFullScreenAndEdited() throws Exception {
        AppDriver d = new AppDriver();
        HealthSteps s = new HealthSteps(d);
        String phone = AppDriver.newUser();
        String patientId = HealthSteps.patient(phone, "小红", "1", "2022-02-02");
        d.login(phone, "123456");
        d.click(R.id.layout_archives);
        d.follow();
        d.waitForText("小红");
        s.tapRow(0);
        d.waitForText("+ 添加电子病历");
        d.click(R.id.layout_add);
        fillRecord(d, s);
        d.type(R.id.edit_kbyy, "发热两天");
        d.type(R.id.edit_zz, "发热");
        d.type(R.id.edit_yyzd, "上呼吸道感染");
        d.type(R.id.edit_ysdjy, "多喝水");
        d.type(R.id.edit_jcbg, "血常规正常");
        d.type(R.id.edit_yskdy, "布洛芬");
        // Each filled slot opens a new empty one, so two pictures leave three slots.
        pictures(d, R.id.bg_view).getMyPictures().get(0).bg_img.performClick();
        s.camera(Color.GREEN);
        pictures(d, R.id.bg_view).getMyPictures().get(1).bg_img.performClick();
        s.gallery(Color.YELLOW);
        assertEquals(3, pictures(d, R.id.bg_view).getMyPictures().size());
        // A second tap while the pictures upload saves nothing more.
        View save = d.view(R.id.layout_next);
        // Two quick taps while the pictures upload must save once; the idle and the count of 1
        // below check that no late second record arrives.
        save.performClick();
        save.performClick();
        d.waitForText("看病医院：市儿童医院");
        assertEquals("保存成功", d.lastToast());
        d.idle(1000);
        synchronized (AppDriver.server().store()) {
            assertEquals(1, AppDriver.server().store().findAll("records", "patientId", patientId).size());
        }
        assertTrue(d.texts().containsAll(Arrays.asList("看病目的：复诊", "2025-12-01", "发热")));
        JsonObject saved = row("records", patientId);
        // The picture URLs are stored as one string joined by "|"; the pipe is escaped because
        // split takes a regular expression.
        String[] urls = saved.get("inspectionReportImgs").getAsString().split("\\|");
        assertEquals(2, urls.length);
        for (String url : urls) {
            assertTrue(url, url.startsWith(AppDriver.server().url() + "/files/"));
        }
        assertEquals("布洛芬", saved.get("medicines").getAsString());
        // A picture group with no pictures is saved as an empty string.
        assertEquals("", saved.get("doctorAdviceImgs").getAsString());

        // Reopened: the fields, the visit date and both pictures from the server.
        s.tapRow(0);
        d.waitFor("the record", 15000, () -> s.shown(R.id.layout_next));
        assertEquals("2025-12-01", text(d, R.id.edit_time));
        assertEquals("布洛芬", text(d, R.id.edit_yskdy));
        assertEquals("上呼吸道感染", text(d, R.id.edit_yyzd));
        FourPictureView bg = pictures(d, R.id.bg_view);
        // The reopened slots carry the saved URLs in the saved order.
        assertEquals(Arrays.asList(urls), Arrays.asList(bg.getMyPictures().get(0).url, bg.getMyPictures().get(1).url));
        s.waitForPicture("the first picture", bg.getMyPictures().get(0).bg_img);
        s.waitForPicture("the second picture", bg.getMyPictures().get(1).bg_img);

        // The second picture full screen, then closed.
        bg.getMyPictures().get(1).bg_img.performClick();
        // "2/2" is the pager's position label: the second of two pictures.
        d.waitForText("2/2");
        List<View> shown = new ArrayList<>();
        d.waitFor("the pages", 10000, () -> {
            HealthSteps.collect(d.view(R.id.pager), ImageView.class, shown);
            return !shown.isEmpty();
        });
        s.waitForPicture("the full-screen picture", (ImageView) shown.get(0));
        // Tapping the full-screen picture closes the viewer, so its label must be gone.
        shown.get(0).performClick();
        d.idle(200);
        assertTrue(!d.texts().contains("2/2"));

        d.type(R.id.edit_zz, "咳嗽");
        d.click(R.id.layout_next);
        // The list is back once the edited symptom shows and the form's visit-time label has gone.
        d.waitFor("the list after the edit", 15000, () -> d.texts().contains("咳嗽") && !d.texts().contains("就诊时间"));
        JsonObject edited = row("records", patientId);
        assertEquals(saved.get("id"), edited.get("id"));
        // Editing a text field leaves the stored picture URLs as they were.
        assertEquals(saved.get("inspectionReportImgs"), edited.get("inspectionReportImgs"));
        assertEquals("咳嗽", edited.get("symptom").getAsString());
    }

    @Test
    public void recordsPageByTwentyAndAPictureGroupTakesEightAtMost() throws Exception {
        AppDriver d = new AppDriver();
        HealthSteps s = new HealthSteps(d);
        String phone = AppDriver.newUser();
        String patientId = HealthSteps.patient(phone, "小刚", "0", "2020-01-01");
        synchronized (AppDriver.server().store()) {
            Store st = AppDriver.server().store();
            // Seeds 25 records visited on 2025-01-01 to 2025-01-25, named 医院1 to 医院25, all under
            // the store's monitor.
            for (int i = 1; i <= 25; i++) {
                JsonObject r = HealthApi.newRecord(st, st.find("patients", "patientId", patientId));
                r.addProperty("visitingTime", String.format("2025-01-%02d", i));
                r.addProperty("hospital", "医院" + i);
                r.addProperty("medicalPurpose", "复查");
                r.addProperty("deptDoctorName", "儿科");
                st.table("records").add(r);
            }
        }
        d.login(phone, "123456");
        d.click(R.id.layout_archives);
        d.follow();
        d.waitForText("小刚");
        s.tapRow(0);
        // The newest visit, 医院25, comes first in the list.
        d.waitForText("看病医院：医院25");
        ListView list = s.lastList();
        // The list carries header or footer views, so its adapter is a HeaderViewListAdapter and
        // the record count comes from the wrapped adapter; the first page holds 20.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        assertEquals(20, adapter.getWrappedAdapter().getCount());

        // Scrolled to the end: the last five, oldest last.
        list.setSelection(adapter.getCount() - 1);
        d.idle(200);
        ((AbsListView.OnScrollListener) d.view(R.id.myRefreshLayout)).onScrollStateChanged(list,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        d.waitFor("the second page", 15000, () -> adapter.getWrappedAdapter().getCount() == 25);
        // After the second page there are 25 rows, and index 24 is the oldest, 医院1 from
        // 2025-01-01.
        assertEquals("医院1", ((ArchListAdapter) adapter.getWrappedAdapter()).getArrayList().get(24).getHospital());

        // Eight pictures fill the group; no ninth slot opens; all eight are saved.
        d.click(R.id.layout_add);
        fillRecord(d, s);
        for (int i = 0; i < 8; i++) {
            // Each pass taps the last slot, which is the empty one while fewer than eight pictures
            // are set.
            List<FourPictureView.MyPicture> slots = pictures(d, R.id.yao_view).getMyPictures();
            slots.get(slots.size() - 1).bg_img.performClick();
            // A different red per picture (0, 30, up to 210) makes each of the eight images
            // distinct.
            s.camera(Color.rgb(30 * i, 100, 200));
        }
        // With eight pictures the group keeps eight slots and opens no ninth.
        assertEquals(8, pictures(d, R.id.yao_view).getMyPictures().size());
        d.click(R.id.layout_next);
        // The longer wait covers uploading all eight pictures before the record is saved.
        d.waitFor("the record saved", 30000, () -> "保存成功".equals(d.lastToast()));
        JsonObject saved = row("records", patientId);
        assertEquals(8, saved.get("medicinesImgs").getAsString().split("\\|").length);
    }
}
