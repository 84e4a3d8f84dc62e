/*
 * Fills a VideoDateFolderInfo from one row of the per-day grouping built by
 * DayClassifyProjectionProvider: row count, the day's start and end in epoch seconds, the day text
 * as display name and an album art URI, with a localized unknown-day label when the day text is
 * empty.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.content.Context;
import android.database.Cursor;

import com.huawei.iptv.stb.dlna.R;
import com.huawei.iptv.stb.dlna.util.ResLoadUtil;
import com.huawei.iptv.stb.dlna.util.StringUtils;

public class DayClassifyVideoProjectionProvider extends DayClassifyProjectionProvider {
    private final String TAG = "DayClassifyVideoProjectionProvider";

    public DayClassifyVideoProjectionProvider(Context context) {
        super(context);
    }

    @Override
    public void importRecord(Cursor cur) {
        super.importRecord(cur);
        getMfi().setSum(
                SqlQueryTool.getIntColumn(TOTAL_COL,
                        cur));
        // Start and end come from the STARTDAY_INT and ENDDAY_INT aliases and together bound the
        // half-open day range.
        getMfi().setStartTime(SqlQueryTool.getIntColumn(STARTDAY_INT_COL, cur));
        getMfi().setEndTime(SqlQueryTool.getIntColumn(ENDDAY_INT_COL, cur));
        getMfi().setDisplayName(SqlQueryTool.getStringColumn(STARTDAY_COL, cur));
        // An empty day text would leave a blank label, so the string resource is loaded through
        // the Context kept by the parent.
        if (StringUtils.isEmpty(getMfi().getDisplayName())) {
            getMfi().setDisplayName(
                    ResLoadUtil.getStringById(mContext,
                            R.string.date_day_unknown));
        }
        getMfi().setAlbumartUri(
                SqlQueryTool.getStringColumn("albumart_uri", cur));

    }

    public VideoDateFolderInfo getMfi() {
        return (VideoDateFolderInfo) getMi();
    }
}
