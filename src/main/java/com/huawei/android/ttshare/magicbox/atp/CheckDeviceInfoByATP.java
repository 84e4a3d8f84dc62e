/*
 * Reads a device's name and serial number over HTTP and reports them to a caller's Handler.
 * Callers obtain the shared instance, set a Handler and the device address with setRequestUrl,
 * then call startCheckDeviceInfo. That starts a background thread that fetches the JSON reply,
 * parses it into the two fields and posts either one error message or up to two success messages.
 * The name and serial persist between runs until clearDeviceInfo resets them.
 */
package com.huawei.android.ttshare.magicbox.atp;

import android.os.Handler;
import android.os.Message;

import com.huawei.android.ttshare.magicbox.util.HttpConnectUtil;
import com.huawei.android.ttshare.util.LogUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckDeviceInfoByATP {

	public static final int MSG_CHECKDEVICEINFO_ERROR = 1010;
	public static final int MSG_CHECKDEVICENAME_SUCC = 1011;
	public static final int MSG_CHECKDEVICESN_SUCC = 1012;
	private static final String prefixString = "http://";
	private static final String suffixString = "/api/system/deviceinfo";
	/**
	 * Each run makes at most this many requests and stops at the first non-null reply, with no
	 * pause between attempts.
	 */
	private static final int MAXRETRYTIME = 3;
	private static final String TAG = "CheckDeviceInfoByATP";
	private static final String DEVICENAME = "DeviceName";
	private static final String SERIALNUMBER = "SerialNumber";

	private static CheckDeviceInfoByATP mInstance = null;

	private Handler mResultHandler = null;
	private String mRequestUrl = null;
	private int mRetryTime = 0;
	private String mDeviceName = null;
	private String mSerialNumber = null;

	synchronized static public CheckDeviceInfoByATP getInstance() {
		if (mInstance == null) {
			mInstance = new CheckDeviceInfoByATP();
		}
		return mInstance;
	}

	public void setResultInfoHandler(Handler handler) {
		mResultHandler = handler;
	}

	private CheckDeviceInfoByATP() {

	}

	public void setRequestUrl(String ipString) {
		mRequestUrl = prefixString + ipString + suffixString;
	}

	public void clearDeviceInfo() {
		mDeviceName = null;
		mSerialNumber = null;
	}

	public void startCheckDeviceInfo() {
		new Thread(new Runnable() {
			public void run() {
				byte[] result = null;
				// The counter is reset on every run, so a second call starts with three fresh
				// attempts.
				mRetryTime = 0;
				HttpConnectUtil httpUtil = new HttpConnectUtil();
				while (mRetryTime < MAXRETRYTIME) {
					result = httpUtil.getUrlByteDatas(mRequestUrl, "GET", null);
					if (result != null) {
						break;
					}
					mRetryTime++;

				}
				boolean readResult = readResultArray(result);
				if (!readResult) {
					if (mResultHandler != null) {
						Message msg = new Message();
						msg.what = MSG_CHECKDEVICEINFO_ERROR;
						mResultHandler.sendMessage(msg);
					}
				} else {
					if (mResultHandler != null) {
						boolean deviceNameFlag = false;
						boolean serialNumberFlag = false;
						// A value counts as present only if it is non-null and non-empty; the
						// "null" text that JSON null turns into still counts as present.
						if (mDeviceName != null && !"".equalsIgnoreCase(mDeviceName)) {
							deviceNameFlag = true;
						}
						if (mSerialNumber != null && !"".equalsIgnoreCase(mSerialNumber)) {
							serialNumberFlag = true;
						}
						// Error is sent only when both values are missing; otherwise the name
						// message is sent before the serial message, each carrying its string in
						// obj.
						if (!deviceNameFlag && !serialNumberFlag) {
							Message msg = new Message();
							msg.what = MSG_CHECKDEVICEINFO_ERROR;
							mResultHandler.sendMessage(msg);
						} else {
							if (deviceNameFlag) {
								Message msgName = new Message();
								msgName.what = MSG_CHECKDEVICENAME_SUCC;
								msgName.obj = mDeviceName;
								mResultHandler.sendMessage(msgName);
							}
							if (serialNumberFlag) {
								Message msgSN = new Message();
								msgSN.what = MSG_CHECKDEVICESN_SUCC;
								msgSN.obj = mSerialNumber;
								mResultHandler.sendMessage(msgSN);
							}
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Returns false for a null reply, a decode failure or a reply lacking either key; true means
	 * both fields were just overwritten from the reply.
	 */
	private boolean readResultArray(byte[] result) {
		boolean isSucc = true;
		if (result != null) {
			String resultString = null;
			try {
				resultString = new String(result, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return false;
			}
			LogUtil.d(TAG, "resultString = " + resultString);
			try {
				JSONObject json = new JSONObject(resultString);
				// The name is assigned before the serial, so a reply with a name but no serial
				// stores the new name yet still reports failure.
				mDeviceName = json.get(DEVICENAME).toString();
				mSerialNumber = json.get(SERIALNUMBER).toString();

			} catch (JSONException e) {
				e.printStackTrace();
				isSucc = false;
			}
		} else {
			isSucc = false;
		}
		return isSucc;
	}

}
