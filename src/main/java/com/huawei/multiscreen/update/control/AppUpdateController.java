/*
 * Limits how often a version check may run by storing the time of the last check through PreUtil
 * and comparing it with the current clock.
 */
package com.huawei.multiscreen.update.control;

import android.content.Context;

import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.multiscreen.update.util.PreUtil;

public class AppUpdateController
{

    private static final String TAG = "AppUpdateController";

    private long mLastTime = -1;

    private PreUtil mUtil = null;

    /**
     * Loads the saved timestamp once; -1 marks that no timestamp was stored.
     */
    private AppUpdateController(Context context)
    {
        mUtil = new PreUtil(context);
        if (mUtil.containsKey())
        {
            mLastTime = mUtil.getLong();
        }
        else
        {
            mLastTime = -1;
        }
    }

    /**
     * Each call builds a fresh instance that rereads preferences, so instances share state only
     * through the stored value.
     */
    public static AppUpdateController getUpdateController(Context context)
    {
        return new AppUpdateController(context);
    }

    public void record()
    {
        if (null != mUtil)
        {
            LogUtil.d(TAG, "<<===record===>> lasttime = " + mLastTime
                    + " <begin>");
            // The stored value is wall-clock milliseconds, which is why enableCheckVersion
            // measures against System.currentTimeMillis.
            mLastTime = System.currentTimeMillis();
            mUtil.saveLong(mLastTime);
            LogUtil.d(TAG, "<<===record===>> lasttime = " + mLastTime
                    + " <end>");
        }
    }

    public boolean enableCheckVersion()
    {
        if (mLastTime > 0L)
        {
            // 1000*60*60*12 = 43,200,000 ms; the test is strict, so exactly 12 hours after
            // record() still returns false, while a missing or non-positive timestamp allows a
            // check at once.
            if ((System.currentTimeMillis() - mLastTime) > (1000 * 60 * 60 * 12))// 12小时检查一次

            {
                return true;
            }

            return false;
        }
        return true;
    }

}
