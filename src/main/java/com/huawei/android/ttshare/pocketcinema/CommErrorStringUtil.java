/*
 * Maps server status codes and socket-layer error codes from Contents to either a user-facing
 * message or an error kind. getCommErrorStrings picks a localized string resource for a code.
 * getCommErrorWhat sorts a code into one of the ERROR_TYPE kinds and reports it, with the command
 * and sequence, to a UICallBackErrorListener. The two methods are independent and keep no state.
 */
package com.huawei.android.ttshare.pocketcinema;

import android.content.Context;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.util.LogUtil;

/**
 * 生成客户端接收异常信息
 */
public class CommErrorStringUtil {

    /**
     * These are the errorKind values passed to onError. SEND_NEXT is for network, socket, timeout
     * and command failures, UNLOGIN for a not-logged-in reply, UNREGISTER for an unregistered user
     * or a missing password, and UNKNOWN_ENSEND_NEXT for a server processing error.
     */
    public final static int ERROR_TYPE_SEND_NEXT = 0;
    public final static int ERROR_TYPE_UNKNOWN_ENSEND_NEXT = 1;
    public final static int ERROR_TYPE_UNREGISTER = 2;
    public final static int ERROR_TYPE_UNLOGIN = 3;

    public static String getCommErrorStrings(Context context, int errorType) {
        String tmp = "";
        // Server codes (101 to 112 here) and communication codes (-1 to 6) share one switch. Their
        // values do not overlap, and a new constant that reuses an existing value stops
        // compilation as a duplicate case label.
        switch (errorType) {
        case Contents.CMD_USERNAME_OR_PASSWD_INVAILD:
        case Contents.CMD_PASSWD_NOT_SAME:
        case Contents.CMD_LOGIN_PASSWD_ERROR:
        case Contents.CMD_NOT_LOGIN:
        case Contents.CMD_USER_NO_REGISTER:
        case Contents.CMD_NEED_PASSWD:
        case Contents.CMD_FORMAT_ERROR:
        case Contents.CMD_LOGIN_NO_HARDDISK:
        case Contents.CMD_NEW_USER_USED:
        case Contents.CMD_EXCU_FAILED:
        case Contents.CMD_AUTH_FAILED:
        case Contents.CMD_SQL_ERROR:
            tmp = context.getString(R.string.cmd_execute_error);
            // The resource text is used as a format string with the numeric code as its argument,
            // so every server code in this group shares one message.
            tmp = String.format(tmp,errorType);
            break;
        case Contents.CommunicationError.COMM_TIMEOUT:
            tmp = context.getString(R.string.comm_timeout);
            break;
        case Contents.CommunicationError.COMM_NET_NO_CONNECT:
            tmp = context.getString(R.string.comm_net_no_connect);
            break;
        case Contents.CommunicationError.COMM_SOCKET_NO_CONNECT:
            tmp = context.getString(R.string.comm_socket_no_connect);
            break;
        case Contents.CommunicationError.COMM_SENDDATA_NULL:
            tmp = context.getString(R.string.comm_senddata_null);
            break;
        case Contents.CommunicationError.COMM_SENDDATA_ENCODE_ERROR:
            tmp = context.getString(R.string.comm_senddata_encode_error);
            break;
        case Contents.CommunicationError.COMM_SENDDATA_WRITE_ERROR:
            tmp = context.getString(R.string.comm_senddata_write_error);
            break;
        case Contents.CommunicationError.COMM_DATAPARSE_ENCODE_ERROR:
            tmp = context.getString(R.string.comm_dataparse_encode_error);
            break;
        default:
            // Codes without a case get this untranslated text, for example COMM_CMD_ERROR gives
            // "error type is :-1" and SERVER_PROCESS_ERROR gives "error type is :120".
            tmp = "error type is :" + errorType;
            break;
        }
        return tmp;
    }

    public static void getCommErrorWhat(int command, int cmdseq, int errorType, UICallBackErrorListener errorListener) {

        LogUtil.d("sampleuser", "getCommErrorWhat=========command=" + command + ",cmdseq=" + cmdseq + ",errorType="
                + errorType);
        // errorListener is dereferenced in every case that calls onError, so it must be non-null
        // for those codes.
        switch (errorType) {
        case Contents.CommunicationError.COMM_NET_NO_CONNECT:
        	errorListener.onError(command, cmdseq, errorType, ERROR_TYPE_SEND_NEXT);
        	break;
        case Contents.CommunicationError.COMM_SOCKET_NO_CONNECT:
            errorListener.onError(command, cmdseq, errorType, ERROR_TYPE_SEND_NEXT);
        	break;
        case Contents.CommunicationError.COMM_TIMEOUT:
        case Contents.CommunicationError.COMM_CMD_ERROR:
        case Contents.CommunicationError.COMM_SENDDATA_NULL:
        case Contents.CommunicationError.COMM_SENDDATA_ENCODE_ERROR:
        case Contents.CommunicationError.COMM_SENDDATA_WRITE_ERROR:
        case Contents.CommunicationError.COMM_DATAPARSE_ENCODE_ERROR:
        case Contents.CMD_EXCU_FAILED:
        case Contents.CMD_FORMAT_ERROR://"命令格式错误"
        case Contents.CMD_SQL_ERROR:
        	errorListener.onError(command, cmdseq, errorType, ERROR_TYPE_SEND_NEXT);
        	break;
        case Contents.CMD_NOT_LOGIN:
            errorListener.onError(command, cmdseq, errorType, ERROR_TYPE_UNLOGIN);
            break;
        case Contents.CMD_USER_NO_REGISTER:
        case Contents.CMD_NEED_PASSWD:
            errorListener.onError(command, cmdseq, errorType, ERROR_TYPE_UNREGISTER);
            break;
        case Contents.SERVER_PROCESS_ERROR:
            errorListener.onError(command, cmdseq, errorType, ERROR_TYPE_UNKNOWN_ENSEND_NEXT);
            break;
        case Contents.CMD_USERNAME_OR_PASSWD_INVAILD://"不是合法用户，无法执行"
        case Contents.CMD_AUTH_FAILED://授权失败    "用户授权失败"
        case Contents.CMD_PASSWD_NOT_SAME://"两次输入的密码不一致"
        // Invalid user, failed authorization, mismatched password and any unlisted code end here
        // with no callback, so the caller is not told about them.
        default:
            break;
        }
    }
    public interface UICallBackErrorListener {
        /**
         * 通知命令执行出错及出错类别
         */
        public void onError(int command, int cmdSeq, int errorType, int errorKind);
    }
}
