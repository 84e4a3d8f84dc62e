/*
 * Reads local external storage devices from the device table. getProjList takes the parent's
 * device columns and removes five of them, and importRecord fills the DeviceInfo with id, name and
 * mount path, sets the device type from the path and falls back to the id as the name when none is
 * stored.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.util.Constant;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.util.List;

public class DeviceExternalProjectionProvider extends DeviceProjectionProvider {

    @Override
    public List<String> getProjList() {
        List<String> listProj = super.getProjList();

        // 外部存储不需要的列
        SqlQueryTool.removeUniqElementIntoList(listProj, "_size");
        SqlQueryTool
                .removeUniqElementIntoList(listProj, "partition_count");
        SqlQueryTool
                .removeUniqElementIntoList(listProj, "is_active");
        SqlQueryTool.removeUniqElementIntoList(listProj, "dms_id");
        SqlQueryTool.removeUniqElementIntoList(listProj, "devices_type");

        return listProj;
    }

    /**
     * 从cursor中读数据到MediaInfo中，有哪些字段要和getProjList的返回值一致
     */
    @Override
    public void importRecord(Cursor cur) {
        // Only these three columns are read; none of the removed columns are touched here.
        getDi().setDeviceId(
                SqlQueryTool.getStringColumn("device_id", cur));
        getDi().setDisplayName(
                SqlQueryTool.getStringColumn(
                        "_display_name",
                        cur));
        getDi().setData(SqlQueryTool.getStringColumn("mount_path", cur));
        // 根据路径，决定是sd卡(-12)还是u盘(-11)
        if (Constant.isSdCard(getDi().getData())) {
            getDi().setDeviceType(-12);
        } else {
            getDi().setDeviceType(-11);
        }
        // A device with an empty name is shown under its device id instead.
        if (StringUtils.isEmpty(getDi().getDisplayName())) {
            getDi().setDisplayName(getDi().getDeviceId());
        }
    }

}
