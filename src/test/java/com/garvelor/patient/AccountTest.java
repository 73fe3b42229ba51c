/*
 * Robolectric tests that drive the app's account flows through its UI, then check both the
 * preferences the app saved and the user records in the server's store. AppDriver.newUser gives a
 * phone whose account the tests log in to with the password 123456, and newPhone gives a fresh
 * number for registering. Where the app waits on the server, the tests wait for a toast, a text or
 * a dialog before they go on.
 */
package com.garvelor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garvelor.patient.activity.ServiceActivity;
import com.garvelor.patient.fragment.LoginFragment;
import com.google.gson.JsonObject;
import com.lidroid.xutils.a.util.MD5Util;
import com.lidroid.xutils.config.PreferenceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Store;

/** J2 log in, J3 register, J4 forgot password, and the checks of the account forms. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own driver.
     */
    private final AppDriver d = new AppDriver();

    /**
     * Gives an 11-digit number from 13700000000 up. A nanoTime remainder of 12345678 gives
     * 13712345678, so two calls a moment apart almost always differ.
     */
    private static String newPhone() {
        return String.valueOf(13700000000L + System.nanoTime() % 100000000L);
    }

    @Test
    public void loginRefusesWrongPasswordThenStoresSessionAndNextStartAutoLogsIn() throws Exception {
        String phone = AppDriver.newUser();
        Activity main = AccountSteps.toLoginScreen(d);
        d.type(R.id.name, phone);
        d.type(R.id.password, "654321");
        d.click(R.id.loginin);
        // The wrong password must produce the refusal toast and leave the activity off the main
        // tabs.
        d.waitFor("the refusal", 10000, () -> "手机号或密码错误".equals(d.lastToast()));
        assertFalse(AccountSteps.onMainTabs(main));

        d.type(R.id.password, "123456");
        d.click(R.id.loginin);
        AccountSteps.waitForMainTabs(d, main);
        PreferenceConfig p = AccountSteps.prefs(d);
        JsonObject user = AppDriver.server().store().userByPhone(phone);
        // After the login the session is in the preferences: the token, userId and rcToken match
        // the server's user, and aeskey matches the key the server holds for this device.
        assertTrue(p.getBoolean("islogin", false));
        assertEquals(Store.str(user, "token"), p.getString("token", ""));
        assertEquals(Store.str(user, "userId"), p.getString("userId", ""));
        assertEquals(Store.str(user, "rcToken"), p.getString("rctoken", ""));
        assertEquals(AppDriver.server().store().aesKey(p.getString("deviceId", "")), p.getString("aeskey", ""));
        assertEquals(phone, p.getString("phone", ""));
        // The password is stored as an empty string, so it is never kept on the device.
        assertEquals("", p.getString("password", ""));
        assertFalse(p.getString("qiniuToken", "").isEmpty());

        // The next start logs in again from the welcome screen, past the login screen.
        String oldToken = p.getString("token", "");
        // A second launch must reach the main tabs without the login fragment being added, and the
        // saved token must be replaced by the server's current one. That shows a fresh login was
        // made, not the old session reused.
        Activity again = d.launch();
        AccountSteps.waitForMainTabs(d, again);
        assertEquals(null, ((android.support.v4.app.FragmentActivity) again).getSupportFragmentManager()
                .findFragmentByTag(LoginFragment.class.getName()));
        assertFalse(oldToken.equals(p.getString("token", "")));
        assertEquals(Store.str(user, "token"), p.getString("token", ""));
    }

    @Test
    public void registerWithTheSmsCodeThenLogIn() throws Exception {
        String phone = newPhone();
        Activity main = AccountSteps.toLoginScreen(d);
        d.click(R.id.regit);
        d.waitForText("《用户服务与隐私协议》");

        // The agreement page.
        d.click(R.id.about);
        // The activity started by the agreement link must be a ServiceActivity showing the
        // agreement text. It is then finished so the registration form is back in front.
        Activity agreement = d.follow();
        assertEquals(ServiceActivity.class, agreement.getClass());
        d.waitFor("the agreement", 10000, () -> d.texts().toString().contains("用户服务协议"));
        agreement.finish();

        d.type(R.id.phone, phone);
        d.click(R.id.getCode);
        d.waitFor("the code sent", 10000, () -> "验证码已发送".equals(d.lastToast()));
        // The SMS code is read from the server's record of what it sent, not from the app.
        String code = AppDriver.server().lastSmsCode(phone);
        assertNotNull(code);
        d.type(R.id.code, code);
        d.type(R.id.password, "abc123");
        d.type(R.id.password_sure, "abc123");
        d.type(R.id.name, "王小明");
        // The woman option is stored by the server as gender "1", as asserted below.
        d.view(R.id.sex_woman).performClick();
        d.type(R.id.birth_address, "宁波市");

        // The birth date from the date picker.
        d.click(R.id.birth_day);
        AlertDialog picker = AccountSteps.dialog(d, "选择日期");
        ((NumberPicker) picker.findViewById(R.id.year)).setValue(1988);
        ((NumberPicker) picker.findViewById(R.id.month)).setValue(6);
        ((NumberPicker) picker.findViewById(R.id.day)).setValue(9);
        AccountSteps.press(d, picker, DialogInterface.BUTTON_POSITIVE);
        // Month 6 and day 9 come out zero-padded as 1988-06-09, both in the field and in the
        // stored birthDate.
        assertEquals("1988-06-09", ((TextView) d.view(R.id.birth_day)).getText().toString());

        assertTrue(d.view(R.id.regist).isEnabled());
        d.click(R.id.regist);
        AlertDialog done = AccountSteps.dialog(d, "注册成功");
        JsonObject user = AppDriver.server().store().userByPhone(phone);
        assertEquals(MD5Util.toMD5("abc123"), Store.str(user, "password"));
        assertEquals("王小明", Store.str(user, "nickname"));
        assertEquals("1", Store.str(user, "gender"));
        assertEquals("1988-06-09", Store.str(user, "birthDate"));
        assertEquals("宁波市", Store.str(user, "city"));

        // The neutral button of the success dialog logs the new account in, and the test checks
        // this by the userId saved in the preferences.
        AccountSteps.press(d, done, DialogInterface.BUTTON_NEUTRAL);
        AccountSteps.waitForMainTabs(d, main);
        assertEquals(Store.str(user, "userId"), AccountSteps.prefs(d).getString("userId", ""));
        assertEquals("", AccountSteps.prefs(d).getString("password", ""));
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
        String phone = AppDriver.newUser();
        Activity main = AccountSteps.toLoginScreen(d);
        d.click(R.id.foget);
        d.waitForText("忘记密码");
        d.type(R.id.phone, phone);
        d.click(R.id.getCode);
        d.waitFor("the code sent", 10000, () -> "验证码已发送".equals(d.lastToast()));
        d.type(R.id.code, AppDriver.server().lastSmsCode(phone));
        d.click(R.id.next);
        d.waitForText("修改新密码");
        d.type(R.id.password, "newpass1");
        d.type(R.id.password_sure, "newpass1");
        d.click(R.id.t_ok);
        AlertDialog done = AccountSteps.dialog(d, "新密码设置成功");
        // The server stores the new password as its MD5, the same form the login sends.
        assertEquals(MD5Util.toMD5("newpass1"), Store.str(AppDriver.server().store().userByPhone(phone), "password"));

        AccountSteps.press(d, done, DialogInterface.BUTTON_NEUTRAL);
        AccountSteps.waitForMainTabs(d, main);
        // Logged in with the new password, which is kept on no device.
        assertEquals(Store.str(AppDriver.server().store().userByPhone(phone), "userId"), AccountSteps.prefs(d).getString("userId", ""));
        assertEquals("", AccountSteps.prefs(d).getString("password", ""));
    }

    @Test
    public void accountFormsRefuseBadInput() throws Exception {
        String known = AppDriver.newUser();
        AccountSteps.toLoginScreen(d);
        d.click(R.id.regit);
        d.waitForText("《用户服务与隐私协议》");
        // An empty phone: the button is greyed, and its handler answers with the app's toast.
        assertFalse(d.view(R.id.getCode).isEnabled());
        d.click(R.id.getCode);
        assertEquals("手机号码不能为空", d.lastToast());
        // A seven-digit number is refused by the format check before any request is made, so the
        // toast is checked at once.
        d.type(R.id.phone, "1380000");
        d.click(R.id.getCode);
        assertEquals("请输入正确手机号码", d.lastToast());
        d.type(R.id.phone, known);
        d.click(R.id.getCode);
        d.waitFor("the server's refusal", 10000, () -> "该手机号已注册".equals(d.lastToast()));

        // A wrong code, then passwords that differ.
        String phone = newPhone();
        d.type(R.id.phone, phone);
        d.click(R.id.getCode);
        d.waitFor("the code sent", 10000, () -> "验证码已发送".equals(d.lastToast()));
        // Types a code that surely differs from the one sent: 111111 if the server sent 000000,
        // otherwise 000000.
        d.type(R.id.code, "000000".equals(AppDriver.server().lastSmsCode(phone)) ? "111111" : "000000");
        d.type(R.id.password, "abc123");
        d.type(R.id.password_sure, "abc124");
        d.click(R.id.regist);
        // The password mismatch is caught in the app, so its toast comes right away. The wrong
        // code is refused only after the passwords match, and no user may be created for that
        // phone.
        assertEquals("两次输入的密码不一致", d.lastToast());
        d.type(R.id.password_sure, "abc123");
        d.click(R.id.regist);
        d.waitFor("the code refusal", 10000, () -> "验证码错误".equals(d.lastToast()));
        assertEquals(null, AppDriver.server().store().userByPhone(phone));

        // Forgot password for a phone that has no account.
        d.view(R.id.img_back).performClick();
        d.idle(200);
        d.click(R.id.foget);
        d.waitForText("忘记密码");
        // A fresh number has no account, so the server refuses to send a code for it.
        d.type(R.id.phone, newPhone());
        d.click(R.id.getCode);
        d.waitFor("the server's refusal", 10000, () -> "该手机号未注册".equals(d.lastToast()));
    }
}
