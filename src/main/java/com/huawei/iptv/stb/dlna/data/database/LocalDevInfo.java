/*
 * Local device entry that differs from the base device record only by querying the provider's
 * Devices path.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.net.Uri;

public class LocalDevInfo extends DeviceInfo implements Cloneable {
    private static final String TAG = "LocalDevInfo";

    public LocalDevInfo(ProjectionProvider pp) {
        super(pp);
    }

    @Override
    public Uri getUri() {
        return Uri.withAppendedPath(LocalDevConst.LOCAL_PROVIDER_URI, "Devices");
    }
}
