package com.huawei.android.ttshare.wifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.huawei.android.ttshare.app.DlnaApplication;

/**
 * <p>描述:		WI-FI连接状态信息管理类</p>
 */
public final class WifiStateManager {

	/** WifiManager 实例 */
	private WifiManager mWiFiManager;
	/** 连接管理器，用于判断网络是否连接 */
	private ConnectivityManager mConnectivityManager;

	// 上一次已连接WIFI名称
	private static final String LAST_WIFI_NAME = "LastWifiConnectedName";
	
	private String mLastWifiConnectedName;
	private String mLastIP;
	private SharedPreferences mSharedPreferences;

	/**
	 * Created eagerly when the class loads, so DlnaApplication.getContext() must already return a
	 * context by then.
	 */
	private static WifiStateManager instance = new WifiStateManager();
	
	/**
	 * 构造函数
	 */
	private WifiStateManager() {
		Context context = DlnaApplication.getContext();
		mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		mWiFiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The last name is kept across restarts in the default SharedPreferences. It is "" if it
		// was never stored.
		mLastWifiConnectedName = mSharedPreferences.getString(LAST_WIFI_NAME, "");
	}

	
	public static WifiStateManager getInstance(){
		
		return instance;
	}
	
	public static void destroyInstance(){
		
		instance = null;
	}
	
	/**
	 * 判断wifi是否连接
	 * @return true—— 连接上了WIFI connected   false —— 未连接WIFI
	 */
	public boolean isWifiConnected(){
		NetworkInfo networkInfo = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// When there is no Wi-Fi NetworkInfo, Wi-Fi counts as not connected.
		return null==networkInfo?false:networkInfo.isConnected();
	}

	/**
	 * <p>Title: getLastConnectedWifiName</p>
	 * <p>Description: 获取上一次成功连接的Wifi的名字 </p>
	 * @return
	 */
	public String getLastConnectedWifiName() {
		return mLastWifiConnectedName;
	}
	
	/**
	 * 设置上一次已经连接WIFI名字
	 * @param wifiName
	 */
	public void setLastConnectedWifiName(String wifiName){
		
		SharedPreferences.Editor editor = mSharedPreferences.edit();
	    editor.putString(LAST_WIFI_NAME, wifiName);
	    // The cached name changes only if commit succeeds, so memory and storage stay in step.
	    if(editor.commit()){
	    	mLastWifiConnectedName = wifiName;
	    }
	}
	
	/**
	 * <p>Title: getConnectedWifiNameByBSSID</p>
	 * <p>Description: 获取当前连接的WIFI的BSSID名字 </p>
	 * @return 可能为null
	 */
	public String getConnectedWifiNameByBSSID(){
		
		String wifiName = null;
		if(null!=mWiFiManager.getConnectionInfo()){
			// Returns the access point BSSID, not the network name. It is null when there is no
			// connection info.
			wifiName = mWiFiManager.getConnectionInfo().getBSSID();
		}
		return wifiName;
	}
	
	/**
	 * <p>Title: getConnectedWifiNameBySSID</p>
	 * <p>Description: 获取当前连接的WIFI的SSID名字 </p>
	 * @return 可能为null
	 */
	public String getConnectedWifiNameBySSID(){
		
		String wifiName = null;
		if(null!=mWiFiManager.getConnectionInfo()){
			wifiName = mWiFiManager.getConnectionInfo().getSSID();
		}
		return wifiName;
	}
	
	/**
	 * 获取DMS服务设置状态
	 * @return true—— 默认开启服务  false —— 默认关闭服务
	 */
	public boolean getDmsState(){
		
		return false;
	}
	
	/**
	 * <p>Title: isAreadyChanged</p>
	 * <p>Description: 判断当前连接的WIFI(BSSID)是否与上一次连接的不同 </p>
	 * @return
	 */
	public boolean isAreadyChanged(){
		String currentSSID = getConnectedWifiNameByBSSID();
		// True only when both values are non-empty and differ, ignoring case. An unknown current
		// or stored value counts as unchanged.
		return !TextUtils.isEmpty(currentSSID)&&!TextUtils.isEmpty(mLastWifiConnectedName)&&!currentSSID.equalsIgnoreCase(mLastWifiConnectedName);
	}
	
	/**
	 * <p>Title: getMacAddress</p>
	 * <p>Description: 获取MAC地址 </p>
	 * @return
	 */
	public String getMacAddress(){
		
		String macAddress = null;
		WifiInfo wifoInfo = mWiFiManager.getConnectionInfo();
		if(null!=wifoInfo){
			
			macAddress = wifoInfo.getMacAddress();
		}
		
		return macAddress;
	}
	
	/**
	 * <p>Title: getIPAddress</p>
	 * <p>Description: 获取当前IP </p>
	 * @return
	 */
	public String getIPAddress(){
		
		// Stays "" when there is no connection info.
		String ip = "";
		if(null!=mWiFiManager.getConnectionInfo()){
			int IpAddrs = mWiFiManager.getConnectionInfo().getIpAddress();
			ip = intToIp(IpAddrs);
		}

		return ip;
	}

	/**
	 * 
	 * <p>Title: intToIp</p>
	 * <p>Description: int 转换成IP </p>
	 * @param i
	 * @return
	 */
	private String intToIp(int i) {

		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	/**
	 * <p>Title: getLastIP</p>
	 * <p>Description: 获取上次连接的IP </p>
	 * @return
	 */
	public String getLastIP() {
		return mLastIP;
	}

	/**
	 * <p>Title: setLastIP</p>
	 * <p>Description:设置连接的IP </p>
	 * @param lastIP
	 */
	public void setLastIP(String lastIP) {
		this.mLastIP = lastIP;
	}
	
	/**
	 * <p>Title: getWiFiManager</p>
	 * <p>Description: 获取当前WiFiManager实例 </p>
	 * @return
	 */
	public WifiManager getWiFiManager() {
		return mWiFiManager;
	}
	
}
