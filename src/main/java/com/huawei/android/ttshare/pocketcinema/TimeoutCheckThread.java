/*
 * Polls the pending command map of the Command singleton every 10 seconds and reports each command
 * older than 30 seconds through its error callback with code 0. The loop runs until
 * stopTimeoutCheckThread clears the run flag. The flag is checked only between passes, so the
 * thread ends after its current sleep, up to 10 seconds later.
 */
package com.huawei.android.ttshare.pocketcinema;

import android.content.Context;

import com.huawei.android.ttshare.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TimeoutCheckThread extends Thread {
    /** 线程标识 */
    private static final String TAG = "PocketCinemaTimeoutCheckThread";

    private boolean mIsThreadRun;

    private Context mContext;

    /** 命令超时检测 命令列表中的命令最长停留时间 */
    private static final int COMMANDTIMEOUT = 30000;

    /** 命令超时检测 线程每次检测时长 单位:ms */
    private static final int SLEEPTIME = 10000;

    /** 超时命令序列号 */
    private List<Integer> mTimeoutCmdSeq = null;

    private long mCheckStartTime = 0;

    private long mCheckEndTime = 0;

    public TimeoutCheckThread(Context ct) {
        mContext = ct;
        mIsThreadRun = true;
        mTimeoutCmdSeq = new ArrayList<Integer>();
    }

    @Override
    public void run() {
        while (mIsThreadRun) {
            mCheckStartTime = System.currentTimeMillis();
            if (Command.getInstance(mContext).cmdList != null) {
                Set<Integer> keySet = Command.getInstance(mContext).cmdList.keySet();
                if (keySet != null) {
                    if(null == mTimeoutCmdSeq){
                        mTimeoutCmdSeq = new ArrayList<Integer>();
                    }

                    for (Integer key : keySet) {
                        //找出所有已超时，尚未上报给上层的命令
                        Command.CommandDataNode cmdDataNode = Command.getInstance(mContext).cmdList.get(key);
                        if(null != cmdDataNode){
                            long currentTime = System.currentTimeMillis();
                            long cmdStayTime =  currentTime - cmdDataNode.getCreateTime();
                            // The test is strictly longer than 30000 ms. With a pass every 10 s, a
                            // command is first reported between about 30 and 40 s after it was
                            // created.
                            if(COMMANDTIMEOUT < cmdStayTime){
                                LogUtil.d(TAG, "cmdcreatetime = " + cmdDataNode.getCreateTime() + ", cmdseq = " + cmdDataNode.getCommandSeq() + ", cmdStayTime = " + cmdStayTime);
                                mTimeoutCmdSeq.add(cmdDataNode.getCommandSeq());
                            }
                        }
                    }
                }
            }

            //上报超时命令的错误信息
            for (Integer integer : mTimeoutCmdSeq) {
                LogUtil.d(TAG, "cmd timeout, timeout seq = " + integer);
                Command.getInstance(mContext).mReceiveDataCallBack
                        .onError(integer, 0);
            }

            mTimeoutCmdSeq.clear();
            mCheckEndTime = System.currentTimeMillis();
            // Measures only the scan and reporting; the 10 s sleep comes after, so passes start
            // about 10 s plus this time apart.
            LogUtil.d(TAG, "one check use time = " + (mCheckEndTime - mCheckStartTime));
            try {
                Thread.sleep(SLEEPTIME);
            } catch (InterruptedException e) {
                // An interruption is only logged and the loop goes on, so only
                // stopTimeoutCheckThread ends the thread.
                e.printStackTrace();
            }
        }
    }

    public void stopTimeoutCheckThread() {
        mIsThreadRun = false;
    }
};
