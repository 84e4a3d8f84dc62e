/*
 * Keeps one lazily created in-memory SQLite database in a static field shared by every caller. The
 * first getWritableDatabase call creates it with an empty Devices table. resetDLNADatabase closes
 * it, so the next call starts again with a new, empty database.
 */
package com.huawei.iptv.stb.dlna.local.data.database;

import android.database.sqlite.SQLiteDatabase;

import com.huawei.iptv.stb.dlna.util.Log;

public class LocalDBHelper
{

    private static SQLiteDatabase db = null;

    private static final String TAG = "LocalService";

    public static SQLiteDatabase getWritableDatabase()
    {
        Log.D(TAG, "DBHelper.getWritableDatabase start");
        if (null == db)
        {
            Log.D(TAG, "DBHelper getWritableDatabase() create DB in memory.");
            // create(null) opens an in-memory database, so nothing survives a reset or process
            // exit.
            db = SQLiteDatabase.create(null);
            initDatabase();
        }
        db.setLockingEnabled(true);
        Log.D(TAG, "DBHelper.getWritableDatabase end");
        return db;
    }

    public static void resetDLNADatabase()
    {
        if (null != db)
        {
            db.close();
        }
        db = null;
    }

    private static void initDatabase()
    {
        // The schema matches SQLConstant.CREATE_DEVICE_SQL, with physic_dev_id and mount_path
        // together as the primary key.
        db.beginTransaction();
        // create the Devices table
        db.execSQL("CREATE TABLE Devices(devices_type integer,size text,used text,free text,"
                + "used_percent text,physic_dev_id text ,is_physic_dev integer,"
                + "mount_path text,has_scaned integer,PRIMARY KEY (physic_dev_id, mount_path));");
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
