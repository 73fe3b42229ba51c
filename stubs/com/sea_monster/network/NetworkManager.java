// Stand-in for sea_monster's NetworkManager (an old Rong IMKit dependency): only what DemoApi's constructor names.
package com.sea_monster.network;

public class NetworkManager {
    private static final NetworkManager INSTANCE = new NetworkManager();

    private NetworkManager() {
    }

    public static NetworkManager getInstance() {
        return INSTANCE;
    }
}
