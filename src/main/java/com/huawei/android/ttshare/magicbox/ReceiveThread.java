/*
 * Polls an input stream every 100 ms on its own thread and appends each chunk it reads to
 * Command's shared receive list under Command.receiveDataLock, so readers of that list must take
 * the same lock. The loop runs until stopRecevThread clears the flag or the stream is null.
 * setReceThreadInputStream can swap the stream while the loop runs.
 */
package com.huawei.android.ttshare.magicbox;

import android.content.Context;

import com.huawei.android.ttshare.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ReceiveThread extends Thread {

	private final String		TAG						= "network";

	private Context				mContext;
	private InputStream			mReceThreadStream;
	/**
	 * True means keep running; the field is volatile so the loop sees a stop call made from
	 * another thread.
	 */
	private volatile boolean	isReceThreadExit		= true;

	public ReceiveThread(Context context, InputStream inputStream) {
		LogUtil.d(TAG, "ReceiveThread.java.....ReceiveThread()....enter");
		mContext = context;
		mReceThreadStream = inputStream;
	}

	public void setReceThreadInputStream(InputStream inputStream) {
		LogUtil.d(TAG,
		        "ReceiveThread.java.....setReceThreadInputStream()....enter");
		mReceThreadStream = inputStream;
	}

	public void run() {
		LogUtil.d(TAG, "ReceiveThread.java..........startReceiveData()........enter");
		while (true == isReceThreadExit) {
			if ( null != mReceThreadStream ) {
				try{
					// Reading only what available() reports keeps read from blocking, so the stop
					// flag is rechecked about every 100 ms.
					if (mReceThreadStream.available() > 0) {
						int len = mReceThreadStream.available();
						byte[] buf = new byte[len];
						int n = mReceThreadStream.read(buf, 0, len);
						LogUtil.d(TAG, "ReceiveThread.java..........startReceiveData()........now recev data len = " + len
						        + "n = " + n);
						synchronized (Command.receiveDataLock) {
							LogUtil.d(TAG,
							        "synchronized (Command.receiveDataLock)......");
							// The list is created on first data, inside the lock.
							if ( null == Command.getInstance(mContext).mDataReceiveList )
								Command.getInstance(mContext).mDataReceiveList = new ArrayList<byte[]>();
							Command.getInstance(mContext).mDataReceiveList.add(buf.clone());
						}
						LogUtil.d(TAG, "mDataReceiveList.size = " + Command.getInstance(mContext).mDataReceiveList.size());
					}
				} catch (IOException e) {
					 e.printStackTrace();
					 LogUtil.d(TAG, "ReceiveThread.java..........startReceiveData()........receiveData IOException " + e.toString());
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			else{
				LogUtil.d(TAG, "mReceThreadStream == null..........");
				// A null stream ends the thread for good; setting a stream afterwards does not
				// restart it.
				break;
			}
		}
	}
	
	public void stopRecevThread(){
		isReceThreadExit = false;	
	}
}
