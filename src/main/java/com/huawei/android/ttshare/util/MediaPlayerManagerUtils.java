/*
 * Helpers for player screens. They find which device is playing a given media type, classify how a
 * screen was opened from its Intent, choose a rendering device to push playback to or pull it back
 * from, and map playback error codes to string resources. The push and pull flows read the
 * renderer map from DeviceManager and the last pushed device id from GlobalVariables. When the
 * choice is obvious they call the callback straight away; otherwise they show a DMRListPopupWindow
 * and report the user's pick through the callback. A shared static flag keeps a second list popup
 * from opening while one is shown, and the popup's dismiss listener clears it.
 */
package com.huawei.android.ttshare.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.PopupWindow;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.player.PlayingInfo;
import com.huawei.android.ttshare.ui.popup.DMRListPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaPlayerManagerUtils
{
    /**
     * The OPEN_TYPE values are what getOpenType returns.
     */
    public static final int OPEN_TYPE_NORMAL = 1;

    public static final int OPEN_TYPE_PLAYING = 2;

    public static final int OPEN_TYPE_AUTOPUSH = 3;

    public static final int OPEN_TYPE_EXPLORER = 4;

    public static final int OPEN_TYPE_LOCALE = 5;

    public static final String DEVICE_ID_NONE = "-2";

    /**
     * Passed by the short stopPushToOtherDevice overload, so that overload always hands back the
     * phone without showing a list.
     */
    private static final boolean DEFAULT_PULL_LOCALE = true;

    /**
     * Looks only at the first two playing entries and returns "-1" when neither has the requested
     * media type. If both match, the second wins. For example, with [audio on "3", video on "5"],
     * asking for "video" returns "5".
     */
    public static String getPlayingDevice(String mediaType)
    {
        String device = "-1";
        List<PlayingInfo> playingInfos = MediaPlayerManager.getInstance().getPlayingInfo();
        if (playingInfos != null && !playingInfos.isEmpty())
        {
            if (playingInfos.size() == 1)
            {
                PlayingInfo tempPlayingInfo = playingInfos.get(0);
                if (tempPlayingInfo.getPlayListItemInfo() != null && mediaType.equals(tempPlayingInfo.getPlayListItemInfo().getItemMediaType()))
                {
                    device = tempPlayingInfo.getDeviceId();
                }
            }
            else
            {
                PlayingInfo tempPlayingInfo = playingInfos.get(0);
                if (tempPlayingInfo.getPlayListItemInfo() != null && mediaType.equals(tempPlayingInfo.getPlayListItemInfo().getItemMediaType()))
                {
                    device = tempPlayingInfo.getDeviceId();
                }

                tempPlayingInfo = playingInfos.get(1);
                if (tempPlayingInfo.getPlayListItemInfo() != null && mediaType.equals(tempPlayingInfo.getPlayListItemInfo().getItemMediaType()))
                {
                    device = tempPlayingInfo.getDeviceId();
                }
            }

        }
        return device;
    }

    /**
     * Checks are made in order: IS_FROM_PLAYING true gives PLAYING; otherwise any data URI gives
     * EXPLORER. Otherwise a CHOICED_DEVICE_ID of "-1" gives LOCALE, any other non-empty id gives
     * AUTOPUSH, and a missing or empty id leaves NORMAL.
     */
    public static int getOpenType(Intent intent)
    {
        int ret=OPEN_TYPE_NORMAL;

        if(intent.getBooleanExtra("IS_FROM_PLAYING", false)){
            ret = OPEN_TYPE_PLAYING;
        } else if(intent.getDataString() != null){
            ret = OPEN_TYPE_EXPLORER;
        } else {
            String choicedDevice = intent.getStringExtra("CHOICED_DEVICE_ID");
            if (!TextUtils.isEmpty(choicedDevice)) {
                if (!choicedDevice.equals("-1")) {
                    ret = OPEN_TYPE_AUTOPUSH;
                } else {
                    ret = OPEN_TYPE_LOCALE;
                }
            }
        }

        return ret;
    }

    public static void pushToOtherDevice(Activity activity, boolean isFlingUp, PushCallBack callBack)
    {
        // Delegates with isForceShowList false, so a single valid renderer is chosen without a
        // list.
        pushToOtherDevice(activity, isFlingUp, false, callBack);
    }

    /**
     * Shared by the push and pull flows. It is set before a popup is shown and cleared only by
     * that popup's dismiss listener; while it is set, further calls return without invoking any
     * callback.
     */
    private static boolean	isPopWindowShow	= false;

    /**
     * With no renderers, onDMRInvalid is called. With exactly one renderer and no forced list,
     * that renderer is picked directly, unless a last-pushed id exists that is no longer in the
     * map. For example, with one renderer 7 and last pushed 3 gone, the list is shown; with last
     * pushed -1, renderer 7 is picked. The last-pushed id is recorded only when a callback is
     * given.
     */
    public static void pushToOtherDevice(final Activity activity, boolean isFlingUp, boolean isForceShowList, final PushCallBack callBack)
    {
        final Map<Integer, Device> dmrs = DeviceManager.getInstance().getDeviceDMRMap();
        if (dmrs == null || dmrs.size() == 0)
        {
            if (callBack != null)
            {
                callBack.onDMRInvalid();
            }
            return;
        }
        else if (dmrs.size() == 1 && !isForceShowList && !(GlobalVariables.getLastPushDMR() >= 0 && dmrs.get(GlobalVariables.getLastPushDMR()) == null))
        {
            if (callBack != null)
            {
                final Device curdevice = dmrs.values().iterator().next();
                callBack.onSelectedDevice(curdevice);
                GlobalVariables.setLastPushDMR(curdevice.getDeviceID());
            }
            return;
        }
        // Copies the map's devices and moves the last pushed one to the front so it heads the
        // list.
        List<Device> devices = new ArrayList<Device>();
        devices.addAll(dmrs.values());
        if (GlobalVariables.getLastPushDMR() >= 0){
            Device ld = dmrs.get(GlobalVariables.getLastPushDMR());
            if (ld != null){
                devices.remove(ld);
                devices.add(0, ld);
            }
        }
        if (!MediaPlayerManagerUtils.isPopWindowShow)
        {
            MediaPlayerManagerUtils.isPopWindowShow = true;

            final DMRListPopupWindow popup;
            if (activity instanceof BaseActivity)
            {
                // A BaseActivity's held popup is reused with the new device list; other activities
                // get a new popup.
                popup = ((BaseActivity) activity).getHoldPopupWindow();
                popup.setDevice(devices);
            }
            else
            {
                popup = new DMRListPopupWindow(activity, devices);
            }

            popup.setDMRListPopupWidowListener(new DMRListPopupWindow.DMRListPopupWidowListener()
            {
                @Override
                public void onSelected(Device device)
                {
                    if ((callBack != null) && (device != null))
                    {
                        // Re-checks the current map because the device may have left after the
                        // list was shown. A stale pick goes to onSelectInvalidDevice and leaves
                        // the last-pushed id unchanged.
                        if (DeviceManager.getInstance().getDeviceDMRMap().get(device.getDeviceID()) == null)
                        {
                            callBack.onSelectInvalidDevice(device);
                        }
                        else
                        {
                            callBack.onSelectedDevice(device);
                            GlobalVariables.setLastPushDMR(device.getDeviceID());
                        }
                    }
                }
            });
            popup.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                public void onDismiss()
                {
                    MediaPlayerManagerUtils.isPopWindowShow = false;
                }
            });
            popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    public static void stopPushToOtherDevice(Activity activity, boolean isFlingDown, PullCallBack callBack)
    {
        stopPushToOtherDevice(activity, isFlingDown, DEFAULT_PULL_LOCALE, callBack);
    }

    public static void stopPushToOtherDevice(final Activity activity, boolean isFlingDown, boolean pullToLocale, final PullCallBack callBack)
    {
    	// A synthetic device with id "-1" and the localized phone title stands for playing on this
    	// handset.
    	final Device myPhone = new Device("-1", activity.getResources().getString(R.string.phone_title));
    	
        if(pullToLocale){
            if(callBack!=null){
                callBack.onStopToDevice(myPhone);
            }
            return;
        }
        
        final Map<Integer, Device> dmrs = DeviceManager.getInstance().getDeviceDMRMap();
        if (dmrs == null || dmrs.size() == 0)
        {
            if (callBack != null)
            {
                callBack.onStopToDevice(myPhone);
            }
            return;
        }
        else if (dmrs.size() == 1 &&( GlobalVariables.getLastPushDMR() >= 0 && dmrs.values().iterator().next().getDeviceID() == GlobalVariables.getLastPushDMR()))
        {
        	if(callBack!=null){
            	callBack.onStopToDevice(myPhone);
        	}
            return;
        }
        
        // The phone comes first, then the renderers minus the last pushed device, the current
        // target. A pick is passed on without rechecking the map and without updating the
        // last-pushed id.
        List<Device> devices = new ArrayList<Device>();
        devices.add(myPhone);
        devices.addAll(dmrs.values());
        if (GlobalVariables.getLastPushDMR() >= 0){
        	Device ld = dmrs.get(GlobalVariables.getLastPushDMR());
        	if (ld != null){
         	   devices.remove(ld);
        	}
        }
        
        if (!isPopWindowShow)
        {
            isPopWindowShow = true;
            
            final DMRListPopupWindow popup;
            if (activity instanceof BaseActivity)
            {
                popup = ((BaseActivity) activity).getHoldPopupWindow();
                popup.setDevice(devices);
            }
            else
            {
                popup = new DMRListPopupWindow(activity, devices);
            }
            
            popup.setDMRListPopupWidowListener(new DMRListPopupWindow.DMRListPopupWidowListener()
            {
                @Override
                public void onSelected(Device device)
                {
                    if ((callBack != null) && (device != null))
                    {
                        callBack.onStopToDevice(device);
                    }
                }
            });
            popup.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                @Override
                public void onDismiss()
                {
                    isPopWindowShow = false;
                }
            });
            popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    public interface PushCallBack
    {
        void onSelectInvalidDevice(Device device);

        void onDMRInvalid();

        void onSelectedDevice(Device device);
    }

    public interface PullCallBack
    {
        public void onStopToDevice(Device device);
    }

    /**
     * Returns -1 for any code not listed, so callers must check before using the value as a
     * resource id. isLocal picks the variant for -5, -7 and -50; for example, (-7, any, true)
     * gives common_sync_dmr_sync_unknown_error.
     */
    public static int getErrorMessageRes(int errorCode, int mediaType, boolean isLocal) {
        int msgRes = -1;
        switch(errorCode) {

            case -1: {
                msgRes = R.string.already_lose_dms_msg;
                break;
            }
            case -2: {
                msgRes = R.string.common_sync_dmr_down;
                break;
            }
            case -3: {
                msgRes = R.string.common_sync_sdcard_out;
                break;
            }
            case -4: {
                msgRes = R.string.common_sync_wifi_down;
                break;
            }
            case -5: {
                if(isLocal){
                    msgRes = R.string.play_error_dlg_msg;
                }else{
                    msgRes = R.string.common_sync_dmr_stop;
                }
                break;
            }
            case -6: {
                msgRes = R.string.player_unsupport_type;
                break;
            }
            case -7: {
                if(isLocal)
                    msgRes = R.string.common_sync_dmr_sync_unknown_error;
                else
                    msgRes = R.string.common_sync_dmr_syncerror;
                break;
            }
            case -50: {
                if(isLocal)
                    msgRes = R.string.common_sync_play_failed;
                else
                    msgRes = R.string.common_sync_play_failed_remote;
                break;
            }
            default:
                break;
        }
        return msgRes;
    }

}
