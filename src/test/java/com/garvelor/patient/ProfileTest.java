/*
 * Drives the own-profile screen end to end: a new user logs in to the mine tab, opens the profile,
 * is refused a save without an avatar, then types the names, takes and crops a camera picture and
 * saves. The saved avatar URL is checked in the app's preferences and on the server's user row,
 * and the profile is reopened to see the names and the avatar come back from the server. Every
 * read of the server's store holds the store's monitor, as store access does throughout these
 * tests.
 */
package com.garvelor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import com.garvelor.patient.activity.ModifyDetailActivity;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.view.RoundImageView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J35 the own profile with an avatar, from the mine tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    private static String text(AppDriver d, int id) {
        return d.<TextView>view(id).getText().toString();
    }

    @Test
    public void profileSavedWithANewAvatar() throws Exception {
        AppDriver d = new AppDriver();
        HealthSteps s = new HealthSteps(d);
        String phone = AppDriver.newUser();
        // The password is read before any edit so the test can later show that saving the profile
        // leaves it unchanged.
        String password;
        synchronized (AppDriver.server().store()) {
            password = AppDriver.server().store().userByPhone(phone).get("password").getAsString();
        }
        s.loginToMine(phone);
        d.click(R.id.r_layout_grzlws);
        Activity profile = d.follow();
        assertEquals(ModifyDetailActivity.class, profile.getClass());
        d.waitFor("the profile", 15000, () -> s.shown(R.id.t_next));
        assertEquals(phone, text(d, R.id.phone));
        assertEquals("1990-01-01", text(d, R.id.age));
        assertEquals("杭州市", text(d, R.id.city));
        // The form shows the password blank; the check after the save proves that saving with it
        // blank does not overwrite the stored password.
        assertEquals("", text(d, R.id.password));

        // Saving before an avatar is picked only raises a toast and keeps the screen open.
        d.click(R.id.t_next);
        assertEquals("请上传头像！", d.lastToast());
        d.type(R.id.name, "张三");
        d.type(R.id.email, "zhangsan@example.com");
        d.type(R.id.nickname, "三三");
        d.click(R.id.roundImageView);
        s.camera(Color.MAGENTA);
        s.crop(Color.MAGENTA);
        d.click(R.id.t_next);
        // The save uploads the picture before the profile, so it is awaited through the activity
        // finishing rather than a fixed delay.
        d.waitFor("the profile saved", 15000, profile::isFinishing);
        assertEquals("修改成功", d.lastToast());
        String avatar = ConfigUtil.getPreferenceConfig(d.app()).getString("headPortrait", "");
        // The avatar must be a file URL on the test server, which shows that the upload happened
        // and its returned URL is what the app kept.
        assertTrue(avatar, avatar.startsWith(AppDriver.server().url() + "/files/"));
        synchronized (AppDriver.server().store()) {
            JsonObject u = AppDriver.server().store().userByPhone(phone);
            assertEquals(avatar, u.get("headPortrait").getAsString());
            assertEquals("张三", u.get("fullname").getAsString());
            assertEquals("三三", u.get("nickname").getAsString());
            assertEquals(password, u.get("password").getAsString());
        }

        // Opened again from the mine tab: the saved profile and its avatar from the server.
        d.click(R.id.r_layout_grzlws);
        d.follow();
        // Waiting on the name is needed because the reopened form fills from the server's reply,
        // not at once.
        d.waitFor("the profile", 15000, () -> "张三".equals(text(d, R.id.name)));
        assertEquals("zhangsan@example.com", text(d, R.id.email));
        s.waitForPicture("the avatar", d.<RoundImageView>view(R.id.roundImageView));
    }
}
