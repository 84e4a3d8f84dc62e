/*
 * Checks a user name and password against a device's login service over HTTP and reports the
 * outcome to a Handler. startCheckUser runs on a background thread. It first posts an empty
 * request to obtain a CSRF parameter and token, then posts the credentials with that pair. If the
 * reply's errorCategory asks for a salted password, it repeats both steps with a SHA-256 digest.
 * After a successful login it posts a logout request. The CSRF fields, retry counter and result
 * are instance state shared by these steps, so each step depends on the one before it.
 */
package com.huawei.android.ttshare.magicbox.atp;

import android.os.Handler;

import com.huawei.android.ttshare.magicbox.util.Base64SHA;
import com.huawei.android.ttshare.magicbox.util.HttpConnectUtil;
import com.huawei.android.ttshare.magicbox.util.JsonCreator;
import com.huawei.android.ttshare.util.LogUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUserLegalityByATP {

	public static final int MSG_CHECKUSER_ERROR = 1007;
	public static final int MSG_CHECKUSER_PWD_ERROR = 1008;
	public static final int MSG_CHECKUSER_SUCC = 1009;
	private static final String prefixString = "http://";
	private static final String suffixString = "/api/system/user_login";

	private static final String suffixString2 = "/api/system/user_logout";
	private static final int MAXRETRYTIME = 3;
	private static final String TAG = "CheckUserLegalityByATP";
	private static final String CSRF_PARAM = "csrf_param";
	private static final String CSRF_TOKEN = "csrf_token";
	private static final String ERRORCATEGORY = "errorCategory";
	private static final String CKECK_OK = "ok";
	private static final String CHECK_PWD_SALT = "Password_Without_Salt";

	private Handler mResultHandler = null;
	private String mRequestUrl = null;
	private int mRetryTime = 0;
	private String mUserName;
	private String mPassWord;
	private String mCsrfToken;
	private String mCsrfParam;
	private String mCheckResult;

	/**
	 * Leaves the user name and password null, so a check started from this constructor sends null
	 * credentials.
	 */
	public CheckUserLegalityByATP() {
		mResultHandler = null;
	}

	public CheckUserLegalityByATP(Handler handler, String userName,
			String passWord) {
		mResultHandler = handler;
		mUserName = userName;
		mPassWord = passWord;
	}

	public void setResultHandler(Handler handler) {
		mResultHandler = handler;

	}

	/**
	 * The logout URL is derived from this value, so it must be set before startCheckUser.
	 */
	public void setRequestUrl(String ipString) {
		mRequestUrl = prefixString + ipString + suffixString;
	}

	/**
	 * Any network or parse failure gives MSG_CHECKUSER_ERROR. An "ok" result gives
	 * MSG_CHECKUSER_SUCC followed by logout. Any other category, or a salted retry not answering
	 * "ok", gives MSG_CHECKUSER_PWD_ERROR.
	 */
	public void startCheckUser() {
		new Thread(new Runnable() {
			public void run() {
				HttpConnectUtil httpUtil = new HttpConnectUtil();
				boolean readResult = readFirstResult(httpUtil);
				if (!readResult) {
					if (mResultHandler != null) {
						mResultHandler.sendEmptyMessage(MSG_CHECKUSER_ERROR);
					}
				} else {
					boolean readResult2 = readSecondResult(httpUtil, false);
					if (!readResult2) {
						if (mResultHandler != null) {
							mResultHandler.sendEmptyMessage(MSG_CHECKUSER_ERROR);
						}
					} else {
						if (mResultHandler != null) {
							// mCheckResult is non-null here because readSecondResult returned true
							// only after assigning it.
							if (mCheckResult.equalsIgnoreCase(CKECK_OK)) {
								mResultHandler.sendEmptyMessage(MSG_CHECKUSER_SUCC);
								readLogoutResult(httpUtil);
							} else if (mCheckResult
									.equalsIgnoreCase(CHECK_PWD_SALT)) {
								// A new token pair is requested before the salted attempt rather
								// than reusing the one returned by the failed login.
								if (!readFirstResult(httpUtil)) {
									if (mResultHandler != null) {
										mResultHandler
												.sendEmptyMessage(MSG_CHECKUSER_ERROR);
									}
								} else {
									boolean readResult19 = readSecondResult(
											httpUtil, true);
									if (!readResult19) {
										if (mResultHandler != null) {
											mResultHandler
													.sendEmptyMessage(MSG_CHECKUSER_ERROR);
										}
									} else {
										if (mResultHandler != null) {
                                            if (mCheckResult
													.equalsIgnoreCase(CKECK_OK)) {
												LogUtil.i(TAG,
														"..............OK.............");
												mResultHandler
														.sendEmptyMessage(MSG_CHECKUSER_SUCC);
												readLogoutResult(httpUtil);
											} else {
                                                mResultHandler
														.sendEmptyMessage(MSG_CHECKUSER_PWD_ERROR);
											}
                                        }
									}
								}
							} else {
								mResultHandler
										.sendEmptyMessage(MSG_CHECKUSER_PWD_ERROR);
							}

						}
					}
				}
			}
		}).start();
	}

	/**
	 * Sends a CSRF request with every field empty, only to receive a csrf_param and csrf_token
	 * pair. Returns false if there is no reply or either key is missing.
	 */
	private boolean readFirstResult(HttpConnectUtil httpUtil) {
		boolean isSucc = true;
		mRetryTime = 0;
		byte[] result = null;
		String requesturl = null;
		String requestcontent = JsonCreator.createCSRFJson("", "", "", "",
				false).toString();
		LogUtil.d(TAG, "requestContent = " + requestcontent);
		requesturl = mRequestUrl;
		while (mRetryTime < MAXRETRYTIME) {
			result = httpUtil.getUrlByteDatas(requesturl, "POST", requestcontent);
			if (result != null) {
				break;
			}
			mRetryTime++;
		}
		String resultString = null;
		if (result != null) {
			try {
				resultString = new String(result, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return false;
			}
			LogUtil.d(TAG, "resultString = " + resultString);
			try {
				JSONObject json = new JSONObject(resultString);
				mCsrfParam = json.get(CSRF_PARAM).toString();
				mCsrfToken = json.get(CSRF_TOKEN).toString();
			} catch (JSONException e) {
				e.printStackTrace();
				isSucc = false;
			}
		} else {
			isSucc = false;
		}
		return isSucc;
	}

	/**
	 * With valueflag false the password is sent as given. With true it is replaced by the hash
	 * built below and the flag is passed on to JsonCreator.
	 */
	private boolean readSecondResult(HttpConnectUtil httpUtil,
			boolean valueflag) {
		boolean isSucc = true;
		mRetryTime = 0;
		byte[] result = null;
		String requesturl = null;
		String passwordString = mPassWord;
		if (valueflag) {
			// The digest covers the literal "admin", the password and the current CSRF parameter
			// and token, in that order. It therefore depends on the pair from the immediately
			// preceding readFirstResult.
			passwordString = Base64SHA
					.encryptSha256NoBase64("admin" + mPassWord + mCsrfParam
							+ mCsrfToken);
		}
		String requestcontent = JsonCreator.createCSRFJson(mCsrfParam,
				mCsrfToken, mUserName, passwordString, valueflag).toString();
		requesturl = mRequestUrl ;
		while (mRetryTime < MAXRETRYTIME) {
			result = httpUtil.getUrlByteDatas(requesturl, "POST", requestcontent);
			if (result != null) {
				break;
			}
			mRetryTime++;

		}
		String resultString = null;
		if (result != null) {
			try {
				resultString = new String(result, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return false;
			}
			LogUtil.d(TAG, "resultString = " + resultString);
			try {
				JSONObject json = new JSONObject(resultString);
				// The reply supplies a new CSRF pair, which overwrites the old one and is what the
				// later logout request sends.
				mCsrfParam = json.get(CSRF_PARAM).toString();
				mCsrfToken = json.get(CSRF_TOKEN).toString();
				mCheckResult = json.get(ERRORCATEGORY).toString();
			} catch (JSONException e) {
				e.printStackTrace();
				isSucc = false;
			}
		} else {
			isSucc = false;
		}
		return isSucc;
	}

	/**
	 * Its reply is not inspected and no message is sent, so a failed logout is silent.
	 */
	private void readLogoutResult(HttpConnectUtil httpUtil) {
		mRetryTime = 0;
		byte[] result = null;
		String requestcontent = null;
		// Swaps the login path for the logout path inside the URL built by setRequestUrl, keeping
		// the same host.
		String requestUrl = mRequestUrl.replace(suffixString, suffixString2);
		requestcontent = JsonCreator.createCSRFJson(mCsrfParam, mCsrfToken,
				null, null, false).toString();
		while (mRetryTime < MAXRETRYTIME) {
			result = httpUtil.getUrlByteDatas(requestUrl, "POST", requestcontent);
			if (result != null) {
				break;
			}
			mRetryTime++;

		}
	}

}
