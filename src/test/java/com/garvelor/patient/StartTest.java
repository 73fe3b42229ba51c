package com.garvelor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.yishabeila.gsd.ExampleGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the start from the launcher, the welcome screen, the guide on a first run, the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunShowsWelcomeThenGuideThenLogin() throws Exception {
        AppDriver d = new AppDriver();
        d.launch();
        assertTrue(d.texts().contains("患者端"));
        // A rotation on the welcome screen does not stop it.
        Activity main = d.recreate();
        d.waitFor("the guide", 15000, main::isFinishing);
        Activity guide = d.follow();
        assertEquals(ExampleGuideActivity.class, guide.getClass());
        while (!guide.isFinishing()) {
            AppDriver.clickButton(guide);
        }
        assertTrue(d.follow() instanceof MainActivity);
        d.waitForText("忘记密码？");

        // A later start goes from the welcome screen straight to the login screen.
        Activity again = d.launch();
        d.waitFor("the login screen", 15000, () -> d.texts().contains("忘记密码？"));
        assertTrue(!again.isFinishing());
    }
}
