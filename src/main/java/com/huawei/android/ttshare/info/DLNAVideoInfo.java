/*
 * Adds the duration column to the audio-video row and turns a whole cursor into a list of video
 * items. Both public getVideos overloads share one private loop and differ only in the dlna flag
 * they set on each item. In every case the cursor is closed before the list is returned.
 */
package com.huawei.android.ttshare.info;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Video row. The duration is kept as the column's text, in milliseconds.
 */
public class DLNAVideoInfo extends DLNAAVInfo {

    public static final String DURATION = "duration";

    private String duration;

    public DLNAVideoInfo() {
        super();
    }

    public String getDuration() {
        return duration;
    }

    @Override
    public void getInfo(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        super.getInfo(cursor);
        duration = getStringColumn(DURATION, cursor);
    }

    /**
     * A null cursor gives an empty list. The cursor is always closed, and if a row fails, the rows
     * read before it are still returned.
     */
    private static List<DLNAVideoInfo> getVideos(Cursor cursor, boolean dlna) {
        List<DLNAVideoInfo> videos = new ArrayList<DLNAVideoInfo>();
        try {
            if (cursor != null) {
                // On an empty cursor, moveToFirst leaves it after the last row, so the loop below
                // does not run and an empty list comes back.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DLNAVideoInfo video = new DLNAVideoInfo();
                    // getInfo reads the row the cursor points at now, so it must come before
                    // moveToNext.
                    video.getInfo(cursor);
                    video.setDlna(dlna);
                    videos.add(video);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // rows read so far are returned
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videos;
    }

    /**
     * Rows from this overload are flagged dlna = true.
     */
    public static List<DLNAVideoInfo> getVideos(Cursor cursor) {
        return getVideos(cursor, true);
    }

    /**
     * The context is not read. Rows are flagged dlna = false.
     */
    public static List<DLNAVideoInfo> getVideos(Cursor cursor, Context context) {
        return getVideos(cursor, false);
    }
}
