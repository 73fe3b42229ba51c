package com.garvelor.patient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;


import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.server.HealthApi;

/**
 * Steps of the patient and record screens: the device's dialogs, and the camera, gallery and crop
 * apps, which answer the app's intents the way the app expects.
 */
class HealthSteps {

    final AppDriver d;

    HealthSteps(AppDriver d) throws Exception {
        this.d = d;
        // The device's media store, which the platform asks to scan a camera's file:// output.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** Answers the platform's scan of a file (MediaStore.scanFile) with the file's own Uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A patient of the user made on the server (as the add form would). */
    static String patient(String phone, String name, String gender, String birthDate) {
        synchronized (AppDriver.server().store()) {
            String userId = AppDriver.server().store().userByPhone(phone).get("userId").getAsString();
            return HealthApi.addPatient(AppDriver.server().store(), userId, name, gender, birthDate, "杭州市", "0", "")
                    .get("patientId").getAsString();
        }
    }

    /** Logs in and opens the mine tab. */
    void loginToMine(String phone) throws Exception {
        d.login(phone, "123456");
        d.click(R.id.tab_mine);
        d.idle(200);
    }

    /** Taps a row of the last shown list of the top activity, once the row is there. */
    void tapRow(int position) throws Exception {
        d.waitFor("row " + position, 15000, () -> lastList().getChildAt(position) != null);
        ListView lv = lastList();
        lv.performItemClick(lv.getChildAt(position), position, lv.getItemIdAtPosition(position));
        d.idle(100);
    }

    /** Whether a view with this id is shown in the top activity. */
    boolean shown(int id) {
        List<View> all = new ArrayList<>();
        collect(d.top().getWindow().getDecorView(), View.class, all);
        for (View v : all) {
            if (v.getId() == id) {
                return true;
            }
        }
        return false;
    }

    ListView lastList() {
        List<View> all = new ArrayList<>();
        collect(d.top().getWindow().getDecorView(), ListView.class, all);
        return (ListView) all.get(all.size() - 1);
    }

    /** Taps the item with this text in the latest dialog (the ActionSheet). */
    void tapInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> all = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), TextView.class, all);
        for (View v : all) {
            if (text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                d.idle(50);
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" in the dialog");
    }

    /** Sets the date wheels of the date dialog and taps 确定. */
    void pickDate(int year, int month, int day) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) dialog.findViewById(R.id.year)).setValue(year);
        ((NumberPicker) dialog.findViewById(R.id.month)).setValue(month);
        ((NumberPicker) dialog.findViewById(R.id.day)).setValue(day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        d.idle(50);
    }

    void chooseItem(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        d.idle(50);
    }

    /** The camera app: writes a photo where the app asked and answers OK without data. */
    void camera(int color) throws Exception {
        tapInDialog("拍照");
        ShadowActivity.IntentForResult req = nextForResult(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri out = req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(out.getPath()), 640, 480, color);
        shadowOf(d.top()).receiveResult(req.intent, Activity.RESULT_OK, null);
        d.idle(100);
    }

    /** The gallery app: answers with a picture from the app's cache dir. */
    void gallery(int color) throws Exception {
        tapInDialog("从相册中选择");
        ShadowActivity.IntentForResult req = nextForResult(Intent.ACTION_PICK);
        File f = new File(d.app().getCacheDir(), "gallery" + System.nanoTime() + ".jpg");
        writePicture(f, 480, 640, color);
        shadowOf(d.top()).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        d.idle(100);
    }

    /** The crop app: writes a square picture to the asked output. */
    void crop(int color) throws Exception {
        ShadowActivity.IntentForResult req = nextForResult("com.android.camera.action.CROP");
        Uri out = req.intent.getParcelableExtra("output");
        writePicture(new File(out.getPath()), 300, 300, color);
        shadowOf(d.top()).receiveResult(req.intent, Activity.RESULT_OK, new Intent());
        d.idle(100);
    }

    private ShadowActivity.IntentForResult nextForResult(String action) {
        ShadowActivity.IntentForResult req = shadowOf(d.top()).getNextStartedActivityForResult();
        if (req == null || !action.equals(req.intent.getAction())) {
            throw new AssertionError("expected " + action + ", got " + (req == null ? null : req.intent));
        }
        return req;
    }

    static void writePicture(File f, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Waits until Picasso has put a loaded picture into the view. */
    void waitForPicture(String what, ImageView v) throws Exception {
        d.waitFor(what, 10000, () -> {
            Drawable dr = v.getDrawable();
            return dr != null && dr.getClass().getSimpleName().equals("PicassoDrawable");
        });
    }

    static void collect(View v, Class<?> type, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(v)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }
}
