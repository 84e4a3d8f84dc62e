/*
 * Calls a DownloadTask makes on its listener: start and success around a run, a file to write into
 * sized by the expected byte count, cancel and pause notices, and periodic progress together with
 * the task itself. createFile may fail with SD exceptions, which the task maps to response codes.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection;

import com.huawei.android.ttshare.magicbox.transferrecord.base.exception.SDNotEnouchSpaceException;
import com.huawei.android.ttshare.magicbox.transferrecord.base.exception.SDUnavailableException;

import java.io.RandomAccessFile;

public interface IDownloadCallback {

    public void startDownloadCallback();

    public RandomAccessFile createFile(long dataLen) throws SDUnavailableException,
            SDNotEnouchSpaceException;

    public void successDownloadCallback();

    public void canceledCallback(boolean isCancel);

    public void pausedCallback(boolean isPaused);

    public void onProgressChanged(long getLength, long totalLength, DownloadTask downloadTask);
}
