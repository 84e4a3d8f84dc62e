/*
 * Finds the first HomeActivity in the application's activity list and asks it, on its own UI
 * thread, to restart the backup once; the application must be a DlnaApplication or the cast fails.
 */
package com.huawei.android.ttshare.magicbox;

import android.app.Activity;
import android.app.Application;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;

import java.util.List;

public class MyTimeRestartBackUp {
	public static void reStartBackUp(Application application) {
		List<Activity> activitylist = ((DlnaApplication) application).getActivityList();

		for (Activity act : activitylist) {
			if (act instanceof HomeActivity) {
				final HomeActivity homeActivity = (HomeActivity) act;
				homeActivity.runOnUiThread(new Runnable() {
					public void run() {
						homeActivity.reStartBackUpOnce();
					}
				});
				break;
			}
		}
	}
}
