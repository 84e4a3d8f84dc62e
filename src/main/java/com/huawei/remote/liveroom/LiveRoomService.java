/*
 * Lets other processes send key events through a bound service. The binder it returns forwards
 * each sendKeyEvent to the shared LiveRoom instance. onBind sets the context used to get that
 * instance, and clients can only reach the binder after onBind returns it.
 */
package com.huawei.remote.liveroom;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class LiveRoomService extends Service {
    private static String TAG = "LiveRoomService";

    LiveRoom mLiveRoom = null;
    Context mContext = null;

    private ServiceBinder serviceBinder = new ServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        mContext = getApplicationContext();
        return serviceBinder;
    }

    public class ServiceBinder extends ILiveRoom.Stub {
        @Override
        public void sendKeyEvent(int keycode, int value) throws RemoteException {
            // The instance is fetched on every call with a null handler, so null is also passed as
            // the handler to an instance that already exists.
            mLiveRoom = LiveRoom.getInstance(mContext, null);
            if (null != mLiveRoom) {
                mLiveRoom.sendKeyEvent(keycode, value);
                Log.i(TAG, "keycode=" + keycode + " action=" + value);
            }
        }
    }
}
