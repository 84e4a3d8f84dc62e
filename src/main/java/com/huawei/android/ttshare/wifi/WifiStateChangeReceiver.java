/*
 * Reacts to system Wi-Fi broadcasts by starting or stopping the DLNA service and notifying the
 * rest of the app. onReceive routes supplicant-connection and network-state intents to two
 * handlers. Both handlers decide by the connection state from the shared WifiStateManager rather
 * than by the intent's payload. A connection leads straight to doWifiConnected, while an apparent
 * loss is checked again after a delay before doWifiLost runs. On connect, startDLNAServer compares
 * the saved BSSID with the current one to choose between a plain start and a stop-and-restart.
 */
package com.huawei.android.ttshare.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.listener.ListenerManager;
import com.huawei.android.ttshare.util.DLNAServiceManager;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.util.Util;

/**
 * <p>描述:		WI-FI连接状态广播监听</p>
 */
public class WifiStateChangeReceiver extends BroadcastReceiver {
    private static String TAG = "WifiStateManager";
    
    // 是否启用WI-FI状态变化处理
    public static final boolean sEnable = true;
    
    // 断开时操作的延迟检查时间
    private static final int TIME_DISCONNECT_DELAYCHECK = 3 * 1000;
    
    // 初始化DLNA服务的两种类型：全开，不开启DMS服务
    private static final int INIT_TYPE_ALL = 1;
    private static final int INIT_TYPE_NOT_DMS = 2;
    
    // WIFI状态管理类
    private WifiStateManager mWifiStateManager = WifiStateManager.getInstance();
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	
        String action = intent.getAction();
        LogUtil.i(TAG, "onReceive-----$" + intent);
        if (action != null) {
        	// WIFI连接状态改变广播
        	if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
        		onConnectionChanged(context, intent);
        	}
        	// 网络连接状态改变广播
        	else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
        		onStateChanged(context, intent);
    		}
        }
    }
    
    /**
     * WIFI连接状态改变处理
     * 
     * @param context 上下文
     * @param intent intent
     */
    private void onConnectionChanged(Context context, Intent intent) {
    	LogUtil.i(TAG, "onConnectionChanged-----$" + intent);
    	
    	// The extra defaults to false, so an intent lacking it takes the delayed-loss path.
    	boolean connected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
    	// If the supplicant reports connected but the network is not yet up, the delayed check
    	// later finds it connected and does nothing, so doWifiConnected waits for a later
    	// broadcast.
    	if (connected && mWifiStateManager.isWifiConnected()) {
    		doWifiConnected();
    	} 
    	else {
    		// 延迟检查，确认WIFI仍未连接后再做断开处理
        	new Handler().postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				if (!mWifiStateManager.isWifiConnected()) { 
    					doWifiLost();
    				}
    			}
        	}, TIME_DISCONNECT_DELAYCHECK);
    	}
    }
    
    /**
     * WIFI状态改变处理
     * 
     * @param context 上下文
     * @param intent intent
     */
    private void onStateChanged(Context context, Intent intent) {
		LogUtil.i(TAG, "onStateChanged-----$" + intent);
		
        // Only the presence of this extra matters; its contents are not read.
        NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (networkInfo != null) {
            if (mWifiStateManager.isWifiConnected()) {
            	doWifiConnected();
	        }
            else {
            	// 延迟检查，确认WIFI仍未连接后再做断开处理
            	new Handler().postDelayed(new Runnable() {
        			@Override
        			public void run() {
        				
        				if (!mWifiStateManager.isWifiConnected()) {
        					doWifiLost();
        				}
        			}
            	}, TIME_DISCONNECT_DELAYCHECK);
            }
        }
    }

    /**
     * 执行WIFI连接状态连通时的处理
     * 
     */
    private void doWifiConnected() {
    	LogUtil.i(TAG, "doWifiConnected-----");
    	// The UI callback fires only while the home-page flag is set and a callback is registered;
    	// the service work below runs regardless.
    	if (GlobalVariables.getWifiChangeCallBack() != null && GlobalVariables.getbHomePage()) {
    		GlobalVariables.getWifiChangeCallBack().wifiIsConnect();
    	}
    	
        if (sEnable) {
        	// 启动DLNA服务
        	startDLNAServer();
        	
        	// 触发所有已注册的监听器处理
        	ListenerManager.getInstance().notifyWifiStateConnect();
        }
    }
    
    /**
     * 执行WIFI连接状态断开时的处理
     * 
     */
    private void doWifiLost() {
    	LogUtil.i(TAG, "doWifiLost-----");
    	if (GlobalVariables.getWifiChangeCallBack() != null && GlobalVariables.getbHomePage()) {
        	GlobalVariables.getWifiChangeCallBack().wifiIsLost();
        }
    	
    	if (sEnable) {
    		// 关闭DLNA服务
            DLNAServiceManager.stopDLNAService();
            
            // 触发所有已注册的监听器处理
            ListenerManager.getInstance().notifyWifiStateLost();
    	}
    }
    
    /**
     * 启动DMS,DMP服务
     * 
     * @param type int
     */
    private void callJniDLNAServer(int type) {
    	LogUtil.d(TAG, "进入callJniDLNAServer");
        // No start is made while GlobalVariables reports the service as booted.
        if (!GlobalVariables.getDlnaServiceBooted()) {
            // 启动DLNA服务
            Util.startDLNAServer();
        }
    }
    
    /**
     * 初始化DLNA服务，
     * 如果WI-FI没开启过则初始化服务，如果WI-FI开启过并和上次连接的WI-FI一致则更新DLNA服务，
     * 如果WI-FI开启过并和上次连接的WI-FI不一致则停止DLNA服务后初始化服务
     * 
     */
    private void startDLNAServer() {
    	LogUtil.d(TAG, "开始startDLNAServer");
        // A null or empty saved BSSID means none was recorded, so the current one is saved and the
        // service is started with no stop first.
        if (TextUtils.isEmpty(mWifiStateManager.getLastConnectedWifiName())) {
        	// 稍作等待后记录当前连接的WIFI
        	SystemClock.sleep(100);
        	mWifiStateManager.setLastConnectedWifiName(mWifiStateManager.getConnectedWifiNameByBSSID());
        	 LogUtil.d(TAG, "上一次WIFI为空");
        	// 根据DMS服务设置值来开启DMS和DMP服务，或者只开启DMP服务
            if (!mWifiStateManager.getDmsState()) {
            	LogUtil.d(TAG, "不开启DMS服务");
                callJniDLNAServer(INIT_TYPE_NOT_DMS);
            } else {
            	LogUtil.d(TAG, "开启DMS服务");
                callJniDLNAServer(INIT_TYPE_ALL);
            }
        } else if (!TextUtils.isEmpty(mWifiStateManager
                .getLastConnectedWifiName()) && !TextUtils.isEmpty(mWifiStateManager.getConnectedWifiNameByBSSID())
                && !mWifiStateManager.getLastConnectedWifiName().equals(mWifiStateManager.getConnectedWifiNameByBSSID())) {
        	LogUtil.d(TAG, "AP不同，关掉DLNA服务." + "new AP" + mWifiStateManager.getConnectedWifiNameByBSSID() + ","
                    + mWifiStateManager.getLastConnectedWifiName());
        	// The in-memory copy changes only if the preference commit succeeds.
        	mWifiStateManager.setLastConnectedWifiName(mWifiStateManager.getConnectedWifiNameByBSSID());
            DLNAServiceManager.stopDLNAService();
            
            // 广播通知更改WI-FI连接
            ListenerManager.getInstance().notifyWifiStateChanged();
            
            SystemClock.sleep(100);
            callJniDLNAServer(INIT_TYPE_ALL);
            
            // 广播通知重新加载DLNA服务
            ListenerManager.getInstance().notifyDLNAServiceChanging();
            
        }
        else if (!TextUtils.isEmpty(mWifiStateManager.getLastConnectedWifiName())
        		&& !TextUtils.isEmpty(mWifiStateManager.getConnectedWifiNameByBSSID()) 
        		&& mWifiStateManager.getLastConnectedWifiName().equals(mWifiStateManager.getConnectedWifiNameByBSSID())) {
        	// Same access point: no stop, only a start that the booted flag may skip. A saved
        	// BSSID with no current one matches none of the three branches, so nothing happens.
        	LogUtil.d(TAG, "AP相同" + mWifiStateManager.getLastConnectedWifiName());
        	// 根据DMS服务设置值来开启DMS和DMP服务，或者只开启DMP服务
            if (!mWifiStateManager.getDmsState()) {
            	LogUtil.d(TAG, "不开启DMS服务");
                callJniDLNAServer(INIT_TYPE_NOT_DMS);
            } else {
            	LogUtil.d(TAG, "开启DMS服务");
                callJniDLNAServer(INIT_TYPE_ALL);
            }
    	}
    }
    
}
