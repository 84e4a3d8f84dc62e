/*
 * Drives a start-up login sequence against a home gateway, then falls back to a manual login from
 * a user list. onCreate starts a gateway lookup, and the shared callback chains each finished step
 * into the next: gateway found, then IP found, then capability and hard-disk results. Those
 * results may schedule rechecks, offer formatting, or try auto-login with the stored last user
 * name. Most failure branches clear login data and open MainHomeActivity, and callback bodies post
 * view work through runOnUiThread. mCheckGatewayInfoUtil is created lazily and shared, and its
 * callback is reset before each command; taps on a user use a separate instance with
 * mLoginCommandCallBack.
 */
package com.huawei.multiscreen.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.googleanalytics.GoogleAnalyticsParser;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.ClearLoginSharePerference;
import com.huawei.android.ttshare.magicbox.CommErrorStringUtil;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.NetworkIpUtil;
import com.huawei.android.ttshare.magicbox.atp.CheckUserLegalityByATP;
import com.huawei.android.ttshare.magicbox.util.Base64SHA;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog.OnBtnClickListener;
import com.huawei.android.ttshare.util.CheckGatewayInfoUtil;
import com.huawei.android.ttshare.util.CheckGatewayInfoUtil.CheckGatewayInfoCallback;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.mytimeapp.R;

import java.util.List;

@SuppressLint({ "InlinedApi", "HandlerLeak" })
public class MagicLoginActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = "MagicLoginActivity";

	private TextView mCreateUserBtn;

	private TextView mShowListBtn;

	private RelativeLayout mUserListLayout;

	private ListView mUserListView;

	private ProgressBar mLoadingPb;

	private TextView mLoadingText;

	// Message code for a delayed hard-disk recheck. mCheckUserHandler handles it alongside the
	// CheckUserLegalityByATP result codes.
	private static final int SENDCHECKDISK = 1000;
	private CheckGatewayInfoUtil mCheckGatewayInfoUtil;
	private CheckUserLegalityByATP mCheckUserByATP;

	// Delay in milliseconds before each hard-disk recheck while the disk reports that it is
	// formatting.
	private static final int CHECKINTERVAL = 10000;
	private ListAdapter mListAdapter;

	// Last user list from the parser. The adapter holds this same reference, and item clicks index
	// it by position.
	private List<String> mUserList = null;

	// User name picked from the list. mLoginCommandCallBack reads it again when that login
	// succeeds.
	private String username = null;

	// Set to the running activity in initViews and returned by getInstance.
	private static MagicLoginActivity instance = null;

	// Remaining hard-disk rechecks while formatting is reported. It is decremented before the
	// test, so a starting value of 3 allows three rechecks, and the fourth formatting result shows
	// the format dialog.
	private int mRetryTime = 3;

	// Any message only refreshes the list view; the message's fields are ignored.
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mListAdapter.notifyDataSetChanged();
		}
	};

	// Single callback for the start-up sequence. Each command sent through mCheckGatewayInfoUtil
	// re-registers it, so replies land here.
	private CheckGatewayInfoUtil.CheckGatewayInfoCallback callback = new CheckGatewayInfoCallback() {

		@Override
		public void findWS860Finished(int result) {
			// On success the sequence moves on to the gateway IP lookup. Both error results
			// abandon the sequence, clearing stored login data and opening the home screen.
			switch (result) {
			case CheckGatewayInfoUtil.FIND_WS860_OVER_SUCCESS:
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mLoadingText.setText(R.string.magic_loading_findip);
					}
				});
				if (null == mCheckGatewayInfoUtil) {
					mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(MagicLoginActivity.this);

				}
				// The callback is re-registered before each command because the field may have
				// just been created.
				mCheckGatewayInfoUtil.setCallback(callback);
				mCheckGatewayInfoUtil.getGateWayIp();
				break;
			case CheckGatewayInfoUtil.FIND_WS860_OVER_ERROR:
			case CheckGatewayInfoUtil.FIND_WS860_OVER_ERR_NOT:
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ClearLoginSharePerference.clearLoginDatas();
						goHomeActivity();
					}
				});
				break;
			default:
				break;
			}
		}

		@Override
		public void findSambaIpFinished(int result) {
			// A found IP leads to the capability check. An empty result and a result that needs
			// guidance both show the WLAN dialog, with the message chosen by the case.
			switch (result) {
			case CheckGatewayInfoUtil.FIND_IP_OVER_SUCCESS:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mLoadingText.setText(R.string.magic_loading_findip);
					}
				});

				if (null == mCheckGatewayInfoUtil) {
					mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(MagicLoginActivity.this);
				}
				mCheckGatewayInfoUtil.setCallback(callback);
				mCheckGatewayInfoUtil.checkCapabilitySetComm();
				break;

			case CheckGatewayInfoUtil.FIND_IP_OVER_ERROR:
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ClearLoginSharePerference.clearLoginDatas();
						goHomeActivity();
					}
				});
				break;
			case CheckGatewayInfoUtil.FIND_IP_OVER_EMPTY:
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showSetWLANGuideDialog(R.string.find_fail_initgateway);
					}
				});

				break;

			case CheckGatewayInfoUtil.FIND_IP_OVER_NEEDGUIDE:
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showSetWLANGuideDialog(R.string.set_wlan_to_enable_mytime);
					}
				});

				break;

			default:
				break;
			}
		}

		@Override
		public void checkWS860SNFinished(int result) {

		}

		@Override
		public void checkHarddiskFinished(int result, int type, int cmdSeq, int status) {
			// An error or a missing disk clears login data and opens home. A formatted disk
			// proceeds to auto-login, an unformatted one asks about formatting, and a disk that is
			// still formatting schedules rechecks.
			switch (result) {
			case CheckGatewayInfoUtil.CHECK_HARDDISK_OVER_ERROR:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ClearLoginSharePerference.clearLoginDatas();
						goHomeActivity();
					}
				});
				break;
			case CheckGatewayInfoUtil.CHECK_HARDDISK_OVER_FORMATED:
				tryAutoLogin();
				break;

			case CheckGatewayInfoUtil.CHECK_HARDDISK_OVER_FORMATTING:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Clearing the last user name here means the later tryAutoLogin opens the
						// manual login views instead of logging in automatically.
						SharedPreferenceManager.getInstance().putString("lastusername", "");
						mLoadingText.setText(R.string.formatting_harddisk);
					}
				});
				// With mRetryTime starting at 3, the first three formatting results leave 2, 1 and
				// 0, and each schedules a recheck CHECKINTERVAL ms later. The fourth result leaves
				// -1 and shows the format dialog instead, about 30 s after the first.
				mRetryTime--;
				if (mRetryTime >= 0) {
					// Removing any pending recheck first keeps at most one SENDCHECKDISK queued,
					// even when several formatting results arrive.
					mCheckUserHandler.removeMessages(SENDCHECKDISK);
					mCheckUserHandler.sendEmptyMessageDelayed(SENDCHECKDISK, CHECKINTERVAL);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							SharedPreferenceManager.getInstance().putString(
									"lastusername", "");
							dismissPb();
							showHardDiskFormatDlg();
						}
					});
				}
				break;

			case CheckGatewayInfoUtil.CHECK_HARDDISK_OVER_UNFORMAT:
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						SharedPreferenceManager.getInstance().putString("lastusername", "");
						dismissPb();
						showHardDiskFormatDlg();
					}
				});

				break;

			// A newer server version only shows a toast; no further step is started from this
			// branch.
			case CheckGatewayInfoUtil.CHECK_HARDDISK_OVER_NEWVERSION:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DlnaApplication.showToast(R.string.new_server_version, Toast.LENGTH_LONG);
					}
				});
				break;

			case CheckGatewayInfoUtil.CHECK_HARDDISK_OVER_NOHARDDISK:
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Pauses 200 ms on the UI thread before leaving for the home screen.
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						ClearLoginSharePerference.clearLoginDatas();
						goHomeActivity();
					}
				});
				break;
			default:
				break;
			}

		}

		@Override
		public void formatHarddiskFinished(int result, int type, int cmdSeq, final int status) {
			// Error and failure both show a toast and reopen the format dialog, so the user can
			// retry or skip. Success goes on to tryAutoLogin.
			switch (result) {
			case CheckGatewayInfoUtil.FORMAT_HARDDISK_OVER_ERROR:
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissPb();
						DlnaApplication.showToast(R.string.format_disk_failed, Toast.LENGTH_LONG);
						showHardDiskFormatDlg();
					}
				});

				break;

			case CheckGatewayInfoUtil.FORMAT_HARDDISK_OVER_SUCCESS:
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						DlnaApplication.showToast(R.string.format_disk_succeed, Toast.LENGTH_LONG);
						mLoadingText.setText(R.string.magic_loading_findip);
					}
				});
				tryAutoLogin();
				break;
			case CheckGatewayInfoUtil.FORMAT_HARDDISK_OVER_FAILURE:
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissPb();
						DlnaApplication.showToast(R.string.format_disk_failed, Toast.LENGTH_LONG);
						showHardDiskFormatDlg();
					}
				});
				break;
			default:
				break;
			}
		}

		@Override
		public void autoLoginFinished(int result, int type, int cmdSeq, int status) {
			// Failure or error falls back to the manual views, which also request the user list.
			switch (result) {

			case CheckGatewayInfoUtil.AUTO_LOGIN_OVER_FAILURE:
			case CheckGatewayInfoUtil.AUTO_LOGIN_OVER_ERROR:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoginViews();
					}
				});
				break;
			case CheckGatewayInfoUtil.AUTO_LOGIN_OVER_SUCCESS:
				// mLastUserName was set by tryAutoLogin. It becomes the current user and is
				// written under both preference keys.
				DlnaApplication.setUserName(mLastUserName);
				SharedPreferenceManager.getInstance().putString("username", mLastUserName);
				SharedPreferenceManager.getInstance().putString("lastusername", mLastUserName);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						goHomeActivity();
					}
				});

				break;
			default:
				break;
			}
		}

		@Override
		public void getAllUsersFinished(final int result, int type, int cmdSeq, final int status) {
			switch (result) {
			// Error passes status as the first argument and failure passes it as the second; the
			// dialog shows the same fixed message either way.
			case CheckGatewayInfoUtil.GET_ALLUSERS_OVER_ERROR:
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showGetUserErrorDialog(status, 0);
					}
				});
				
				break;
			case CheckGatewayInfoUtil.GET_ALLUSERS_OVER_SUCCESS:
				// mUserList is replaced by the parser result and handed to the adapter as the same
				// reference, on the UI thread, so item positions index the list the user sees. A
				// null or empty result leaves the previous list shown.
				mUserList = M660XmlParser.getInstance(MagicLoginActivity.this).getUserList();
				if (mUserList != null && mUserList.size() > 0) {
					final List<String> userList = mUserList;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mListAdapter.setList(userList);
							mListAdapter.notifyDataSetChanged();
						}
					});
				}
				break;
			case CheckGatewayInfoUtil.GET_ALLUSERS_OVER_FAILURE:
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showGetUserErrorDialog(-1, status);
					}
				});
				
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must follow setContentView because it looks up its views in that layout.
		DlnaApplication.setbReadPrivacyPolicy(true);
		GoogleAnalyticsParser.sendTrackerView(this, "Login");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		initViews();
		
		// Without a network connection the gateway steps are skipped: login data is cleared,
		// setbIsWS860s is set to false, and the home screen opens.
		if (NetworkIpUtil.checkNetworkStatus(MagicLoginActivity.this)) {
			if (null == mCheckGatewayInfoUtil) {
				mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(MagicLoginActivity.this);
			}
			mCheckGatewayInfoUtil.setCallback(callback);
			mCheckGatewayInfoUtil.clearGatewayInfo();
			mCheckGatewayInfoUtil.getGateWayName();
		}else {
			ClearLoginSharePerference.clearLoginDatas();
			DlnaApplication.setbIsWS860s(false);
			goHomeActivity();
		}
	}

	// Returns the instance recorded by initViews, or a newly constructed object when none has been
	// recorded.
	public static MagicLoginActivity getInstance() {
		if (instance == null) {
			instance = new MagicLoginActivity();
		}
		return instance;
	}

	private void initViews() {
		mCreateUserBtn = (TextView) findViewById(R.id.create_user_btn);
		mCreateUserBtn.setOnClickListener(this);

		mShowListBtn = (TextView) findViewById(R.id.show_list_btn);
		mShowListBtn.setOnClickListener(this);

		mUserListLayout = (RelativeLayout) findViewById(R.id.username_list_layout);

		mUserListView = (ListView) findViewById(R.id.username_list);
		mListAdapter = new ListAdapter(MagicLoginActivity.this);
		mUserListView.setAdapter(mListAdapter);
		mUserListView.setOnItemClickListener(mItemclickListerner);

		mLoadingPb = (ProgressBar) findViewById(R.id.magic_loading_pb);
		mLoadingText = (TextView) findViewById(R.id.magic_loading_tv);

		instance = this;

	}

	// Name read from preferences by tryAutoLogin and reused by autoLoginFinished on success.
	private String mLastUserName;

	// Reads "lastusername", which defaults to an empty string. A non-empty name starts auto-login
	// with it, and an empty one goes straight to the manual login views. Both branches are posted
	// to the UI thread because callback bodies call this method outside runOnUiThread.
	private void tryAutoLogin() {
		mLastUserName = SharedPreferenceManager.getInstance().getString("lastusername", "");
		if (!mLastUserName.equals("")) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mLoadingText.setText(R.string.magic_loading_findip);
					if (null == mCheckGatewayInfoUtil) {
						mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(MagicLoginActivity.this);
					}
					mCheckGatewayInfoUtil.setCallback(callback);
					mCheckGatewayInfoUtil.autoLoginComm(mLastUserName);
				}
			});
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showLoginViews();
				}
			});

		}

	}

	// Handles both the scheduled disk recheck and the password-check results posted by
	// CheckUserLegalityByATP, which is given this handler.
	private Handler mCheckUserHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SENDCHECKDISK:
				if (null == mCheckGatewayInfoUtil) {
					mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(MagicLoginActivity.this);
				}

				mCheckGatewayInfoUtil.setCallback(callback);
				mCheckGatewayInfoUtil.checkHarddiskComm();

				break;

			// The password was accepted, so the format command is sent through the shared instance
			// with the start-up callback.
			case CheckUserLegalityByATP.MSG_CHECKUSER_SUCC:
				LogUtil.d(TAG, "input ok...");
				mLoadingText.setText(R.string.formatting_harddisk);
				
				if (null == mCheckGatewayInfoUtil) {
					mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(MagicLoginActivity.this);
				}

				mCheckGatewayInfoUtil.setCallback(callback);
				mCheckGatewayInfoUtil.sendFormatHarddiskComm();
				break;

			// A wrong password and a failed check both reopen the format dialog; only the wrong
			// password also shows a toast.
			case CheckUserLegalityByATP.MSG_CHECKUSER_PWD_ERROR:
				DlnaApplication.showToast(R.string.format_password_error, Toast.LENGTH_SHORT);
				dismissPb();
				showHardDiskFormatDlg();
				break;

			case CheckUserLegalityByATP.MSG_CHECKUSER_ERROR:
				dismissPb();
				showHardDiskFormatDlg();
				break;

			default:
				break;
			}
		}
	};

	// Builds the format prompt. Cancelling it finishes the activity, and the left button skips
	// formatting and opens home. The right button checks the typed password as admin before any
	// format command is sent.
	private void showHardDiskFormatDlg() {
		EditText pwdEdit;

		View view = LayoutInflater.from(this).inflate(R.layout.formatharddiskdlg, null);
		pwdEdit = (EditText) view.findViewById(R.id.format_password_input);
		Dialog dialog = new Dialog(this, R.style.ott_process_dialog);
		// Touches outside the dialog are ignored, so only the buttons or a cancel such as the back
		// key close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (null != dialog) {
					dialog.dismiss();
				}
				finish();
			}
		});

		dialog.setContentView(view);
		Button leftbtn = (Button) view.findViewById(R.id.format_dialog_enter_btn);
		Button rightbtn = (Button) view.findViewById(R.id.format_dialog_format_btn);
		leftbtn.setText(R.string.format_dialog_not);
		rightbtn.setText(R.string.format_dialog_sure);
		leftbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != dialog) {
					dialog.dismiss();
				}
				mLoadingText.setText(R.string.magic_loading_findip);
				showPb();

				ClearLoginSharePerference.clearLoginDatasToMyPhone();
				goHomeActivity();
			}
		});

		rightbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String pwdInput = pwdEdit.getText().toString();
				LogUtil.d(TAG, "pwdInput received");
				mLoadingText.setText(R.string.format_checking_user);
				showPb();
				// An empty entry keeps the dialog open and hides the progress again. Text made
				// only of spaces passes checkUserInput.
				boolean checkresult = checkUserInput(pwdInput);
				if (!checkresult) {
					DlnaApplication.showToast(R.string.format_input_password, Toast.LENGTH_SHORT);
					dismissPb();
				} else {
					dialog.dismiss();
					// Only the SHA-256 result of the input goes to the ATP check, with the device
					// IP from NetworkIpUtil as the request target. Results return through
					// mCheckUserHandler.
					String password = Base64SHA.encryptSha256(pwdInput);
					mCheckUserByATP = new CheckUserLegalityByATP(mCheckUserHandler, "admin", password);
					mCheckUserByATP.setRequestUrl(NetworkIpUtil.getIPAddress(MagicLoginActivity.this));
					mCheckUserByATP.startCheckUser();
				}

			}
		});

		dialog.show();
	}

	// Returns false for null or empty text and true otherwise; for example, "  " returns true.
	private boolean checkUserInput(String pwdinput) {
		if (pwdinput == null || TextUtils.isEmpty(pwdinput)) {
			return false;
		}

		return true;

	}

	// Opens MainHomeActivity with SINGLE_TOP and CLEAR_TOP, so an existing instance in the task is
	// brought forward and the activities above it are closed. Sets "fromloading" to true, then
	// finishes this activity.
	private void goHomeActivity() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(MagicLoginActivity.this, MainHomeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("fromloading", true);
		intent.putExtras(bundle);
		MagicLoginActivity.this.startActivity(intent);
		MagicLoginActivity.this.finish();
	}

	// Offers Wi-Fi settings when a user is tapped without a network. The left button and cancel
	// only dismiss, leaving the list in place.
	private void showWiFIDialog() {
		EspeciallyAlertDialog wifiSettingDialog = new EspeciallyAlertDialog(MagicLoginActivity.this);
		wifiSettingDialog.setDefaultText(R.string.alert_dialog_title, R.string.wifi_off_msg, R.string.msg_cancel, R.string.wifi_setting);
		wifiSettingDialog.setBtnListener(new OnBtnClickListener() {

			@Override
			public void rigntClick(Dialog dialog, View view) {
				dialog.dismiss();
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);

			}

			@Override
			public void onCancel(DialogInterface paramDialogInterface) {
				paramDialogInterface.dismiss();
				return;
			}

			@Override
			public void leftClick(Dialog dialog, View view) {
				dialog.dismiss();
				return;
			}
		});

		wifiSettingDialog.show();
	}

	// resID picks the message. The left button clears login data and opens home, while the right
	// button and cancel finish this activity without opening home.
	private void showSetWLANGuideDialog(int resID) {
		EspeciallyAlertDialog initGateDialog = new EspeciallyAlertDialog(MagicLoginActivity.this);
		initGateDialog.setDefaultText(R.string.alert_dialog_title, resID, R.string.enter_app, R.string.magic_know_msg);
		initGateDialog.setBtnListener(new OnBtnClickListener() {

			@Override
			public void rigntClick(Dialog dialog, View view) {
				dialog.dismiss();
				finish();

			}

			@Override
			public void onCancel(DialogInterface paramDialogInterface) {
				paramDialogInterface.dismiss();
				finish();
				return;
			}

			@Override
			public void leftClick(Dialog dialog, View view) {
				dialog.dismiss();
				ClearLoginSharePerference.clearLoginDatas();
				goHomeActivity();
				return;
			}
		});

		initGateDialog.show();
	}

	private void dismissPb() {

		mLoadingPb.setVisibility(View.GONE);
		mLoadingText.setVisibility(View.GONE);

	}

	private void showPb() {
		mLoadingPb.setVisibility(View.VISIBLE);
		mLoadingText.setVisibility(View.VISIBLE);
	}

	// Swaps the progress views for the create and list buttons, then requests all users through
	// the shared start-up callback.
	private void showLoginViews() {
		mLoadingPb.setVisibility(View.GONE);
		mLoadingText.setVisibility(View.GONE);
		mCreateUserBtn.setVisibility(View.VISIBLE);
		mShowListBtn.setVisibility(View.VISIBLE);
		if (null == mCheckGatewayInfoUtil) {
			mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(MagicLoginActivity.this);

		}
		mCheckGatewayInfoUtil.setCallback(callback);
		mCheckGatewayInfoUtil.getAllUsersComm();
	}

	// errorType and type do not affect the dialog text. Retry repeats the user-list request, and
	// the other button and cancel only dismiss.
	private void showGetUserErrorDialog(final int errorType, final int type) {
		String notice_content = getResources().getString(R.string.get_all_user_error);

		EspeciallyAlertDialog checkErrorDialog = new EspeciallyAlertDialog(MagicLoginActivity.this);
		checkErrorDialog.setDefaultText(R.string.alert_dialog_title, notice_content, R.string.magic_know_msg, R.string.try_find_again);
		checkErrorDialog.setBtnListener(new OnBtnClickListener() {

			@Override
			public void rigntClick(Dialog dialog, View view) {
				dialog.dismiss();
				if (null == mCheckGatewayInfoUtil) {
					mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(MagicLoginActivity.this);
				}

				mCheckGatewayInfoUtil.setCallback(callback);
				mCheckGatewayInfoUtil.getAllUsersComm();
			}

			@Override
			public void onCancel(DialogInterface paramDialogInterface) {
				paramDialogInterface.dismiss();

				return;
			}

			@Override
			public void leftClick(Dialog dialog, View view) {
				dialog.dismiss();
				return;
			}
		});
		checkErrorDialog.show();
	}

	/**
	 * Manval login error
	 * 
	 * @param errorType
	 */
	private void showLoginErrorDialog(int errorType) {
		// The message joins the CommErrorStringUtil text for errorType with the error_to_enter
		// suffix. The right button clears data and opens home; the left button and cancel leave
		// the list for another attempt.
		String notice_content = CommErrorStringUtil.getCommErrorStrings(this, errorType);
		String second_content = getResources().getString(R.string.error_to_enter);
		String content = notice_content + second_content;
		EspeciallyAlertDialog loginErrorDialog = new EspeciallyAlertDialog(this);
		loginErrorDialog.setDefaultText(R.string.alert_dialog_title, content, R.string.msg_cancel, R.string.enter_app);
		loginErrorDialog.setBtnListener(new OnBtnClickListener() {

			@Override
			public void rigntClick(Dialog dialog, View view) {
				dialog.dismiss();
				ClearLoginSharePerference.clearLoginDatasToMyPhone();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						goHomeActivity();
						dismissLoginDialog();
					}
				});

			}

			@Override
			public void onCancel(DialogInterface paramDialogInterface) {
				paramDialogInterface.dismiss();

				return;
			}

			@Override
			public void leftClick(Dialog dialog, View view) {
				dialog.dismiss();
				return;
			}
		});
		loginErrorDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// Adapter over a list reference supplied by setList. getCount reports 0 until a list is set,
	// and ListView calls getItem and getView only for positions below getCount.
	private class ListAdapter extends BaseAdapter {
		private List<String> mList = null;
		private Context mContext;

		public ListAdapter(Context context) {

			mContext = context;
		}

		public void setList(List<String> list) {
			mList = list;

		}

		@Override
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int id) {

			// The row position doubles as the item id.
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(mContext, R.layout.item, null);
			TextView textview = (TextView) view.findViewById(R.id.username);
			textview.setText(mList.get(position));

			return view;
		}

	}

	@Override
	public void onClick(View view) {
		// The create button opens RegisterActivity over this screen. The list button toggles the
		// user list and swaps its label between show and hide.
		if (view == mCreateUserBtn) {
			Intent intent = new Intent();
			intent.setClass(getBaseContext(), RegisterActivity.class);
			startActivity(intent);
		} else if (view == mShowListBtn) {
			if (mUserListLayout.getVisibility() == View.VISIBLE) {
				mUserListLayout.setVisibility(View.GONE);
				mShowListBtn.setText(R.string.show_user_list);
			} else {
				mUserListLayout.setVisibility(View.VISIBLE);
				mShowListBtn.setText(R.string.hide_user_list);
			}
		}
	}

	private AlertDialog mloginDialog;

	// Tapping a name logs in as that user through a new local CheckGatewayInfoUtil bound to
	// mLoginCommandCallBack. The shared instance and its start-up callback are left untouched.
	private OnItemClickListener mItemclickListerner = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> groupView, View view, int position, long id) {
			// With no network only the Wi-Fi dialog appears, and no login is attempted.
			if (!NetworkIpUtil.checkNetworkStatus(MagicLoginActivity.this)) {
				showWiFIDialog();
			} else {
				showLoginDialog();
				// username is stored before the command so that the success branch can save it.
				username = mUserList.get(position);

				CheckGatewayInfoUtil mCheckGatewayInfoUtil = new CheckGatewayInfoUtil(MagicLoginActivity.this);
				mCheckGatewayInfoUtil.setCallback(mLoginCommandCallBack);
				mCheckGatewayInfoUtil.autoLoginComm(username);
			}
		}
	};

	// Shows a non-cancelable progress dialog during the manual login. show() runs before the
	// window is resized and its content is replaced with the progress layout.
	private void showLoginDialog() {
		mloginDialog = new AlertDialog.Builder(this).create();
		mloginDialog.setCancelable(false);
		mloginDialog.show();
		Window window = mloginDialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER_VERTICAL);
		window.setContentView(R.layout.loading_progressbar);

	}

	// The null and visibility checks let this run when no dialog was shown or it is already
	// closed.
	private void dismissLoginDialog() {
		if (mloginDialog != null) {
			if (mloginDialog.isShowing()) {
				mloginDialog.dismiss();
			}
		}
	}

	// After the default handling and finish, System.exit(0) ends the whole process instead of
	// returning to an earlier screen.
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		System.exit(0);
	}

	// Callback for manual logins. Only autoLoginFinished acts; the other results are ignored.
	private CheckGatewayInfoUtil.CheckGatewayInfoCallback mLoginCommandCallBack = new CheckGatewayInfoCallback() {

		@Override
		public void findWS860Finished(int result) {


		}

		@Override
		public void findSambaIpFinished(int result) {


		}

		@Override
		public void checkWS860SNFinished(int result) {


		}

		@Override
		public void checkHarddiskFinished(int result, int type, int cmdSeq, int status) {


		}

		@Override
		public void formatHarddiskFinished(int result, int type, int cmdSeq, int status) {


		}

		@Override
		public void autoLoginFinished(int result, int type, int cmdSeq, final int status) {
			switch (result) {
			// An error reply (e.g. an unregistered user) or no reply shows the login error as a
			// failed login does.
			case CheckGatewayInfoUtil.AUTO_LOGIN_OVER_ERROR:
			case CheckGatewayInfoUtil.AUTO_LOGIN_OVER_FAILURE:
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissLoginDialog();
						showLoginErrorDialog(status);
					}
				});

				break;
			case CheckGatewayInfoUtil.AUTO_LOGIN_OVER_SUCCESS:
				// Saves the tapped name as both current and last user, so a later tryAutoLogin
				// uses it.
				DlnaApplication.setUserName(username);
				SharedPreferenceManager.getInstance().putString("username", username);
				SharedPreferenceManager.getInstance().putString("lastusername", username);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// jump to next activity
						goHomeActivity();
						dismissLoginDialog();
					}
				});

				break;
			default:
				break;
			}

		}

		@Override
		public void getAllUsersFinished(int result, int type, int cmdSeq, int status) {


		}
	};
}
