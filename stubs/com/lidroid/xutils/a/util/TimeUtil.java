// Working replacement of the app's xUtils-namespaced TimeUtil helper.
package com.lidroid.xutils.a.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    private static final TimeUtil INSTANCE = new TimeUtil();

    private TimeUtil() {
    }

    public static TimeUtil getInstance() {
        return INSTANCE;
    }

    /** The time in milliseconds since the epoch, formatted with the given format. */
    public String formatTimeToLong(long timeMillis, SimpleDateFormat format) {
        return format.format(new Date(timeMillis));
    }

    /** The day of the week of the time in milliseconds: 0 = Sunday .. 6 = Saturday. */
    public int getWeekOfDate(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }
}
