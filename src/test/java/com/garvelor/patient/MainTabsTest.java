/*
 * Drives the logged-in app through its home and mine tabs under Robolectric and checks each screen
 * against the server's Store. The tests cover the home lists, banners and located city, the
 * balance, the rows and the activity each one starts, logging out, forced logout, failed
 * auto-login, and the start-up update prompt. started() polls the Robolectric application shadow
 * for the next started intent, and opens() builds on it, so each click is followed by exactly one
 * check of what it started. The located city comes from the garvelor.city system property, which
 * the @After method clears. The update test puts the server's appVersion back in a finally block.
 */
package com.garvelor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dtr.zxing.activity.CaptureActivity;
import com.garvelor.patient.activity.AboutActivity;
import com.garvelor.patient.activity.DfActivity;
import com.garvelor.patient.activity.DoctorListActivity;
import com.garvelor.patient.activity.HealthActivity;
import com.garvelor.patient.activity.ModifyDetailActivity;
import com.garvelor.patient.activity.PayEndActivity;
import com.garvelor.patient.activity.PayMyActivity;
import com.garvelor.patient.activity.SampleTabsDefault;
import com.garvelor.patient.activity.YHJListActivity;
import com.garvelor.patient.activity.YjActivity;
import com.garvelor.patient.fragment.MainTab1;
import com.garvelor.patient.fragment.MainTabFragment;
import com.gc.flashview.FlashView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import io.rong.imkit.RongIM;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.server.Store;

/** J7 main tabs, J8 home, J32 balance, J5 log out and forced logout, J43 update check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTabsTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets a driver of its own.
     */
    private final AppDriver d = new AppDriver();

    /**
     * Runs after every test, so a city set by one test cannot reach the next, which would then
     * start with no city set.
     */
    @After
    public void noCityNoCaches() throws Exception {
        System.clearProperty("garvelor.city");
    }

    /** The next activity the app asked to start, within a few seconds. */
    private Intent started() throws Exception {
        // A one-element array lets the lambda keep the intent it polled, because a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so polling
        // stops at the first start and consumes it; waitFor fails if nothing starts within 10000
        // ms.
        d.waitFor("an activity to start", 10000, () -> (next[0] = shadowOf(d.app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * The extra is compared with assertEquals on the boxed value, so its type must match: "type" 0
     * is an Integer, while "paytype" "6" is a String, and 0 against "0" fails.
     */
    private void opens(int id, Class<?> screen, String extra, Object value) throws Exception {
        d.click(id);
        Intent i = started();
        // Compares the class name only, which works for started intents that carry a component but
        // fails with a NullPointerException on an implicit intent.
        assertEquals(screen.getName(), i.getComponent().getClassName());
        if (extra != null) {
            assertEquals(value, i.getExtras().get(extra));
        }
    }

    /**
     * Two lookups, each by class name as the tag: first MainTabFragment in the activity's manager,
     * then the tab inside its child manager; either one missing throws a NullPointerException.
     */
    private static Fragment tab(Activity main, Class<?> type) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(MainTabFragment.class.getName())
                .getChildFragmentManager().findFragmentByTag(type.getName());
    }

    /**
     * The home tab's t_content text is what the tests read as the city on show.
     */
    private static String title(Activity main) {
        return ((TextView) tab(main, MainTab1.class).getView().findViewById(R.id.t_content)).getText().toString();
    }

    @Test
    public void homeShowsBannersListsAndLocatedCityAndOpensEachEntry() throws Exception {
        // Set before login so that the first location the home tab gets is this city.
        System.setProperty("garvelor.city", "宁波市");
        Activity main = d.login(AppDriver.newUser(), "123456");
        // A non-empty room list in DataCenter marks that the home lists have arrived from the
        // server.
        d.waitFor("the lists", 10000, () -> DataCenter.getIns().getRoomList().size() > 0);
        Store store = AppDriver.server().store();
        List<String> areas = new ArrayList<>();
        for (JsonObject a : store.table("areas")) {
            areas.add(Store.str(a, "name"));
        }
        List<String> loaded = new ArrayList<>();
        for (com.garvelor.patient.bean.CityBean c : DataCenter.getIns().getCityList()) {
            loaded.add(c.getName());
        }
        // Compares lists, so the cities must match the areas table in the same order, not just as
        // a set.
        assertEquals(areas, loaded);
        assertEquals(store.table("depts").size(), DataCenter.getIns().getRoomList().size());
        FlashView banners = d.view(R.id.flashView);
        // The banner count is read from the adapter of the FlashView's first child, which is cast
        // to a ViewPager.
        assertEquals(store.table("banners").size(), ((ViewPager) banners.getChildAt(0)).getAdapter().getCount());
        // The "imgs" preference holds the banner URLs as one string, so each banner's server file
        // URL only has to appear inside it.
        String imgs = AccountSteps.prefs(d).getString("imgs", "");
        for (JsonObject b : store.table("banners")) {
            assertTrue(imgs.contains(AppDriver.server().url() + "/files/" + Store.str(b, "file")));
        }
        assertEquals("宁波市", title(main));
        ChatSteps.waitConnected(d);
        d.idle(1000);
        d.screenshot(new File("target/tab-home.png"));

        // Each DoctorListActivity row differs only in its Integer "type" extra: 0, 2, 3 and 8
        // here.
        opens(R.id.layout_ask, DoctorListActivity.class, "type", 0);
        opens(R.id.layout_order, DoctorListActivity.class, "type", 2);
        opens(R.id.layout_private, DoctorListActivity.class, "type", 3);
        opens(R.id.t_search, DoctorListActivity.class, "type", 8);
        opens(R.id.layout_mfask, PayEndActivity.class, "paytype", "6");
        opens(R.id.layout_health, HealthActivity.class, "showType", 0);
        opens(R.id.layout_archives, HealthActivity.class, "showType", 1);
        opens(R.id.layout_right, CaptureActivity.class, null, null);

        // Back in another city: the app asks; cancel keeps the city, confirm switches.
        System.setProperty("garvelor.city", "杭州市");
        // Leaving and coming back runs the location check again, now with the new property value,
        // which differs from the stored city and so brings up the dialog.
        AccountSteps.leaveAndReturn(d, main);
        AlertDialog ask = AccountSteps.dialog(d, "定位");
        assertEquals("定位到当前位置为杭州市，是否切换", shadowOf(ask).getMessage().toString());
        // The negative button keeps the old city, as the next line shows.
        AccountSteps.press(d, ask, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("宁波市", title(main));
        AccountSteps.leaveAndReturn(d, main);
        // The neutral button switches the city and saves it under "location_set", checked below.
        AccountSteps.press(d, AccountSteps.dialog(d, "定位"), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("杭州市", title(main));
        assertEquals("杭州市", AccountSteps.prefs(d).getString("location_set", ""));
    }

    @Test
    public void mineTabShowsTheServerBalanceAndOpensEachRow() throws Exception {
        String phone = AppDriver.newUser();
        Activity main = d.login(phone, "123456");
        // The server's userId for the phone is needed to credit the balance directly in the Store.
        String userId = Store.str(AppDriver.server().store().userByPhone(phone), "userId");
        d.click(R.id.tab_mine);
        // A new user starts with a balance of 0, shown as "0.0元".
        d.waitForText("0.0元");

        // Credited on the server: the tab shows it when the user comes back to the app.
        AppDriver.server().store().addBalance(userId, 25.5);
        // The credit appears only after the app comes back to the foreground, so the balance is
        // fetched again at that point, not pushed.
        AccountSteps.leaveAndReturn(d, main);
        d.waitForText("25.5元");
        d.screenshot(new File("target/tab-mine.png"));

        // The recharge screen receives the shown balance as the String "25.5".
        opens(R.id.r_layout_chongzhi, PayMyActivity.class, "accountBalance", "25.5");
        opens(R.id.r_layout_djq, YHJListActivity.class, null, null);
        opens(R.id.r_layout_wddd, SampleTabsDefault.class, null, null);
        opens(R.id.r_layout_grzlws, ModifyDetailActivity.class, null, null);
        opens(R.id.r_layout_mypersogns, HealthActivity.class, "showType", 3);
        opens(R.id.r_layout_health, HealthActivity.class, "showType", 0);
        opens(R.id.r_layout_dzbl, HealthActivity.class, "showType", 1);
        opens(R.id.r_layout_mydoctor, DoctorListActivity.class, "type", 1);
        opens(R.id.r_layout_yjfk, YjActivity.class, null, null);
        opens(R.id.r_layout_ping, DfActivity.class, null, null);
        opens(R.id.r_layout_about, AboutActivity.class, null, null);

        // Back on home, the home entry text is shown and the mine tab's logout label is not.
        d.click(R.id.tab_home);
        assertTrue(d.texts().contains("问医生"));
        assertFalse(d.texts().contains("退出登录"));
    }

    @Test
    public void exitLogsOutToTheLoginScreen() throws Exception {
        String phone = AppDriver.newUser();
        Activity main = d.login(phone, "123456");
        d.click(R.id.tab_mine);
        d.click(R.id.exit);
        d.waitForText("忘记密码？");
        assertFalse(AccountSteps.onMainTabs(main));
        // The default "x" makes a missing key fail too, so the password must be stored as an empty
        // string.
        assertEquals("", AccountSteps.prefs(d).getString("password", "x"));
        // The default true means a missing key fails, so "islogin" has to be written as false.
        assertFalse(AccountSteps.prefs(d).getBoolean("islogin", true));
        // Logging out also clears the token in the server's user row.
        assertEquals("", Store.str(AppDriver.server().store().userByPhone(phone), "token"));
        // The login screen comes back with the phone filled in and the password empty.
        assertEquals(phone, ((TextView) d.view(R.id.name)).getText().toString());
        assertFalse(CONNECTED == RongIM.getInstance().getRongIMClient().getCurrentConnectionStatus());
        assertEquals("", ((TextView) d.view(R.id.password)).getText().toString());
    }

    @Test
    public void loginElsewhereForcesLogoutWithTheServerMessage() throws Exception {
        String phone = AppDriver.newUser();
        Activity main = d.login(phone, "123456");
        JsonObject other = AccountSteps.loginElsewhere(phone, "123456");
        // Code 1 is the server's success code for the second login.
        assertEquals(1, other.get("code").getAsInt());

        // The next request of the first device gets code 13.
        d.click(R.id.tab_mine);
        // Opening recharge makes a request with the first device's token, which the server now
        // rejects with code 13.
        d.click(R.id.r_layout_chongzhi);
        AlertDialog forced = AccountSteps.dialog(d, "提示");
        assertEquals("您的账号已在其他设备登录", shadowOf(forced).getMessage().toString());
        assertTrue(AppDriver.server().logLines().contains(
                "POST /m/user/getUserRechargeInformation -> 13 您的账号已在其他设备登录"));
        // The recharge screen is not started while the forced-logout dialog is up.
        assertNull(shadowOf(d.app()).getNextStartedActivity());
        // The neutral button is the dialog's only action and leads back to the login screen.
        AccountSteps.press(d, forced, DialogInterface.BUTTON_NEUTRAL);
        d.waitForText("忘记密码？");
        assertFalse(AccountSteps.onMainTabs(main));
        assertFalse(AccountSteps.prefs(d).getBoolean("islogin", true));
    }

    @Test
    public void failedAutoLoginShowsTheServerMessageThenTheLoginScreen() throws Exception {
        String phone = AppDriver.newUser();
        d.login(phone, "123456");
        // Changing the password straight in the Store makes the saved credentials fail at the next
        // launch's auto-login.
        AppDriver.server().store().userByPhone(phone).addProperty("password", "changed elsewhere");
        Activity again = d.launch();
        AlertDialog refused = AccountSteps.dialog(d, "提示");
        // The dialog shows the server's own refusal message, not a fixed text.
        assertEquals("手机号或密码错误", shadowOf(refused).getMessage().toString());
        AccountSteps.press(d, refused, DialogInterface.BUTTON_NEUTRAL);
        d.waitForText("忘记密码？");
        assertFalse(AccountSteps.onMainTabs(again));
    }

    @Test
    public void updatePromptShowsAtStartOnlyForANewerVersion() throws Exception {
        // The server's newest version is the installed one: the check at the start finds nothing.
        AccountSteps.toLoginScreen(d);
        // Waits for the first log line under the update agent's tag, because the check runs
        // asynchronously at start.
        d.waitFor("the update check", 10000, () -> !ShadowLog.getLogsForTag("UmengUpdateAgent").isEmpty());
        assertEquals("update check: no update", ShadowLog.getLogsForTag("UmengUpdateAgent").get(0).msg);
        // Finding no update starts nothing.
        assertNull(shadowOf(d.app()).getNextStartedActivity());

        // The installed version record is kept so the finally block can restore it for the tests
        // that follow.
        JsonObject installed = AppDriver.server().store().settings().getAsJsonObject("appVersion");
        try {
            String url = AppDriver.server().url() + "/files/patient-1.1.apk";
            // Publishes a newer version (versionCode 2); the notes and URL are form-encoded with
            // URLEncoder as UTF-8.
            assertEquals(1, AccountSteps.post("/update/publish", "", "versionCode=2&versionName=1.1&notes=" + java.net.URLEncoder.encode(
                    "修复已知问题", "UTF-8") + "&url=" + java.net.URLEncoder.encode(url, "UTF-8")).get("code").getAsInt());
            d.launch();
            // The relaunch leads to the activity that hosts the prompt, which is checked later for
            // finishing.
            Activity prompt = d.follow();
            AlertDialog dialog = AccountSteps.dialog(d, "发现新版本 1.1");
            assertEquals("修复已知问题", shadowOf(dialog).getMessage().toString());
            // The positive button hands the apk URL to an ACTION_VIEW intent and finishes the
            // prompt's activity.
            AccountSteps.press(d, dialog, DialogInterface.BUTTON_POSITIVE);
            Intent download = shadowOf(d.app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals(url, download.getDataString());
            assertTrue(prompt.isFinishing());
        } finally {
            // Locked on the Store, as the other writers in these tests do, since the server's
            // threads use the same object.
            synchronized (AppDriver.server().store()) {
                AppDriver.server().store().settings().add("appVersion", installed);
            }
        }
    }
}
