/*
 * Rates a doctor through the rating screen, started directly with a DoctorBean and a type extra,
 * once for a closed question (type "0") and once for a call (type "1"). Each save is checked on
 * the server's comments table, narrowed to doctor 1001 and this user, and a second rating of the
 * same question must be refused while the screen stays open.
 */
package com.garvelor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.RatingBar;

import com.garvelor.patient.activity.PingActivity;
import com.garvelor.patient.bean.DoctorBean;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.server.Store;

/** J28: rating a doctor, as the closed chat (type "0", with its question) and the call's end (type "1") open it. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    @Test
    public void aRatingIsStoredOncePerConsultation() throws Exception {
        MineSteps s = new MineSteps();
        AppDriver d = s.d;
        String u = s.user();
        // The question is seeded closed and not yet rated; the first save must turn its
        // isEvaluation to "1".
        JsonObject q = s.row("questions", "questionId", "Q" + u, "userId", u, "doctorId", "1001", "isclosed", "1",
                "isEvaluation", "0");
        d.login(s.phone, "123456");

        Activity ping = rate(d, "0", "Q" + u);
        d.click(R.id.t_next);
        // Empty content is refused with a toast before anything is saved.
        assertEquals("评价内容不能为空!", d.lastToast());
        d.type(R.id.content, "医生很耐心，讲得很清楚");
        ((RatingBar) d.view(R.id.ratingBar)).setRating(4);
        d.click(R.id.t_next);
        d.waitFor("the rating screen to close", 10000, ping::isFinishing);
        assertEquals("评价成功", d.lastToast());
        List<JsonObject> comments = comments("1001", u);
        assertEquals(1, comments.size());
        assertEquals("医生很耐心，讲得很清楚", Store.str(comments.get(0), "evaluationContent"));
        // The rating bar's float 4 reaches the server as the string "4.0".
        assertEquals("4.0", Store.str(comments.get(0), "serviceLevel"));
        assertEquals("Q" + u, Store.str(comments.get(0), "questionId"));
        assertEquals("1", Store.str(q, "isEvaluation"));

        // The same consultation again is refused and the screen stays.
        Activity again = rate(d, "0", "Q" + u);
        d.type(R.id.content, "再评一次");
        d.click(R.id.t_next);
        d.waitFor("the refusal", 10000, () -> "您已评价过该咨询".equals(d.lastToast()));
        // A refused rating leaves the screen open, so the test closes it itself.
        assertFalse(again.isFinishing());
        again.finish();

        // After a phone consultation no question is sent; the rating is kept all the same.
        Activity call = rate(d, "1", null);
        d.type(R.id.content, "电话里解答得很好");
        d.click(R.id.t_next);
        d.waitFor("the rating screen to close", 10000, call::isFinishing);
        // Without a question id the call's rating is still kept, as a second comment whose
        // questionId is stored empty.
        assertEquals(2, comments("1001", u).size());
        assertEquals("", Store.str(comments("1001", u).get(1), "questionId"));
    }

    /**
     * questionId may be null, as for a call; the bean travels as the "data" extra, so DoctorBean
     * must be an extra type Intent accepts.
     */
    private static Activity rate(AppDriver d, String type, String questionId) throws Exception {
        DoctorBean doctor = new DoctorBean();
        doctor.setDoctorId("1001");
        doctor.setQuestionId(questionId);
        Intent intent = new Intent(d.app(), PingActivity.class).putExtra("type", type).putExtra("data", doctor);
        return d.start(intent);
    }

    private static List<JsonObject> comments(String doctorId, String userId) {
        Store st = AppDriver.server().store();
        synchronized (st) {
            // Rows are found by doctor and then narrowed to this user under the store's monitor,
            // so other tests' comments for doctor 1001 are not counted.
            List<JsonObject> out = st.findAll("comments", "doctorId", doctorId);
            out.removeIf(c -> !userId.equals(Store.str(c, "userId")));
            return out;
        }
    }
}
