/*
 * Stores the app's download and upload transfer records in a private SQLite file and offers a
 * content-provider-style API keyed by URIs. The single instance from getInstance opens the file
 * and creates both tables if they are absent. insert, query, update and delete map each URI to a
 * table through the shared UriMatcher, and the ID forms of the URI add an _id filter. The batch
 * methods run those calls, or raw SQL, inside one transaction over lists of DownloadItem or
 * UploadRecord, and each insert writes the new row id back into its record. Every operation uses
 * the one database handle, which close releases.
 */
package com.huawei.android.ttshare.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.TransferRecordColumns.DownloadDBItem;
import com.huawei.android.ttshare.db.TransferRecordColumns.UpLoadDBItem;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.upload.UploadManagerModel;
import com.huawei.android.ttshare.magicbox.transferrecord.model.download.DownloadItem;
import com.huawei.android.ttshare.magicbox.transferrecord.model.upload.UploadManagerDataDefine.UploadRecord;
import com.huawei.android.ttshare.util.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Only getInstance, close and closeInstance are synchronized. Every other method uses the shared
 * SQLiteDatabase handle without a lock of its own.
 */
public class TransferRecordDB {

    /**
     * Match codes returned by sUriMatcher. The _ID codes stand for paths that end in a numeric row
     * id, and the others stand for whole tables.
     */
    private static final int DOWNLOADLIST = 7;

    private static final int DOWNLOADLIST_ID = 8;

    private static final int UPLOADLIST = 11;

    private static final int UPLOADLIST_ID = 12;

    /**
     * Created lazily by getInstance and reset to null by closeInstance.
     */
    private static TransferRecordDB mTransferRecordDB = null;

    /**
     * File name that the constructor joins to the app's databases directory.
     */
    private static String DATABASE_NAME = "TransferRecord.db";

    // / Table Name:download
    private static final String DOWNLOADLIST_TABLE = "downloadlist";

    // / Table Name:upload
    private static final String UPLOADLIST_TABLE = "uploadlist";

    /**
     * Authority under which the URI patterns are registered. A URI with any other authority
     * matches nothing, so the CRUD methods throw IllegalArgumentException.
     */
    private static final String AUTHORITY = "com.huawei.dbank.v8.provider.router";

    /**
     * Identity maps from a requested column to a table column, handed to SQLiteQueryBuilder in
     * query. With a null projection every mapped column is selected, so a column added to a table
     * must also be added here before query can return it.
     */
    private static HashMap<String, String> sDownloadListProjectionMap;
    private static HashMap<String, String> sUploadListProjectionMap;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static
    {
        // '#' accepts only digits, so the id that query, update and delete read from path segment
        // 1 is always numeric.
        sUriMatcher.addURI(AUTHORITY, "downloaditem", DOWNLOADLIST);
        sUriMatcher.addURI(AUTHORITY, "downloaditem/#", DOWNLOADLIST_ID);
        sUriMatcher.addURI(AUTHORITY, "uploaditem", UPLOADLIST);
        sUriMatcher.addURI(AUTHORITY, "uploaditem/#", UPLOADLIST_ID);

        // Creates a map that maps column names to actual database column names.
        sDownloadListProjectionMap = new HashMap<String, String>();
        sDownloadListProjectionMap.put("_id", "_id");
        sDownloadListProjectionMap.put("itemName", "itemName");
        sDownloadListProjectionMap.put("userName", "userName");
        sDownloadListProjectionMap.put("downloadURL", "downloadURL");
        sDownloadListProjectionMap.put("savePath", "savePath");
        sDownloadListProjectionMap.put("saveName", "saveName");
        sDownloadListProjectionMap.put("itemSize", "itemSize");
        sDownloadListProjectionMap.put("itemStatus", "itemStatus");
        sDownloadListProjectionMap.put("downloadTime", "downloadTime");
        sDownloadListProjectionMap.put("downloadDate", "downloadDate");
        sDownloadListProjectionMap.put("fileThumbnailPath", "fileThumbnailPath");
        sDownloadListProjectionMap.put("filePath", "filePath");
        sDownloadListProjectionMap.put("fromWhere", "fromWhere");
        sDownloadListProjectionMap.put("fileMD5", "fileMD5");
        sDownloadListProjectionMap.put("data1", "data1");
        sDownloadListProjectionMap.put("data2", "data2");
        sDownloadListProjectionMap.put("data3", "data3");
        sDownloadListProjectionMap.put("data4", "data4");
        sDownloadListProjectionMap.put("data5", "data5");

        // Creates a map that maps column names to actual database column names.
        sUploadListProjectionMap = new HashMap<String, String>();
        sUploadListProjectionMap.put("_id", "_id");
        sUploadListProjectionMap.put("itemName", "itemName");
        sUploadListProjectionMap.put("userName", "userName");
        sUploadListProjectionMap.put("uploadPath", "uploadPath");
        sUploadListProjectionMap.put("filePath", "filePath");
        sUploadListProjectionMap.put("itemSize", "itemSize");
        sUploadListProjectionMap.put("itemStatus", "itemStatus");
        sUploadListProjectionMap.put("uploadTime", "uploadTime");
        sUploadListProjectionMap.put("uploadDate", "uploadDate");
        sUploadListProjectionMap.put("fileType", "fileType");
        sUploadListProjectionMap.put("saveName", "saveName");
        sUploadListProjectionMap.put("uploadLength", "uploadLength");
        sUploadListProjectionMap.put("rootfs", "rootfs");
        sUploadListProjectionMap.put("data1", "data1");
        sUploadListProjectionMap.put("data2", "data2");
        sUploadListProjectionMap.put("data3", "data3");
        sUploadListProjectionMap.put("data4", "data4");
        sUploadListProjectionMap.put("data5", "data5");
        sUploadListProjectionMap.put("groupId", "groupId");
    }

    // / Used to orm table.
    private SQLiteDatabase database;

    /**
     * The path replaces "files" with "databases" in the files directory: for example
     * /data/data/app/files becomes /data/data/app/databases/TransferRecord.db, opened in private
     * mode.
     */
    private TransferRecordDB()
    {
        Context mGlobleContext = DlnaApplication.getContext();
        database = mGlobleContext.openOrCreateDatabase(mGlobleContext.getFilesDir()
                .getAbsolutePath().replace("files", "databases")
                + File.separator
                + DATABASE_NAME, Context.MODE_PRIVATE, null);

        // CREATE TABLE IF NOT EXISTS leaves an existing table untouched, so a column added here
        // never reaches a database file created earlier. In this table itemSize and data1 are
        // TEXT, while the upload table stores them as INTEGER.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + DOWNLOADLIST_TABLE + " (" + 
                "_id INTEGER PRIMARY KEY," +
                "itemName TEXT," +
                "userName TEXT," + 
                "downloadURL TEXT," + 
                "savePath TEXT," + 
                "saveName TEXT," + 
                "itemSize TEXT," + 
                "filePath TEXT," + 
                "fromWhere TEXT," + 
                "fileMD5 TEXT," +
                "downloadTime TEXT," +
                "downloadDate TEXT," +
                "fileThumbnailPath TEXT," +
                "itemStatus INTEGER," +
                "data1 TEXT," +
                "data2 TEXT," +
                "data3 TEXT," +
                "data4 TEXT," +
                "data5 TEXT);");
       // Only this table has groupId. itemSize, uploadLength, fileType, data1, groupId and
       // itemStatus are INTEGER here.
       database.execSQL("CREATE TABLE IF NOT EXISTS " + UPLOADLIST_TABLE + " (" 
                + "_id INTEGER PRIMARY KEY," 
                + "itemName TEXT,"
                + "userName TEXT," 
                + "uploadPath TEXT,"
                + "itemSize INTEGER,"
                + "filePath TEXT," 
                + "saveName TEXT," 
                + "uploadLength INTEGER,"
                + "uploadTime TEXT," 
                + "uploadDate TEXT,"
                + "fileType INTEGER,"
                + "rootfs TEXT,"
                + "itemStatus INTEGER," 
                + "data1 INTEGER,"
                + "data2 TEXT,"
                + "data3 TEXT," 
                + "data4 TEXT,"
                + "data5 TEXT," 
                + "groupId INTEGER);");
    }

    /**
     * Synchronized so that two threads making the first call concurrently build only one instance.
     * A call made after closeInstance builds a new instance, which reopens the file.
     */
    public synchronized static TransferRecordDB getInstance() {
        if (mTransferRecordDB == null)
        {
            mTransferRecordDB = new TransferRecordDB();
        }

        return mTransferRecordDB;
    }

    /**
     * Only the whole-table URIs are accepted. An ID URI falls to the default case and throws,
     * because SQLite assigns the row id.
     */
    public Uri insert(Uri url, ContentValues values)
    {
        Uri ret = null;

        switch (sUriMatcher.match(url))
        {
        case DOWNLOADLIST:
        {
            ret = insertDownloadList(url, values);
        }
            break;
        case UPLOADLIST:
        {
            ret = insertUploadList(url, values);
        }
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + url);
        }

        return ret;
    }

    /**
     * Checks the match again, so this method rejects any other URI even when called directly. It
     * returns null without writing when values is null. "itemName" is the null-column hack, so an
     * empty ContentValues still inserts a row. SQLiteDatabase.insert returns -1 on failure, which
     * becomes an SQLException. On success it returns CONTENT_URI with the id appended, for example
     * .../7 for row 7.
     */
    private Uri insertUploadList(Uri url, ContentValues values) {
        // Validate the requested uri
        if (sUriMatcher.match(url) != UPLOADLIST)
        {
            throw new IllegalArgumentException("Unknown URI " + url);
        }
        if(values == null)
        {
            return null;
        }
        long rowId = database.insert(UPLOADLIST_TABLE, "itemName", values);
        if (rowId > 0)
        {
            Uri uploadItemURI = ContentUris.withAppendedId(UpLoadDBItem.CONTENT_URI, rowId);
            return uploadItemURI;
        }

        throw new SQLException("Failed to insert row into " + url);
    }

    /**
     * Same steps as insertUploadList, for the download table and DownloadDBItem.CONTENT_URI.
     */
    private Uri insertDownloadList(Uri url, ContentValues initialValues) {
        // Validate the requested uri
        if (sUriMatcher.match(url) != DOWNLOADLIST)
        {
            throw new IllegalArgumentException("Unknown URI " + url);
        }

        if(initialValues == null)
        {
            return null;
        }

        long rowId = database.insert(DOWNLOADLIST_TABLE, "itemName", initialValues);
        if (rowId > 0)
        {
            Uri downloadItemURI = ContentUris.withAppendedId(DownloadDBItem.CONTENT_URI, rowId);
            return downloadItemURI;
        }

        throw new SQLException("Failed to insert row into " + url);
    }

    /**
     * The first switch picks the table and projection map, and rejects unknown URIs before any SQL
     * runs. The second switch picks the sort order.
     */
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (sUriMatcher.match(uri))
        {
        case DOWNLOADLIST:
            qb.setTables(DOWNLOADLIST_TABLE);
            qb.setProjectionMap(sDownloadListProjectionMap);
            break;

        case DOWNLOADLIST_ID:
            qb.setTables(DOWNLOADLIST_TABLE);
            qb.setProjectionMap(sDownloadListProjectionMap);
            // appendWhere is ANDed with the caller's selection, so an ID query returns that row
            // only if it also satisfies the selection.
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            break;

        case UPLOADLIST:
            qb.setTables(UPLOADLIST_TABLE);
            qb.setProjectionMap(sUploadListProjectionMap);
            break;

        case UPLOADLIST_ID:
            qb.setTables(UPLOADLIST_TABLE);
            qb.setProjectionMap(sUploadListProjectionMap);
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // If no sort order is specified for a whole list use the default
        String orderBy = null;
        // Whole-table queries without a sort order return the newest time values first. ID queries
        // have no case here and keep orderBy null, since _id is the primary key and matches at
        // most one row.
        switch (sUriMatcher.match(uri))
        {
        case DOWNLOADLIST:
            if (TextUtils.isEmpty(sortOrder))
            {
                orderBy = "downloadTime DESC";
            }
            else
            {
                orderBy = sortOrder;
            }
            break;
        case UPLOADLIST:
            if (TextUtils.isEmpty(sortOrder))
            {
                orderBy = "uploadTime DESC";
            }
            else
            {
                orderBy = sortOrder;
            }
            break;
        }

        // groupBy and having are null. The caller owns the returned cursor and must close it.
        Cursor c = qb.query(database, projection, selection, selectionArgs, null, null, orderBy);
        return c;

    }

    /**
     * For whole-table URIs the selection passes straight through, so a null selection updates
     * every row. Returns the number of rows changed.
     */
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int count;
        switch (sUriMatcher.match(uri))
        {
        case DOWNLOADLIST:
            count = database.update(DOWNLOADLIST_TABLE, values, selection, selectionArgs);
            break;
        case UPLOADLIST:
            count = database.update(UPLOADLIST_TABLE, values, selection, selectionArgs);
            break;
        case DOWNLOADLIST_ID:
        {
            String downloadItemID = uri.getPathSegments().get(1);
            // Example: a URI ending in downloaditem/5 with selection itemStatus=? gives the where
            // clause _id=5 AND (itemStatus=?). The parentheses keep an OR inside the selection
            // from widening the id filter.
            count = database.update(
                    DOWNLOADLIST_TABLE,
                    values,
                    "_id="
                            + downloadItemID
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                    selectionArgs);
        }
            break;
        case UPLOADLIST_ID:
        {
            String uploadItemID = uri.getPathSegments().get(1);
            count = database.update(
                    UPLOADLIST_TABLE,
                    values,
                    "_id="
                            + uploadItemID
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                    selectionArgs);
        }

            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return count;
    }

    /**
     * Works like update. A whole-table URI with a null selection deletes every row, and the return
     * value is the number of rows removed.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        switch (sUriMatcher.match(uri))
        {
        case DOWNLOADLIST:
            count = database.delete(DOWNLOADLIST_TABLE, selection, selectionArgs);
            break;
        case UPLOADLIST:
            count = database.delete(UPLOADLIST_TABLE, selection, selectionArgs);
            break;
        case DOWNLOADLIST_ID:
        {
            String downloadItemID = uri.getPathSegments().get(1);
            count = database.delete(
                    DOWNLOADLIST_TABLE,
                    "_id="
                            + downloadItemID
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                    selectionArgs);
        }
            break;
        case UPLOADLIST_ID:
        {
            String uploadItemID = uri.getPathSegments().get(1);
            count = database.delete(
                    UPLOADLIST_TABLE,
                    "_id="
                            + uploadItemID
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                    selectionArgs);
        }

            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return count;
    }

    /**
     * Runs one raw statement, and on SQLException logs it and returns false instead of throwing.
     * The callers shown ignore the result, so a failing row does not stop their batch loops.
     */
    private boolean excuteSQL(String sql)
    {
        try {
            database.execSQL(sql);
        } catch (SQLException err) {
            LogUtil.e("excuteSQL failed:", err.toString());
            return false;
        }
        return true;
    }

    /**
     * Sets itemStatus for each record in one transaction, so the changes are committed together at
     * endTransaction. Other exceptions are caught and logged, not rethrown.
     */
    public void updateDownloadRecordsStatusInDatabase(List<DownloadItem> recsOld) {
        try 
        {
            database.beginTransaction();
            for (DownloadItem rec : recsOld) {
                updateDownloadDBItemStatus(rec);
            }
            try {
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            LogUtil.e("update download records", "updateDownloadRecordsInDatabase():" + e.toString());
        }
    }

    private void updateDownloadDBItemStatus(DownloadItem rec) 
    {
        // Built by concatenation. For example, status 3 and id 12 give: update downloadlist set
        // itemStatus = '3' where _id = 12. Because the column has INTEGER affinity, the quoted '3'
        // is stored as the integer 3.
        String sql = "update "
                + DOWNLOADLIST_TABLE
                + " set "
                + "itemStatus"
                + " = '"
                + rec.status
                + "' where _id = "
                + rec.id;
        excuteSQL(sql);
    }

    /**
     * Deletes each record's row in one transaction.
     */
    public void deleteDownloadRecordsInDatabase(List<DownloadItem> recsOld) {
        try 
        {
            database.beginTransaction();
            for (DownloadItem rec : recsOld) {
                deleteDownloadDBItem(rec);
            }
            try {
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            LogUtil.e("update download records", "updateDownloadRecordsInDatabase():" + e.toString());
        }
    }

    private void deleteDownloadDBItem(DownloadItem rec) 
    {
        // For id 12 this runs "delete from downloadlist where _id = 12". An id with no row deletes
        // nothing and raises no error.
        String sql = "delete from " + DOWNLOADLIST_TABLE  + "  where _id = " + rec.id;
        excuteSQL(sql);
    }

    /**
     * Like updateDownloadRecordsStatusInDatabase, but also records each item's anyNetwork value.
     */
    public void updateDownloadRecordsStatusAndWifiInDatabase(List<DownloadItem> recsOld) 
    {
        try 
        {
            database.beginTransaction();
            for (DownloadItem rec : recsOld) 
            {
                updateDownloadDBItemStatusAndWifi(rec);
            }
            try 
            {
                database.setTransactionSuccessful();
            } 
            finally 
            {
                database.endTransaction();
            }
        } 
        catch (Exception e) 
        {
            LogUtil.e("update download records", "updateDownloadRecordsStatusAndWifiInDatabase():" + e.toString());
        }
    }

    private void updateDownloadDBItemStatusAndWifi(DownloadItem rec) 
    {
        // Also writes rec.anyNetwork into data1. It matches only rows whose userName is the empty
        // string, so a row with this id and any other userName is left unchanged.
        String sql = "update "
                + DOWNLOADLIST_TABLE
                + " set "
                + "itemStatus"
                + " = '"
                + rec.status
                + "' , "
                + "data1"
                + " = '"
                + rec.anyNetwork
                + "' where _id = "
                + rec.id
                + " and "
                + "userName =''";
        excuteSQL(sql);
    }

    /**
     * Inserts the new records and then updates the existing ones in a single transaction.
     * endTransaction runs in finally, so an exception from either step, such as the SQLException
     * from a failed insert, skips setTransactionSuccessful and rolls back both steps before it is
     * logged.
     */
    public void updateDownloadRecordsDBRunnable(List<DownloadItem> recsNew, List<DownloadItem> recsOld) {
        try {
            database.beginTransaction();
            try {
                insertDownloadRecordsInDatabase(recsNew);
                updateDownloadRecordsInDatabase(recsOld);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            LogUtil.e("update manager model", "updateRecordsDatabase():" + e.toString());
        }
    }

    private void insertDownloadRecordsInDatabase(List<DownloadItem> recsNew) 
    {
        for (DownloadItem rec : recsNew) 
        {
            ContentValues cv = rec.instanceToCV();
            Uri tmpUri = insert(DownloadDBItem.CONTENT_URI, cv);
            // Reads the id from the last path segment of the returned URI, for example
            // .../downloaditem/42 gives 42, so the caller's record now points to its row. A row id
            // too large for an int would make parseInt throw, which rolls back the batch.
            rec.id = Integer.parseInt(tmpUri.getPath().substring(tmpUri.getPath().lastIndexOf("/") + 1));
        }
    }

    private void updateDownloadRecordsInDatabase(List<DownloadItem> recsOld) 
    {
        for (DownloadItem rec : recsOld)
        {
            ContentValues cv = rec.instanceToCV();
            // Goes through the whole-table URI with bound arguments, so only the row with this id
            // and an empty userName is updated. The returned row count is not checked, so a record
            // with no matching row is skipped silently.
            String where = "_id =? AND userName=?";
            String[] whereArg = { String.valueOf(rec.id) ,""};
            update(DownloadDBItem.CONTENT_URI, cv, where, whereArg);
        }
    }

    /**
     * Same pattern as updateDownloadRecordsDBRunnable, with content values built by
     * UploadManagerModel.buildOneDataBaseRecordValue.
     */
    public void updateUploadRecordsDBRunnable(List<UploadRecord> recsNew, List<UploadRecord> recsOld) 
    {
        try {
            database.beginTransaction();
            try {
                insertUploadRecordsInDatabase(recsNew);
                updateUploadRecordsInDatabase(recsOld);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            LogUtil.e("update manager model", "updateRecordsDatabase():" + e.toString());
        }

    }

    private void insertUploadRecordsInDatabase(List<UploadRecord> recsNew) 
    {
        for (UploadRecord rec : recsNew)
        {
            ContentValues cv = UploadManagerModel.buildOneDataBaseRecordValue(rec);
            Uri tmpUri = insert(UpLoadDBItem.CONTENT_URI, cv);
            // Writes the new row id back into the record from the last segment of the returned
            // URI, as the download version does.
            rec.id = Integer.parseInt(tmpUri.getPath().substring(tmpUri.getPath().lastIndexOf("/")+1));
        }
    }

    private void updateUploadRecordsInDatabase(List<UploadRecord> recsOld)
    {
        for (UploadRecord rec : recsOld)
        {
            ContentValues cv = UploadManagerModel.buildOneDataBaseRecordValue(rec);
            // As with downloads, only the row with this id and an empty userName is updated.
            String where = "_id =? AND userName =? ";
            String[] whereArg = {String.valueOf(rec.id), "" };
            update(UpLoadDBItem.CONTENT_URI, cv, where, whereArg);
        }
    }

    /**
     * After this call the handle is null, so this instance can no longer run any operation.
     * closeInstance then lets getInstance build a new instance that reopens the file.
     */
    public synchronized void close() 
    {
        if (database != null)
        {
            database.close();
        }
        database = null;
    }

    /**
     * Only drops the static reference and does not close the database, so close must be called
     * first to release the handle.
     */
    public synchronized static void closeInstance() 
    {
        mTransferRecordDB = null;
    }
}
