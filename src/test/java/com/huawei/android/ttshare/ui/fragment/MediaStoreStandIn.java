package com.huawei.android.ttshare.ui.fragment;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The phone's media store as the host keeps it: one SQLite table per kind (content://media/external/KIND/media and
 * KIND/thumbnails), queried and deleted with the caller's own selection and sort order.
 */
public class MediaStoreStandIn extends ContentProvider {
    /**
     * Each name is the second and third URI path segments joined by an underscore, the same way
     * table(uri) builds them.
     */
    private static final String[] TABLES = { "images_media", "video_media", "audio_media", "images_thumbnails",
            "video_thumbnails" };
    /**
     * All tables share this column list, so a row of any kind may carry any of these columns. No
     * column has a declared type, so SQLite keeps values as they are given.
     */
    private static final String COLUMNS = "_data, _display_name, _size, title, title_key, description, mime_type,"
            + " bucket_id, bucket_display_name, datetaken, mini_thumb_magic, picasa_id, isprivate, orientation,"
            + " date_added, date_modified, width, height, artist, artist_id, album, album_id, composer, duration,"
            + " bookmark, year, track, is_ringtone, is_alarm, is_notification, is_podcast, is_music, resolution,"
            + " tags, category, language, image_id, video_id, kind";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // create(null) opens a database held only in memory, so each provider instance starts with
        // empty tables.
        db = SQLiteDatabase.create(null);
        for (String table : TABLES) {
            db.execSQL("create table " + table + " (_id integer primary key autoincrement, " + COLUMNS + ")");
        }
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(1) + "_" + uri.getPathSegments().get(2);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
        // number becomes the last segment of the returned URI.
        long id = db.insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = db.delete(table(uri), selection, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
