/*
 * Stores and reads one timestamp for AppUpdateController, under key "last_time" in the private
 * preferences file "app_update".
 */
package com.huawei.multiscreen.update.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreUtil {
	private static final String UPDATE_APP_TABLE = "app_update";
	private static final String UPDATE_LAST_TIME = "last_time";
	private SharedPreferences preferenses = null;

	/**
	 * Throws at once on a null context, rather than failing later on first access.
	 */
	public PreUtil(Context context) {
		if (context == null) {
			throw new NullPointerException("context is null!");
		}
		if (null == preferenses) {
			preferenses = context.getSharedPreferences(UPDATE_APP_TABLE,
					Context.MODE_PRIVATE);
		}
	}

	public boolean containsKey() {
		return (null != preferenses && preferenses
				.contains(UPDATE_LAST_TIME)) ? true : false;
	}

	/**
	 * Returns 0 when the key is absent, so containsKey is needed to tell a missing value from a
	 * stored 0.
	 */
	public long getLong() {
		return (null != preferenses) ? preferenses.getLong(UPDATE_LAST_TIME,
				0) : 0;
	}

	public void saveLong(long l) {
		SharedPreferences.Editor editor = preferenses.edit();
		if (null != editor) {
			// commit writes synchronously before returning.
			editor.putLong(UPDATE_LAST_TIME, l).commit();
		}
	}
}
