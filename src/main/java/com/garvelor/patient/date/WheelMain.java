package com.garvelor.patient.date;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.garvelor.patient.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date or time wheels inside a view the caller inflated (layouts datepicker and timepicker).
 * The wheels are android.widget.NumberPickers: the view with id year, month, day (date) or hour,
 * min (time) when it is a NumberPicker, else a NumberPicker added into it when it is a ViewGroup,
 * else a NumberPicker added to the root view. A wheel the caller hid (GONE) still keeps its value.
 */
public class WheelMain {

    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private static final NumberPicker.Formatter TWO_DIGITS = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.US, "%02d", value);
        }
    };

    private final View view;
    /** Screen height set by the caller; the NumberPickers size themselves, so it is only kept. */
    public int screenheight;

    private NumberPicker wvYear;
    private NumberPicker wvMonth;
    private NumberPicker wvDay;
    private NumberPicker wvHour;
    private NumberPicker wvMin;

    public WheelMain(View view) {
        this.view = view;
    }

    /**
     * Shows the given date; month is 0-based (Calendar.MONTH). The day wheel follows the length of
     * the chosen month, February of leap years included.
     */
    public void initDateTimePicker(int year, int month, int day) {
        Context context = view.getContext();
        wvYear = picker(context, R.id.year);
        wvMonth = picker(context, R.id.month);
        wvDay = picker(context, R.id.day);

        year = Math.max(START_YEAR, Math.min(END_YEAR, year));
        setup(wvYear, START_YEAR, END_YEAR, year, null);
        setup(wvMonth, 1, 12, Math.max(0, Math.min(11, month)) + 1, TWO_DIGITS);
        int maxDay = daysIn(year, wvMonth.getValue());
        setup(wvDay, 1, maxDay, Math.max(1, Math.min(maxDay, day)), TWO_DIGITS);

        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int max = daysIn(wvYear.getValue(), wvMonth.getValue());
                int current = Math.min(wvDay.getValue(), max);
                wvDay.setMaxValue(max);
                wvDay.setValue(current);
            }
        };
        wvYear.setOnValueChangedListener(dayRange);
        wvMonth.setOnValueChangedListener(dayRange);
    }

    /**
     * Shows the given time, hour 0-23 and minute 0-59.
     */
    public void initTimePicker(Activity activity, int hour, int min) {
        Context context = activity != null ? activity : view.getContext();
        wvHour = picker(context, R.id.hour);
        wvMin = picker(context, R.id.min);
        setup(wvHour, 0, 23, Math.max(0, Math.min(23, hour)), TWO_DIGITS);
        setup(wvMin, 0, 59, Math.max(0, Math.min(59, min)), TWO_DIGITS);
    }

    /** The chosen date as yyyy-MM-dd, e.g. "1990-03-07". */
    public String getDate() {
        return String.format(Locale.US, "%04d-%02d-%02d", wvYear.getValue(), wvMonth.getValue(), wvDay.getValue());
    }

    /** The chosen time as HH:mm, e.g. "08:05". */
    public String getTime() {
        return String.format(Locale.US, "%02d:%02d", wvHour.getValue(), wvMin.getValue());
    }

    private NumberPicker picker(Context context, int id) {
        View found = view.findViewById(id);
        if (found instanceof NumberPicker) {
            return (NumberPicker) found;
        }
        NumberPicker picker = new NumberPicker(context);
        if (found instanceof ViewGroup) {
            ((ViewGroup) found).addView(picker, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (view instanceof ViewGroup) {
            ((ViewGroup) view).addView(picker, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return picker;
    }

    private static void setup(NumberPicker picker, int min, int max, int value, NumberPicker.Formatter formatter) {
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setFormatter(formatter);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setWrapSelectorWheel(true);
    }

    /** Days in month (1-12) of year. */
    private static int daysIn(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
