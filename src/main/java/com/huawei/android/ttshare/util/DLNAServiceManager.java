/*
 * Starts and stops the native DLNA stack through DlnaUniswitch, and registers a Wi-Fi state
 * receiver. The booted flag in GlobalVariables is read once without the lock for a quick exit,
 * then read again inside a lock on sDLNALock, so only one thread initializes or destroys the stack
 * at a time. Start configures the stack, initializes it with one retry and notifies listeners.
 * Stop clears the flag first, destroys the stack, clears known devices and notifies listeners.
 */
package com.huawei.android.ttshare.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.listener.ListenerManager;
import com.huawei.android.ttshare.wifi.WifiStateChangeReceiver;
import com.huawei.android.ttshare.wifi.WifiStateManager;

import java.io.File;

/**
 * DLNA 服务管理类。
 */
public class DLNAServiceManager {
	private static final String TAG = "IShare.DLNA.DLNAServiceManager";
	/**
	 * Zero-length array used only as the monitor that guards start and stop.
	 */
	private static byte[] sDLNALock = new byte[0];
	
	/**
	 * Holds the last receiver registered, which is the one unregisterForWifiState removes.
	 */
	private static BroadcastReceiver mWifiStateReceiver;

	/**
	 * 注册 Wifi 状态变更监听器。
	 * @param context
	 */
	public static void registerForWifiState(Context context) {
		mWifiStateReceiver = new WifiStateChangeReceiver();
		IntentFilter i = new IntentFilter();
		i.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		i.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		context.registerReceiver(mWifiStateReceiver, i);
	}
	
	/**
	 * 注销 Wifi 状态变更监听器。
	 * @param context
	 */
	public static void unregisterForWifiState(Context context) {
		context.unregisterReceiver(mWifiStateReceiver);
	}

	/**
	 * 停止 DLNA 服务。
	 */
	public static void stopDLNAService() {
		if (!GlobalVariables.getDlnaServiceBooted()) {
			return;
		}

		// The flag is checked again under the lock because another thread may have stopped the
		// service between the first check and getting the lock.
		synchronized (sDLNALock) {
			if (!GlobalVariables.getDlnaServiceBooted()) {
				return;
			}
			GlobalVariables.setDlnaServiceBooted(false);
			LogUtil.d(TAG, "DlnaApiStackDestroy START");
			// 销毁前等待0.1秒
			SystemClock.sleep(100);
			DlnaUniswitch.getInstance().dlnaApiStackDestroy();
			LogUtil.d(TAG, "DlnaApiStackDestroy OK");
			DeviceManager.getInstance().clearAllDevice();
			ListenerManager.getInstance().notifyDLNAServiceStopped();
		}
	}

	/**
	 * 启动 DLNA 服务。
	 * @param isHVGA 为 false 时不进行初始化
	 * @return 0-success else-failed
	 */
	public static int startDLNAService(boolean isHVGA) {
		// Returns 0 when the service is already booted at entry or when init succeeds. Stays -1
		// when isHVGA is false, Wi-Fi is not connected, or both init attempts fail.
		int ret = -1;

		// 初始化DLNASDK
		if (GlobalVariables.getDlnaServiceBooted()) {
			LogUtil.d(TAG, "GlobalVariables.getDlnaServiceBooted() == true, skip init DLNA");
			ret = 0;
		} else {
			if (isHVGA) {
				synchronized (sDLNALock) {
					if (!GlobalVariables.getDlnaServiceBooted()) {
						// 再次检查当前Wifi网络是否可用
						if (WifiStateManager.getInstance().isWifiConnected()) {
						    String devName = Util.getDeviceName("DMS");

							// Log level, device name and product type are all set before
							// dlnaApiStackInit is called.
							DlnaUniswitch.getInstance().dlnaApiSetLogLevel(2);
							DlnaUniswitch.getInstance().dlnaApiSetDeviceName(devName);
							DlnaUniswitch.getInstance().dlnaApiSetProductType(1);
							
							LogUtil.d(TAG, "DlnaApiStackInit");
							File dbFile = DlnaApplication.getContext().getDatabasePath("dms.db");
							if(!dbFile.getParentFile().mkdirs()) {
								LogUtil.e(TAG, dbFile.getParentFile().getPath() + " is mkdir failed!");
							}
							LogUtil.d(TAG, "dbFile-----$" + dbFile);
							DlnaUniswitch.getInstance().dlnaApiSetDmcAutoBrowseDisable(1);
							// The stack is given the directory that holds dms.db, not the file
							// itself.
							ret = DlnaUniswitch.getInstance().dlnaApiStackInit(9, dbFile.getParentFile().getAbsolutePath());
							if(ret != 0){
								// 等待0.1秒后重试一次
								SystemClock.sleep(100);
								LogUtil.d(TAG, "try init again-----");
								ret = DlnaUniswitch.getInstance().dlnaApiStackInit(9, dbFile.getParentFile().getAbsolutePath());
							}
							// The booted flag is set before listeners are notified, so they see
							// the service as running. Sharing from the local media server is then
							// turned off.
							if(ret == 0){
								GlobalVariables.setDlnaServiceBooted(true);
								ListenerManager.getInstance().notifyDLNAServiceStarted();
								DlnaUniswitch.getInstance().dlnaApiDmsEnableShare(false);
							}
						}
					}
					LogUtil.d(TAG, "DlnaApiStackInit end-----");
				}
			}
		}

		return ret;
	}
}
