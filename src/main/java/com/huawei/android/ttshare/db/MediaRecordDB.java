/*
 * Opens a private SQLite database in the app's databases directory and creates the Device, Folder,
 * Image, Video and Audio tables if they are missing. It exposes the database through one lazily
 * built shared instance. Callers pass raw SQL with positional "?" arguments, which are bound as
 * strings, and the batch methods wrap a whole list of statements in a single transaction. Every
 * public data method catches and logs its own exceptions, so a failure shows only as a -1 id, a
 * null cursor or an unchanged table. close() followed by closeInstance() releases the handle so
 * that the next getInstance() reopens the file.
 */
package com.huawei.android.ttshare.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.util.LogUtil;

import java.io.File;
import java.util.List;

public class MediaRecordDB {
    private static final String TAG = "MediaRecordDB";
    /**
     * Lazily created shared instance. getInstance and closeInstance are synchronized on the class,
     * but the data methods are not.
     */
    private static MediaRecordDB mMediaRecordDB;
    /**
     * The single open handle. close() sets it to null, so closeInstance() must follow close() for
     * getInstance() to hand out a working instance again.
     */
    private SQLiteDatabase database = null;
    private static final String DATABASE_NAME = "MediaRecord.db";

    /**
     * Image rows are unique per (item_id, device_id) pair, so storing the same item for the same
     * device twice violates the constraint; unlike Video and Audio, _display_name may repeat here.
     */
    private final static String createImageSql = "create table if not exists Image(_id integer primary key autoincrement,"
            + "item_id text,"
            + "_data text,"
            + "_size integer,"
            + "_display_name text,"
            + "mime_type text,"
            + "title text,"
            + "date_created text,"
            + "date_added integer,"
            + "date_modified integer,"
            + "description text,"
            + "picasa_id text," + "isprivate integer," + "datetaken integer,"
            + "orientation integer," + "mini_thumb_magic integer,"
            + "bucket_id text,"
            + "bucket_display_name text," + "parent_id text,"
            + "device_id integer," + "ref_id text," + "albumart_uri text,"
            + "upnp_class text,"
            + "UNIQUE (item_id, device_id)" + ")";

    /**
     * Besides the (item_id, device_id) pair, _display_name is unique across the whole table, so
     * two videos with the same display name conflict even when they come from different devices.
     */
    private final static String createVideoSql = "create table if not exists Video(_id integer primary key autoincrement,"
            + "item_id text,"
            + "_data text,"
            + "_size integer,"
            + "_display_name text unique,"
            + "mime_type text,"
            + "title text,"
            + "date_created text,"
            + "date_added integer,"
            + "date_modified integer,"
            + "duration text,"
            + "artist text,"
            + "album text,"
            + "resolution text,"
            + "description text,"
            + "isprivate integer,"
            + "tags text,"
            + "category text,"
            + "language text,"
            + "mini_thumb_data text,"
            + "datetaken integer,"
            + "mini_thumb_magic integer,"
            + "bucket_id text,"
            + "bucket_display_name text,"
            + "bookmark integer,"
            + "parent_id text,"
            + "device_id integer,"
            + "ref_id text,"
            + "albumart_uri text,"
            + "upnp_class text,"
            + "UNIQUE (item_id, device_id)" + ")";

    /**
     * Same uniqueness rules as Video: (item_id, device_id) within a device and _display_name
     * across all devices; duration is stored as text.
     */
    private final static String createAudioSql = "create table if not exists Audio(_id integer primary key autoincrement,"
            + "item_id text,"
            + "_data text,"
            + "_size integer,"
            + "_display_name text unique,"
            + "mime_type text,"
            + "title text,"
            + "date_created text,"
            + "date_added integer,"
            + "date_modified integer,"
            + "title_key text,"
            + "duration text,"
            + "artist_id integer,"
            + "artist text,"
            + "composer text,"
            + "album_id integer,"
            + "track integer,"
            + "year integer,"
            + "is_ringtone integer,"
            + "is_music integer,"
            + "is_alarm integer,"
            + "is_notification integer,"
            + "is_podcast integer,"
            + "bookmark integer,"
            + "parent_id text,"
            + "device_id integer,"
            + "ref_id text,"
            + "albumart_uri text,"
            + "upnp_class text,"
            + "UNIQUE (item_id, device_id)" + ")";

    /**
     * operateType becomes 0 when an insert leaves it out; folder_id is unique only within one
     * device_id.
     */
    private final static String createFolderSql = "create table if not exists Folder(_id integer primary key autoincrement,"
            + "folder_id text,"
            + "_display_name text,"
            + "operateType integer DEFAULT 0,"
            + "parent_id text,"
            + "device_id integer,"
            + "UNIQUE (folder_id, device_id)" + ")";

    /**
     * This table has no unique constraint, so the same device_id can be inserted more than once.
     */
    private final static String createDeviceSql = "create table if not exists Device(_id integer primary key autoincrement,"
            + "device_id integer,"
            + "_display_name text, "
            + "device_type integer)";

    /**
     * Runs once per instance, from getInstance(). Because every CREATE uses "if not exists", a
     * table that already exists keeps its old columns and nothing here alters it.
     */
    private MediaRecordDB() {
        Context context = DlnaApplication.getContext();
        // The databases directory is derived from the files directory by text replacement; for
        // example a files directory of /data/data/app/files gives
        // /data/data/app/databases/MediaRecord.db once the separator and DATABASE_NAME are
        // appended.
        String pathName = context.getFilesDir().getAbsolutePath()
                .replace("files", "databases");
        pathName = pathName + File.separator + DATABASE_NAME;
        database = context.openOrCreateDatabase(pathName,
                Context.MODE_PRIVATE, null);
        // The transaction is marked successful before the CREATE statements, so endTransaction
        // commits them; if an execSQL throws, the exception leaves getInstance() with
        // mMediaRecordDB still null and the next call tries again.
        database.beginTransaction();
        database.setTransactionSuccessful();
        database.execSQL(createDeviceSql);
        database.execSQL(createFolderSql);
        database.execSQL(createImageSql);
        database.execSQL(createVideoSql);
        database.execSQL(createAudioSql);
        database.endTransaction();
    }

    /**
     * Synchronized on the class, so concurrent first calls construct only one instance, which
     * every caller then shares until closeInstance() clears it.
     */
    public synchronized static MediaRecordDB getInstance() {
        if (mMediaRecordDB == null) {
            mMediaRecordDB = new MediaRecordDB();
        }
        return mMediaRecordDB;
    }

    /**
     * Description: add one record
     * 
     * @param sql
     *            SQL
     * @param params
     *            parameter for the bind
     * @return new item id
     */
    public long insert(String sql, String[] params) {
        // -1 is the result on every failure path: empty params, blank SQL, a null statement or a
        // caught exception.
        long newItemId = -1;
        SQLiteStatement statement = null;
        try {
            // A statement without bind arguments is rejected here, so insert cannot run SQL that
            // carries its values inline.
            if (params == null || params.length == 0) {
                return newItemId;
            }
            // sql is invalid,can't insert
            if (sql == null || sql.trim().equals("")) {
                return newItemId;
            }
            // setTransactionSuccessful is reached only after executeInsert returns, so an
            // exception skips it and the finally block's endTransaction rolls the row back.
            database.beginTransaction();
            try {
                statement = database.compileStatement(sql);
                if (statement == null) {
                    return newItemId;
                }
                statement.clearBindings();
                for (int i = 0; i < params.length; i++) {
                    // SQLite parameter indexes start at 1, so params[0] fills the first "?"; every
                    // value is bound as text, and a null element makes bindString throw, which the
                    // outer catch logs.
                    statement.bindString(i + 1, params[i]);
                }
                // Yields the rowid of the new row, which for these tables is the autoincrement
                // _id.
                newItemId = statement.executeInsert();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "SqliteDao.insert exception ", e);
        } finally {
            // The statement is closed on every path, including the early return after
            // compileStatement.
            if (statement != null) {
                statement.close();
            }
        }

        return newItemId;
    }

    /**
     * Description: add one record without transaction
     * 
     * @param sql
     *            SQL
     * @param params
     *            parameter for the bind
     * @return new item id
     */
    private long batchInsertWithoutTransaction(String sql, String[] params) {
        // Same binding as insert but without its own transaction, so it runs inside the caller's;
        // failures are logged and return -1 instead of propagating, which lets batchExecInsert
        // continue with the next row.
        long newItemId = -1;
        SQLiteStatement statement = null;
        try {
            if (sql == null || sql.trim().equals("")) {
                return newItemId;
            }
            if (params == null || params.length == 0) {
                return newItemId;
            }

            StringBuffer temp = new StringBuffer();
            for (String p : params) {
                temp.append(p + "#");
            }

            statement = database.compileStatement(sql);
            if (statement == null) {
                return newItemId;
            }
            statement.clearBindings();
            for (int i = 0; i < params.length; i++) {
                statement.bindString(i + 1, params[i]);
            }
            newItemId = statement.executeInsert();
        } catch (Exception e) {
            LogUtil.e(TAG, "SqliteDao.insert exception ", e);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }

        return newItemId;
    }

    /**
     * Description: execute SQL
     * 
     * @param sqlLst
     *            SQL list
     * @param params
     *            parameter list
     */
    public void batchExecSQL(List<String> sqlLst, List<String[]> params) {
        // A null or empty list on either side makes the call a no-op; params must have at least as
        // many entries as sqlLst, matched by index.
        try {
            if (sqlLst == null || sqlLst.size() == 0) {
                return;
            }
            if (params == null || params.size() == 0) {
                return;
            }

            // All statements share one transaction: the first exception skips
            // setTransactionSuccessful, endTransaction rolls back every earlier statement in the
            // batch, and the outer catch logs it.
            database.beginTransaction();
            try {
                for (int i = 0; i < sqlLst.size(); i++) {
                    // Each params.get(i) array supplies the bind arguments for sqlLst.get(i); for
                    // example "delete from Image where device_id=?" with {"3"} deletes the images
                    // of device 3.
                    database.execSQL(sqlLst.get(i), params.get(i));
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "SqliteDao.batchExecSQL exception ", e);
        }
    }

    /**
     * Description: add records
     * 
     * @param sqlLst
     *            SQL list
     * @param params
     *            parameter list
     */
    public void batchExecInsert(List<String> sqlLst, List<String[]> params) {
        // Unlike batchExecSQL there is no null or empty check: a null sqlLst throws inside the
        // transaction, which is rolled back and logged, and an empty list commits an empty
        // transaction.
        try {
            database.beginTransaction();
            try {
                // A row that fails, such as a duplicate (item_id, device_id), is caught inside
                // batchInsertWithoutTransaction, so the remaining rows still commit; if params is
                // shorter than sqlLst, params.get throws here and the whole batch rolls back.
                for (int i = 0; i < sqlLst.size(); i++) {
                    batchInsertWithoutTransaction(sqlLst.get(i), params.get(i));
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "SqliteDao.batchExecInsert exception ", e);
        }
    }

    /**
     * Description: query records
     * 
     * @param sql
     *            SQL
     * @param params
     *            parameter for bind
     * @return cursor object
     */
    public Cursor query(String sql, String[] params) {
        // null comes back for blank SQL or a caught exception; otherwise the caller owns the
        // cursor and must close it. params may be null here for SQL with no placeholders.
        Cursor cursor = null;
        try {
            if (sql == null || sql.trim().equals("")) {
                return cursor;
            }
            cursor = database.rawQuery(sql, params);
        } catch (Exception e) {
            LogUtil.e(TAG, "SqliteDao.query exception ", e);
        }

        return cursor;
    }

    /**
     * Description: update records
     * 
     * @param sql
     *            SQL
     * @param params
     *            parameter for bind
     */
    public void update(String sql, String[] params) {
        // Requires at least one bind argument; with null or empty params the call does nothing and
        // reports nothing.
        try {
            if (sql == null || sql.trim().equals("")) {
                return;
            }
            if (params == null || params.length == 0) {
                return;
            }

            // execSQL returns no row count, so the caller cannot tell how many rows changed.
            database.execSQL(sql, params);
        } catch (Exception e) {
            LogUtil.e(TAG, "SqliteDao.update exception ", e);
        }
    }

    /**
     * Description: delete records
     * 
     * @param sql
     *            SQL
     * @param params
     *            parameter for bind
     */
    public void delete(String sql, String[] params) {
        // Same guard as update: a statement without bind arguments is skipped without notice.
        try {
            if (sql == null || sql.trim().equals("")) {
                return;
            }
            if (params == null || params.length == 0) {
                return;
            }

            database.execSQL(sql, params);
        } catch (Exception e) {
            LogUtil.e(TAG, "SqliteDao.delete exception ", e);
        }
    }

    /**
     * Description: close database
     */
    public synchronized void close() {
        // Leaves mMediaRecordDB pointing at this instance with a null handle.
        if (database != null) {
            database.close();
        }
        database = null;
    }

    /**
     * Description: close MediaRecordDB instance
     */
    public synchronized static void closeInstance() {
        // Only drops the reference and does not close the database, so close() must run first to
        // release the open handle.
        mMediaRecordDB = null;
    }

}
