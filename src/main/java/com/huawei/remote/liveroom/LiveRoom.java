/*
 * Declares the remote-control API as abstract methods, with the constants callers share. The API
 * covers device discovery, connection, heartbeat, key, mouse, sensor and text input, Wi-Fi setup,
 * media playback and messaging to apps. getInstance hands out one process-wide LiveRoomImpl: it
 * creates it on the first call and updates its context and handler on later calls. A few concrete
 * overloads fill in defaults and forward to the abstract forms. The static version and debug
 * queries forward to LiveRoomImpl.
 */
package com.huawei.remote.liveroom;

import android.content.Context;
import android.os.Handler;

import com.huawei.remote.liveroom.impl.LiveRoomImpl;

import java.util.ArrayList;
import java.util.Map;

public abstract class LiveRoom {
    /**
     * Status codes with gaps in their numbering: 10, 14 to 19 and 21 to 29 are unused. Callers
     * that switch on these codes rely on every value being distinct.
     */
    public static final int MSG_WIFI_FAILED = 0;
    public static final int MSG_DISCOVER_FAILURE = 1;
    public static final int MSG_DISCOVER_SUCCESS = 2;
    public static final int MSG_CONNECT_FAILURE = 3;
    public static final int MSG_CONNECT_SUCCESS = 4;
    public static final int MSG_TARGET_NO_RESPONSE = 5;
    public static final int MSG_TARGET_ERROR = 6;
    public static final int MSG_HEART_BEAT_NORMAL = 7;
    public static final int MSG_HEART_BEAT_BREAK = 8;
    public static final int MSG_HEART_BEAT_STOP = 9;
    public static final int RESERVE_CHANNEL_SETUP_FAILED = 11;
    public static final int MSG_SHOW_SOFT_KEYBOARD = 12;
    public static final int MSG_POST_APP_CONTROL = 13;
    public static final int MSG_SERVER_NOT_SUPPORT = 20;
    public static final int MSG_WIFI_CONNECT_SSID_SUCCEED = 30;
    public static final int MSG_WIFI_CONNECT_SSID_FAIL = 31;
    public static final int MSG_INIT_MEDIAQ_WIFI_CONFIG = 32;
    public static final int MSG_WIFI_SETUP_WIZARD = 33;

    /**
     * Connection mode values. The mode passed to getInstance goes to the LiveRoomImpl constructor.
     */
    public static final int MODE_WIFI = 0;
    public static final int MODE_FE = 1;
    public static final int MODE_INFRAED_RAY = 2;
    public static final int MODE_BLUE_TOOTH = 3;
    public static final int MODE_3G = 4;

    public static final int KEYCODE_MOUSE_TOUCH_DOWN = 2011;
    public static final int KEYCODE_MOUSE_TOUCH_UP = 2012;

    /**
     * The single shared instance, guarded by the class lock because both getInstance overloads are
     * static synchronized.
     */
    private static LiveRoomImpl mLiveRoomImpl = null;

    /**
     * Creates the instance with mode 0 (MODE_WIFI) on first use. Later calls keep the existing
     * instance and only pass it the new context and handler.
     */
    public static synchronized LiveRoomImpl getInstance(Context ctx, Handler handler) {
        if (null == mLiveRoomImpl) {
            mLiveRoomImpl = new LiveRoomImpl(ctx, handler, 0);
        } else {
            mLiveRoomImpl.updateInstanceParameter(ctx, handler);
        }
        return mLiveRoomImpl;
    }

    /**
     * connectMode matters only on the call that creates the instance. Once the instance exists, a
     * different mode is ignored and only the context and handler are updated.
     */
    public static synchronized LiveRoomImpl getInstance(Context ctx, Handler handler, int connectMode) {
        if (null == mLiveRoomImpl) {
            mLiveRoomImpl = new LiveRoomImpl(ctx, handler, connectMode);
        } else {
            mLiveRoomImpl.updateInstanceParameter(ctx, handler);
        }
        return mLiveRoomImpl;
    }

    public abstract void registerListener(LiveRoomListener l);

    public abstract void searchDevicesByBroadcast();

    public abstract void searchDevices();

    public abstract void searchDevices(boolean mdns, int port);

    public abstract void searchDevices(String serverIp);

    public abstract void searchAirplayDevices(int nTimeOut);

    public abstract ArrayList<DeviceInfo> getDeviceList();

    public abstract void connectToDevice(int id);

    public abstract boolean connectToDevice(String serverIP);

    public abstract void connectToDeviceWithPassword(String serverIp, String password);

    @Deprecated
    public abstract void disconnectToDevice(String serverIp);

    public abstract void startHeartBeat();

    public abstract void stopHeartBeat();

    public abstract void setVolume(int value);

    public abstract int getVolume();

    public abstract void startApp(String keyname);

    public abstract void sendMouseEvent(int x, int y);

    public abstract void sendAbsMouseEvent(int x, int y, int event);

    public abstract void sendAbsMouseEvent(int x, int y, int width, int height, int event);

    /**
     * Forwards to the float form and casts the result back to int, which truncates toward zero. So
     * 2.9 becomes 2 and -2.9 becomes -2.
     */
    public int adjustTouchMouse(int arg) {
        return (int) adjustTouchMouse((float) arg);
    }

    public abstract float adjustTouchMouse(float arg);

    public abstract void sendReverseChannel();

    public abstract void sendKeyEvent(int keycode, int value);

    public abstract void sendKeyEvent(String ec, int value);

    public abstract void overrideTextEvent(String text);

    public abstract void insertTextEvent(String text);

    public abstract void gesturesToKeyEvent(int gesture, int value);

    public abstract void gesturesToKeyEvents(int gesture, int keycode, int value);

    public abstract void sendRawString(String str);

    /**
     * The three-value form sends t as 0.
     */
    public void sendSensorEvent(int x, int y, int z) {
        sendSensorEvent(x, y, z, 0);
    }

    public abstract void sendSensorEvent(int x, int y, int z, int t);

    public abstract void sendSensorEvent(int arcx, int arcy, int arcz, int angleX,
            int angleY, int angleZ);

    public abstract void setTerminalInfo(String key, String value);

    public abstract void setServerInfo(String key, String value);

    public abstract boolean installApk(byte[] apkbuf, int length, String packageName);

    public abstract void release();

    public abstract void updateInstanceParameter(Context context, Handler handler);

    public abstract void setAppFilter();

    public abstract ArrayList<WifiInfomation> getWifiSsid();

    public abstract void connectToSsid(String essid, String pwd,
            int encrypttype);

    public abstract Map<String, String> getWifiApConfiguration();

    public abstract void sendWifiConfiguration(String curApEssid,
            String curApPassword, int curApEncrypttype, boolean remenberCurApConf);

    public abstract DeviceInfo getCurrentDeviceInfo();

    public abstract String getAppVersion(String pkgname, int type);

    public abstract int getPosition();

    public abstract String getUrl(String url, int type);

    public abstract void setPlayState(String state,
            String sessionid);

    public abstract String getPlayState();

    public abstract void seekTo(int millisecond,
            String sessionid);

    public abstract void play(String url, int mode,
            String sessionid);

    public abstract int getPosition(String data,
            int type);

    /**
     * The short play, seekTo and setPlayState overloads fill in session id "defaultId" and, for
     * play, mode 0. So every call made without a session shares that one id.
     */
    public void play(String url) {
        play(url, "defaultId");
    }

    public void play(String url,
            String sessionId) {
        play(url, 0, sessionId);
    }

    public void play(String url, int mode) {
        play(url, mode, "defaultId");
    }

    public void seekTo(int millisecond) {
        seekTo(millisecond, "defaultId");
    }

    public void setPlayState(String state) {
        setPlayState(state, "defaultId");
    }

    /**
     * Static forwarders that need no instance.
     */
    public static String getVersion() {
        return LiveRoomImpl.getVersion();
    }

    public static String getDebugInfo() {
        return LiveRoomImpl.getDebugInfo();
    }

    public abstract void sendInfoToApp(String appname,
            String key, String value);

    public abstract void sendInfoToOTT(String key, String value);

    public abstract void sendInfoToGame(String key, String value);

    public abstract void sendInfoToIPTV(String key, String value);

    public abstract String getInfoFromApp(String appname,
            String key);

    public abstract String getInfoFromOTT(String key);

    public abstract String getInfoFromGame(String key);

    public abstract String getInfoFromIPTV(String key);

    public abstract void sendVoiceControl(String type, String data);

    public abstract String getTextInfo();

}
