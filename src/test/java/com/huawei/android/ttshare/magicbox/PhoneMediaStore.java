package com.huawei.android.ttshare.magicbox;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The phone's media store as the host keeps it: one SQLite table of files with their media_type, seen through
 * content://media/external/file (all rows) and .../images|audio|video/media (one type); thumbnails are empty.
 */
public class PhoneMediaStore extends ContentProvider {
    private static final String COLUMNS = "_data, _display_name, _size, title, title_key, description, mime_type,"
            + " bucket_id, bucket_display_name, datetaken, mini_thumb_magic, picasa_id, isprivate, orientation,"
            + " date_added, date_modified, width, height, artist, artist_id, album, album_id, composer, duration,"
            + " bookmark, year, track, is_ringtone, is_alarm, is_notification, is_podcast, is_music, resolution,"
            + " tags, category, language, image_id, video_id, kind, media_type";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table files (_id integer primary key autoincrement, " + COLUMNS + ")");
        db.execSQL("create table thumbnails (_id integer primary key autoincrement, " + COLUMNS + ")");
        return true;
    }

    /** The media_type a uri stands for, or null for all files. */
    private static String type(Uri uri) {
        String kind = uri.getPathSegments().get(1);
        return "images".equals(kind) ? "1" : "audio".equals(kind) ? "2" : "video".equals(kind) ? "3" : null;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().size() > 2 && "thumbnails".equals(uri.getPathSegments().get(2)) ? "thumbnails"
                : "files";
    }

    private static String where(Uri uri, String selection) {
        String type = type(uri);
        if (type == null || "thumbnails".equals(table(uri))) {
            return selection;
        }
        return "media_type = " + type + (selection == null ? "" : " AND (" + selection + ")");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (type(uri) != null) {
            row.put("media_type", Integer.valueOf(type(uri)));
        }
        long id = db.insert(table(uri), null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = db.delete(table(uri), where(uri, selection), args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
