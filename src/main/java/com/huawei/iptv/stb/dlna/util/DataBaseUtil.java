/*
 * Wraps ContentResolver access for media and cloud-account data in static helpers that log their
 * inputs and turn a null context or URI into a null, false or zero result instead of an exception.
 * query is the core helper. getRecordCount, hasAnyData and the device checks build projections and
 * filters, rely on query returning null on failure, and close the cursor themselves. The
 * cloud-account helpers call the resolver directly. getTableName chains an account lookup,
 * getProductCursor and getMediaTableName to name an account's media table. deleteCloudDevice uses
 * that name before it removes the account row.
 */
package com.huawei.iptv.stb.dlna.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.huawei.stb.cloud.aidl.impl.CloudServiceImplWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 数据库工具类。<br>
 * 
 */
public class DataBaseUtil
{
    
    /** TAG */
    private static final String TAG = "DATADRIVER";
    
    /**
     * Returns the provider's cursor, or null when context or uri is null or when the resolver call
     * throws. Any SQLiteException or other exception is logged and swallowed, so callers must
     * treat null as failure and must close a non-null cursor themselves.
     */
    public static Cursor query(Context context, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder)
    {
        Cursor cursor = null;
        if (null == context)
        {
            // 错误日志。
            Log.E(TAG, "class databaseutil "
                    + "function query : input-parameter context is null");
            return cursor;
        }
        
        if (null == uri)
        {
            // 错误日志。
            Log.E(TAG, "class databaseutil "
                    + "function query : input-parameter uri is null");
            return cursor;
        }
        
        // 调试日志。
        Log.D(TAG, "class databaseutil "
                + "function query : uri: " + uri.toString());
        
        // Optional arguments are logged only when present; wrapping an array in Arrays.asList
        // prints its elements, such as [a, b], rather than the array's identity string.
        if (null != projection)
        {
            Log.D(TAG, "class databaseutil "
                    + "function query : projection: "
                    + String.valueOf(Arrays.asList(projection)));
        }
        
        if (null != selection)
        {
            Log.D(TAG, "class databaseutil "
                    + "function query : selection: " + selection);
        }
        
        if (null != selectionArgs)
        {
            Log.D(TAG, "class databaseutil "
                    + "function query : selectionArgs: "
                    + String.valueOf(Arrays.asList(selectionArgs)));
        }
        
        if (null != sortOrder)
        {
            Log.D(TAG, "class databaseutil "
                    + "function query : sortOrder:" + sortOrder);
        }
        
        // The Performance timer brackets only the resolver call; if that call throws, end() is
        // skipped and a catch block runs instead.
        try
        {
            // 性能测试
            final Performance pf = new Performance("DataBaseUtil query");
            pf.start();
            
            cursor = context.getContentResolver().query(uri, projection,
                    selection, selectionArgs, sortOrder);
            
            pf.end();
        }
        catch (SQLiteException e)
        {
            Log.E(TAG, "class databaseutil "
                    + "function query : SQliteException: " + e.getMessage());
        }
        catch (Exception e)
        {
            Log.E(TAG, "class databaseutil "
                    + "function query : exception: " + e.getLocalizedMessage());
        }
        
        return cursor;
    }
    
    /**
     * Deletes matching rows through the resolver and discards the deleted-row count. A null
     * context or uri, or any thrown exception, ends the call after a log entry, so callers get no
     * signal of failure.
     */
    public static void delete(Context context, Uri uri, String where,
            String[] selectionArgs)
    {
        if (null == context)
        {
            // 错误日志。
            Log.E(TAG, "class databaseutil "
                    + "function query : input-parameter context is null");
            return;
        }
        
        if (null == uri)
        {
            // 错误日志。
            Log.E(TAG, "class databaseutil "
                    + "function query : input-parameter uri is null");
            return;
        }
        
        // 调试日志。
        Log.D(TAG, "class databaseutil "
                + "function query : uri: " + uri.toString());
        
        if (null != selectionArgs)
        {
            Log.D(TAG, "class databaseutil "
                    + "function query : selectionArgs: "
                    + String.valueOf(Arrays.asList(selectionArgs)));
        }
        
        try
        {
            // 性能测试
            final Performance pf = new Performance("DataBaseUtil delete");
            pf.start();
            context.getContentResolver().delete(uri, where, selectionArgs);
            pf.end();
        }
        catch (SQLiteException e)
        {
            Log.E(TAG, "class databaseutil "
                    + "function delete : SQliteException: " + e.getMessage());
        }
        catch (Exception e)
        {
            Log.E(TAG, "class databaseutil "
                    + "function delete : exception: " + e.getLocalizedMessage());
        }
        return;
    }
    
    /**
     * Counts matching rows by running the full query and reading getCount. Returns 0 when context
     * or uri is null, when query returns null, or when reading the count throws.
     */
    public static int getRecordCount(final Context context, final Uri pURI,
            final String[] columns, final String selection,
            final String[] selectionArgs, final String sortOrder)
    {
        int count = 0;
        if (null == context)
        {
            Log.E(TAG, "class databaseutil "
                    + "function getRecordCount : "
                    + "input-parameter context is null");
            return count;
        }
        
        if (null == pURI)
        {
            Log.E(TAG, "class databaseutil "
                    + "function getRecordCount : input-parameter uri is null");
            return count;
        }
        
        // With no columns given, the projection falls back to the literal column "1", so the
        // provider returns one constant per row; for example, columns null or {} becomes {"1"}.
        List<String> listStr = null;
        if (null != columns && columns.length > 0)
        {
            listStr = Arrays.asList(columns);
        }
        if (listStr == null)
        {
            listStr = new ArrayList<String>();
            listStr.add("1");
        }
        
        final String[] proj = new String[listStr.size()];
        listStr.toArray(proj);
        final Cursor c = query(context, pURI, proj, selection, selectionArgs,
                sortOrder);
        if (c == null)
        {
            Log.E(TAG, "class databaseutil "
                    + "function getRecordCount : query function return null");
        }
        else
        {
            // The cursor is closed on both the success path and the exception path, so it is
            // released after the count is read.
            try
            {
                count = c.getCount();
                c.close();
            }
            catch (Exception e)
            {
                Log.E(TAG, "class databaseutil "
                        + "function getRecordCount : exception: "
                        + e.getLocalizedMessage());
                c.close();
            }
            Log.D(TAG, "class databaseutil "
                    + "function getRecordCount : the count of cusor is "
                    + count);
        }
        return count;
    }
    
    /**
     * Reports whether the table at pURI holds at least one row, limited to device_id_hc equal to
     * strDevHashCode when that string is non-empty. Returns false on null inputs or a null cursor.
     */
    public static boolean hasAnyData(final Context pContext, final Uri pURI,
            final String strDevHashCode)
    {
        boolean bRet = false;
        if (null == pContext)
        {
            Log.E(TAG, "class databaseutil "
                    + "function hasAnyData : input-parameter context is null");
            return bRet;
        }
        
        if (null == pURI)
        {
            Log.E(TAG, "class databaseutil "
                    + "function hasAnyData : input-parameter uri is null");
            return bRet;
        }
        
        String strWhere = null;
        if (StringUtils.isNotEmpty(strDevHashCode))
        {
            // The hash code goes into the filter as a bare value without quotes or selection
            // arguments, so it is compared as an SQL literal.
            strWhere = "device_id_hc = " + strDevHashCode;
        }
        
        // The sort string orders by _id and appends limit 0,1, which asks for at most the first
        // row; moveToFirst is then true only if that row exists.
        final Cursor c = query(pContext, pURI, new String[] { "1" }, strWhere,
                null, " _id limit 0,1 ");
        
        if (c == null)
        {
            Log.E(TAG, "class databaseutil "
                    + "function hasAnyData : query function return null");
        }
        else
        {
            try
            {
                bRet = c.moveToFirst();
                c.close();
            }
            catch (Exception e)
            {
                Log.E(TAG, "class databaseutil "
                        + "function hasAnyData : exception: "
                        + e.getLocalizedMessage());
                c.close();
            }
            {
                Log.D(TAG, "class databaseutil "
                        + "function hasAnyData : the count of cusor is "
                        + bRet);
            }
        }
        return bRet;
    }
    
    /**
     * Returns true when the local device table has at least one row with is_active equal to 1. A
     * null context or a null cursor gives false.
     */
    @Deprecated
    public static boolean hasExternalStorage(Context context)
    {
        boolean result = false;
        if (null == context)
        {
            return false;
        }
        
        // A null projection requests all columns; only the row count is used here.
        Cursor cursor = DataBaseUtil.query(context,
                Constant.URI.LOCAL_DEVICE_URI, null,
                "is_active = ?", new String[] { "1" },
                null);
        if (null == cursor)
        {
            Log.D(TAG, "cusor is null");
            result = false;
        }
        else if (cursor.getCount() == 0)
        {
            Log.D(TAG, "no storage Device");
            cursor.close();
            result = false;
        }
        else
        {
            cursor.close();
            result = true;
        }
        
        return result;
    }
    
    /**
     * Runs the same check as hasExternalStorage but against the DLNA service table, so true means
     * at least one active server row exists.
     */
    @Deprecated
    public static boolean hasDMSDevice(Context context)
    {
        boolean result = false;
        if (null == context)
        {
            return false;
        }
        
        Cursor cursor = DataBaseUtil.query(context,
                Constant.URI.DLNA_SERVICE_URI, null,
                "is_active = ?", new String[] { "1" },
                null);
        if (null == cursor)
        {
            Log.D(TAG, "no DMS Device");
            result = false;
        }
        else if (cursor.getCount() == 0)
        {
            Log.D(TAG, "no DMS Device");
            cursor.close();
            result = false;
        }
        else
        {
            cursor.close();
            result = true;
        }
        
        return result;
    }
    
    @Deprecated
    public static boolean hasAnyDevice(Context context)
    {
        // The || short-circuits, so the DMS query runs only when no active local storage row was
        // found.
        return hasExternalStorage(context) || hasDMSDevice(context);
    }
    
    /**
     * 根据账号ID查出账号名和产品类型，拼出该账号的媒体表名。
     */
    public static String getTableName(Context ctx, String deviceId)
    {
        // Returns null when deviceId is null or empty, when the account query returns null, or
        // when no matching account or product row is found. Otherwise it returns the name built by
        // getMediaTableName.
        String tableName = null;
        
        if (null == deviceId || "".equals(deviceId))
        {
            Log.D(TAG, "getMediaTableName get accountId = 0");
            return tableName;
        }
        
        ContentResolver resolver = ctx.getContentResolver();
        Cursor queryResult = resolver.query(
                Constant.CloudProvider.ACCOUNTURI,
                null,
                " ACCOUNTID = ? ",
                new String[] { deviceId }, null);
        if (queryResult == null)
        {
            Log.D(TAG, "There is no such user with userid of : " + deviceId);
            return null;
        }
        
        // The first matching account row supplies NAME and PRODUCTTYPE. PRODUCTTYPE is then used
        // as the PRODUCTID key into the product table, whose PRODUCTDESC becomes the table-name
        // suffix.
        if (queryResult.moveToFirst())
        {
            String accountName = queryResult.getString(queryResult
                    .getColumnIndex("NAME"));
            int productType = queryResult.getInt(queryResult
                    .getColumnIndex("PRODUCTTYPE"));
            queryResult.close();
            
            Cursor productCursor = getProductCursor(ctx, productType);
            if (null == productCursor)
            {
                return null;
            }
            
            if (productCursor.moveToFirst())
            {
                String productName = productCursor
                        .getString(productCursor
                                .getColumnIndex("PRODUCTDESC"));
                productCursor.close();
                tableName = getMediaTableName(accountName, productName);
                return tableName;
            }
        }
        queryResult.close();
        return tableName;
    }
    
    /**
     * Returns an open cursor only when at least one product row has PRODUCTID equal to
     * productType. An empty cursor is closed here and null is returned, so a non-null result
     * always has rows and the caller must close it.
     */
    public static Cursor getProductCursor(Context ctx, int productType)
    {
        Cursor cursor = null;
        Cursor productCursor = ctx.getContentResolver().query(
                Constant.CloudProvider.PRODUCTURI,
                null,
                "PRODUCTID = ?",
                new String[] { String.valueOf(productType) }, null);
        
        if (productCursor == null)
        {
            Log.D(TAG, "There is no such product with type of : " + productType);
        }
        else
        {
            
            if (productCursor.getCount() == 0)
            {
                productCursor.close();
            }
            else
            {
                cursor = productCursor;
            }
        }
        
        return cursor;
    }
    
    // '@' 和 '.' 在表名中替换为 '_'
    public static String getMediaTableName(String userName, String productType)
    {
        return "MediaInfo_ACCOUNT"
                + userName.replace('@', '_').replace('.', '_')
                + "_PRODUCT" + productType;
    }
    
    /**
     * status names a column of the account table. Returns that column's int value from the first
     * row matching accountId, and 0 when accountId is null or empty, the cursor is null, or no row
     * matches, so a stored 0 and a missing account look the same.
     */
    public static int queryCloudAccountState(Context ctx, String status,
            String accountId)
    {
        if (null != accountId && !"".equals(accountId))
        {
            if (null != accountId && !"".equals(accountId))
            {
                Cursor queryResult = ctx.getContentResolver().query(
                        Constant.CloudProvider.ACCOUNTURI,
                        null,
                        " ACCOUNTID = ? ", new String[] { accountId }, null);
                if (queryResult != null)
                {
                    if (queryResult.getCount() == 0)
                    {
                        queryResult.close();
                        
                    }
                    else
                    {
                        if (queryResult.moveToFirst())
                        {
                            int upState = queryResult.getInt(queryResult
                                    .getColumnIndex(status));
                            queryResult.close();
                            return upState;
                        }
                    }
                }
            }
            else
            {
                Log.D(TAG, "query CloudDevice get no accountId ");
            }
        }
        else
        {
            Log.D(TAG, "query CloudDevice get no accountId ");
        }
        return 0;
    }
    
    public static void updateCloudAccountState(Context ctx, String status,
            String accountId)
    {
        if (null != accountId && !"".equals(accountId))
        {
            // Always writes false into the column named by status on every row matching accountId;
            // the updated-row count is not checked.
            ContentValues value = new ContentValues();
            value.put(status, false);
            ctx.getContentResolver().update(
                    Constant.CloudProvider.ACCOUNTURI,
                    value,
                    " ACCOUNTID = ? ",
                    new String[] { accountId });
        }
        else
        {
            Log.D(TAG, "update CloudDevice get no accountId ");
        }
    }
    
    public static void updateFriendAccountState(Context ctx,
            String friendName, String accountId)
    {
        if (null != accountId && !"".equals(accountId))
        {
            // Clears the HASNEW flag only on rows matching both the account id and the friend
            // account name.
            ContentValues value = new ContentValues();
            value.put("HASNEW", false);
            ctx.getContentResolver()
                    .update(Constant.CloudProvider.SHAREFRIENDURI,
                            value,
                            " ACCOUNTID = ? AND FRIENDACCOUNTNAME = ?",
                            new String[] { accountId, friendName });
        }
        else
        {
            Log.D(TAG, "update CloudDevice get no accountId ");
        }
    }
    
    /**
     * Removes a cloud account in order: read its NAME and PRODUCTTYPE, log it out through
     * CloudServiceImplWrapper, delete every row of its media table, then delete its account rows.
     * A null or empty accountId, a null cursor or no matching row stops after a log entry.
     */
    public static void deleteCloudDevice(Context ctx, String accountId)
    {
        if (null != accountId && !"".equals(accountId))
        {
            ContentResolver resolver = ctx.getContentResolver();
            Cursor queryResult = resolver.query(
                    Constant.CloudProvider.ACCOUNTURI,
                    null,
                    " ACCOUNTID = ? ",
                    new String[] { accountId }, null);
            if (queryResult == null)
            {
                Log.D(TAG, "There is no such user with userid of : " + accountId);
            }
            else
            {
                if (queryResult.getCount() == 0)
                {
                    Log.D(TAG, "There is no such user with userid of : "
                            + accountId);
                    queryResult.close();
                }
                else
                {
                    // If moveToFirst fails, these keep null and 0 and are still passed to logout.
                    String accountName = null;
                    int productType = 0;
                    if (queryResult.moveToFirst())
                    {
                        accountName = queryResult
                                .getString(queryResult
                                        .getColumnIndex("NAME"));
                        productType = queryResult
                                .getInt(queryResult
                                        .getColumnIndex("PRODUCTTYPE"));
                    }
                    if (null != queryResult)
                    {
                        queryResult.close();
                    }
                    // 登出云端账号
                    CloudServiceImplWrapper.getSingleton().logout(accountName,
                            productType);
                    // 删除和当前账号关联的媒体数据表
                    String mediaTableName = getTableName(ctx, accountId);
                    Uri mediaInfoUri = Uri
                            .parse("content://com.huawei.stb.cloud.provider/"
                                    + mediaTableName);
                    // Passing a null where clause and null arguments asks the provider to delete
                    // all rows of the media table.
                    int deleteMediaResult = resolver.delete(mediaInfoUri, null,
                            null);
                    Log.D(TAG, "Deleted media table colums ="
                            + deleteMediaResult);
                    // 删除和当前账号关联的账号表
                    int deleteAccoutResult = resolver.delete(
                            Constant.CloudProvider.ACCOUNTURI,
                            " ACCOUNTID = ? ", new String[] { accountId });
                    if (-1 == deleteAccoutResult)
                    {
                        Log.D(TAG, "There is no such user with userid of : "
                                + accountId);
                    }
                }
            }
        }
        else
        {
            Log.D(TAG, "deleteCloudDevice get no accountId ");
        }
    }
    
}
