/*
 * Builds the image query filter for a date range. It reuses the projection, import and ordering of
 * CommonProjectionProvider and overrides only getWhere. The start and end times come from the
 * MediaFileInfo set through setMi.
 */
package com.huawei.iptv.stb.dlna.data.database;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.util.List;

public class CommonImageDateProjectionProvider extends CommonProjectionProvider {

    private final String TAG = "DATADRIVER";

    public CommonImageDateProjectionProvider() {
    }

    @Override
    public String getWhere(List<DyadicData> data) {
        // Each pair is written as its name followed directly by its value, with AND between pairs,
        // and _data is always required to be non-null. Unlike the base class, zero start and end
        // times always add the null-date filter, with no year check. Other times give a half-open
        // range: start 100 and end 200 match 100 through 199.
        StringBuilder sb = new StringBuilder(256);

        if ((null != data) && (data.size() > 0))
        {
            for (int i = 0; i < data.size(); i++)
            {
                DyadicData dd = data.get(i);
                if ((null != dd) && (StringUtils.isNotEmpty(dd.getStrName())))
                {
                    if (StringUtils.isNotEmpty(sb.toString()))
                    {
                        sb.append(" AND ");
                    }

                    sb.append(dd.getStrName());
                    sb.append(dd.getStrValue());
                }
            }
        }
        if (sb.toString().length() > 0)
        {
            sb.append(" AND ");
        }

        sb.append(" ");
        sb.append("_data");
        sb.append(" is not null ");

        if ((0 == getMfi().getStartTime()) && (0 == getMfi().getEndTime()))
        {
            sb.append(" AND ");
            sb.append("date_modified");
            sb.append(" is null ");
            sb.append(" ");
        }
        else
        {
            sb.append(" AND ");
            sb.append("date_modified");
            sb.append(" >= ");
            sb.append(getMfi().getStartTime());
            sb.append(" AND ");
            sb.append("date_modified");
            sb.append(" < ");
            sb.append(getMfi().getEndTime());
            sb.append(" ");
        }

        return sb.toString();
    }

}
