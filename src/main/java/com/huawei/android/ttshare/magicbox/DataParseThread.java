/*
 * Runs a polling loop that takes byte chunks off Command's shared receive list, cuts them into
 * frames that start with 0xFF and end with 0xFE, checks each frame's length field, and hands valid
 * frames to Command's receive callback. Each pass of run removes at most one chunk under
 * Command.receiveDataLock, parses it outside the lock, drains mNetDataList and then sleeps 100 ms.
 * parseData keeps a frame that spans chunks in remainData and scandatabytenum, so chunks must be
 * fed in arrival order from this single thread. The loop ends once stopDataParseThread clears
 * mIsThreadRun and the current pass finishes.
 */
package com.huawei.android.ttshare.magicbox;

import android.content.Context;

import com.huawei.android.ttshare.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 从 Command 的接收列表中取出网络数据，按 0xFF 开头、0xFE 结尾拆分成数据包，
 * 校验长度后通过回调交给 Command。
 */
public class DataParseThread extends Thread {

    /**
     * Complete frames cut out by parseData and waiting for checkBytes. Only run and parseData
     * touch it, both on this thread.
     */
    private List<byte[]> mNetDataList;

    private boolean mIsThreadRun = false;

    public static final String TAG = "DataParseThread";

    private Context mContext;

    private byte[] tempdatas = null;

    /**
     * Bytes of a frame whose 0xFE has not arrived yet. An empty array, never null here, means no
     * frame is in progress, and that choice decides which branch parseData takes.
     */
    private byte[] remainData = null;

    /**
     * Carried over between calls, so the more-than-ten-bytes rule for the end marker still holds
     * across chunk boundaries.
     */
    private int scandatabytenum = 0;//0xFE前面的所有字节数，包括0xFF
    
    /**
     * 
     * info: 构造函数
     *
     * @param context
     */
    public DataParseThread(Context context)
    {
        mIsThreadRun = true;
        mContext = context;
        mNetDataList = new ArrayList<byte[]>();
        remainData = new byte[0];
    }

    @Override
    public void run() {
        while (mIsThreadRun) {

            // 确保接收列表已创建
            if (Command.getInstance(mContext).mDataReceiveList == null) {
                Command.getInstance(mContext).mDataReceiveList = new ArrayList<byte[]>();
            }

            byte[] tmpBytes = null;

            // 与接收线程共用 Command.receiveDataLock
            synchronized (Command.receiveDataLock) {
                // Only one chunk is taken per pass, so a backlog drains at most one chunk every
                // 100 ms or more.
                if (Command.getInstance(mContext).mDataReceiveList.size() > 0) {
                    LogUtil.d(TAG, "mDataReceiveList.size() = "
                            + Command.getInstance(mContext).mDataReceiveList.size());
                    tmpBytes = Command.getInstance(mContext).mDataReceiveList.get(0);
                    // List中删除该元素
                    Command.getInstance(mContext).mDataReceiveList.remove(0);
                    LogUtil.d(TAG, "tmpBytes.size = " + tmpBytes.length);
                }
            }
            if (tmpBytes != null) {
                parseData(tmpBytes);
            }

            // 校验数据，依次取出列表头部的数据包直到列表为空
            while (!mNetDataList.isEmpty()) {
                LogUtil.d(TAG, ".............");
                byte[] bytes = mNetDataList.get(0);
                LogUtil.d(TAG, "start check datas, bytes.size = " + bytes.length);
                // A valid frame goes to the callback as a copy. A frame whose length field
                // disagrees with its size is dropped without any notice.
                if (checkBytes(bytes)) {
                    byte[] d0 = new byte[bytes.length];
                    d0 = bytes.clone();
                    mNetDataList.remove(0);
                    Command.getInstance(mContext).mReceiveDataCallBack.onSuccessed(d0);
                } else {
                    mNetDataList.remove(0);
                }
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 
     * info: 检查数据报是否正确
     *
     * @param datas
     * @return
     */
    private boolean checkBytes(byte[] datas) {

        boolean result = false;

        int dataslength = datas.length;
        // The byte 0xFF widens to -1L, so this is true for the start marker. The test only logs
        // and does not change the result.
        if (datas[0] == 0xFFFFFFFFFFFFFFFFL && datas[dataslength - 1] == -2) {

            LogUtil.d(TAG, " the datas contains prefix and suffix.");
        }
        //total length
        int retDataLen = 0;

        // Bytes 1 to 4 form a big-endian value. For 00 00 00 0A, the shifts of 24, 16, 8 and 0
        // give 10. Frames from parseData are at least 12 bytes long, so these indices always
        // exist.
        for (int j = 0; j < Contents.CMD_RET_DATA_LEN_BYTES; j++) {
            LogUtil.d(TAG, "DataParse.java.......checkBytes()....pInData = "
                    + (datas[j + 1] & 0xFF));
            retDataLen |= (datas[j + 1] & 0xFF) << ((Contents.CMD_RET_DATA_LEN_BYTES - j - 1) * 8);
        }

        LogUtil.d(TAG, "retDataLen = " + retDataLen + ", datas.length = " + datas.length);

        // A length value of 10 therefore needs a 16-byte frame. A top length byte of 0x80 or more
        // makes the value negative, and a negative value never matches.
        if (retDataLen + 1 + Contents.CMD_RET_DATA_LEN_BYTES + 1 == datas.length) {
            LogUtil.d(TAG, "checkbytes success.......");
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    ///解析获得的字节流数组
    private void parseData(byte[] pInData) {

        int inDataLen = pInData.length;

        LogUtil.d(TAG, "DataParse.java.......parseData()....inDataLen = " + inDataLen);

        if (0 == inDataLen) {
            return;
        }

        int i = 0;

        // With no frame in progress, every byte before the first 0xFF is skipped.
        if (remainData.length == 0) {
            while (i < inDataLen) {

                // 0xFF 包头
                if (-1 == pInData[i]) {

                    scandatabytenum = 0;

                    // 查找 0xFE 包尾
                    int j;
                    for (j = i; j < inDataLen; j++) {
                        // The end marker counts only once more than ten bytes have been scanned
                        // from the 0xFF. The earliest possible end is therefore 11 bytes after the
                        // prefix, making every frame at least 12 bytes long.
                        if (scandatabytenum > 10 && -2 == pInData[j]) {
                            break;
                        }
                        scandatabytenum++;
                    }

                    // 没有找到包尾，保存剩余数据等待后续数据
                    if (j == inDataLen) {
                        int tempLength = inDataLen - i;
                        remainData = new byte[tempLength];
                        int copyLength = 0;
                        while (i < inDataLen) {
                            remainData[copyLength] = pInData[i];
                            i++;
                            copyLength++;
                        }
                        return;
                    }

                    scandatabytenum = 0;

                    int tempLength = j - i + 1;

                    remainData = new byte[tempLength];

                    for (int n = 0; i < j + 1; i++, n++) {
                        remainData[n] = pInData[i];
                    }

                    if (null == mNetDataList) {
                        mNetDataList = new ArrayList<byte[]>();
                    }
                    mNetDataList.add(remainData);
                    remainData = new byte[0];

                    // Bytes after the end marker are copied and parsed by a recursive call, so a
                    // chunk holding several frames recurses once per further frame.
                    if (j + 1 != inDataLen) {
                        int remainLength = inDataLen - j - 1;
                        tempdatas = new byte[remainLength];
                        int m = 0;
                        for (int x = j + 1; x < inDataLen; x++, m++) {
                            tempdatas[m] = pInData[x];
                        }
                        parseData(tempdatas.clone());
                        return;
                    }
                    return;

                } else {
                    i++;
                    continue;
                }
            }
        } else {
            while (i < inDataLen) {
                // 0xFE 包尾
                if (scandatabytenum > 10 && -2 == pInData[i]) {
                    int remainlength = remainData.length;
                    tempdatas = new byte[remainlength];
                    tempdatas = remainData.clone();

                    int newremainlength = remainlength + i + 1;

                    remainData = new byte[newremainlength];
                    int copyLength = 0;
                    for (int m = 0; m < remainlength; m++) {
                        remainData[m] = tempdatas[m];
                        copyLength++;
                    }

                    int j = 0;
                    while (copyLength < newremainlength) {

                        remainData[copyLength] = pInData[j];
                        copyLength++;
                        j++;
                    }

                    if (null == mNetDataList) {
                        mNetDataList = new ArrayList<byte[]>();
                    }
                    mNetDataList.add(remainData);
                    remainData = new byte[0];

                    if (i + 1 != inDataLen) {
                        int remainLength = inDataLen - i - 1;
                        tempdatas = new byte[remainLength];
                        j = i + 1;
                        int m = 0;
                        while (j < inDataLen) {
                            tempdatas[m] = pInData[j];
                            j++;
                            m++;
                        }
                        parseData(tempdatas.clone());
                        return;
                    }
                    return;
                } else {
                    scandatabytenum++;
                    i++;
                }
            }
        }

        // 未找到完整数据包，把本次数据追加到剩余数据后面
        int remainlength = remainData.length;
        // Reached only when this chunk completed no frame. Then i equals inDataLen, so the whole
        // chunk is appended to remainData for the next call.
        tempdatas = new byte[remainlength];
        tempdatas = remainData.clone();

        int newRemainlength = remainlength + i;

        remainData = new byte[newRemainlength];

        //copy socketData length
        int copyLength = 0;
        for (copyLength = 0; copyLength < remainlength; copyLength++) {
            remainData[copyLength] = tempdatas[copyLength];
        }

        //copy remaindData length
        int j = 0;
        while (copyLength < newRemainlength) {

            remainData[copyLength] = pInData[j];
            copyLength++;
            j++;
        }
    }

    /**
     * Only clears the flag. The loop exits after its current pass and its sleep, and any data
     * still in the lists is never parsed.
     */
    public void stopDataParseThread() {
        mIsThreadRun = false;
    }
}
