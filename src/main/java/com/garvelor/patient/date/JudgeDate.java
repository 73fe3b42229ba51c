package com.garvelor.patient.date;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Checks text against a date pattern.
 */
public class JudgeDate {

    /**
     * True when the whole of value is a real date or time in the given SimpleDateFormat pattern,
     * e.g. "2016-02-29" for "yyyy-MM-dd" or "08:30" for "HH:mm". Null, empty, trailing text and
     * impossible dates such as "2015-02-30" or "25:00" give false.
     */
    public static boolean isDate(String value, String pattern) {
        if (value == null || pattern == null || value.trim().length() == 0) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        return format.parse(value.trim(), position) != null && position.getIndex() == value.trim().length();
    }
}
