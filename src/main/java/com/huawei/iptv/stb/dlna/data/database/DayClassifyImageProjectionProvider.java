/*
 * Fills an ImageDateFolderInfo from one row of the per-day grouping built by
 * DayClassifyProjectionProvider: the row count, the day's start and end in epoch seconds, the day
 * text as display name and an album art URI. When the day text is empty, a localized unknown-day
 * label from the Context given at construction is used instead.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.content.Context;
import android.database.Cursor;

import com.huawei.iptv.stb.dlna.R;
import com.huawei.iptv.stb.dlna.util.ResLoadUtil;
import com.huawei.iptv.stb.dlna.util.StringUtils;

public class DayClassifyImageProjectionProvider extends
        DayClassifyProjectionProvider {
    private final String TAG = "DayClassifyImageProjectionProvider";

    public DayClassifyImageProjectionProvider(Context context) {
        super(context);
    }

    @Override
    public void importRecord(Cursor cur) {
        super.importRecord(cur);
        getMfi().setSum(
                SqlQueryTool.getIntColumn(TOTAL_COL,
                        cur));
        // Start and end come from the STARTDAY_INT and ENDDAY_INT aliases and are read as int
        // values.
        getMfi().setStartTime(SqlQueryTool.getIntColumn(STARTDAY_INT_COL, cur));
        getMfi().setEndTime(SqlQueryTool.getIntColumn(ENDDAY_INT_COL, cur));
        getMfi().setDisplayName(SqlQueryTool.getStringColumn(STARTDAY_COL, cur));
        // Without a day text the entry would have a blank name, so the unknown-day string resource
        // is loaded through the stored Context.
        if (StringUtils.isEmpty(getMfi().getDisplayName())) {
            getMfi().setDisplayName(
                    ResLoadUtil.getStringById(mContext,
                            R.string.date_day_unknown));
        }
        getMfi().setAlbumartUri(
                SqlQueryTool.getStringColumn("albumart_uri", cur));

    }

    /**
     * 返回保存相关字段的对象
     */
    public ImageDateFolderInfo getMfi() {
        return (ImageDateFolderInfo) getMi();
    }
}
