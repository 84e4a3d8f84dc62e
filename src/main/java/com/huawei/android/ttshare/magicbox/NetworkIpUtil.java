/*
 * Static Wi-Fi helpers: one formats the DHCP gateway address as dotted text, and the other reports
 * whether Wi-Fi is connected.
 */
package com.huawei.android.ttshare.magicbox;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

public class NetworkIpUtil {
	public static String getIPAddress(Context ctx) {
		String ip = "";
		WifiManager wifi_service = (WifiManager) ctx
		        .getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifi_service.getDhcpInfo();
		if (null == dhcpInfo) {
			return "";
		}
		// The value formatted is the gateway field of the DHCP lease; when there is no lease info,
		// an empty string is returned instead.
		ip = Formatter.formatIpAddress(dhcpInfo.gateway);
		return ip;
	}

	public static boolean checkNetworkStatus(Context context) {
		ConnectivityManager connectMgr = (ConnectivityManager) context
		        .getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = null;
		if (connectMgr != null) {
			wifiInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);// wlan状态
		}
		// A missing connectivity service or missing Wi-Fi info yields false.
		return (wifiInfo != null && wifiInfo.isConnected());
	}

}
