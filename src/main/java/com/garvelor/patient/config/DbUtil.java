package com.garvelor.patient.config;

import android.content.Context;

import com.garvelor.patient.MyApplication;
import com.garvelor.patient.bean.DoctorBean;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.config.PreferenceConfig;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;

/**
 * Stores DoctorBean rows in a database file kept separately for each user.
 */
public class DbUtil {

	static DbUtil dbUtil;

	String name = "name2";

	public static DbUtil getIns() {
		if (dbUtil == null) {
			dbUtil = new DbUtil();
		}
		return dbUtil;
	}

	public String getUserId() {
		PreferenceConfig preferenceConfig = ConfigUtil.getPreferenceConfig(MyApplication.getIns());
		String userId = preferenceConfig.getString("userId", "");
		return userId;
	}

	DbUtils dbUtils;

	/**
	 * The file name is the stored userId plus "_name2". It is opened once, so ondes() must run
	 * before the next call can open a file under a different userId.
	 */
	public void creat(Context context) {
		// Locks on the interned literal "db", so every method here shares one lock object.
		synchronized ("db") {
			if (dbUtils == null) {
				dbUtils = DbUtils.create(context, getUserId() + "_" + name);
				dbUtils.configAllowTransaction(true);
			}
		}
	}

	/**
	 * Replaces the whole table: deletes every DoctorBean row, then saves the given list.
	 */
	public void saceList(Context context, ArrayList<DoctorBean> addressBooks) {
		synchronized ("db") {
			creat(context);
			if (dbUtils != null) {
				try {
					dbUtils.deleteAll(DoctorBean.class);
					dbUtils.saveAll(addressBooks);
				} catch (DbException e) {
				}
			}
		}
	}

	public void insert(Context context, DoctorBean addressBook) {
		synchronized ("db") {
			creat(context);
			if (dbUtils != null) {
				try {
					dbUtils.save(addressBook);
				} catch (DbException e) {
				}
			}
		}
	}

	/**
	 * Matches the discussionId column and returns null when no row matches or the query throws
	 * DbException.
	 */
	public DoctorBean findByDisId(Context context, String mobile) {
		synchronized ("db") {
			creat(context);
			if (dbUtils != null) {
				DoctorBean ad = null;
				try {
					ad = dbUtils.findFirst(Selector.from(DoctorBean.class).where("discussionId", "=", mobile));
				} catch (DbException e) {
				}
				return ad;
			} else
				return null;
		}
	}

	/**
	 * Matches the doctorId column and returns null when no row matches or the query throws
	 * DbException.
	 */
	public DoctorBean findById(Context context, String mobile) {
		synchronized ("db") {
			creat(context);
			if (dbUtils != null) {
				DoctorBean ad = null;
				try {
					ad = dbUtils.findFirst(Selector.from(DoctorBean.class).where("doctorId", "=", mobile));
				} catch (DbException e) {
				}
				return ad;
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
	 * Sets isclosed to "1" on the first row with the same discussionId, writing only that column.
	 */
	public void updae(Context context, DoctorBean ad) {
		synchronized ("db") {
			creat(context);
			if (dbUtils != null) {
				try {
					DoctorBean needReplaceUser = dbUtils
							.findFirst(Selector.from(DoctorBean.class).where("discussionId", "=", ad.getDiscussionId()));
					if (needReplaceUser != null) {
						needReplaceUser.setIsclosed("1");
						dbUtils.update(needReplaceUser, "isclosed");
					}
				} catch (DbException e) {
				}
			}
		}
	}

}
