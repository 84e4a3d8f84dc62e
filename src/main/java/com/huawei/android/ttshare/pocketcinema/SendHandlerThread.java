/*
 * Turns queued messages into framed command packets and writes them to the current OutputStream,
 * on the thread of the Looper this handler is bound to. handleMessage unpacks the message Bundle
 * and splitSendData_new builds a pipe-separated text command. sendData then wraps that command's
 * UTF-8 bytes in a frame and writes it. Each failure goes to the error callback held by the
 * Command singleton, together with the command's sequence number, so callers learn of errors there
 * rather than from a return value.
 */
package com.huawei.android.ttshare.pocketcinema;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.android.ttshare.util.LogUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class SendHandlerThread extends Handler {
    /** 线程标识 */
    private final String TAG = "PocketCinemaSendHandlerThread";

    /** 通信帧通知 命令帧头 */
    private byte head = -1;
    /** 通信帧通知 命令帧尾 */
    private byte tail = -2;

    /**
     * Not final: setSendThreadOutputStream replaces it, and each frame is written to whichever
     * stream is current when its message is handled.
     */
    private OutputStream mSendThreadStream;
    private final Context mContext;

    public SendHandlerThread(Looper looper, Context ct, OutputStream out) {
        super(looper);
        LogUtil.d(TAG, "SendHandlerThread.java.....SendHandlerThread()....enter");
        mContext = ct;
        mSendThreadStream = out;
    }

    /**
     * 更新线程中OutputStream引用
     * 
     * @param out
     *            OutputStream
     */
    public void setSendThreadOutputStream(OutputStream out) {
        LogUtil.d(TAG, "SendHandlerThread.java.....setSendThreadOutputStream()....enter");
        mSendThreadStream = out;
    }

    /**
     * 处理消息处理函数
     * 
     * @param msg
     *            Message
     */
    @Override
    @SuppressLint("NewApi")
    public void handleMessage(Message msg) {
        LogUtil.d(TAG, "SendHandlerThread.java.....handleMessage()....enter");
        int param_commandId;
        String param_indata;
        int param_type;
        String deviceid;
        int param_command = -1;
        Bundle info;

        info = msg.getData();
        // Missing keys fall back to -1 or null. A type of -1 makes splitSendData_new leave out the
        // type field, and a null imei is sent as the literal text imei.
        param_commandId = info.getInt("commandId", -1);
        param_indata = info.getString("inData", null);
        param_type = info.getInt("type", -1);
        deviceid = info.getString("imei", null);

        // Only what values 0 to 3 pass through as the command; any other value is sent as command
        // -1, which gets neither a type nor a data field.
        switch (msg.what) { // 命令类型
            case 0:
            case 1:
            case 2:
            case 3:
                param_command = msg.what;
                break;
            default:
                break;
        }
        sendData(param_commandId, param_command, deviceid, param_indata, param_type);
    }

    private boolean sendData(int seq, int cmd, String deviceid, String inData, int type) {
        String sendData = splitSendData_new(seq, cmd, deviceid, inData, type);
        boolean result = false;
        LogUtil.d(TAG, "---> sendData = " + sendData);
        // 命令字符串构建失败
        if (sendData == null) {
            // Reported with code 3 and nothing is written; this branch is reached only for command
            // 3 with null inData.
            Command.getInstance(mContext).mReceiveDataCallBack
                    .onError(seq, 3);

        } else { // 将构建的命令字符串转换成字节，通过OutputStream发送出去
            try {
                byte[] tempBuf = sendData.getBytes("UTF-8");
                int cmdLen = tempBuf.length;
                // The frame is one head byte, a 4-byte big-endian payload length, the payload,
                // then one tail byte, which adds 6 bytes. For the payload 5|1|imei (8 bytes), the
                // frame is 14 bytes and its length bytes are 0,0,0,8.
                byte[] sendBuf = new byte[tempBuf.length + 4 + 2]; // 加上帧头、帧长、帧尾
                sendBuf[0] = head;
                int i = 0;
                for (i = 0; i < 4; i++) { // 设置帧长
                    // Shifts right by 24, 16, 8 and then 0 bits; the byte cast keeps the low 8
                    // bits of each shift.
                    sendBuf[i + 1] = (byte) (cmdLen >> ((3 - i) * 8));
                }
                for (i = 0; i < tempBuf.length; i++) { // copy命令字串
                    sendBuf[i + 4 + 1] = tempBuf[i];
                }
                sendBuf[tempBuf.length + 4 + 1] = tail; // 帧尾
                // If this write throws an IOException, it is reported with code 5 and the method
                // returns false; the stream is left as it is.
                mSendThreadStream.write(sendBuf);
            } catch (UnsupportedEncodingException exception) { // 不能识别UTF-8编码
                exception.printStackTrace();
                LogUtil.d(TAG, "SendHandlerThread.java........UnsupportedEncodingException");
                Command.getInstance(mContext).mReceiveDataCallBack
                        .onError(seq, 4);
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                Command.getInstance(mContext).mReceiveDataCallBack.onError(seq,
                        5);
                return false;
            }
            LogUtil.d(TAG, "SendHandlerThread.java.....produceCmdStr()....leave");
            result = true;
        }
        return result;
    }

    /**
     * Builds seq|cmd|deviceid, then for commands 1 to 3 adds |type| when type is not -1, and for
     * command 3 also appends inData. Example: seq 5, cmd 3, null deviceid, type 2 and inData abc
     * give 5|3|imei|2|abc. Returns null only for command 3 with null inData.
     */
    private String splitSendData_new(int seq, int cmd, String deviceid, String inData, int type) {
        StringBuffer tempBuff = new StringBuffer();
        tempBuff.append(Integer.toString(seq) + "|");
        tempBuff.append(Integer.toString(cmd) + "|");
        if (deviceid != null) {
            tempBuff.append(deviceid);
        } else {
            tempBuff.append("imei");
        }
        switch (cmd) {
            case 1:
            case 2:
                if (type != -1) {
                    tempBuff.append("|" + Integer.toString(type) + "|");
                }
                break;
            case 3:
                if (type != -1) {
                    tempBuff.append("|" + Integer.toString(type) + "|");
                }
                if (inData == null) {
                    return null;
                }
                tempBuff.append(inData);
                break;
            default:
                break;
        }
        return tempBuff.toString();
    }
}
