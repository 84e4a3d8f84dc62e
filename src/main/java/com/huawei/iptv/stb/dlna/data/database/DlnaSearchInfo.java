/*
 * A search hit that keeps its own copies of the fields and overrides the MediaInfo getters to
 * return them. compress and decompress move the fields across a Bundle and must use the same keys.
 * decompress falls back to the field defaults (-1 media type, 0 device type, null strings), so a
 * bundle from compress round-trips exactly and a missing key restores the initial value.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.net.Uri;
import android.os.Bundle;

import com.huawei.iptv.stb.dlna.util.Constant;

/**
 * One hit of a media search: name, device, media type, path, device type and size text.
 */
public class DlnaSearchInfo extends MediaInfo
{
    private static final String MEDIA_TYPE = "MEDIA_TYPE";

    private static final String DEVICE_TYPE = "DEVICE_TYPE";

    private static final String SIZE = "size";

    private String displayName = null;

    private String deviceId = null;

    private int mediaType = -1;

    private String data = null;

    private int deviceType = 0;

    private String sizeStr = null;

    public DlnaSearchInfo(ProjectionProvider pp)
    {
        super(pp);
    }

    /**
     * The search query names its own tables in the clause from getWhere.
     */
    @Override
    public Uri getUri()
    {
        return Constant.URI.DLNA_UNKNOWN_URI;
    }

    @Override
    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    @Override
    public String getDisplayName()
    {
        return displayName;
    }

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public void setMediaType(int mediaType)
    {
        this.mediaType = mediaType;
    }

    @Override
    public int getMediaType()
    {
        return mediaType;
    }

    public void setData(String data)
    {
        this.data = data;
    }

    @Override
    public String getData()
    {
        return data;
    }

    public void setDeviceType(int deviceType)
    {
        this.deviceType = deviceType;
    }

    @Override
    public int getDeviceType()
    {
        return deviceType;
    }

    public void setSizeStr(String sizeStr)
    {
        this.sizeStr = sizeStr;
    }

    public String getSizeStr()
    {
        return sizeStr;
    }

    /**
     * Search hits carry no row id.
     */
    @Override
    public int getId()
    {
        return 0;
    }

    @Override
    public Bundle compress()
    {
        // "_display_name", "device_id" and "_data" are written as literals while the others use
        // constants, and decompress must read the same strings.
        Bundle bundle = new Bundle();
        bundle.putString("_display_name", displayName);
        bundle.putString("device_id", deviceId);
        bundle.putInt(MEDIA_TYPE, mediaType);
        bundle.putString("_data", data);
        bundle.putInt(DEVICE_TYPE, deviceType);
        bundle.putString(SIZE, sizeStr);
        return bundle;
    }

    @Override
    public void decompress(Bundle bundle)
    {
        // A null bundle leaves every field as it was.
        if (null == bundle)
        {
            return;
        }
        displayName = bundle.getString("_display_name");
        deviceId = bundle.getString("device_id");
        // The defaults match the field initialisers, so a bundle without these keys leaves media
        // type -1 and device type 0.
        mediaType = bundle.getInt(MEDIA_TYPE, -1);
        data = bundle.getString("_data");
        deviceType = bundle.getInt(DEVICE_TYPE, 0);
        sizeStr = bundle.getString(SIZE);
    }
}
