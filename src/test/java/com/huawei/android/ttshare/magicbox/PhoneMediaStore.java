/*
 * An in-memory media store for tests, registered under the media authority, so the app's
 * MediaStore queries and inserts reach one SQLite table of files. The media_type of each row comes
 * from the uri's second path segment. Reads, updates and deletes through a typed uri are filtered
 * to that type, and inserts through it are stamped with it. A uri whose third segment is
 * thumbnails goes to a separate table with the same columns, and that table is never filtered.
 * phonePhoto writes a real PNG and inserts its Images row through the application's resolver, so
 * the provider must be registered before it is called.
 */
package com.huawei.android.ttshare.magicbox;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The phone's media store as the host keeps it: one SQLite table of files with their media_type, seen through
 * content://media/external/file (all rows) and .../images|audio|video/media (one type); thumbnails are empty.
 */
public class PhoneMediaStore extends ContentProvider {
    /**
     * Every column either table can hold, so any projection, selection or ContentValues the app or
     * the helpers use names an existing column. Without this, SQLite rejects the statement.
     */
    private static final String COLUMNS = "_data, _display_name, _size, title, title_key, description, mime_type,"
            + " bucket_id, bucket_display_name, datetaken, mini_thumb_magic, picasa_id, isprivate, orientation,"
            + " date_added, date_modified, width, height, artist, artist_id, album, album_id, composer, duration,"
            + " bookmark, year, track, is_ringtone, is_alarm, is_notification, is_podcast, is_music, resolution,"
            + " tags, category, language, image_id, video_id, kind, media_type";

    /**
     * Opened in onCreate, so query, insert, update and delete all assume the provider was created
     * first.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // create(null) opens a database with no file behind it, so each provider instance starts
        // empty and its rows vanish with it.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table files (_id integer primary key autoincrement, " + COLUMNS + ")");
        db.execSQL("create table thumbnails (_id integer primary key autoincrement, " + COLUMNS + ")");
        return true;
    }

    /** The media_type a uri stands for, or null for all files. */
    private static String type(Uri uri) {
        // Segments exclude the authority, so .../external/images/media gives [external, images,
        // media] and "1", while .../external/file gives [external, file] and null. A uri with
        // fewer than two segments throws here.
        String kind = uri.getPathSegments().get(1);
        return "images".equals(kind) ? "1" : "audio".equals(kind) ? "2" : "video".equals(kind) ? "3" : null;
    }

    private static String table(Uri uri) {
        // Only a third segment equal to thumbnails selects the second table, as in
        // .../images/thumbnails; everything else, including every two-segment uri, reads the files
        // table.
        return uri.getPathSegments().size() > 2 && "thumbnails".equals(uri.getPathSegments().get(2)) ? "thumbnails"
                : "files";
    }

    private static String where(Uri uri, String selection) {
        String type = type(uri);
        if (type == null || "thumbnails".equals(table(uri))) {
            return selection;
        }
        // The caller's selection is wrapped in parentheses so an OR inside it cannot escape the
        // type filter: "a OR b" becomes "media_type = 1 AND (a OR b)".
        return "media_type = " + type + (selection == null ? "" : " AND (" + selection + ")");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The caller's values are copied before media_type is added, so the map passed in is left
        // as it was.
        ContentValues row = new ContentValues(values);
        if (type(uri) != null) {
            // Stored as an integer to match the where clause, which compares media_type against a
            // bare number.
            row.put("media_type", Integer.valueOf(type(uri)));
        }
        // SQLiteDatabase.insert returns -1 when the row fails, so the returned uri then ends in
        // /-1. The change is announced on the uri used, so observers of that uri reload.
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
        // Goes through the same type filter as query, so a typed uri updates only rows of its
        // type. Unlike insert and delete, it sends no change notification.
        return db.update(table(uri), values, where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** A photo on the phone's storage with its MediaStore row. */
    public static File phonePhoto(String relative) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), relative);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Seeding with the path's hash gives the same path the same pixels on every run, while
        // different paths differ.
        java.util.Random noise = new java.util.Random(relative.hashCode());
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                bitmap.setPixel(x, y, 0xff000000 | noise.nextInt(0xffffff));
            }
        }
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.TITLE, file.getName());
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        // DATE_ADDED is in seconds, as MediaStore keeps it, hence the division of the millisecond
        // clock.
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        // Goes through the application's resolver, so the row lands in whichever provider holds
        // the media authority, such as this one once registered.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                row);
        return file;
    }
}
