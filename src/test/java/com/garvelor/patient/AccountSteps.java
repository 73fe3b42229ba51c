/*
 * Helpers shared by the account tests, built on AppDriver and Robolectric. Some drive the app:
 * they reach the login screen by marking the guide as seen, wait for the main tabs, find and press
 * alert dialogs, and run an activity through leaving and returning. Others talk to the server at
 * AppDriver.server() directly over HTTP as a second device: they register a device, encrypt the
 * credentials with the key it returns, and post a login with that device's id.
 */
package com.garvelor.patient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;

import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.fragment.MainTabFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.a.util.AppInfoUtil;
import com.lidroid.xutils.a.util.MD5Util;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;

/** Steps of the account and main-screen tests. */
class AccountSteps {

    static com.lidroid.xutils.config.PreferenceConfig prefs(AppDriver d) {
        return ConfigUtil.getPreferenceConfig(d.app());
    }

    /** Starts the app as a user who has seen the guide, up to the login screen. */
    static Activity toLoginScreen(AppDriver d) throws Exception {
        // The key joins "guide" with the app version number, so the flag counts only for the
        // current version. It is set before launch so that the start goes past the guide.
        prefs(d).setBoolean("guide" + AppInfoUtil.getAppVersionNumber(d.app()), true);
        Activity main = d.launch();
        // The login screen is recognised by the text of its forgot-password link.
        d.waitForText("忘记密码？");
        return main;
    }

    static boolean onMainTabs(Activity main) {
        // The main tabs count as shown once a fragment tagged with MainTabFragment's class name is
        // in the support fragment manager.
        return ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag(MainTabFragment.class.getName()) != null;
    }

    static void waitForMainTabs(AppDriver d, Activity main) throws Exception {
        d.waitFor("the main tabs", 15000, () -> onMainTabs(main));
        d.idle(500);
    }

    /** The latest alert dialog, once it shows. */
    static AlertDialog dialog(AppDriver d, String title) throws Exception {
        d.waitFor("the dialog " + title, 10000, () -> {
            AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
            // Waits until the latest alert dialog is showing and its title equals the given title
            // exactly. An earlier dialog with another title does not count.
            return a != null && a.isShowing() && title.equals(shadowOf(a).getTitle().toString());
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AppDriver d, AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        d.idle(100);
    }

    /** The lifecycle controller of an activity the driver started. */
    static ActivityController<?> controller(AppDriver d, Activity a) throws Exception {
        // Reads AppDriver's private field named controllers by reflection, so renaming that field
        // or storing anything other than ActivityController objects in it breaks this helper.
        Field f = AppDriver.class.getDeclaredField("controllers");
        f.setAccessible(true);
        for (Object c : (List<?>) f.get(d)) {
            // The activity is matched by identity, not by equality.
            if (((ActivityController<?>) c).get() == a) {
                return (ActivityController<?>) c;
            }
        }
        // An activity that is not in that list fails the test instead of returning null.
        throw new AssertionError("not started by the driver: " + a);
    }

    /** The user leaves the app and comes back to it. */
    static void leaveAndReturn(AppDriver d, Activity a) throws Exception {
        // Runs the lifecycle in the order a real leave and return would: pause and stop, then
        // restart, start and resume.
        controller(d, a).pause().stop().restart().start().resume();
        d.idle(300);
    }

    /** Another device logs the user in through the server's HTTP API, as the app does. */
    static JsonObject loginElsewhere(String phone, String password) throws Exception {
        // The deviceId header is empty because this second device does not have one yet.
        JsonObject dev = post(DemoApi.REGISTERDEVICE, "", "osName=android&language=china");
        String deviceId = dev.getAsJsonObject("result").get("deviceId").getAsString();
        String aesKey = dev.getAsJsonObject("result").get("aesKey").getAsString();
        // The plaintext is phone=<phone>&password=<MD5 of the password>. It is encrypted with
        // AES256JNCryptor, using the device's aesKey characters as the password.
        byte[] secret = new AES256JNCryptor().encryptData(("phone=" + phone + "&password=" + MD5Util.toMD5(password))
                .getBytes(StandardCharsets.UTF_8), aesKey.toCharArray());
        // The MIME Base64 encoder breaks lines every 76 characters, and the result is URL-encoded
        // so that it survives as a form field.
        String params = Base64.getMimeEncoder().encodeToString(secret);
        return post(DemoApi.LOGIN, deviceId, "params=" + URLEncoder.encode(params, "UTF-8"));
    }

    /** A form POST to the server, as a device (deviceId) or another party (""); its answer. */
    static JsonObject post(String path, String deviceId, String form) throws Exception {
        // Every request carries the deviceId header and an empty token header.
        HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.server().url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.setRequestProperty("deviceId", deviceId);
        c.setRequestProperty("token", "");
        // The request body is written and closed before the response is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes next() return the whole body at once. An empty body throws
        // NoSuchElementException rather than returning null.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(in.next()).getAsJsonObject();
        }
    }
}
