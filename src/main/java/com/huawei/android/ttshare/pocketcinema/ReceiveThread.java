/*
 * Polls a socket input stream and hands every chunk it reads to the parsing thread through
 * Command's shared mDataReceiveList. Each pass reads whatever available() reports, appends a copy
 * under Command.receiveDataLock, then sleeps 20 ms. No framing is done here, so one chunk may hold
 * part of a frame or several frames.
 */
package com.huawei.android.ttshare.pocketcinema;

import android.content.Context;

import com.huawei.android.ttshare.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ReceiveThread extends Thread {

    private final String TAG = "PocketCinemaReceiveThread";

    private InputStream mReceThreadStream = null;
    private Context mContext;
    /**
     * Run flag despite its name: true keeps the loop going. It is volatile, so the value set by
     * stopRecevThread is seen by the running loop.
     */
    private volatile boolean isReceThreadExit = true;

    public ReceiveThread(Context context, InputStream socketstream) {
        LogUtil.d(TAG, "ReceiveThread.java.....ReceiveThread()....enter");
        mContext = context;
        mReceThreadStream = socketstream;
    }

    /**
     * Set the receive thread input stream.
     * 
     * @param input
     *            inputStream
     */
    public void setReceThreadInputStream(InputStream input) {
        LogUtil.d(TAG, "ReceiveThread.java.....setReceThreadInputStream()....enter");
        // The loop reads this field on every pass, so a new stream takes effect on a later pass,
        // and null ends the loop.
        mReceThreadStream = input;
    }

    @Override
    public void run() {

        LogUtil.d(TAG, "ReceiveThread.java..........startReceiveData()........enter");
        int n = 0;
        int length;
        while (this.isReceThreadExit) {
            // A missing stream ends the thread instead of waiting for one.
            if (null == mReceThreadStream) {
                LogUtil.d(TAG, "mReceThreadStream == null..........");
                break;
            }

            try {

                // read is called only when bytes are already buffered; an IOException is logged
                // and polling continues.
                if (mReceThreadStream.available() > 0) {

                    length = mReceThreadStream.available();
                    byte[] buf = new byte[length];

                    n = mReceThreadStream.read(buf, 0, length);
                    LogUtil.d(TAG, "ReceiveThread.java..........startReceiveData()........now recev data len = "
                            + length + "n = " + n);

                    synchronized (Command.receiveDataLock) {

                        LogUtil.d(TAG, "synchronized (Command.receiveDataLock)......");

                        if (null == Command.getInstance(mContext).mDataReceiveList) {
                            Command.getInstance(mContext).mDataReceiveList = new ArrayList<byte[]>();
                        }

                        Command.getInstance(mContext).mDataReceiveList.add(buf.clone());
                    }
                    LogUtil.d(TAG, "mDataReceiveList.size = "
                            + Command.getInstance(mContext).mDataReceiveList.size());
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.d(TAG, "ReceiveThread.java..........startReceiveData()........receiveData IOException "
                        + e.toString());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Clears the flag; the loop exits at its next check, after at most one more read and sleep.
     */
    public void stopRecevThread() {
        isReceThreadExit = false;
    }

}
