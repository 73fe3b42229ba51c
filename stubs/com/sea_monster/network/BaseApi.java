// Stand-in for sea_monster's BaseApi (an old Rong IMKit dependency): the superclass DemoApi names; it holds its two arguments.
package com.sea_monster.network;

import android.content.Context;

public class BaseApi {
    protected final NetworkManager networkManager;
    protected final Context context;

    public BaseApi(NetworkManager networkManager, Context context) {
        this.networkManager = networkManager;
        this.context = context;
    }
}
