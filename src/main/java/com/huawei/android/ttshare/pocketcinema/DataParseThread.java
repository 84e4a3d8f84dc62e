/*
 * Runs a polling worker that turns raw received chunks into framed messages. Each pass takes at
 * most one chunk from the list that Command shares with the receiving thread, under
 * Command.receiveDataLock. parseData splits the chunk into frames that begin with 0xFF and end
 * with 0xFE, and keeps any unfinished frame in remainData for the next chunk. Each queued frame is
 * then checked by checkBytes. A frame whose length field matches is handed to Command's
 * mReceiveDataCallBack, and any other frame is dropped. mNetDataList, remainData and
 * scandatabytenum are touched only from this thread's run loop.
 */
package com.huawei.android.ttshare.pocketcinema;

import android.content.Context;

import com.huawei.android.ttshare.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DataParseThread extends Thread {
    public static final String TAG = "PocketCinemaDataParseThread";
    /**
     * Loop flag, set true at construction and cleared by stopDataParseThread; run checks it once
     * per pass.
     */
    private boolean mIsThreadRun = false;
    private Context mContext;
    /**
     * Scratch buffer for copies inside parseData; each use overwrites it before reading, so
     * nothing in it carries between calls.
     */
    private byte[] tempdatas = null;
    /**
     * Bytes of a frame whose 0xFE end has not arrived yet. Zero length means no frame is pending,
     * and parseData uses that to choose between looking for a 0xFF start and looking for a 0xFE
     * end.
     */
    private byte[] remainData = null;
    /**
     * Complete frames cut out by parseData, waiting to be length-checked in arrival order.
     */
    private List<byte[]> mNetDataList;
    /**
     * Number of bytes counted since the current frame's 0xFF. It is carried across chunks so that
     * an end byte counts only once more than 10 bytes have been seen.
     */
    private int scandatabytenum = 0;

    public DataParseThread(Context context) {
        mIsThreadRun = true;
        mContext = context;
        mNetDataList = new ArrayList<byte[]>();
        // Starts empty so the first chunk is searched for a 0xFF start byte.
        remainData = new byte[0];
    }

    @Override
    public void run() {
        while (mIsThreadRun) {

            byte[] tmpBytes = null;

            if (Command.getInstance(mContext).mDataReceiveList == null) {
                Command.getInstance(mContext).mDataReceiveList = new ArrayList<byte[]>();
            }

            // Only one chunk is taken per pass, and it is removed while holding the same lock the
            // receiving thread holds when appending.
            synchronized (Command.receiveDataLock) {
                if (Command.getInstance(mContext).mDataReceiveList.size() > 0) {
                    LogUtil.d(TAG, "mDataReceiveList.size() = "
                            + Command.getInstance(mContext).mDataReceiveList.size());
                    tmpBytes = Command.getInstance(mContext).mDataReceiveList.get(0);
                    Command.getInstance(mContext).mDataReceiveList.remove(0);
                    LogUtil.d(TAG, "tmpBytes.size = " + tmpBytes.length);
                }
            }

            if (tmpBytes != null) {
                parseData(tmpBytes);
            }

            byte[] bytes;
            // All frames found so far are drained before sleeping, so a chunk carrying several
            // frames is delivered in a single pass.
            while (mNetDataList.size() > 0) {
                LogUtil.d(TAG, ".............");
                bytes = mNetDataList.get(0);
                LogUtil.d(TAG, "start check datas, bytes.size = " + bytes.length);
                if (checkBytes(bytes)) {
                    byte[] bs = new byte[bytes.length];
                    // The callback gets a copy, not the array held in the list.
                    byte[] result = bytes.clone();
                    mNetDataList.remove(0);
                    Command.getInstance(mContext).mReceiveDataCallBack.onSuccessed(result);
                } else {
                    mNetDataList.remove(0);
                }

            }

            try {
                // The fixed 20 ms pause bounds the polling rate. An interrupt is only logged, and
                // the loop keeps going while mIsThreadRun is true.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts a frame only when its declared payload length plus 6 framing bytes (0xFF, four
     * length bytes, 0xFE) equals its real size. Example: bytes 1..4 of 00 00 00 07 give retDataLen
     * 7, so only a 13-byte frame passes. The start and end markers are only logged here, not
     * required. A first length byte of 0x80 or more makes retDataLen negative, so the check fails.
     */
    private boolean checkBytes(byte[] datas) {
        int i = 0;
        int retDataLen = 0;
        int dataslength = datas.length;

        // A shorter frame cannot hold the marker and length bytes, and the loop below would read
        // past it.
        if (dataslength < 6) {
            return false;
        }

        if ((datas[0] == (byte) 0xFF) && (datas[dataslength - 1] == (byte) 0xFE)) {
            LogUtil.d(TAG, " the datas contains prefix and suffix.");
        }

        // bytes 1..4 hold the big-endian payload length
        for (i = 0; i < 4; i++) {
            LogUtil.d(TAG, "DataParse.java.......checkBytes()....pInData = "
                    + (datas[i + 1] & 0xFF));
            retDataLen = retDataLen | ((datas[i + 1] & 0xFF) << ((4 - i - 1) * 8));
        }

        LogUtil.d(TAG, "retDataLen = " + retDataLen + ", datas.length = " + datas.length);

        if (retDataLen + 6 == datas.length) {
            LogUtil.d(TAG, "checkbytes success.......");
            return true;
        }
        return false;
    }

    /**
     * Cuts frames out of one chunk and recurses on whatever follows each completed frame. With
     * nothing pending, bytes before a 0xFF are passed over, and the frame ends at the first 0xFE
     * seen after more than 10 counted bytes, so a frame is at least 12 bytes long. With a frame
     * pending, the count continues from the earlier chunk, and the end byte completes remainData.
     */
    private void parseData(byte[] pInData) {

        int i;
        int j;
        int inDataLen = 0;
        inDataLen = pInData.length;
        LogUtil.d(TAG, "DataParse.java.......parseData()....inDataLen = " + inDataLen);

        if (inDataLen == 0) {
            return;
        }

        for (i = 0; i < inDataLen; i++) {

            if (remainData.length == 0) {
                if ((byte) 0xFF == pInData[i]) {
                    scandatabytenum = 0;
                    // Example: a 0xFF at i=3 means a 0xFE cannot end the frame before j=14, where
                    // the count has reached 11.
                    for (j = i; j < inDataLen; j++) {
                        if ((scandatabytenum > 10) && ((byte) 0xFE == pInData[j])) {
                            break;
                        }
                        scandatabytenum++;
                    }

                    // Running off the end leaves scandatabytenum equal to the number of bytes
                    // saved, and the pending branch keeps counting from there.
                    if (j == inDataLen) {
                        // frame end not found yet, keep the partial frame.
                        remainData = new byte[j - i];
                        for (int k = 0; i < j; i++, k++) {
                            remainData[k] = pInData[i];
                        }
                        return;
                    }

                    scandatabytenum = 0;
                    remainData = new byte[j - i + 1];
                    for (int k = 0; i < j + 1; i++, k++) {
                        remainData[k] = pInData[i];
                    }

                    if (mNetDataList == null) {
                        mNetDataList = new ArrayList<byte[]>();
                    }

                    mNetDataList.add(remainData);
                    remainData = new byte[0];

                    // Bytes after the end marker may start the next frame, so they are parsed as a
                    // fresh chunk.
                    if ((j + 1) != inDataLen) {
                        tempdatas = new byte[inDataLen - j - 1];
                        for (int k = 0, m = j + 1; k < (inDataLen - j - 1); k++, m++) {
                            tempdatas[k] = pInData[m];
                        }
                        parseData(tempdatas.clone());
                    }
                    return;
                }
            } else {

                // Example: 5 bytes pending (count 5) and a 0xFE at index 8 of the new chunk. The
                // count is 13 at that index, so the frame becomes the 5 old bytes plus indexes
                // 0..8, 14 bytes in all, and index 9 onward is parsed again.
                if ((scandatabytenum > 10) && ((byte) 0xFE == pInData[i])) {

                    int remainlength = 0;

                    remainlength = remainData.length;
                    tempdatas = new byte[remainlength];
                    tempdatas = remainData.clone();

                    remainData = new byte[remainlength + i + 1];
                    int m;
                    for (m = 0; m < remainlength; m++) {
                        remainData[m] = tempdatas[m];
                    }

                    int k = 0;
                    while (m < (remainlength + i + 1)) {
                        remainData[m] = pInData[k];
                        m++;
                        k++;
                    }

                    if (mNetDataList == null) {
                        mNetDataList = new ArrayList<byte[]>();
                    }

                    mNetDataList.add(remainData);
                    remainData = new byte[0];

                    if ((i + 1) != inDataLen) {
                        tempdatas = new byte[inDataLen - i - 1];
                        for (int n = 0, l = i + 1; n < (inDataLen - i - 1); n++, l++) {
                            tempdatas[n] = pInData[l];
                        }
                        parseData(tempdatas.clone());
                    }
                    return;
                }

                scandatabytenum++;
            }
        }

        // no complete frame in this chunk, append its bytes to the pending data.
        int remainlength = remainData.length;
        tempdatas = new byte[remainlength];
        tempdatas = remainData.clone();

        // The loop ran to the end here, so i equals inDataLen and the whole chunk is appended.
        remainData = new byte[remainlength + i];

        int m;
        for (m = 0; m < remainlength; m++) {
            remainData[m] = tempdatas[m];
        }

        int k = 0;
        while (m < (remainlength + i)) {
            remainData[m] = pInData[k];
            m++;
            k++;
        }

        return;
    }

    /**
     * Only clears the flag; the thread finishes its current pass, including the 20 ms sleep,
     * before run returns.
     */
    public void stopDataParseThread() {
        mIsThreadRun = false;
    }

}
