/*
 * Shows date and time pickers in an AlertDialog and hands the chosen value back through CallBack.
 * Each method inflates a wheel layout, seeds it from the given string or from the current moment,
 * and passes the wheel's value to ok only when the confirm button is pressed. Cancelling or
 * dismissing the dialog never calls back.
 */
package com.garvelor.patient.date;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.garvelor.patient.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimePickerUtil {

	public interface CallBack {
		public void ok(String time);
	}

	@SuppressLint("SimpleDateFormat")
	public static void showDatePicker(final Activity context, String date, boolean[] showstate, final CallBack callback) {
		View timepickerview = LayoutInflater.from(context).inflate(R.layout.datepicker, null);
		if (showstate != null) {
			if (!showstate[0]) {
				timepickerview.findViewById(R.id.day).setVisibility(View.GONE);
			}
			if (!showstate[1]) {
				timepickerview.findViewById(R.id.month).setVisibility(View.GONE);
			}
			if (!showstate[2]) {
				timepickerview.findViewById(R.id.year).setVisibility(View.GONE);
			}
		}
		ScreenInfo screenInfo = new ScreenInfo(context);
		final WheelMain wheelMain = new WheelMain(timepickerview);
		// The screen height is assigned to the wheel before any init call runs.
		wheelMain.screenheight = screenInfo.getHeight();
		// Starts from today; date replaces that only when it is a valid yyyy-MM-dd date, and parse
		// errors are ignored.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			if (JudgeDate.isDate(date, "yyyy-MM-dd")) {
				calendar.setTime(simpleDateFormat.parse(date));
			}
		} catch (Exception e) {
		}

		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March reaches initDateTimePicker as 2.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		wheelMain.initDateTimePicker(year, month, day);

		new AlertDialog.Builder(context).setTitle("选择日期").setView(timepickerview).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				callback.ok(wheelMain.getDate());
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();

	}

	@SuppressLint("SimpleDateFormat")
	public static void showTimePicker(final Activity context, String time, final CallBack callback) {
		View timepickerview = LayoutInflater.from(context).inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(context);
		final WheelMain wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
		try {
			if (time != null && !"".equals(time)) {
				if (JudgeDate.isDate(time, "HH:mm")) {
					// Parsing "09:30" sets the calendar to that time of day on the epoch date, and
					// only the hour (9) and minute (30) are read from it.
					calendar.setTime(simpleDateFormat.parse(time));
				}
			}
		} catch (Exception e) {

		}

		// HOUR_OF_DAY gives 0 to 23, so afternoon times such as 14:05 reach the picker as 14.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		wheelMain.initTimePicker(context, hour, min);

		new AlertDialog.Builder(context).setTitle("选择时间").setView(timepickerview).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				callback.ok(wheelMain.getTime());
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();

	}

}
