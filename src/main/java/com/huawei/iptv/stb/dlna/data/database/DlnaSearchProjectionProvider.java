/*
 * Runs a name search across the Audio, Image and Video tables and turns each hit into a
 * DlnaSearchInfo. getWhere returns the whole FROM clause with the search key built in, and
 * getProjList selects from the all_data and dev aliases that clause defines. The constructor's
 * context is used only for size formatting.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.content.Context;
import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;
import com.huawei.iptv.stb.dlna.util.DiskUtil;

import java.util.ArrayList;
import java.util.List;

public class DlnaSearchProjectionProvider extends ProjectionProvider {

    private String DEVICE_NAME = "device_name";

    private String FILE_TYPE = "type";

    private String FILE_SIZE = "size";

    private String TEMP_ALL = "all_data.";

    private String TEMP_DEV = "dev._display_name as ";

    Context context = null;

    public DlnaSearchProjectionProvider(Context context) {
        this.context = context;
    }

    public List<String> getProjList() {
        List<String> list = new ArrayList<String>();

        SqlQueryTool.insertUniqElementIntoList(list, TEMP_ALL + "_display_name");
        SqlQueryTool.insertUniqElementIntoList(list, TEMP_ALL + "title");
        SqlQueryTool.insertUniqElementIntoList(list, TEMP_ALL + "_data");
        SqlQueryTool.insertUniqElementIntoList(list, TEMP_DEV + DEVICE_NAME);
        SqlQueryTool.insertUniqElementIntoList(list, FILE_TYPE);
        SqlQueryTool.insertUniqElementIntoList(list, TEMP_ALL + FILE_SIZE);
        return list;
    }

    public void importRecord(Cursor cursor) {
        super.importRecord(cursor);

        DlnaSearchInfo conInfo = this.getDi();
        //标题为空时使用显示名称
        String title =
            SqlQueryTool.getStringColumn("title", cursor);
        // The title column wins; _display_name is used only when title is null, and "UNKNOWN" is
        // used when both are null.
        if (title != null) {
            conInfo.setDisplayName(title);
        } else {
            title = SqlQueryTool.getStringColumn("_display_name", cursor);
            if (title != null) {
                conInfo.setDisplayName(title);
            } else {
                conInfo.setDisplayName("UNKNOWN");
            }
        }

        // The device display name from the joined Devices row, read through the device_name alias,
        // is stored in the device id field.
        conInfo.setDeviceId(SqlQueryTool.getStringColumn(DEVICE_NAME, cursor));
        conInfo.setMediaType(SqlQueryTool.getIntColumn(FILE_TYPE, cursor));
        conInfo.setData(SqlQueryTool.getStringColumn("_data", cursor));
        // Every search hit gets device type 20, whatever device it came from.
        conInfo.setDeviceType(20);

        // The raw size is divided by 1024 before formatting, so 3,145,728 becomes 3072.
        conInfo.setSizeStr(getFileSize(SqlQueryTool.getLongColumn(FILE_SIZE, cursor) >> 10));
    }

    private String getFileSize(long size) {

        return DiskUtil.getDiskSizeString(context, Long.valueOf(size).intValue());
    }

    @Override
    public String getWhere(List<DyadicData> listData) {
        String key = null;

        // The search key is read only when the list holds exactly one entry, and it comes from
        // that entry's value.
        if (listData != null && listData.size() == 1) {
            key = listData.get(0).getStrValue();
        }
        // 转义单引号，防止SQL注入
        if (key != null) {
            // Doubling single quotes keeps the key inside its SQL string literal, so O'Neil
            // becomes O''Neil.
            key = key.replace("'", "''");
        }

        StringBuffer buffer = new StringBuffer();
        // Each branch tags its rows with a fixed type code (6 for Audio, 8 for Image, 4 for
        // Video). It keeps rows whose display name or title contains the key, and it drops rows
        // that have a ref_id or no _data. UNION also removes duplicate rows.
        buffer.append("from (");
        buffer
            .append(" select _data, _display_name, title, device_id, 6 as type, _size as size");
        // The escape clause lets a backtick in the key mark a following % or _ as a literal
        // character.
        buffer.append(" from Audio where (_display_name like '%").append(key)
            .append("%' escape '`' ");
        buffer.append(" or title like '%").append(key).append("%'  escape '`'")
            .append(") AND ref_id is null AND _data is not null");
        buffer.append(" union ");
        buffer.append(" select _data, _display_name, title, device_id, 8 as type, _size as size");
        buffer.append(" from Image where (_display_name like '%").append(key)
            .append("%' escape '`' ");
        buffer.append(" or title like '%").append(key).append("%' escape '`' ")
            .append(") AND ref_id is null AND _data is not null");
        buffer.append(" union ");
        buffer.append(" select _data, _display_name, title, device_id, 4 as type, _size as size");
        buffer.append(" from Video where (_display_name like '%").append(key)
            .append("%' escape '`' ");
        buffer.append(" or title like '%").append(key).append("%' escape '`' ")
            .append(") AND ref_id is null AND _data is not null");
        buffer.append(") all_data left join Devices dev on dev.device_id = all_data.device_id ");

        buffer.append("order by dev.device_id");

        return buffer.toString();
    }

    @Override
    public String getOrderBy(QuerySummary qs) {
        // Ordering by device id is already part of the text from getWhere, so no separate order
        // clause is returned.
        return null;
    }

    @Override
    public void setMi(MediaInfo mfi) {
        if (mfi instanceof DlnaSearchInfo) {
            super.setMi(mfi);
        }
    }

    public DlnaSearchInfo getDi() {

        return (DlnaSearchInfo) this.getMi();
    }
}
