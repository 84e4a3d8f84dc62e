/*
 * Runs fixed read queries against the shared MediaRecordDB for one device at a time, giving full
 * lists, row counts and pages of videos, audio and images. Each list method hands the raw cursor
 * from MediaRecordDB.query to the matching info class, which turns rows into objects. Each count
 * method reads the single count(_id) row itself and closes the cursor. Full lists are ordered by
 * date_created descending and pages by _id ascending, so a page walk and a full list can return
 * items in different orders.
 */
package com.huawei.android.ttshare.db;

import android.database.Cursor;

import com.huawei.android.ttshare.info.DLNAAudioInfo;
import com.huawei.android.ttshare.info.DLNAImageInfo;
import com.huawei.android.ttshare.info.DLNAVideoInfo;
import com.huawei.android.ttshare.util.LogUtil;

import java.util.List;

public class MediaRecordDBManager {

    private static final String LOG_TAG = "MediaRecordDBManager";

    public static List<DLNAVideoInfo> getVideoByDeviceId(int deviceId) {
        // The tables are created as Video, Audio and Image; SQLite matches table names without
        // regard to case. date_created is a text column, so the descending order follows string
        // comparison.
        String sql = "select * from video where device_id=? order by date_created desc";
        String[] condition = new String[] { String.valueOf(deviceId) };
        Cursor cursor = MediaRecordDB.getInstance().query(sql, condition);
        return DLNAVideoInfo.getVideos(cursor);
    }

    public static int getTotalVideoByDeviceId(int deviceId) {
        String sql = "select count(_id) from video where device_id=?";
        String[] condition = new String[] { String.valueOf(deviceId) };
        Cursor cursor = MediaRecordDB.getInstance().query(sql, condition);
        // count(_id) always yields exactly one row, so moveToFirst succeeds; count stays 0 only
        // when query returned null.
        int count = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    public static List<DLNAVideoInfo> getVideoByDeviceIdWithPagination(int deviceId, int start, int limit) {
        // start and limit are concatenated into the SQL rather than bound; SQLite reads "LIMIT
        // a,b" as offset a and count b, so start 200 and limit 100 returns the 201st to 300th rows
        // in _id order.
        String sql = "select * from video where device_id=? order by _id asc LIMIT " + start + "," + limit;
        String[] condition = new String[] { String.valueOf(deviceId) };
        Cursor cursor = MediaRecordDB.getInstance().query(sql, condition);
        return DLNAVideoInfo.getVideos(cursor);
    }

    public static List<DLNAAudioInfo> getAudioByDeviceId(int deviceId) {
        String sql = "select * from audio where device_id=? order by date_created desc";
        String[] condition = new String[] { String.valueOf(deviceId) };
        Cursor cursor = MediaRecordDB.getInstance().query(sql, condition);
        return DLNAAudioInfo.getAudios(cursor);
    }

    public static int getTotalAudioByDeviceId(int deviceId) {
        String sql = "select count(_id) from audio where device_id=?";
        String[] condition = new String[] { String.valueOf(deviceId) };
        Cursor cursor = MediaRecordDB.getInstance().query(sql, condition);
        int count = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    public static List<DLNAAudioInfo> getAudioByDeviceIdWithPagination(int deviceId, int start, int limit) {
        String sql = "select * from audio where device_id=? order by _id asc LIMIT " + start + "," + limit;
        String[] condition = new String[] { String.valueOf(deviceId) };
        Cursor cursor = MediaRecordDB.getInstance().query(sql, condition);
        return DLNAAudioInfo.getAudios(cursor);
    }

    public static List<DLNAImageInfo> getImagesByDeviceId(int deviceId) {
        String sql = "select * from image where device_id=? order by date_created desc";
        String[] condition = new String[] { String.valueOf(deviceId) };
        Cursor cursor = MediaRecordDB.getInstance().query(sql, condition);
        return DLNAImageInfo.getImages(cursor);
    }

    public static int getTotalImageByDeviceId(int deviceId) {
        String sql = "select count(_id) from image where device_id=?";
        String[] condition = new String[] { String.valueOf(deviceId) };
        // Unlike the video and audio counts, this one catches exceptions: it returns 0 for a null
        // cursor but -1 when an exception is caught.
        int count = -1;
        try {
            Cursor cursor = MediaRecordDB.getInstance().query(sql, condition);

            if (cursor == null) {
                return 0;
            }
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, e.toString());
        }
        return count;
    }

    public static List<DLNAImageInfo> getImagesByDeviceIdWithPagination(int deviceId, int start, int limit) {
        // Same offset and count paging as the video query, over the image table.
        String sql = "select * from image where device_id=? order by _id asc LIMIT " + start + "," + limit;
        String[] condition = new String[] { String.valueOf(deviceId) };
        Cursor cursor = MediaRecordDB.getInstance().query(sql, condition);
        return DLNAImageInfo.getImages(cursor);
    }

}
