/*
 * Asks a device's guide service whether initial setup is complete and, if it is, extracts and
 * stores the device IP. startFinderDeviceIp runs one request cycle on a background thread, guarded
 * by mIsFinding, and reports the outcome to the registered Handler. It also updates the
 * application's guide-checked flag. The IP is trimmed at its first slash, kept in memory and
 * written to shared preferences, where clearDeviceIp also writes.
 */
package com.huawei.android.ttshare.magicbox.atp;

import android.os.Handler;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.util.HttpConnectUtil;
import com.huawei.android.ttshare.util.LogUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceFinderByATP {
	
	public static final int MSG_FINDIP_ERROR = 1000;
	public static final int MSG_FINDIP_EMPTY = 1001;
	public static final int MSG_FINDIP_SUCC = 1002;
	public static final int MSG_NEED_GUIDE = 1003;
	private static final String prefixString = "http://";
	private static final String suffixString = "/api/system/guide";
	private static final int MAXRETRYTIME = 3;
	private static final String TAG = "DeviceFinderByATP";
	
	private static final String IPADDRESS = "ipaddress";
	private static final String GUIDENAME = "guide";
	private static DeviceFinderByATP mInstance = null;
	
	private Handler mResultHandler = null;
	private String mRequestUrl = null;
	private int mRetryTime = 0;
	private String mIpString = null;
	/**
	 * Blocks a second concurrent search; every exit path of the worker thread, including the one
	 * inside getSMBIp, sets it back to false.
	 */
	private boolean mIsFinding = false;
	
	static public DeviceFinderByATP getInstance(){
		if(mInstance == null){
			mInstance = new DeviceFinderByATP();
		}
		return mInstance;
	}
	
	public void setResultInfoHandler(Handler handler){
		mResultHandler = handler;
	}
	private DeviceFinderByATP(){
		mIsFinding = false;
		mIpString = null;
		
	}
	public void setRequestUrl(String ipString){
		mRequestUrl = prefixString + ipString + suffixString;
	}
	/**
	 * Dropping the static instance makes the next getInstance build a new object, while a thread
	 * already running keeps using this one.
	 */
	public void clearFinder(){
		mIsFinding = false;
		mIpString = null;
		mResultHandler = null;
		mInstance = null;
	}
	public void startFinderDeviceIp(){
		if(!mIsFinding){
			mIsFinding = true;
			new Thread(new Runnable() {
				public void run() {
					byte[] result = null;
					mRetryTime = 0;
					HttpConnectUtil httpUtil = new HttpConnectUtil();
					while(mRetryTime < MAXRETRYTIME){
						result = httpUtil.getUrlByteDatas(mRequestUrl, "GET", null);
						if(result != null){
							break;
						}
						mRetryTime ++;
						
					}
					if (result != null) {
						// This log line decodes with the platform default charset, whereas parsing
						// below uses UTF-8.
						LogUtil.d(TAG , "FindIp Connecting result = " +new String(result));
					}
					
					// 标记已检查Guide信息(不管是否成功获取ip)
					DlnaApplication.setbCheckedGuide(true);
					if (result != null) {
					
						String resultString = null;
						try {
							resultString = new String(result,"UTF-8");
						} catch (UnsupportedEncodingException e) {
							if (mResultHandler != null) {
								mResultHandler.sendEmptyMessage(MSG_FINDIP_ERROR);
							}
							e.printStackTrace();
							mIsFinding = false;
							return;
						}
						LogUtil.d(TAG, "resultString = "+resultString);
						boolean mNoNeedGuide = true;						
						String ipAddress = null;
						try {
							JSONObject json = new JSONObject(resultString);
							// A missing or non-boolean "guide" key, or a missing "ipaddress" key,
							// raises JSONException and reports MSG_FINDIP_ERROR.
							mNoNeedGuide = json.getBoolean(GUIDENAME);
							ipAddress = json.get(IPADDRESS).toString();
						} catch (JSONException e) {
							if (mResultHandler != null) {
								mResultHandler.sendEmptyMessage(MSG_FINDIP_ERROR);
							}
							e.printStackTrace();
							mIsFinding = false;
							return;
						}
						LogUtil.d(TAG, "mNoNeedGuide = "+mNoNeedGuide);
						// With guide false, the flag set true above is reverted, so only this case
						// leaves the guide marked as unchecked.
						if(!mNoNeedGuide){
								// 未完成Guide设置
							DlnaApplication.setbCheckedGuide(false);
							if (mResultHandler != null) {
								mResultHandler.sendEmptyMessage(MSG_NEED_GUIDE);
							}
							mIsFinding = false;
						}else{
							// An empty or absent address is reported as an error even when the
							// guide is complete.
							if(ipAddress != null && !ipAddress.equals("")){
								ipAddress = getSMBIp(ipAddress);
								// getSMBIp已发送错误消息
								if(ipAddress == null){
									return;
								}
								setDeviceIp(ipAddress);
								if(mResultHandler != null){
									mResultHandler.sendEmptyMessage(MSG_FINDIP_SUCC);
								}
								mIsFinding = false;
							}else{									
								if (mResultHandler != null) {
									mResultHandler
											.sendEmptyMessage(MSG_FINDIP_ERROR);
								}
								mIsFinding = false;
							}
						}
						
					}else{
						// 无法和服务器通信
						DlnaApplication.setbCheckedGuide(true);
						if(mResultHandler != null){
							mResultHandler.sendEmptyMessage(MSG_FINDIP_ERROR);
						}
						mIsFinding = false;
					}
				}
			}).start();
		}
	}
	private String getSMBIp(String inIp){
		String outIp = null;
		int index = inIp.indexOf("/");
		if(index == -1){
			if (mResultHandler != null) {
				mResultHandler.sendEmptyMessage(MSG_FINDIP_ERROR);
			}
			mIsFinding = false;
			return outIp;
		}
		outIp = inIp.substring(0, index);
		return outIp;
	}
	public String getDeviceIp(){
		return mIpString;
	}
	/**
	 * The value is also written to shared preferences under the key "ipaddress", the same key the
	 * JSON reply uses.
	 */
	public void setDeviceIp(String devIp){
		mIpString = devIp;
		// 保存ip地址
		SharedPreferenceManager.getInstance().putString(IPADDRESS, mIpString);
	}
	/**
	 * Writes null under the same preference key, overwriting the stored address.
	 */
	public void clearDeviceIp(){
		mIpString = null;
		//清除ip地址
		SharedPreferenceManager.getInstance().putString(IPADDRESS,mIpString);
	}
}
