/*
 * Each test takes a fresh MineSteps, logs in a new user, opens one row of the mine tab, and checks
 * the screen that row starts. The feedback screen refuses empty content with a toast, stores the
 * typed text as one "advices" row for the user, and closes. The rating screen closes some time
 * after its button is pressed, and the about screen shows text loaded from the server. Two of the
 * tests call recreate before acting, so these checks hold after the activity is rebuilt.
 */
package com.garvelor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garvelor.patient.activity.AboutActivity;
import com.garvelor.patient.activity.DfActivity;
import com.garvelor.patient.activity.YjActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.server.Store;

/** J40 feedback, J41 rate the app, J42 about: the mine tab's rows. */
@RunWith(RobolectricTestRunner.class)
public class MineScreensTest {

    @Test
    public void feedbackIsStored() throws Exception {
        MineSteps s = new MineSteps();
        Activity yj = s.open(R.id.r_layout_yjfk);
        assertTrue(yj instanceof YjActivity);
        // After a rotation the page still closes the screen when done.
        yj = s.d.recreate();
        // The activity returned by recreate is the rebuilt one, so later isFinishing checks apply
        // to the new instance.
        s.d.click(R.id.t_next);
        // With empty content the screen only shows this toast and stays open.
        assertEquals("内容不能为空", s.d.lastToast());
        s.d.type(R.id.edit_contene, "希望增加夜间问诊");
        s.d.click(R.id.t_next);
        s.d.waitFor("the feedback screen to close", 10000, yj::isFinishing);
        assertEquals("感谢您的反馈", s.d.lastToast());
        Store st = AppDriver.server().store();
        // Locked on the Store because the server's threads write it; the filter by userId keeps
        // rows from other tests out.
        synchronized (st) {
            List<JsonObject> mine = st.findAll("advices", "userId", s.userId);
            assertEquals(1, mine.size());
            assertEquals("希望增加夜间问诊", Store.str(mine.get(0), "content"));
        }
    }

    @Test
    public void rateTheAppClosesAfterItsPause() throws Exception {
        MineSteps s = new MineSteps();
        Activity df = s.open(R.id.r_layout_ping);
        assertTrue(df instanceof DfActivity);
        s.d.waitForText("喜欢这个应用吗？请给我们打个分吧！");
        df = s.d.recreate();
        s.d.click(R.id.t_next);
        // The screen does not finish at the click itself, only after a delay, which the next line
        // waits up to 10 s for.
        assertFalse(df.isFinishing());
        s.d.waitFor("the screen to close", 10000, df::isFinishing);
    }

    @Test
    public void aboutShowsTheServersPage() throws Exception {
        MineSteps s = new MineSteps();
        Activity about = s.open(R.id.r_layout_about);
        assertTrue(about instanceof AboutActivity);
        // The page text arrives from the server after the screen opens, so the test waits for it
        // instead of checking at once.
        s.d.waitFor("the page", 10000, () -> s.d.texts().stream().anyMatch(t -> t.contains("客服电话：400-000-0000")));
        assertTrue(s.d.texts().stream().anyMatch(t -> t.startsWith("关于我们")));
    }
}
