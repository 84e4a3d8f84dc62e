/*
 * Runs SQL against the shared database from LocalDBHelper.getWritableDatabase through static
 * helpers for insert, query, update, delete and transactional batches. Each helper first checks
 * its arguments and does nothing, or returns -1, false or null, when the SQL or the values are
 * missing or empty. Most helpers log database errors instead of throwing them, so callers see a
 * failure only through insert's -1 or the single-list batchExecSQL's false. query does not catch
 * errors.
 */
package com.huawei.iptv.stb.dlna.local.data.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.huawei.iptv.stb.dlna.util.Log;

import java.util.List;

public class LocalDBDao
{
    private final static String TAG = "LocalDBDao";
    
    /**
     * Binds each value as text at positions 1 to n in array order and returns the new row ID. It
     * returns -1 when sql is blank, args is null or empty, or any exception occurs. Example: with
     * DEVICES_INSERT_SQL, args[8] fills the ninth placeholder, used_percent.
     */
    public static long insert( String sql, String[] args )
    {
        long dwNo;
        SQLiteStatement statement = null;
        
        try
        {
            Log.D( "SqliteDao.insert start" );
            
            if ( sql == null || sql.trim().length() == 0 || args == null
                    || args.length == 0 )
            {
                return -1;
            }
            Log.D( "SqliteDao.insert  sql=" + sql );
            
            SQLiteDatabase db = LocalDBHelper.getWritableDatabase();
            
            statement = db.compileStatement( sql );
            statement.clearBindings();
            
            // 绑定参数
            for ( int i = 0; i < args.length; i++ )
            {
                statement.bindString( i + 1, args[i] );
                Log.D( "SqliteDao.insert  args=" + args[i] );
            }
            
            dwNo = statement.executeInsert();
            
            Log.D( "SqliteDao.insert end" );
        }
        catch ( Exception e )
        {
        	// Logs the SQL and every bound value before returning -1.
        	Log.E("LocalDBDao", "insert() sql = " + sql + ",get exception " + e.toString());
        	for (int i=0; i<args.length; i++) {
        		
               	Log.E("LocalDBDao", "insert() values[" + i + "] = " + args[i]);
               	
        	}       	
        	
            Log.E( "SqliteDao.insert exception ", e );
            return -1;
        }
        finally
        {
            // Runs on every exit, including the early -1 return inside the try.
            if ( statement != null )
            {
                statement.close();
            }
        }
        
        return dwNo;
    }
    
    /**
     * Runs lstSql.get(i) with lstParams.get(i) in one transaction. The loop follows lstSql, so
     * lstParams needs at least as many entries, or the index error rolls back everything. Failures
     * are only logged and the caller gets no result.
     */
    public static void batchExecSQL( List<String> lstSql,
            List<String[]> lstParams )
    {
        Log.D( "SqliteDao.batchExecSQL start" );
        
        if ( lstSql == null || lstSql.size() == 0 || lstParams == null
                || lstParams.size() == 0 )
        {
            return;
        }
        
        SQLiteDatabase db = LocalDBHelper.getWritableDatabase();
        int i = 0;
        
        db.beginTransaction();
        
        try
        {
            for ( i = 0; i < lstSql.size(); ++i )
            {
                String sql = lstSql.get( i );
                db.execSQL( sql, lstParams.get( i ) );
            }
            
            // Success is marked only after the last statement, so any exception leaves the
            // transaction unmarked and endTransaction below rolls it back.
            db.setTransactionSuccessful();
        }
        catch ( Exception e )
        {
            Log.E( "SqliteDao.batchExecSQL exception ", e );
        }
        
        // Reached on both paths, because the catch does not return.
        db.endTransaction();
        Log.D( "SqliteDao.batchExecSQL end" );
    }
    
    /**
     * Executes the same statement once per parameter array, all in one transaction that is rolled
     * back if any execution fails.
     */
    public static void batchExecSQL( String sql, List<String[]> lstParams )
    {
        Log.D( "SqliteDao.batchExecSQL start" );
        
        if ( sql == null || lstParams == null || lstParams.size() == 0 )
        {
            return;
        }
        
        SQLiteDatabase db = LocalDBHelper.getWritableDatabase();
        
        db.beginTransaction();
        
        try
        {
            for ( int i = 0; i < lstParams.size(); ++i )
            {
                db.execSQL( sql, lstParams.get( i ) );
            }
            
            db.setTransactionSuccessful();
        }
        catch ( Exception e )
        {
            Log.E( "SqliteDao.batchExecSQL exception ", e );
        }
        
        db.endTransaction();
        Log.D( "SqliteDao.batchExecSQL end" );
        
    }
    
    /**
     * Runs parameterless statements in one transaction; returns true only after a commit, and
     * false for empty input or when any statement fails and all are rolled back.
     */
    public static boolean batchExecSQL( List<String> lstSql )
    {
        Log.D( "SqliteDao.batchExecSQL start" );
        
        if ( lstSql == null || lstSql.size() == 0 )
        {
            return false;
        }
        
        SQLiteDatabase db = LocalDBHelper.getWritableDatabase();
        
        db.beginTransaction();
        
        try
        {
            for ( int i = 0; i < lstSql.size(); ++i )
            {
                String sql = lstSql.get( i );
                db.execSQL( sql );
            }
            
            db.setTransactionSuccessful();
        }
        catch ( Exception e )
        {
            Log.E( "SqliteDao.batchExecSQL exception ", e );
            // The failure path ends the transaction itself because it returns before the shared
            // endTransaction below.
            db.endTransaction();
            return false;
        }
        
        db.endTransaction();
        Log.D( "SqliteDao.batchExecSQL end" );
        
        return true;
    }
    
    /**
     * Returns null when sql is blank or args is null or empty, so a query without placeholders
     * cannot run here. The caller owns the returned cursor and must close it.
     */
    public static Cursor query( String sql, String[] args )
    {
        Cursor c = null;
        Log.D( TAG, "SqliteDao.query start" );
        
        if ( sql != null && sql.trim().length() != 0 && args != null
                && args.length != 0 )
        {
            SQLiteDatabase db = LocalDBHelper.getWritableDatabase();
            
            c = db.rawQuery( sql, args );
        }
        
        return c;
    }
    
    /**
     * Only logs and delegates; like delete, it does nothing when args is null or empty.
     */
    public static void update( String sql, String[] args )
    {
        Log.D( TAG, "SqliteDao.update start" );
        
        execSQL( sql, args );
    }
    
    /**
     * For statements without placeholders, which the args overload would refuse.
     */
    public static void update( String sql )
    {
        Log.D( TAG, "SqliteDao.update start" );
        
        execSQL( sql );
    }
    
    public static void delete( String sql, String[] args )
    {
        Log.D( TAG, "delete operation " + sql );
        execSQL( sql, args );
    }
    
    /**
     * Executes one parameterized statement outside any transaction; blank SQL or missing args are
     * logged and skipped, and only SQLException is caught.
     */
    private static void execSQL( String sql, String[] args )
    {
        Log.D( TAG, "SqliteDao.execSQL start" );
        
        if ( sql == null || sql.trim().length() == 0 )
        {
            Log.E( TAG, "sql is null" );
            return;
        }
        if ( args == null || args.length == 0 )
        {
            Log.E( TAG, "conditions is null" );
            return;
        }
        
        SQLiteDatabase db = LocalDBHelper.getWritableDatabase();
        
        try
        {
            db.execSQL( sql, args );
        }
        catch ( SQLException e )
        {
            Log.E( "LocalDBDao execSQL exception ", e );
        }
    }
    
    /**
     * Same as the overload above, but with no bound values.
     */
    private static void execSQL( String sql )
    {
        Log.D( TAG, "SqliteDao.execSQL start" );
        
        if ( sql == null || sql.trim().length() == 0 )
        {
            Log.E( TAG, "sql is null" );
            return;
        }
        SQLiteDatabase db = LocalDBHelper.getWritableDatabase();
        
        try
        {
            db.execSQL( sql );
        }
        catch ( SQLException e )
        {
            Log.E( "LocalDBDao execSQL exception ", e );
        }
    }
}
