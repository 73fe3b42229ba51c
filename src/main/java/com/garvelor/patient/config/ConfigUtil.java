/*
 * Keeps one lazily created, preloaded PreferenceConfig shared by every caller for reading and
 * writing saved settings.
 */
package com.garvelor.patient.config;

import android.content.Context;

import com.lidroid.xutils.config.PreferenceConfig;

/**
 * 描述：SP保存工具
 * 
 */
public class ConfigUtil {
	public static final String KEY_LOACTION = "location";
	public static final String KEY_LOACTION_SET = "location_set";

	static PreferenceConfig preferenceConfig;

	/**
	 * The first call's context creates the instance and loads it once; later calls return the same
	 * object whatever context they pass.
	 */
	public static PreferenceConfig getPreferenceConfig(Context context) {
		if (preferenceConfig == null) {
			preferenceConfig = PreferenceConfig.getPreferenceConfig(context);
			preferenceConfig.loadConfig();
		}
		return preferenceConfig;
	}

}
