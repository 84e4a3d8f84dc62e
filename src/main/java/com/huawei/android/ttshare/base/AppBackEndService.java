/*
 * Service, both started and bound, that asks the DLNA stack to search for devices every 10 seconds
 * from a background thread while that stack reports it is running. It learns the running state
 * through the DLNA service state listener it registers in onCreate and also registers for Wi-Fi
 * state through DLNAServiceManager. onDestroy undoes both registrations and stops the loop.
 * Clients that bind receive the service object itself through LocalBinder.
 */
package com.huawei.android.ttshare.base;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.huawei.android.ttshare.listener.DLNAServiceStateListener;
import com.huawei.android.ttshare.listener.ListenerManager;
import com.huawei.android.ttshare.util.DLNAServiceManager;
import com.huawei.android.ttshare.util.LogUtil;

public class AppBackEndService extends Service implements DLNAServiceStateListener {

    /**
     * Lets clients in the same process call the service directly after binding.
     */
    public class LocalBinder extends Binder {
        public AppBackEndService getService() {
            return AppBackEndService.this;
        }
    }

    private static final String TAG = "IShare.BackEndService";
    /**
     * Pause between searches in milliseconds, passed to SystemClock.sleep.
     */
    private static final int SLOT_RESEARCH_DEVICE = 10000;
    private boolean mLoopMSearch = true;
    private boolean mIsDLNARunning = false;

    private IBinder mBinder = new LocalBinder();

    @Override
    public void onCreate() {
        LogUtil.i(TAG, "onCreate-----");

        super.onCreate();
        DLNAServiceManager.registerForWifiState(this);
        ListenerManager.getInstance().addDLNAServiceStateListener(this);

        // The loop keeps sleeping even while DLNA is stopped, so the first search comes within one
        // period after onDLNAServiceStarted. Once onDestroy clears mLoopMSearch, the thread exits
        // after its current sleep ends, up to 10 seconds later.
        new Thread() {
            public void run() {
                while (mLoopMSearch) {
                    if (mIsDLNARunning) {
                        LogUtil.i(TAG, "M-Search-----");
                        DlnaUniswitch.getInstance().dlnaApiDmcSearchDevice();
                    }
                    SystemClock.sleep(SLOT_RESEARCH_DEVICE);
                }
            };
        }.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips both the logging and the super call.
        if (intent != null) {
            LogUtil.i(TAG, "onStartCommand-----$" + intent + "," + flags + "," + startId);
            super.onStartCommand(intent, flags, startId);
        }
        // 被系统杀死后不自动重启
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.i(TAG, "onBind-----$" + intent);
        return mBinder;
    }

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "onDestroy-----");
        // Stops the search thread at its next loop check.
        mLoopMSearch = false;
        DLNAServiceManager.unregisterForWifiState(this);
        ListenerManager.getInstance().removeDLNAServiceStateListener(this);
        super.onDestroy();
    }

    @Override
    public void onDLNAServiceStarted() {
        // Enables the device search in the background loop.
        mIsDLNARunning = true;
    }

    @Override
    public void onDLNAServiceChanging() {
    }

    @Override
    public void onDLNAServiceStopped() {
        // Pauses the search without ending the loop thread.
        mIsDLNARunning = false;
    }

}
