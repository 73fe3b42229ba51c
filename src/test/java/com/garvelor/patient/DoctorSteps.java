package com.garvelor.patient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.fragment.AskDoctorListfragment;
import com.garvelor.patient.fragment.BaseDoctorListfragment;
import com.garvelor.patient.popmenu.ActionItem;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import standin.server.Store;

/** Steps of the doctor jobs shared by the doctor tests. */
class DoctorSteps {

    final AppDriver d = new AppDriver();
    String phone;
    String userId;

    /** A new user, logged in on the home tab. */
    DoctorSteps login() throws Exception {
        phone = AppDriver.newUser();
        userId = Store.str(store().userByPhone(phone), "userId");
        d.login(phone, "123456");
        return this;
    }

    static Store store() {
        return AppDriver.server().store();
    }

    /** Taps an entry of the current tab and waits for the doctor list it opens to load. */
    Activity openList(int entry, Class<? extends BaseDoctorListfragment> type) throws Exception {
        d.click(entry);
        Activity a = next();
        if (type != null) {
            d.waitFor("the list", 10000, () -> !names(list(type)).isEmpty());
        }
        return a;
    }

    /** Waits for the app to start an activity, and opens it. */
    Activity next() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                return d.follow();
            } catch (AssertionError e) {
                if (System.currentTimeMillis() > end) {
                    List<String> log = AppDriver.server().logLines();
                    throw new AssertionError(e.getMessage() + " on " + d.texts() + "; server: "
                            + log.subList(Math.max(0, log.size() - 8), log.size()));
                }
                d.idle(50);
            }
        }
    }

    <T> T list(Class<T> type) {
        return type.cast(((FragmentActivity) d.top()).getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    static List<String> names(BaseDoctorListfragment f) {
        List<String> out = new ArrayList<>();
        if (f != null && f.askAdapter != null) {
            for (Object o : f.askAdapter.getArrayList()) {
                out.add(((DoctorBean) o).getFullname());
            }
        }
        return out;
    }

    /** Opens a filter tab and picks the item with that label. */
    void pick(int tab, String label) {
        d.click(tab);
        PopupWindow popup = shadowOf(d.app()).getLatestPopupWindow();
        ListView lv = (ListView) popup.getContentView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (label.contentEquals(((ActionItem) lv.getAdapter().getItem(i)).getTitle())) {
                lv.performItemClick(null, i, i);
                d.idle(50);
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** Taps the row at position in the shown list view. */
    void tapRow(int position) {
        AdapterView<?> lv = find(d.top().getWindow().getDecorView(), ListView.class);
        lv.performItemClick(null, position, position);
        d.idle(50);
    }

    /** Opens the ask list from the home tab and the detail of the named doctor over it, loaded to its comments. */
    void openDetail(String name) throws Exception {
        openList(R.id.layout_ask, AskDoctorListfragment.class);
        tapRow(names(list(AskDoctorListfragment.class)).indexOf(name));
        d.waitForText(name + "医生");
        d.view(R.id.layout_pj);
    }

    /** Scrolls the shown list to its end, as a fling to the bottom does. */
    void scrollToEnd() {
        ListView lv = find(d.top().getWindow().getDecorView(), ListView.class);
        lv.setSelection(lv.getAdapter().getCount() - 1);
        d.idle(100);
        ((AbsListView.OnScrollListener) lv.getParent()).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        d.idle(50);
    }

    /** Waits until the top screen has no request in flight (its answers have been handled). */
    void settled() throws Exception {
        java.lang.reflect.Field f = com.garvelor.patient.activity.BaseActivity.class.getDeclaredField("isrun");
        f.setAccessible(true);
        Activity a = d.top();
        d.waitFor("the answers", 10000, () -> !f.getBoolean(a));
        d.idle(50);
    }

    /** Hands the result that an activity finished with to the activity that started it for a result. */
    void returnResult(Activity from, Activity to) throws Exception {
        d.waitFor("the screen to close", 10000, from::isFinishing);
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        d.idle(50);
    }

    /** Taps the button with that id in the row at position of the shown list view. */
    void tapButton(int id, int position) {
        ListView lv = find(d.top().getWindow().getDecorView(), ListView.class);
        View row = lv.getAdapter().getView(position, null, lv);
        row.findViewById(id).performClick();
        d.idle(50);
    }

    /** The next activity the app starts (waited for), without opening it. */
    Intent nextIntent() throws Exception {
        Intent[] next = new Intent[1];
        d.waitFor("an activity to start", 10000, () -> (next[0] = shadowOf(d.app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The last shown view of the class. */
    static <T extends View> T find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out.isEmpty() ? null : out.get(out.size() - 1);
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    /** Adds a row to a server table (a record the job needs, made for the test). */
    static JsonObject row(String table, String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        synchronized (store()) {
            store().table(table).add(o);
        }
        return o;
    }
}
