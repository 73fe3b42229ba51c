package com.garvelor.patient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garvelor.patient.activity.DoctorDetailActivity;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.TCItem;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.fragment.DoctorDetailFragment;
import com.garvelor.patient.util.PaseUtil;
import com.garvelor.patient.view.FourPictureView;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.server.Store;

/** Steps of the pay tests: a user with a balance and a patient, the doctor's detail, dialogs, pictures. */
class PaySteps {

    final AppDriver d = new AppDriver();
    final Store store = AppDriver.server().store();

    String phone;
    String userId;
    String patientId;

    /** A new user credited with the balance (as a paid recharge would be), with a default patient, logged in. */
    Activity login(double balance) throws Exception {
        phone = AppDriver.newUser();
        synchronized (store) {
            userId = Store.str(store.userByPhone(phone), "userId");
            store.addBalance(userId, balance);
            JsonObject p = new JsonObject();
            patientId = store.newId("P");
            for (String[] f : new String[][] {{"patientId", patientId}, {"userId", userId}, {"fullname", "小宝"}, {"gender", "0"},
                    {"birthDate", "2019-06-01"}, {"ageStr", "6岁"}, {"city", "杭州市"}, {"relation", "儿子"}, {"headPortrait", ""},
                    {"allergy", "无"}, {"isDefault", "1"}, {"createTime", Store.now()}, {"updateTime", Store.now()},
                    {"updateTimeStr", Store.day(0)}}) {
                p.addProperty(f[0], f[1]);
            }
            store.table("patients").add(p);
        }
        return d.login(phone, "123456");
    }

    double balance() {
        return store.balance(userId);
    }

    /**
     * The doctor's page, opened with the DoctorBean that the lists make from the doctor's row, once
     * it has loaded (its comments come last, after the detail and the packages).
     */
    DoctorDetailFragment doctor(String doctorId) throws Exception {
        JsonObject row = store.find("doctors", "doctorId", doctorId);
        DoctorBean bean = PaseUtil.getDoctorDetailBean(new JSONObject(row.toString()), new DoctorBean());
        FragmentActivity a = (FragmentActivity) d.start(new Intent(d.app(), DoctorDetailActivity.class).putExtra("data", bean));
        d.view(R.id.layout_pj);
        return (DoctorDetailFragment) a.getSupportFragmentManager().findFragmentByTag(DoctorDetailFragment.class.getName());
    }

    /**
     * A tap on a service of the doctor's page (1 text, 2 call, 3 appointment, 5-8 a package):
     * the row itself once the detail (DoctorApi) has shown it, else what its click does.
     */
    Activity choose(DoctorDetailFragment f, int showType, TCItem item) throws Exception {
        int id = showType == 1 ? R.id.layout_tw : showType == 2 ? R.id.layout_dh : R.id.layout_yy;
        View row = f.getView().findViewById(id);
        if (item == null && row.getVisibility() == View.VISIBLE) {
            row.performClick();
        } else {
            f.getDoctorBean().setTcItemSelect(item);
            f.getDoctorBean().setShowType(showType);
            f.fragmentCallBack.onClick(f, 21, f.getDoctorBean());
        }
        return next("the pay screen");
    }

    /** Waits for the app to start an activity and opens it. */
    Activity next(String what) throws Exception {
        d.waitFor(what, 15000, () -> shadowOf(d.app()).peekNextStartedActivity() != null);
        Activity a = d.follow();
        d.idle(300);
        return a;
    }

    /** Taps the confirm button ("确定") of the latest dialog. */
    void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE) {
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        } else {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        d.idle(300);
    }

    String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Adds a photo to the first free slot: the slot, "从相册中选择", and the picture picked there. */
    void addPhoto(Activity a) throws Exception {
        FourPictureView pictures = d.view(R.id.fourPictureView);
        for (FourPictureView.MyPicture p : pictures.getMyPictures()) {
            if (p.file == null) {
                p.bg_img.performClick();
                break;
            }
        }
        tapText(ShadowDialog.getLatestDialog().getWindow(), "从相册中选择");
        Intent gallery = shadowOf(d.app()).getNextStartedActivity();
        File photo = new File(d.app().getCacheDir(), "photo" + System.nanoTime() + ".jpg");
        try (FileOutputStream o = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        d.idle(300);
    }

    /** Taps the view showing the text in the window (of a dialog or an activity). */
    static void tapText(Window window, String text) {
        List<View> all = new ArrayList<>();
        all.add(window.getDecorView());
        for (int i = 0; i < all.size(); i++) {
            View v = all.get(i);
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                return;
            }
            if (v instanceof ViewGroup) {
                for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                    all.add(((ViewGroup) v).getChildAt(k));
                }
            }
        }
        throw new AssertionError("no " + text + " in the window");
    }

    /** Back on the main tabs: the screens above them closed, the main activity paused and resumed as the system does. */
    void backTo(Activity main) {
        while (d.top() != main) {
            d.top().finish();
        }
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        d.idle(300);
    }

    /** The pay channel's notification of a trade to the server (POST /pay/notify): its answer. */
    static JsonObject notifyChannel(String tradeNo, String amount, String status) throws Exception {
        return AccountSteps.post("/pay/notify", "", "tradeNo=" + tradeNo + "&amount=" + amount + "&status=" + status);
    }

    /** The user's rows of a server table. */
    List<JsonObject> rows(String table) {
        synchronized (store) {
            return store.findAll(table, "userId", userId);
        }
    }

    /** The messages of a discussion on the IM store. */
    List<JsonObject> messages(String discussionId) {
        synchronized (store) {
            return store.findAll("messages", "targetId", discussionId);
        }
    }
}
