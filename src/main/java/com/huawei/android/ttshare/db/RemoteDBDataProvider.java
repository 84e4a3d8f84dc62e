/*
 * Turns one device's stored media records from MediaRecordDBManager into PlayListItemInfo lists.
 * Each list method fetches DLNA info objects, converts each one with DLNAInfoUtil.convert in the
 * order returned, and collects the results into a new ArrayList. The count methods pass the
 * manager's totals straight through. The WithPagination methods fix the page size at 100, while
 * the WithStartAndLimit methods take it from the caller.
 */
package com.huawei.android.ttshare.db;

import com.huawei.android.ttshare.info.DLNAAudioInfo;
import com.huawei.android.ttshare.info.DLNAImageInfo;
import com.huawei.android.ttshare.info.DLNAVideoInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.util.DLNAInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class RemoteDBDataProvider {

    /**
     * Items keep the manager's order, newest date_created first.
     */
    public ArrayList<PlayListItemInfo> getVideoInfoByDeviceId(int deviceId) {
        ArrayList<PlayListItemInfo> videoInfo = new ArrayList<PlayListItemInfo>();
        List<DLNAVideoInfo> videos = MediaRecordDBManager.getVideoByDeviceId(deviceId);
        for (DLNAVideoInfo video : videos) {
            PlayListItemInfo i = DLNAInfoUtil.convert(video);
            videoInfo.add(i);
        }
        return videoInfo;
    }

    public int getTotalVideoByDeviceId(int deviceId) {
        // Returns the manager's value unchanged.
        return MediaRecordDBManager.getTotalVideoByDeviceId(deviceId);
    }

    /**
     * Same conversion as the video list, over audio rows in descending date_created order.
     */
    public ArrayList<PlayListItemInfo> getAudioInfoByDeviceId(int deviceId) {
        ArrayList<PlayListItemInfo> audioInfo = new ArrayList<PlayListItemInfo>();
        List<DLNAAudioInfo> audios = MediaRecordDBManager.getAudioByDeviceId(deviceId);
        for (DLNAAudioInfo audio : audios) {
            PlayListItemInfo i = DLNAInfoUtil.convert(audio);
            audioInfo.add(i);
        }
        return audioInfo;
    }

    public int getTotalAudioByDeviceId(int deviceId) {
        return MediaRecordDBManager.getTotalAudioByDeviceId(deviceId);
    }

    public ArrayList<PlayListItemInfo> getImagesInfoByDeviceId(int deviceId) {
        ArrayList<PlayListItemInfo> imageInfo = new ArrayList<PlayListItemInfo>();
        List<DLNAImageInfo> images = MediaRecordDBManager.getImagesByDeviceId(deviceId);
        for (DLNAImageInfo image : images) {
            PlayListItemInfo i = DLNAInfoUtil.convert(image);
            imageInfo.add(i);
        }
        return imageInfo;
    }

    /**
     * The result may be -1 as well as a count, because the image count in MediaRecordDBManager
     * returns -1 when it catches an exception.
     */
    public int getTotalImageByDeviceId(int deviceId) {
        return MediaRecordDBManager.getTotalImageByDeviceId(deviceId);
    }

    /**
     * start is a row offset, not a page number: pages of 100 begin at 0, 100, 200 and so on, so
     * start 100 yields rows 101 to 200 in _id order.
     */
    public ArrayList<PlayListItemInfo> getAudioInfoByDeviceIdWithPagination(int deviceId, int start) {
        ArrayList<PlayListItemInfo> audioInfo = new ArrayList<PlayListItemInfo>();
        List<DLNAAudioInfo> audios = MediaRecordDBManager.getAudioByDeviceIdWithPagination(deviceId, start,
                100);
        for (DLNAAudioInfo audio : audios) {
            PlayListItemInfo i = DLNAInfoUtil.convert(audio);
            audioInfo.add(i);
        }
        return audioInfo;
    }

    /**
     * Same fixed page of 100 as the audio version, over image rows.
     */
    public ArrayList<PlayListItemInfo> getImagesInfoByDeviceIdWithPagination(int deviceId, int start) {
        ArrayList<PlayListItemInfo> imageInfo = new ArrayList<PlayListItemInfo>();
        List<DLNAImageInfo> images = MediaRecordDBManager.getImagesByDeviceIdWithPagination(deviceId, start,
                100);
        for (DLNAImageInfo image : images) {
            PlayListItemInfo i = DLNAInfoUtil.convert(image);
            imageInfo.add(i);
        }
        return imageInfo;
    }

    public ArrayList<PlayListItemInfo> getVideoInfoByDeviceIdWithPagination(int deviceId, int start) {
        ArrayList<PlayListItemInfo> videoInfo = new ArrayList<PlayListItemInfo>();
        List<DLNAVideoInfo> videos = MediaRecordDBManager.getVideoByDeviceIdWithPagination(deviceId, start,
                100);
        for (DLNAVideoInfo video : videos) {
            PlayListItemInfo i = DLNAInfoUtil.convert(video);
            videoInfo.add(i);
        }
        return videoInfo;
    }

    /**
     * Like getAudioInfoByDeviceIdWithPagination but with the caller's limit; for example start 0
     * and limit 20 returns the first 20 audio rows by _id.
     */
    public ArrayList<PlayListItemInfo> getAudioInfoByDeviceIdWithStartAndLimit(int deviceId, int start, int limit) {
        ArrayList<PlayListItemInfo> audioInfo = new ArrayList<PlayListItemInfo>();
        List<DLNAAudioInfo> audios = MediaRecordDBManager.getAudioByDeviceIdWithPagination(deviceId, start, limit);
        for (DLNAAudioInfo audio : audios) {
            PlayListItemInfo i = DLNAInfoUtil.convert(audio);
            audioInfo.add(i);
        }
        return audioInfo;
    }

    public ArrayList<PlayListItemInfo> getImagesInfoByDeviceIdWithStartAndLimit(int deviceId, int start, int limit) {
        ArrayList<PlayListItemInfo> imageInfo = new ArrayList<PlayListItemInfo>();
        List<DLNAImageInfo> images = MediaRecordDBManager.getImagesByDeviceIdWithPagination(deviceId, start, limit);
        for (DLNAImageInfo image : images) {
            PlayListItemInfo i = DLNAInfoUtil.convert(image);
            imageInfo.add(i);
        }
        return imageInfo;
    }

    /**
     * Same offset and count rule, over video rows ordered by _id.
     */
    public ArrayList<PlayListItemInfo> getVideoInfoByDeviceIdWithStartAndLimit(int deviceId, int start, int limit) {
        ArrayList<PlayListItemInfo> videoInfo = new ArrayList<PlayListItemInfo>();
        List<DLNAVideoInfo> videos = MediaRecordDBManager.getVideoByDeviceIdWithPagination(deviceId, start, limit);
        for (DLNAVideoInfo video : videos) {
            PlayListItemInfo i = DLNAInfoUtil.convert(video);
            videoInfo.add(i);
        }
        return videoInfo;
    }

}
