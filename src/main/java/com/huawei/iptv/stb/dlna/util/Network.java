/*
 * Reports whether the device's active network is available, giving false when there is none, and
 * declares a listener interface with connect and disconnect callbacks for other code to implement.
 */
package com.huawei.iptv.stb.dlna.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {

    public static boolean isAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
        return (null != networkinfo && networkinfo.isAvailable());
    }

    public static interface OnNetworkListener {

        void onNetworkConnected();

        void onNetworkDisconnected();

    }
}
