package com.garvelor.patient;

import android.app.Activity;

import com.google.gson.JsonObject;

import standin.server.Store;

/** Steps shared by the tests of the mine tab's screens: log in, open a row, make server rows. */
class MineSteps {

    final AppDriver d = new AppDriver();

    String phone;
    String userId;

    /** A new user on the server (the seed's new-user coupon comes with it). */
    String user() {
        phone = AppDriver.newUser();
        userId = Store.str(AppDriver.server().store().userByPhone(phone), "userId");
        return userId;
    }

    /** Logs in (as a new user unless made already) and opens the mine tab's row, returning the screen it starts. */
    Activity open(int row) throws Exception {
        if (phone == null) {
            user();
        }
        d.login(phone, "123456");
        d.click(R.id.tab_mine);
        d.click(row);
        return d.follow();
    }

    /** A row made in the form the pay endpoints make it (fields as name/value pairs). */
    JsonObject row(String table, String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        Store st = AppDriver.server().store();
        synchronized (st) {
            st.table(table).add(o);
        }
        return o;
    }
}
