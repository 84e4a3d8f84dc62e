/*
 * Turns command result codes into user-facing text and error categories, and shows the dialogs and
 * background re-login that follow from them. getCommErrorStrings maps a code to a localized
 * message, while getCommErrorWhat sorts a code into one of the ERROR_TYPE_ categories and reports
 * it through UICallBackErrorListener. The dialog helpers build or reuse an EspeciallyAlertDialog.
 * The tab helpers post work onto the UI thread of the first HomeActivity found in the
 * application's activity list.
 */
package com.huawei.android.ttshare.magicbox;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.util.LogUtil;

import java.util.List;

public class CommErrorStringUtil {
    private static final String TAG = "CommErrorStringUtil";
    /**
     * Categories that getCommErrorWhat hands to UICallBackErrorListener.onError as errorCategory.
     */
    public static final int ERROR_TYPE_SEND_NEXT = 0;
    public static final int ERROR_TYPE_UNKNOWN_ENSEND_NEXT = 1;
    public static final int ERROR_TYPE_UNREGISTER = 2;
    public static final int ERROR_TYPE_UNLOGIN = 3;
    
    /**
     * Communication failures each get their own message. Command failures share one format string
     * with the numeric code inserted. Any code not listed falls to a plain "error type is :" text
     * followed by the number.
     */
    public static String getCommErrorStrings(Context context, int resultcode) {
        String rStr = "";
        switch (resultcode) {
            case Contents.CommunicationError.COMM_TIMEOUT:
                rStr = context.getString(R.string.comm_timeout);
                break;
            case Contents.CommunicationError.COMM_NET_NO_CONNECT:
                rStr = context.getString(R.string.comm_net_no_connect);
                break;
            case Contents.CommunicationError.COMM_SOCKET_NO_CONNECT:
                rStr = context.getString(R.string.comm_socket_no_connect);
                break;
            case Contents.CommunicationError.COMM_SENDDATA_NULL:
                rStr = context.getString(R.string.comm_senddata_null);
                break;
            case Contents.CommunicationError.COMM_SENDDATA_ENCODE_ERROR:
                rStr = context.getString(R.string.comm_senddata_encode_error);
                break;
            case Contents.CommunicationError.COMM_SENDDATA_WRITE_ERROR:
                rStr = context.getString(R.string.comm_senddata_write_error);
                break;
            case Contents.CommunicationError.COMM_DATAPARSE_ENCODE_ERROR:
                rStr = context.getString(R.string.comm_dataparse_encode_error);
                break;
                
            case Contents.CMD_EXCU_FAILED:
            case Contents.CMD_PASSWD_NOT_SAME:
            case Contents.CMD_LOGIN_PASSWD_ERROR:
            case Contents.CMD_USERNAME_OR_PASSWD_INVAILD:
            case Contents.CMD_NOT_LOGIN:
            case Contents.CMD_USER_NO_REGISTER:
            case Contents.CMD_NEED_PASSWD:
            case Contents.CMD_FORMAT_ERROR:
            case Contents.CMD_LOGIN_NO_HARDDISK:
            case Contents.CMD_NEW_USER_USED:
            case Contents.CMD_AUTH_FAILED:
            case Contents.CMD_SQL_ERROR:
                rStr = String.format(context.getString(R.string.cmd_execute_error),resultcode);
                break;
            default:
                rStr = "error type is :" + resultcode;
                break;
        }
        return rStr;
    }
    
    /**
     * Calls the listener at most once, and only for the codes listed; any other code produces no
     * callback. For example, CMD_NOT_LOGIN yields ERROR_TYPE_UNLOGIN, while CMD_USER_NO_REGISTER
     * and CMD_NEED_PASSWD both yield ERROR_TYPE_UNREGISTER.
     */
    public static void getCommErrorWhat(int command, int cmdseq, 
            int resultcode, UICallBackErrorListener errorListener) {
        LogUtil.d(TAG, "getCommErrorWhat=========command="+command+",cmdseq="+cmdseq+",errorType="+resultcode);
        switch (resultcode) {
            case Contents.CommunicationError.COMM_CMD_ERROR:
            case Contents.CommunicationError.COMM_TIMEOUT:
            case Contents.CommunicationError.COMM_NET_NO_CONNECT:
            case Contents.CommunicationError.COMM_SOCKET_NO_CONNECT:
            case Contents.CommunicationError.COMM_SENDDATA_NULL:
            case Contents.CommunicationError.COMM_SENDDATA_ENCODE_ERROR:
            case Contents.CommunicationError.COMM_SENDDATA_WRITE_ERROR:
            case Contents.CommunicationError.COMM_DATAPARSE_ENCODE_ERROR:
            case Contents.CMD_EXCU_FAILED:
            case Contents.CMD_FORMAT_ERROR:
            case Contents.CMD_SQL_ERROR:
                errorListener.onError(command, cmdseq, resultcode, ERROR_TYPE_SEND_NEXT);
                break;
            case Contents.CMD_NOT_LOGIN:
                errorListener.onError(command, cmdseq, resultcode, ERROR_TYPE_UNLOGIN);
                break;
            case Contents.CMD_USER_NO_REGISTER:
            case Contents.CMD_NEED_PASSWD:
                errorListener.onError(command, cmdseq, resultcode, ERROR_TYPE_UNREGISTER);
                break;
            case Contents.SERVER_PROCESS_ERROR:
                errorListener.onError(command, cmdseq, resultcode, ERROR_TYPE_UNKNOWN_ENSEND_NEXT);
                break;
            default:
                break;
        }
    }
    
    /**
     * errorCategory receives one of the ERROR_TYPE_ constants; resultcode is the raw code that was
     * classified.
     */
    public interface UICallBackErrorListener {
        public void onError(int command, int cmdseq, int resultcode, int errorCategory);
    }
    
    /**
     * Reads the user name on the calling thread, then sends the login command from a new
     * background thread with a fresh command id. The method returns before the login finishes, and
     * results arrive only through uiCallBackListener.
     */
    public static void showReLogin(final Activity context, final M660XmlParser.UICallBackListener uiCallBackListener) {
        final String username = DlnaApplication.getUserName();
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                String indataparam = "123456#12111111#";
                M660XmlParser.getInstance(context).magicLogin(MagicBoxClientActivityEvent.increaseCommandId(),
                        username, indataparam, uiCallBackListener);
            }
        }).start();
    }
    
    /**
     * A dialog passed in is shown as it is, with its existing text and buttons. A new one is built
     * only when update is null, and because it is assigned to the parameter the caller never
     * receives it, so each such call builds another. The right button dismisses the dialog and
     * calls reDirectListener; the left button and cancel only dismiss.
     */
    public static void showReChooseUserDialog(final Activity context, EspeciallyAlertDialog update,
            final ReDirectListener reDirectListener) {
        if (null == update) {
            update = new EspeciallyAlertDialog(context);
            update.setDefaultText(R.string.alert_dialog_title, 
                    String.format(context.getString(R.string.unregister_error_notice),DlnaApplication.getUserName()), 
                                  R.string.msg_cancel,R.string.goto_relogin_activity);
            update.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {
                @Override
                public void leftClick(Dialog dlg, View view) {
                    dlg.dismiss();
                }
                @Override
                public void rigntClick(Dialog dlg, View view) {
                    dlg.dismiss();
                    reDirectListener.reDirectToLoginActivity();
                }
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
        // Avoids showing an already visible dialog a second time.
        if (false == update.isShowing()) {
            update.show();
        }
    }
    
    /**
     * Unlike showReChooseUserDialog, this rewrites the text and listener even on a dialog passed
     * in. Every exit (left, right or cancel) switches HomeActivity to the phone tab and refreshes
     * its status, and the right button also opens the system Wi-Fi settings.
     */
    public static void showWifiLostDialog(final Context context, 
            EspeciallyAlertDialog update, final Application app) {
        if (null == update) {
            update = new EspeciallyAlertDialog(context);
        }
        update.setDefaultText(R.string.alert_dialog_title, R.string.wifi_is_off_notice, 
                              R.string.msg_cancel,R.string.magic_enter_settings);
        update.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {
            @Override
            public void leftClick(Dialog dlg, View view) {
                dlg.dismiss();
                goToPhoneTab(app);
                updateWangPanStatus(app);
            }
            @Override
            public void rigntClick(Dialog dlg, View view) {
                dlg.dismiss();
                goToPhoneTab(app);
                updateWangPanStatus(app);
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                context.startActivity(intent);
            }
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                goToPhoneTab(app);
                updateWangPanStatus(app);
            }
        });
        if (false == update.isShowing()) {
            try{
                update.show();
            } catch(WindowManager.BadTokenException e) {
                // The window may already be gone; nothing to show then.
            }
        }
    }
    
    /**
     * app must be a DlnaApplication. Only the first HomeActivity in its activity list is switched,
     * and the switch runs later on that activity's UI thread, so this can be called from any
     * thread; with no HomeActivity listed, nothing happens.
     */
    public static void goToPhoneTab(final Application app) {
        List<Activity> activitylist = ((DlnaApplication)app).getActivityList();
        for (Activity act : activitylist) {
            if (act instanceof HomeActivity) {
                final HomeActivity activity = (HomeActivity)act;
                activity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        activity.gotoMyPhoneTab();
                    }
                });
                
                // Stops at the first match, so the switch is posted at most once.
                break;
            }
        }
    }
    
    /**
     * Same lookup as goToPhoneTab, but posts a status refresh instead of a tab switch.
     */
    public static void updateWangPanStatus(final Application app) {
        List<Activity> activitylist = ((DlnaApplication)app).getActivityList();
        for (Activity act : activitylist) {
            if (act instanceof HomeActivity) {
                final HomeActivity activity = (HomeActivity)act;
                activity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        activity.updateWangPanStatus();
                    }
                });
                
                break;
            }
        }
    }
    
    public static interface ReDirectListener {
        public void reDirectToLoginActivity();
    }
    
    /**
     * Prefixes each '#', '[' and ']' with '|', so "a#b[c]" becomes "a|#b|[c|]". The inserted '|'
     * is none of the three characters, so running the replacements in sequence never escapes a
     * character twice; null is returned as null.
     */
    public static String deletePathConvert(String sPath) {
        if (null == sPath) {
            return null;
        }
        
        // In these patterns '#' is literal and the brackets are escaped because they are regex
        // metacharacters; '|' has no special meaning in a replacement string.
        String dest = sPath.replaceAll("#", "|#"); 
        dest = dest.replaceAll("\\[", "|[");
        dest = dest.replaceAll("\\]", "|]");
        
        return dest;
    }
}
