/*
 * Singleton wrapper around a per-user xUtils database of DoctorBean rows, opened lazily on first
 * use. Every read and write first calls create, and all of them lock on the interned string
 * literal "db", so they run one at a time.
 */
package com.garvelor.patient.config;

import android.content.Context;

import com.garvelor.patient.MyApplication;
import com.garvelor.patient.bean.DoctorBean;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.config.PreferenceConfig;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;

public class DbUtil {

	static DbUtil dbUtil;

	/**
	 * Suffix of the database file name; create joins it to the saved user id, so an empty id gives
	 * "_name2".
	 */
	String name = "name2";

	public static DbUtil getIns() {
		if (dbUtil == null) {
			dbUtil = new DbUtil();
		}
		return dbUtil;
	}

	public String getUserId() {
		PreferenceConfig preferenceConfig = ConfigUtil.getPreferenceConfig(MyApplication.getIns());
		return preferenceConfig.getString("userId", "");
	}

	DbUtils dbUtils;

	/**
	 * The database stays bound to the user id read at first open; after the user changes, ondes
	 * must run so the next call reopens under the new id.
	 */
	public void create(Context context) {
		synchronized ("db") {
			if (dbUtils == null) {
				dbUtils = DbUtils.create(context, getUserId() + "_" + name);
				dbUtils.configAllowTransaction(true);
			}
		}
	}

	/**
	 * Replaces the whole table: every DoctorBean row is deleted before the list is saved, and a
	 * DbException is swallowed.
	 */
	public void saveList(Context context, ArrayList<DoctorBean> doctors) {
		synchronized ("db") {
			create(context);
			if (dbUtils != null) {
				try {
					dbUtils.deleteAll(DoctorBean.class);
					dbUtils.saveAll(doctors);
				} catch (DbException e) {
				}
			}
		}
	}

	public void insert(Context context, DoctorBean doctor) {
		synchronized ("db") {
			create(context);
			if (dbUtils != null) {
				try {
					dbUtils.save(doctor);
				} catch (DbException e) {
				}
			}
		}
	}

	/**
	 * Returns the first row whose discussionId matches, or null when nothing matches, a query
	 * fails or no database opened.
	 */
	public DoctorBean findByDisId(Context context, String discussionId) {
		synchronized ("db") {
			create(context);
			if (dbUtils != null) {
				DoctorBean doctor = null;
				try {
					doctor = dbUtils.findFirst(Selector.from(DoctorBean.class).where("discussionId", "=", discussionId));
				} catch (DbException e) {
				}
				return doctor;
			} else
				return null;
		}
	}

	public DoctorBean findById(Context context, String doctorId) {
		synchronized ("db") {
			create(context);
			if (dbUtils != null) {
				DoctorBean doctor = null;
				try {
					doctor = dbUtils.findFirst(Selector.from(DoctorBean.class).where("doctorId", "=", doctorId));
				} catch (DbException e) {
				}
				return doctor;
			} else
				return null;
		}
	}

	public void ondes() {
		if (dbUtils != null) {
			dbUtils.close();
			dbUtils = null;
		}
	}

	/**
	 * Only the discussionId of the argument is used: the stored row with that id gets isclosed set
	 * to "1", only that column is written, and a missing row is a no-op.
	 */
	public void update(Context context, DoctorBean doctor) {
		synchronized ("db") {
			create(context);
			if (dbUtils != null) {
				try {
					DoctorBean stored = dbUtils
							.findFirst(Selector.from(DoctorBean.class).where("discussionId", "=", doctor.getDiscussionId()));
					if (stored != null) {
						stored.setIsclosed("1");
						dbUtils.update(stored, "isclosed");
					}
				} catch (DbException e) {
				}
			}
		}
	}

}
