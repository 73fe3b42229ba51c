/*
 * Declares the callback contract fragments use to report events to their host, plus a nested
 * holder of integer codes for those events and for result and request numbers. A fragment calls
 * onClick with itself, one code and an optional payload, and the receiver branches on the code.
 */
package com.garvelor.patient.callback;

import android.support.v4.app.Fragment;

/**
 * 描述：碎片间回调
 */
public interface BaseFragmentCallBack {

	/**
	 * The event argument is an integer code such as those in FragmentEvent, and data is whatever
	 * payload the sender attaches, possibly null.
	 */
	void onClick(Fragment fragment, int event, Object data);

	/**
	 * The event, RESULT and REQUEST groups reuse small integers such as 1 to 5, so a receiver must
	 * know which group a number comes from.
	 */
	class FragmentEvent {
		public static final int EVENT_BACK = 1;
		public static final int EVENT_OK = 2;
		public static final int EVENT_ADD = 5;
		public static final int EVENT_NO_ADD = 8;
		public static final int EVENT_REGIST = 6;
		public static final int EVENT_FORGET = 7;
		public static final int EVENT_ADD2 = 9;
		public static final int EVENT_PAY = 11;
		public static final int EVENT_SEACH = 12;
		public static final int EVENT_REF = 12;
		public static final int EVENT_ONDES = 13;
		public static final int EVENT_CHANGEVIEW = 14;
		public static final int EVENT_LOGIN = 3;
		public static final int EVENT_LOGOUT = 4;
		public static final int EVENT_OTHER = 16;
		public static final int EVENT_ALL = 19;
		public static final int EVENT_ZM = 20;
		public static final int EVENT_BUTTON_CLICK1 = 21;
		public static final int EVENT_BUTTON_CLICK2 = 22;
		public static final int EVENT_BUTTON_CLICK3 = 23;
		public static final int EVENT_BUTTON_CLICK4 = 24;
		public static final int EVENT_BUTTON_CLICK5 = 25;
		public static final int UNREAD = 36;

		public static final int RESULT1 = 1;
		public static final int RESULT2 = 2;
		public static final int RESULT3 = 3;
		public static final int RESULT4 = 4;
		public static final int RESULT5 = 5;

		public static final int REQUEST1 = 1;
		public static final int REQUEST2 = 3;

	}

}
