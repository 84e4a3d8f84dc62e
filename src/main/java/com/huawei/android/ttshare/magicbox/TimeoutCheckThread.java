/*
 * Every 10 seconds, scans Command's pending command map under Command.cmdlistLock and reports each
 * command older than 30 seconds through mReceiveDataCallBack.onError with code 0. The lock is held
 * while the callbacks run, so a callback must not wait on another thread that needs cmdlistLock.
 */
package com.huawei.android.ttshare.magicbox;

import android.content.Context;

import com.huawei.android.ttshare.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TimeoutCheckThread extends Thread {
	
	private static final String TAG = "TimeoutCheckThread";
	
	private static final int COMMANDTIMEOUT = 30 * 1000;
	
	private static final int SLEEPTIME = 10 * 1000;
	/**
	 * Reused scratch list of timed-out sequence numbers, cleared after each pass.
	 */
	private List<Integer> mTimeoutCmdSeq = null;
	private long mCheckStartTime = 0;
	private long mCheckEndTime = 0;
	private Context mContext = null;
	private boolean mIsThreadRun;
	public TimeoutCheckThread(Context context) {
		mContext = context;
		mIsThreadRun = true;
		mTimeoutCmdSeq = new ArrayList<Integer>();
	}
	
	@Override
	public void run() {
		while (mIsThreadRun) {
			mCheckStartTime = System.currentTimeMillis();
			synchronized (Command.cmdlistLock) {
				if (null != Command.getInstance(mContext).cmdList) {
					Set<Integer> keySet = Command.getInstance(mContext).cmdList.keySet();
					if (null != keySet) {
						if (null == mTimeoutCmdSeq) {
							mTimeoutCmdSeq = new ArrayList<Integer>();
						}
						for (Integer keyInteger : keySet) {
							Command.CommandDataNode cmdDataNode = Command.getInstance(mContext).cmdList.get(keyInteger);
							if (null != cmdDataNode) {
								long cmdStayTime = System.currentTimeMillis() - cmdDataNode.getCreateTime();
								// Age is measured from creation; for example, a command created
								// 35000 ms ago exceeds 30000 and is reported. With a 10 s pass
								// interval, reports arrive roughly 30 to 40 s after creation.
								if (COMMANDTIMEOUT < cmdStayTime) {
									LogUtil.d(TAG, "cmdcreatetime = " + cmdDataNode.getCreateTime() + ", cmdseq = " + cmdDataNode.getCommandSeq()
									        + ", cmdStayTime = " + cmdStayTime);
									mTimeoutCmdSeq.add(cmdDataNode.getCommandSeq());
								}
							}
						}
					}
				}
				for (Integer timout : mTimeoutCmdSeq) {
					LogUtil.d(TAG, "cmd timeout, timeout seq = " + timout);
					Command.getInstance(mContext).mReceiveDataCallBack.onError(timout, 0);
				}
				mTimeoutCmdSeq.clear();
			}
			mCheckEndTime = System.currentTimeMillis();
			LogUtil.d(TAG, "one check use time = " + (mCheckEndTime - mCheckStartTime));
			try {
				Thread.sleep(SLEEPTIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void stopTimeoutCheckThread() {
		// Takes effect only after the current sleep ends, so the thread may keep running for up to
		// 10 more seconds.
		mIsThreadRun = false;
	}
 }
