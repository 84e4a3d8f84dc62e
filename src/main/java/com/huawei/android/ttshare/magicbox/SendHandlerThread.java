/*
 * Turns handler messages into framed text commands and writes them to an output stream on the
 * handler's looper thread. handleMessage reads the bundle fields, maps msg.what to a command
 * number and calls sendData. sendData builds a '#'-separated string with splitSendData_new,
 * encodes it as UTF-8 and frames it. Failures go to Command's mReceiveDataCallBack.onError with
 * the sequence number and a code: 3 for a missing payload, 4 for an encoding failure and 5 for a
 * write error.
 */
package com.huawei.android.ttshare.magicbox;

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

	private final String	TAG	= "network";

	private final Context	mContext;
	private OutputStream	mSendThreadStream;

	/**
	 * Marker byte written before the length; tail is the frame's last byte.
	 */
	private byte	head	= -1;

	private byte	tail	= -2;

	public SendHandlerThread(Looper looper, Context context, OutputStream outputStream) {
		super(looper);
		LogUtil.d(TAG, "SendHandlerThread.java.....SendHandlerThread()....enter");
		mContext = context;
		mSendThreadStream = outputStream;
	}

	public void setSendThreadOutputStream(OutputStream outputStream) {
		LogUtil.d(TAG,
		        "SendHandlerThread.java.....setSendThreadOutputStream()....enter");
		mSendThreadStream = outputStream;
	}

	@SuppressLint("NewApi")
	public void handleMessage(Message msg) {
		LogUtil.d(TAG, "SendHandlerThread.java.....handleMessage()....enter");

		int param_commandId = -1;
		int param_command = -1;
		int param_mimeType = -1;
		String param_uid = null;
		String param_username = null;
		String param_indata = null;
		String param_browserType = null;

		// Absent keys fall back to -1 or null, and these values later decide which fields
		// splitSendData_new appends.
		Bundle info = msg.getData();
		param_commandId = info.getInt("commandId", -1);
		param_mimeType = info.getInt("mimeType", -1);
		param_uid = info.getString("uid", null);
		param_username = info.getString("username", null);
		param_indata = info.getString("inData", null);
		param_browserType = info.getString("browserType", null);

		// Only the listed values are passed on; any other what leaves the command as -1, which
		// yields just the sequence followed by a -1 header.
		switch (msg.what) {
		case 1:
			param_command = 1;
			break;

		case 2:
			param_command = 2;
			break;

		case 3:
			param_command = 3;
			break;

		case 4:
			param_command = 4;
			break;

		case 5:
			param_command = 5;
			break;

		case 10:
			param_command = 10;
			break;

		case 11:
			param_command = 11;
			break;

		case 12:
			param_command = 12;
			break;

		case 13:
			param_command = 13;
			break;

		case 14:
			param_command = 14;
			break;

		case 15:
			param_command = 15;
			break;

		case 17:
			param_command = 17;
			break;

		case 18:
			param_command = 18;
			break;

		case 21:
			param_command = 21;
			break;

		case 25:
			param_command = 25;
			break;

		case 26:
			param_command = 26;
			break;

		case 27:
			param_command = 27;
			break;

		case 28:
			param_command = 28;
			break;

		case 29:
			param_command = 29;
			break;
		
		default:
			break;
		}
		sendData(param_commandId, param_command, param_uid, param_username, param_indata, param_mimeType, param_browserType);
	}

	private boolean sendData(int seq, int cmd, String uid, String username, String inData, int mimeType, String browserType) {
		String sendData = this.splitSendData_new(seq, cmd, uid, username, inData, mimeType, browserType);
		LogUtil.d(TAG, "---> sendData = " + sendData);
		if ( null == sendData ) {
			Command.getInstance(mContext).mReceiveDataCallBack.onError(seq, 3);
			return false;
		}

		try {
			byte[] tempBuf = sendData.getBytes("UTF-8");
			int cmdLen = tempBuf.length;
			// Four extra bytes hold the head, two length bytes and the tail.
			byte[] sendBuf = new byte[tempBuf.length + 4];
			sendBuf[0] = this.head;
			// The length goes out big-endian in two bytes; for example, 300 bytes gives 0x01 then
			// 0x2C. Only the low 16 bits of the length are written.
			for (int i = 0; i < 2; i++) { // set data length
				sendBuf[i + 1] = (byte) (cmdLen >> ((1 - i) * 8));
			}

			for (int i = 0; i < tempBuf.length; i++) { // set data content
				sendBuf[i + 3] = tempBuf[i];
			}
			sendBuf[tempBuf.length + 3] = this.tail; // set tail-byte
			mSendThreadStream.write(sendBuf);
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
			LogUtil.d(TAG,
			        "SendHandlerThread.java........UnsupportedEncodingException");
			Command.getInstance(mContext).mReceiveDataCallBack.onError(seq, 4);
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			Command.getInstance(mContext).mReceiveDataCallBack.onError(seq, 5);
			return false;
		}
		LogUtil.d(TAG,
		        "SendHandlerThread.java.....produceCmdStr()....leave");
		return true;
	}
	
	/**
	 * The result always starts with seq and cmd, each followed by '#', and further fields depend
	 * on the command; for example, seq 7, cmd 5 and uid "a" give "7#5#a#". Commands that need
	 * inData return null when it is missing, and the others never return null. A null uid or
	 * username is appended as the text null.
	 */
	private String splitSendData_new(int seq, int cmd, String uid,
	        String username, String inData, int mimeType, String browserType) {
		StringBuffer tempBuff = new StringBuffer();
		tempBuff.append(Integer.toString(seq) + "#");
		tempBuff.append(Integer.toString(cmd) + "#");
		switch (cmd) {
		case 3:
			if ( null == inData ) {
				return null;
			}
			tempBuff.append(inData);
			break;

		case 4:
			tempBuff.append(username + "#");
			if ( null == inData ) {
				return null;
			}
			tempBuff.append(inData);
			break;

		case 5:
			tempBuff.append(uid + "#");
			break;

		case 25:
			tempBuff.append(uid + "#");
			if ( null == inData ) {
				return null;
			}
			tempBuff.append(inData + "#");
			tempBuff.append(username);
			break;

		case 13:
		case 14:
		case 15:
		case 21:
		case 29:
			tempBuff.append(uid + "#");
			tempBuff.append(username + "#");
			// mimeType is optional and -1 omits it; for example, "7#13#a#b#x" compared with
			// "7#13#a#b#2#x".
			if (mimeType != -1) {
				tempBuff.append(Integer.toString(mimeType) + "#");
			}
			if ( null == inData ) {
				return null;
			}
			tempBuff.append(inData);
			break;

		case 17:
		case 18:
			tempBuff.append(uid + "#");
			if (mimeType != -1) {
				tempBuff.append(Integer.toString(mimeType) + "#");
			}
			if ( null == inData ) {
				return null;
			}
			tempBuff.append(inData);
			break;

		case 10:
		case 11:
		case 12:
		case 28:
			tempBuff.append(uid + "#");
			tempBuff.append(username + "#");
			if (mimeType != -1) {
				// browserType is sent only together with a mimeType; with mimeType -1 the string
				// ends after the '#' following username.
				tempBuff.append(Integer.toString(mimeType) + "#" + browserType);
			}
			break;

		default:
			break;
		}
		return tempBuff.toString();
	}
}
