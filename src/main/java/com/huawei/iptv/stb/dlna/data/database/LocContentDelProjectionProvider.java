/*
 * Maps rows from the local provider's directory-file query onto a LocalContentDelInfo. setMi must
 * first attach such an info object, then importRecord fills its name, path and type from the
 * cursor.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;

import java.util.ArrayList;
import java.util.List;

public class LocContentDelProjectionProvider extends ProjectionProvider {
    @Override
    public List<String> getProjList() {
        List<String> listproj = new ArrayList<>();
        return listproj;
    }

    @Override
    public void importRecord(Cursor cursor) {
        super.importRecord(cursor);
        LocalContentDelInfo conInfo = getDi();
        conInfo.setDisplayName(SqlQueryTool.getStringColumn(LocalDevConst.CONTENT_NAME, cursor));
        conInfo.setPath(SqlQueryTool.getStringColumn(LocalDevConst.CONTENT_PATH, cursor));
        conInfo.setMediaType(SqlQueryTool.getIntColumn(LocalDevConst.CONTENT_TYPE, cursor));
    }

    @Override
    public String getWhere(List<DyadicData> listData) {
        // Only a single-entry list is used, and its value is the whole where text; zero or several
        // entries give null.
        if (listData != null && listData.size() == 1) {
            return listData.get(0).getStrValue();
        }
        return null;
    }

    @Override
    public String getOrderBy(QuerySummary qs) {
        return null;
    }

    @Override
    public void setMi(MediaInfo mfi) {
        // Other info types are ignored, so the previously attached info stays in place.
        if (mfi instanceof LocalContentDelInfo) {
            super.setMi(mfi);
        }
    }

    public LocalContentDelInfo getDi() {
        return (LocalContentDelInfo) getMi();
    }
}
