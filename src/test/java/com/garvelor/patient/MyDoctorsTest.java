/*
 * Seeds server rows that link the user to doctors in three ways: a visit and a question for doctor
 * 1002, and a VIP service for 1010. It then follows a doctor from the detail screen and checks the
 * three groups of the my-doctors expandable list. The groups are the followed doctors, the
 * consulted doctor with the patient's name, and the private-service doctor with the text
 * consultations left. Unfollowing from the group's detail and going back empties the followed
 * group, and the list's right button then starts the QR scanner.
 */
package com.garvelor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.dtr.zxing.activity.CaptureActivity;
import com.garvelor.patient.adapter.MydoctorAdapter;
import com.garvelor.patient.bean.DoctorBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Store;

/** J13, J15: following a doctor from the detail, and the my-doctors groups on the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MyDoctorsTest {

    @Test
    public void followingPutsTheDoctorInMyDoctorsAndUnfollowingTakesThemOut() throws Exception {
        DoctorSteps s = new DoctorSteps().login();
        // The patient is the default one, so its name is what the consulted group shows.
        DoctorSteps.row("patients", "patientId", "P-" + s.userId, "userId", s.userId, "fullname", "小明", "gender", "0",
                "birthDate", "2018-01-01", "isDefault", "1");
        DoctorSteps.row("visits", "userId", s.userId, "doctorId", "1002", "createTime", Store.now());
        DoctorSteps.row("questions", "questionId", "Q-" + s.userId, "userId", s.userId, "doctorId", "1002", "patientId", "P-" + s.userId);
        // textConsultSurplusTimes "7" is shown later as "7次" in the private-service group.
        DoctorSteps.row("vips", "userId", s.userId, "doctorId", "1010", "vipServiceId", "vs10102", "textConsultSurplusTimes", "7",
                "telephoneConsultSurplusMinutes", "60", "appointmentPlusSurplusTimes", "2", "createTime", Store.now());

        s.openDetail("张建国");
        // Waits for the follow label first, so the click below hits a loaded button.
        s.d.waitForText("＋关注");
        s.d.click(R.id.layout_right);
        s.d.waitForText("取消关注");
        assertEquals("关注成功", s.d.lastToast());
        // Following writes exactly one "follows" row on the server for this user.
        assertEquals(1, DoctorSteps.store().findAll("follows", "userId", s.userId).size());
        // Finishing the detail and idling lets the main tabs resume before the mine tab is
        // clicked.
        s.d.top().finish();
        s.d.idle(200);

        s.d.click(R.id.tab_mine);
        Activity mine = s.openList(R.id.r_layout_mydoctor, null);
        ExpandableListView groups = DoctorSteps.find(mine.getWindow().getDecorView(), ExpandableListView.class);
        MydoctorAdapter adapter = (MydoctorAdapter) groups.getExpandableListAdapter();
        // The three groups load separately, so the test waits until all of them are filled.
        s.d.waitFor("the three groups", 10000, () -> names(adapter.getArrayList()).equals(Arrays.asList("张建国"))
                && !adapter.getArrayList2().isEmpty() && !adapter.getArrayListsr().isEmpty());
        assertEquals(Arrays.asList("李慧敏"), names(adapter.getArrayList2()));
        assertEquals("小明", adapter.getArrayList2().get(0).getPatientNames());
        assertEquals(Arrays.asList("郑雅琴"), names(adapter.getArrayListsr()));
        assertEquals("7", adapter.getArrayListsr().get(0).getTextConsultSurplusTimes());
        s.d.waitForText("7次");

        // Open the followed doctor from the group and unfollow; going back reloads the group.
        groups.expandGroup(0);
        s.d.idle(100);
        // getPackedPositionForChild(0, 0) names the first child of the followed group, and
        // getFlatListPosition turns it into the list position that performItemClick expects.
        groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        s.d.waitForText("张建国医生");
        // The page has loaded to its comments, the last of its replies.
        s.d.view(R.id.layout_pj);
        assertTrue(s.d.texts().contains("取消关注"));
        s.d.click(R.id.layout_right);
        s.d.waitForText("＋关注");
        // Unfollowing removes the server row.
        assertEquals(0, DoctorSteps.store().findAll("follows", "userId", s.userId).size());
        s.d.click(R.id.layout_back);
        // Going back reloads the group from the server, so it empties only after that reply.
        s.d.waitFor("the followed group to empty", 10000, () -> adapter.getArrayList().isEmpty());

        // The scan button opens the QR scanner.
        s.d.click(R.id.layout_right);
        Intent scan = s.nextIntent();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
    }

    /**
     * Keeps the adapter's order, so the comparisons above also check the order.
     */
    private static List<String> names(List<DoctorBean> list) {
        List<String> out = new ArrayList<>();
        for (DoctorBean b : list) {
            out.add(b.getFullname());
        }
        return out;
    }
}
