/*
 * Builds provider objects and lets the Intent override which class is used. Each build method
 * passes the expected type and a default instance to getProviderByIntent, which reads an extra
 * keyed by that type's full class name.
 */
package com.huawei.android.ttshare.util;

import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.ttshare.db.RemoteDBDataProvider;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.player.syncplayer.ISyncWorkerManager;
import com.huawei.android.ttshare.player.syncplayer.SyncWorkerManager;
import com.huawei.android.ttshare.util.cache.ImageDownloadManager;

/**
 * 资源提供者辅助类
 */
public class DataProviderUtil {

	private Intent intent;

	public DataProviderUtil(Intent intent) {
		this.intent = intent;
	}

	public ImageDownloadManager buildImageDownloadManager() {
		return (ImageDownloadManager) getProviderByIntent(
				ImageDownloadManager.class, new ImageDownloadManager());
	}

	public DeviceManager buildDeviceManager() {
		return (DeviceManager) getProviderByIntent(DeviceManager.class,
				new DeviceManager());
	}

	public RemoteDBDataProvider buildRemoteDBDataProvider() {
		return (RemoteDBDataProvider) getProviderByIntent(
				RemoteDBDataProvider.class, new RemoteDBDataProvider());
	}

	public ISyncWorkerManager buildSyncWorkerManager() {
		return (ISyncWorkerManager) getProviderByIntent(
				ISyncWorkerManager.class, new SyncWorkerManager());
	}

	/**
	 * The extra holds the name of an implementing class, e.g. the key
	 * com.huawei.android.ttshare.device.DeviceManager mapped to a subclass name. That class is
	 * loaded uninitialized, checked with asSubclass and built with its no-argument constructor. A
	 * missing or empty extra, or any failure in these steps, returns the default, which the caller
	 * has already constructed.
	 */
	private Object getProviderByIntent(Class<?> classType, Object defaultObj) {
		Object obj = defaultObj;
		try {
			String className = intent.getStringExtra(classType.getName());
			if (!TextUtils.isEmpty(className)) {
				Class<?> newoneClass = Class.forName(className, false,
						DataProviderUtil.class.getClassLoader());
				obj = newoneClass.asSubclass(classType).newInstance();
			}
		} catch (Exception e) {
			LogUtil.e(classType.getName(),
					"The Provider instance was faild to create. "
							+ "The default Provider will be used!");
		}

		return obj;
	}
}
