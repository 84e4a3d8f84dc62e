/*
 * Adds the artist column to the shared media columns read from a cursor row. The album, year,
 * track and flag fields are protected for subclasses and are not filled here.
 */
package com.huawei.android.ttshare.info;

import android.database.Cursor;

/**
 * Audio and video rows: the artist plus the audio-only fields that DLNAAudioInfo fills.
 */
public class DLNAAVInfo extends DLNAMediaInfo {

    public static final String ARTIST = "artist";

    protected int albumId;

    protected int year;

    protected int track;

    protected int bookmark;

    protected int isRingtone;

    protected int isAlarm;

    protected int isNotification;

    protected int isPodcast;

    private String artist;

    public String getArtist() {
        return artist;
    }

    @Override
    public void getInfo(Cursor cursor) {
        // A null cursor leaves every field unchanged, the inherited ones included.
        if (cursor == null) {
            return;
        }
        super.getInfo(cursor);
        artist = getStringColumn(ARTIST, cursor);
    }
}
