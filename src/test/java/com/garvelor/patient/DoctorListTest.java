/*
 * Opens each doctor list from the home tab through DoctorSteps and checks which doctors it holds
 * by reading the fragment's adapter rather than the screen. Filters are picked from popup menus,
 * and each change reloads the list from the server, which the tests wait for. One test adds 35
 * copies of a doctor to the shared Store to check paging, a repeated fling and paging again after
 * a sort change, then removes them in a finally block. The others check the appointment and
 * private lists, a rotation, the search screen and the ChatType each pay button sends.
 */
package com.garvelor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.garvelor.patient.activity.DoctorDetailActivity;
import com.garvelor.patient.activity.PayActivity;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.fragment.AskDoctorListfragment;
import com.garvelor.patient.fragment.PrivataDoctorListfragment;
import com.garvelor.patient.fragment.SearchDoctorListfragment;
import com.garvelor.patient.fragment.YYDoctorListfragment;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J9-J12: the doctor lists from the home tab, their filters and the searches. */
@RunWith(RobolectricTestRunner.class)
public class DoctorListTest {

    @Test
    public void askListFiltersByKeywordDepartmentAndCity() throws Exception {
        DoctorSteps s = new DoctorSteps().login();
        s.openList(R.id.layout_ask, AskDoctorListfragment.class);
        AskDoctorListfragment list = s.list(AskDoctorListfragment.class);
        // The seeded ask list has ten doctors, all on one page.
        assertEquals(10, DoctorSteps.names(list).size());

        // The keyword overlay: typing turns 取消 into the search icon, which reloads the list.
        s.d.click(R.id.layout_right);
        // The overlay needs a moment to show before its edit field takes text.
        s.d.idle(200);
        s.d.type(R.id.edt_search, "中医");
        s.d.click(R.id.layout_right);
        s.d.waitFor("the keyword", 10000, () -> DoctorSteps.names(list).equals(Arrays.asList("赵丽华", "郑雅琴")));
        s.d.type(R.id.edt_search, "");
        s.d.click(R.id.layout_right);
        s.d.waitFor("the whole list again", 10000, () -> DoctorSteps.names(list).size() == 10);

        s.pick(R.id.layout_px, "服务态度");
        // The 服务态度 sort puts the best-rated doctor first.
        s.d.waitFor("the sort by rating", 10000, () -> DoctorSteps.names(list).get(0).equals("孙明"));
        s.pick(R.id.layout_ks, "儿科");
        s.d.waitFor("the department filter", 10000, () -> DoctorSteps.names(list).equals(Arrays.asList("李慧敏")));
        // 全部 clears the department filter, so the city filter then applies to the whole list.
        s.pick(R.id.layout_ks, "全部");
        s.d.waitFor("every department", 10000, () -> DoctorSteps.names(list).size() == 10);
        s.pick(R.id.layout_dq, "上海市");
        s.d.waitFor("the city filter", 10000, () -> DoctorSteps.names(list).equals(Arrays.asList("刘洋", "赵丽华")));
        s.pick(R.id.layout_zt, "忙碌");
        // The state filter narrows the city's result, and the dropped doctor must be gone from the
        // screen as well as from the adapter.
        s.d.waitFor("the state filter", 10000,
                () -> DoctorSteps.names(list).equals(Arrays.asList("刘洋")) && !s.d.texts().contains("赵丽华"));

        // A row's text button asks for the pay screen of a text consultation.
        s.tapButton(R.id.layout_im, 0);
        Intent pay = s.nextIntent();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1, pay.getIntExtra("ChatType", 0));
        // Row 0 of the filtered list is doctor 1005.
        assertEquals("1005", ((DoctorBean) pay.getSerializableExtra("data")).getDoctorId());
    }

    @Test
    public void askListPagesAndPagesAgainAfterAFilterChange() throws Exception {
        DoctorSteps s = new DoctorSteps().login();
        List<JsonObject> added = new ArrayList<>();
        // The server works on the same Store from its own thread, so the rows are added while
        // holding its lock.
        synchronized (DoctorSteps.store()) {
            JsonObject model = DoctorSteps.store().find("doctors", "doctorId", "1001");
            for (int i = 0; i < 35; i++) {
                JsonObject doctor = model.deepCopy();
                // Ids 2110 to 2144 keep the copies distinct; with the ten seeded doctors the list
                // holds 45, loaded as pages of 20, 40 and 45.
                doctor.addProperty("doctorId", "21" + (10 + i));
                doctor.addProperty("fullname", "分页医生" + i);
                added.add(doctor);
                DoctorSteps.store().table("doctors").add(doctor);
            }
        }
        try {
            s.openList(R.id.layout_ask, AskDoctorListfragment.class);
            AskDoctorListfragment list = s.list(AskDoctorListfragment.class);
            assertEquals(20, DoctorSteps.names(list).size());
            // A second fling while the page loads asks for nothing more.
            ListView lv = DoctorSteps.find(s.d.top().getWindow().getDecorView(), ListView.class);
            lv.setSelection(lv.getAdapter().getCount() - 1);
            s.d.idle(100);
            // The list's parent is its scroll listener; the two idle calls come back to back,
            // before the first call's page can arrive.
            AbsListView.OnScrollListener flings = (AbsListView.OnScrollListener) lv.getParent();
            flings.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            flings.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            s.d.waitFor("the second page", 10000, () -> DoctorSteps.names(list).size() >= 40);
            s.d.idle(500);
            // Forty distinct names in a list of forty show that no page was loaded twice.
            assertEquals(40, new HashSet<>(DoctorSteps.names(list)).size());
            assertEquals(40, DoctorSteps.names(list).size());
            // With more to come, the loading footer goes once the page is in.
            assertEquals(View.GONE, lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).getVisibility());
            s.scrollToEnd();
            s.d.waitFor("the last page", 10000, () -> DoctorSteps.names(list).size() == 45);

            // After the last page, a new sort shows its first page and loads the next one again.
            s.pick(R.id.layout_px, "服务态度");
            s.d.waitFor("the sorted first page", 10000,
                    () -> DoctorSteps.names(list).size() == 20 && DoctorSteps.names(list).get(0).equals("孙明"));
            s.scrollToEnd();
            s.d.waitFor("the sorted next page", 10000, () -> DoctorSteps.names(list).size() == 40);
        } finally {
            synchronized (DoctorSteps.store()) {
                // The copies are removed even on failure, because the Store is reached through a
                // static accessor and outlives this test.
                DoctorSteps.store().table("doctors").removeAll(added);
            }
        }
    }

    @Test
    public void appointmentAndPrivateListsKeepTheDoctorsOfferingThem() throws Exception {
        DoctorSteps s = new DoctorSteps().login();
        s.openList(R.id.layout_order, YYDoctorListfragment.class);
        // That doctor offers no appointments, so nine of the ten remain.
        assertFalse(DoctorSteps.names(s.list(YYDoctorListfragment.class)).contains("刘洋"));
        assertEquals(9, DoctorSteps.names(s.list(YYDoctorListfragment.class)).size());
        s.tapButton(R.id.layout_yy, 0);
        Intent pay = s.nextIntent();
        // The appointment button sends ChatType 3.
        assertEquals(3, pay.getIntExtra("ChatType", 0));
        // Closes the appointment list so the private list is opened from the screen below it.
        s.d.top().finish();

        s.d.idle(200);
        s.openList(R.id.layout_private, PrivataDoctorListfragment.class);
        assertFalse(DoctorSteps.names(s.list(PrivataDoctorListfragment.class)).contains("周晓燕"));
        assertEquals(9, DoctorSteps.names(s.list(PrivataDoctorListfragment.class)).size());

        // After a rotation the list that the manager restored asks for its doctors again.
        s.d.recreate();
        s.d.waitFor("the list after a rotation", 10000,
                () -> DoctorSteps.names(s.list(PrivataDoctorListfragment.class)).size() == 9);
    }

    @Test
    public void searchFindsADoctorByNameAndOpensTheDetail() throws Exception {
        DoctorSteps s = new DoctorSteps().login();
        // The search screen starts with no list, so no load is waited for.
        s.openList(R.id.t_search, null);
        SearchDoctorListfragment list = s.list(SearchDoctorListfragment.class);
        EditText edit = s.d.view(R.id.edt_search);
        // Sending an empty query shows a toast instead of searching.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        s.d.idle(100);
        assertEquals("搜索内容不能为空！", s.d.lastToast());

        s.d.type(R.id.edt_search, "孙明");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        s.d.waitFor("the result", 10000, () -> DoctorSteps.names(list).equals(Arrays.asList("孙明")));
        s.tapRow(0);
        Activity detail = s.next();
        assertTrue(detail instanceof DoctorDetailActivity);
        s.d.waitForText("孙明医生");
        assertTrue(s.d.texts().contains("北京协和医院"));
        s.d.waitForText("399元套餐");
        s.d.click(R.id.layout_dh);
        Intent pay = s.nextIntent();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The phone button sends ChatType 2, along with the new user's coupon of 10.
        assertEquals(2, pay.getIntExtra("ChatType", 0));
        assertEquals("1007", ((DoctorBean) pay.getSerializableExtra("data")).getDoctorId());
        assertEquals("10", ((DoctorBean) pay.getSerializableExtra("data")).getPayBean().getPrice());
    }
}
