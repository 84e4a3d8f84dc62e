/*
 * Folder or file entry from the local provider, holding name, path, counts, size text, type,
 * device type and suffix in its own fields rather than the parent's. getData joins path and name,
 * while getUrl returns the parent's data value, which decompress fills from the bundle's _data
 * key. compress writes a fixed key set without calling the parent, and decompress reads the same
 * keys back.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.net.Uri;
import android.os.Bundle;

import com.huawei.iptv.stb.dlna.util.Log;

public class LocalContentInfo extends MediaFileInfo implements Cloneable {
    private static final String PATH = "path";
    private static final String TAG = "LocalContentInfo";
    private String name = null;
    private String path = null;
    private int filesNum = 0;
    private int folderNum = 0;
    private String size = null;
    private int deviceType = 0;
    /**
     * Defaults to 2 until a row or bundle sets it.
     */
    private int mMediaType = 2;
    private String mSuffixName = null;

    public LocalContentInfo(ProjectionProvider pp) {
        super(pp);
    }

    @Override
    public Uri getUri() {
        return Uri.withAppendedPath(LocalDevConst.LOCAL_PROVIDER_URI, "Folders");
    }

    @Override
    public Object clone() {
        try {
            LocalContentInfo o = (LocalContentInfo) super.clone();
            // The copy is given this object's projection provider.
            o.setPp(getPp());
            return o;
        } catch (CloneNotSupportedException e) {
            Log.E(TAG, "class LocalDevInfo function CloneNotSupportedException: exception :" + e.getLocalizedMessage());
            return null;
        }
    }

    @Override
    public String getPath() {
        return this.path;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    public int getFilesNum() {
        return this.filesNum;
    }

    public void setFilesNum(int filesNum) {
        this.filesNum = filesNum;
    }

    public int getFolderNum() {
        return this.folderNum;
    }

    public void setFolderNum(int folderNum) {
        this.folderNum = folderNum;
    }

    public String getSizeLoc() {
        return this.size;
    }

    public void setSizeLoc(String size) {
        this.size = size;
    }

    @Override
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public int getMediaType() {
        return this.mMediaType;
    }

    @Override
    public void setMediaType(int type) {
        this.mMediaType = type;
    }

    @Override
    public int getDeviceType() {
        return this.deviceType;
    }

    @Override
    public String getDisplayName() {
        return this.name;
    }

    @Override
    public void setDisplayName(String strdn) {
        this.name = strdn;
    }

    public String getExtenName() {
        return this.mSuffixName;
    }

    public void setExtenName(String extenname) {
        this.mSuffixName = extenname;
    }

    @Override
    public int getId() {
        // Always 0, so a value passed to setId by decompress is not visible here.
        return 0;
    }

    @Override
    public String getData() {
        // Example: path "/mnt/usb" and name "a.jpg" give "/mnt/usb/a.jpg".
        return new StringBuilder(String.valueOf(this.path)).append('/').append(this.name).toString();
    }

    public String getUrl() {
        return super.getData();
    }

    @Override
    public Bundle compress() {
        Bundle bundle = new Bundle();
        // Id and modification date are written as 0, and the parent's other fields are not stored.
        bundle.putInt("_id", 0);
        bundle.putInt("MEDIA_TYPE", getMediaType());
        bundle.putInt("DEVICE_TYPE", getDeviceType());
        bundle.putInt("date_modified", 0);
        bundle.putString("device_id", getDeviceId());
        bundle.putString("_display_name", getDisplayName());
        // The joined path and name go under _data, so after decompress that value comes back
        // through getUrl.
        bundle.putString("_data", getData());
        bundle.putString("title", getDisplayName());
        bundle.putString(PATH, getPath());
        return bundle;
    }

    @Override
    public void decompress(Bundle bundle) {
        if (bundle == null) {
            Log.E(TAG, "class LocalContentInfo function decompress : input parameter bundle is null");
            return;
        }
        // Missing int keys fall back to -1 for id, media type and device type, and to 0 for the
        // date; missing strings become null.
        setId(bundle.getInt("_id", -1));
        setMediaType(bundle.getInt("MEDIA_TYPE", -1));
        setDeviceType(bundle.getInt("DEVICE_TYPE", -1));
        setDateModified(bundle.getInt("date_modified", 0));
        setDeviceId(bundle.getString("device_id"));
        setDisplayName(bundle.getString("_display_name"));
        setData(bundle.getString("_data"));
        setTitle(bundle.getString("title"));
        // Path is set last and the name comes from _display_name, so getData rebuilds the same
        // joined value.
        setPath(bundle.getString(PATH));
    }
}
