/*
 * Audio item model that fills itself from one database cursor row and builds lists from whole
 * cursors. getInfo lets the superclass read its fields first, then reads the album, track and flag
 * columns through the getIntColumn and getStringColumn helpers. Those helpers return -1 or an
 * empty string when a column is missing. Each getAudios overload reads every row, sets the dlna
 * flag on each item and closes the cursor.
 */
package com.huawei.android.ttshare.info;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class DLNAAudioInfo extends DLNAAVInfo {

    /**
     * Column names looked up by name in the cursor; a missing column gives the helper's fallback
     * value.
     */
    public static final String ALBUM_ID = "album_id";
    public static final String ALBUM = "album";
    
    public static final String ARTIST_KEY = "artist_key";

    private String artistKey;
    
    private String albumArt;

    private String albumKey;
    
    protected String album;

    public String getAlbum () {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtistKey() {
        return artistKey;
    }

    public void setArtistKey(String artistKey) {
        this.artistKey = artistKey;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    public String getAlbumKey() {
        return albumKey;
    }

    public void setAlbumKey(String albumKey) {
        this.albumKey = albumKey;
    }   
    
    @Override
    public void getInfo(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        // The base fields are read first; deviceId is read again here.
        super.getInfo(cursor);
        // albumId, year, track, bookmark and the is_* flags are inherited fields; each one becomes
        // -1 when its column is absent.
        albumId = getIntColumn(ALBUM_ID, cursor);
        album = getStringColumn(ALBUM, cursor);
        year = getIntColumn("year", cursor);
        track = getIntColumn("track", cursor);
        bookmark = getIntColumn("bookmark", cursor);
        isRingtone = getIntColumn("is_ringtone", cursor);
        isAlarm = getIntColumn("is_alarm", cursor);
        isNotification = getIntColumn("is_notification", cursor);
        isPodcast = getIntColumn("is_podcast", cursor);
        deviceId = getIntColumn(DEVICE_ID, cursor);
    }

    /**
     * Reads from the first row to the end of the cursor. If a read throws, the loop stops and the
     * items built so far are returned. The finally block closes the cursor in both cases, so the
     * caller must not use it afterwards.
     */
    public static List<DLNAAudioInfo> getAudios(Cursor cursor, boolean dlna) {
        List<DLNAAudioInfo> audios = new ArrayList<DLNAAudioInfo>();
        try {            
            if (cursor != null) {
                cursor.moveToFirst();
                cursor.moveToFirst();
                // An empty cursor reports isAfterLast right after moveToFirst, so the result is an
                // empty list.
                while (!cursor.isAfterLast()) {
                    DLNAAudioInfo audio = new DLNAAudioInfo();
                    audio.getInfo(cursor);
                    audio.setDlna(dlna);
                    audios.add(audio);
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
        return audios;
    }

    /**
     * Items from this overload are marked as DLNA items.
     */
    public static List<DLNAAudioInfo> getAudios(Cursor cursor) {
        return getAudios(cursor, true);

    }

    /**
     * Items from this overload are marked dlna false.
     */
    public static List<DLNAAudioInfo> getAudios(Cursor cursor, Context context) {
        return getAudios(cursor, false);

    }
}
