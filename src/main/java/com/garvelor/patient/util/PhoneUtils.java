/*
 * Checks length only: a non-empty string of exactly 11 characters counts as mobile, digits or not.
 */
package com.garvelor.patient.util;

import com.lidroid.xutils.a.util.StringUtil;

public class PhoneUtils {

	public static boolean isMobile(String tel) {

		if (StringUtil.isStringEmpty(tel)) {
			return false;
		} else {
			return tel.length() == 11 ? true : false;
		}
	}

}
