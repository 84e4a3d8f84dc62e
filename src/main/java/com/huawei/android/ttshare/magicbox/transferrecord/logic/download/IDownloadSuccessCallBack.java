/*
 * Single-method callback that receives a DownloadItem, implemented by MagicSuccessCallback.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.logic.download;

import com.huawei.android.ttshare.magicbox.transferrecord.model.download.DownloadItem;

public interface IDownloadSuccessCallBack {
    public void execute(DownloadItem downItem);
}
