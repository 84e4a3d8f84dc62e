/*
 * Builds the WHERE clause for listing videos that fall inside one date bucket. getWhere joins each
 * named filter pair from the caller's list with AND, then appends a non-null _data test and a
 * date_modified condition taken from the start and end times held by the inherited media info
 * object.
 */
package com.huawei.iptv.stb.dlna.data.database;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.util.List;

public class CommonVideoDateProjectionProvider extends CommonProjectionProvider {
    private final String TAG = "DATADRIVER";

    /**
     * 日期分类sql
     */
    @Override
    public String getWhere(List<DyadicData> listData) {
        StringBuilder strWhere = new StringBuilder(256);
        if (listData != null && listData.size() > 0) {
            for (int i = 0; i < listData.size(); i++) {
                DyadicData data = listData.get(i);
                // Each entry adds its name followed directly by its value with nothing between
                // them, so the operator has to be carried in the name or the value text.
                if (data != null && StringUtils.isNotEmpty(data.getStrName())) {
                    if (StringUtils.isNotEmpty(strWhere.toString())) {
                        strWhere.append(" AND ");
                    }
                    strWhere.append(data.getStrName());
                    strWhere.append(data.getStrValue());
                }
            }
        }
        // Once any filter was written, the fixed conditions below are joined with AND, so the
        // result reads as one conjunction.
        if (strWhere.toString().length() > 0) {
            strWhere.append(" AND ");
        }
        strWhere.append(" ");
        strWhere.append("_data is not null ");

        // Both times zero selects rows with no date_modified at all; otherwise the range is
        // half-open, e.g. start 1000 and end 2000 gives date_modified >= 1000 AND date_modified <
        // 2000.
        if (getMfi().getStartTime() == 0L && getMfi().getEndTime() == 0L) {
            strWhere.append(" AND ");
            strWhere.append("date_modified");
            strWhere.append(" is null ");
            strWhere.append(" ");
        } else {
            strWhere.append(" AND ");
            strWhere.append("date_modified");
            strWhere.append(" >= ");
            strWhere.append(getMfi().getStartTime());

            strWhere.append(" AND ");
            strWhere.append("date_modified");
            strWhere.append(" < ");
            strWhere.append(getMfi().getEndTime());
            strWhere.append(" ");
        }

        return strWhere.toString();
    }

}
