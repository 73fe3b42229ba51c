// Stand-in for Rong IMKit's RongContext: the application context that RongIM.init binds the kit to.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

public class RongContext extends ContextWrapper {
    private static RongContext instance;

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        Context app = context.getApplicationContext();
        instance = new RongContext(app == null ? context : app);
    }

    /** The kit's context, or null before RongIM.init. */
    public static RongContext getInstance() {
        return instance;
    }
}
