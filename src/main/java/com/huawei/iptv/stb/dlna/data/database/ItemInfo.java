/*
 * Wraps one media file record with a clickable flag that starts true, so an item is clickable
 * unless setClickable(false) is called.
 */
package com.huawei.iptv.stb.dlna.data.database;

public class ItemInfo {
    private MediaFileInfo mInfo;
    private boolean bClickable = true;

    public boolean isClickable() {
        return this.bClickable;
    }

    public void setClickable(boolean clickable) {
        this.bClickable = clickable;
    }

    public MediaFileInfo getInfo() {
        return this.mInfo;
    }

    public void setInfo(MediaFileInfo info) {
        this.mInfo = info;
    }
}
