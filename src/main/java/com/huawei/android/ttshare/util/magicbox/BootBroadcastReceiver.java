/*
 * Starts BackupService once the device has finished booting and ignores any other broadcast action
 * delivered to this receiver.
 */
package com.huawei.android.ttshare.util.magicbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.ttshare.util.LogUtil;

public class BootBroadcastReceiver extends BroadcastReceiver
{
    private static final String ACTION = "android.intent.action.BOOT_COMPLETED";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        LogUtil.d("backup", "boot start backup service........." + intent.getAction());
        if (intent.getAction().equals(ACTION))
        {
            // The intent carries no extras, so exceCmd reads command 0.
            Intent serviceIntent = new Intent(context, BackupService.class);
            context.startService(serviceIntent);
        }
    }

}
