/*
 * Turns parsed DIDL-Lite browse results into SQL for the Device, Folder, Video, Audio and Image
 * tables and runs that SQL through MediaRecordDB. getTableType maps a upnp:class string to an int
 * table code. createInsertDataSql uses that code to choose a table name and a tag-to-column map,
 * then builds one parameterized insert with device_id appended. insertData runs the batched
 * statements a ParseResult carries, while insertDevice and deleteDeviceData manage a device's rows
 * by device_id.
 */
package com.huawei.android.ttshare.db;

import android.text.TextUtils;

import com.huawei.android.ttshare.constant.DLNAConst;
import com.huawei.android.ttshare.constant.DLNAXMLConst;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.android.ttshare.xml.ParseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类为数据库操作类，属于单例模式
 * 
 * 
 */
public final class BrowseResultDao {

    private static final String TAG = "BrowseResultDao";
    /**
     * These codes drive the switches in getTableName and getColumnName; the -1 that getTableType
     * returns for an unknown class matches none of them.
     */
    public static final int FOLDER = 1;
    public static final int VIDEO = 2;
    public static final int AUDIO = 3;
    public static final int IMAGE = 4;

    /**
     * The instance is created eagerly and has no mutable fields, so callers share no state through
     * it.
     */
    private static BrowseResultDao instance = new BrowseResultDao();

    private BrowseResultDao() {
    }

    public static BrowseResultDao getIntance() {
        return instance;
    }

    /**
     * 根据音/视频/文件夹/图片类的Class判断是哪种类型
     * 
     * @param itemClass
     * @return
     */
    public static int getTableType(String itemClass) {
        int i;

        // A null class skips every list and falls through to -1.
        if (itemClass != null) {

            // 按视频、音频、图片、目录的顺序区分Class，返回第一个匹配的类型
            int itemClassCount = DLNAXMLConst.VIDEO_CLASS.size();
            for (i = 0; i < itemClassCount; i++) {
                // The input is trimmed before comparing, so " object.item.imageItem.photo " still
                // reaches the image check and returns 4.
                if (itemClass.trim().equals(DLNAXMLConst.VIDEO_CLASS.get(i))) {
                    return BrowseResultDao.VIDEO;
                }
            }

            itemClassCount = DLNAXMLConst.AUDIO_CLASS.size();
            for (i = 0; i < itemClassCount; i++) {
                if (itemClass.trim().equals(DLNAXMLConst.AUDIO_CLASS.get(i))) {
                    return BrowseResultDao.AUDIO;
                }
            }

            itemClassCount = DLNAXMLConst.IMAGE_CLASS.size();
            for (i = 0; i < itemClassCount; i++) {
                if (itemClass.trim().equals(DLNAXMLConst.IMAGE_CLASS.get(i))) {
                    return BrowseResultDao.IMAGE;
                }
            }

            itemClassCount = DLNAXMLConst.FOLDER_CLASS.size();
            for (i = 0; i < itemClassCount; i++) {
                if (itemClass.trim().equals(DLNAXMLConst.FOLDER_CLASS.get(i))) {
                    return BrowseResultDao.FOLDER;
                }
            }
        }

        // No list matched, and getTableName yields null for -1, so createInsertDataSql would
        // return null for this type.
        return -1;
    }

    /**
     * 数据读取线程线程插入查询回的数据，通常为一个批次的数据 此批数据可能关联设备表和目录表以及其他表：视频表／音频表／图片表
     * 
     * @param parseResult
     */
    public void insertData(ParseResult parseResult) {
        // A null result is ignored without any database call.
        if (null != parseResult) {
            List<String> sqls = parseResult.getSqls();
            List<String[]> values = parseResult.getValues();

            // 批量执行插入
            MediaRecordDB.getInstance().batchExecInsert(sqls, values);
        }
    }

    /**
     * 返回值String[][]为String[2][]，其中 String[0][0]为sql语句, String[1][]为对应的args[]
     * 
     * @param paramList
     * @param tableType
     * @param deviceID
     * @return
     */
    public String[][] createInsertDataSql(List<String[]> paramList, int tableType, int deviceID) {
        // A null or empty parameter list produces no statement.
        if (paramList == null || paramList.size() == 0) {
            return null;
        }

        String tableName = getTableName(tableType);
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }

        try {
            List<String> valueList = new ArrayList<String>();
            StringBuffer columnBuffer = new StringBuffer();
            StringBuffer phBuffer = new StringBuffer();
            String[] param;

            // 构造sql语句
            for (int i = 0; i < paramList.size(); i++) {
                param = paramList.get(i);

                // param[0] is the tag name and param[1] is its value; a tag that is absent from
                // the table's map yields a null column and is skipped.
                String columnName = getColumnName(param[0], tableType);

                String value = param[1];
                // Blank values are left out entirely, so the column gets its default value rather
                // than an empty string.
                if (columnName != null && value != null && !columnName.trim().equals("") && !value.trim().equals("")) {
                    // 带有refID的条目不插入
                    if (param[0].trim().equals("refID") && !TextUtils.isEmpty(value)) {
                        // The whole row is discarded, even if earlier columns were already
                        // collected.
                        return null;
                    }

                    columnBuffer.append(columnName);
                    phBuffer.append("?");
                    valueList.add(value);

                    // 添加逗号分隔符
                    columnBuffer.append(",");
                    phBuffer.append(",");
                }

                // device_id is added on the last iteration whether or not that entry was kept. For
                // example, [("id","5"),("dc:title","Song")] with AUDIO and device 3 gives "insert
                // into Audio (item_id,title,device_id) values(?,?,? )" with args ["5","Song","3"].
                if (i == paramList.size() - 1) {
                    columnBuffer.append("device_id");
                    phBuffer.append("?");
                    valueList.add(String.valueOf(deviceID));
                }
            }

            // Any list that reaches this point has device_id appended, so this check passes
            // whenever the loop completes.
            if (columnBuffer.length() > 0 && phBuffer.length() > 0) {
                StringBuffer sqlBuffer = new StringBuffer();
                sqlBuffer.append("insert into " + tableName + " (");
                sqlBuffer.append(columnBuffer.toString());
                sqlBuffer.append(")");
                sqlBuffer.append(" values(");
                sqlBuffer.append(phBuffer.toString());
                sqlBuffer.append(" )");

                String sql = sqlBuffer.toString();
                String[] args = new String[valueList.size()];
                args = valueList.toArray(args);
                // Row 0 holds the single SQL string, and row 1 holds the bind args in the same
                // order as the placeholders.
                return new String[][] { { sql }, args };
            }

        } catch (Exception e) {
            // Any exception is logged and the caller receives null, the same result as a skipped
            // row.
            LogUtil.e(TAG, "BrowseResultDao.createInsertDataSql exception ", e);
        }

        return null;
    }

    /**
     * 删除某个设备及相关数据
     * 
     * @param deviceNetID
     */
    public void deleteDeviceData(int deviceNetID) {
        LogUtil.d(TAG, "BrowseResultDao.delete start-----$" + deviceNetID);
        try {

            List<String> sqlList = new ArrayList<String>();
            List<String[]> valueList = new ArrayList<String[]>();

            // One args array is shared by all five statements, since each one binds only
            // device_id.
            String[] args = new String[] { String.valueOf(deviceNetID) };

            // Media and Folder rows are deleted before the Device row, so the device record goes
            // last in the batch.
            String sql = "delete from Image where device_id=?";
            sqlList.add(sql);
            valueList.add(args);

            sql = "delete from Video where device_id=?";
            sqlList.add(sql);
            valueList.add(args);

            sql = "delete from Audio where device_id=?";
            sqlList.add(sql);
            valueList.add(args);

            sql = "delete from Folder where device_id=?";
            sqlList.add(sql);
            valueList.add(args);

            sql = "delete from Device where device_id=?";
            sqlList.add(sql);
            valueList.add(args);

            MediaRecordDB.getInstance().batchExecSQL(sqlList, valueList);

        } catch (Exception e) {
            LogUtil.e(TAG, "BrowseResultDao.deleteFolder exception ", e);
        }

        LogUtil.d(TAG, "BrowseResultDao.delete end-----$" + deviceNetID);
    }

    /**
     * 插入设备记录
     * 
     * @param deviceNetID
     * @param deviceName
     * @param deviceType
     * @return 返回数据库表中的ID
     */
    public int insertDevice(int deviceNetID, String deviceName, int deviceType) {
        LogUtil.d(TAG, "BrowseResultDao.insertDevice deviceNetID=" + deviceNetID + ",deviceName=" + deviceName);

        int devicePId = -1;

        try {
            // The old Folder and Device rows for this device_id are cleared first, so re-adding a
            // device does not duplicate them; Video, Audio and Image rows are left untouched here.
            String sql = "delete from Folder where device_id=?";
            MediaRecordDB.getInstance().delete(sql, new String[] { String.valueOf(deviceNetID) });

            sql = "delete from Device where device_id=?";
            MediaRecordDB.getInstance().delete(sql, new String[] { String.valueOf(deviceNetID) });

            sql = "insert into Device (_display_name,device_id,device_type) values(?,?,?)";
            String[] args = new String[] { deviceName, String.valueOf(deviceNetID), String.valueOf(deviceType) };
            long pid = MediaRecordDB.getInstance().insert(sql, args);
            // The long returned by insert is narrowed to int; if any step throws, the method
            // returns -1.
            devicePId = Long.valueOf(pid).intValue();
        } catch (Exception e) {
            LogUtil.e(TAG, "BrowseResultDao.insertDevice exception ", e);
        }

        return devicePId;
    }

    /**
     * 按表格的类型获取表名
     * 
     * @param tableType
     */
    private String getTableName(int tableType) {
        // An unknown code leaves the name null, which createInsertDataSql treats as "no table".
        String tableName = null;

        switch (tableType) {
        case FOLDER: // folder
            tableName = "Folder";
            break;
        case VIDEO: // Video
            tableName = "Video";
            break;
        case AUDIO: // Audio
            tableName = "Audio";
            break;
        case IMAGE: // Image
            tableName = "Image";
            break;
        default:
            break;
        }

        return tableName;
    }

    /**
     * 根据提供的标签在哈希表中查找对应的列名
     * 
     * @param tagName
     * 
     * @param tableType
     * @return
     */
    private String getColumnName(String tagName, int tableType) {
        String columnName = null;

        try {
            // An empty tag returns before any map lookup.
            if (TextUtils.isEmpty(tagName)) {
                return null;
            }

            // The table code selects the map, so the same tag can resolve to different columns in
            // different tables.
            switch (tableType) {
            case FOLDER: // folder
                columnName = DLNAConst.FOLDER_MAP.get(tagName);
                break;
            case VIDEO: // Video
                columnName = DLNAConst.VIDEO_MAP.get(tagName);
                break;
            case AUDIO: // Audio
                columnName = DLNAConst.AUDIO_MAP.get(tagName);
                break;
            case IMAGE: // Image
                columnName = DLNAConst.IMAGE_MAP.get(tagName);
                break;
            default:
                break;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "BrowseResultDao.getColumnName exception ", e);
        }

        return columnName;
    }

}
