package com.huawei.android.ttshare.listener;

/**
 * 启动和停止服务的回调函数
 */
public interface DLNAServiceStateListener {
	/**
	 * when the service started
	 */
	void onDLNAServiceStarted();
	/**
	 * when the service stopped
	 */
	void onDLNAServiceStopped();
	/**
	 * when changing service status
	 */
	void onDLNAServiceChanging();
}
