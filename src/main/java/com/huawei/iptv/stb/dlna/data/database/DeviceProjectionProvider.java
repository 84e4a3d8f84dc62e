/*
 * Maps rows of the devices table onto a DeviceInfo. getProjList names the columns to fetch,
 * getWhere and getOrderBy build the selection and sort text, and importRecord copies one cursor
 * row into the DeviceInfo held by the base provider. importRecord also derives a device type when
 * the row has none, and it gives every device the folder id "-1".
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.util.List;

/**
 * <p>
 * 功    能：获取设备信息<br>
 * 使用说明：<br>
 * <p/>
 */
public class DeviceProjectionProvider extends ProjectionProvider {

    /*设备分区数量*/
    public static final String PARTITION_COUNT = "partition_count";

    /*设备是否被删除*/
    public static final String IS_ACTIVE = "is_active";

    /*dms_id*/
    public static final String DMS_ID = "dms_id";

    /*设备路径*/
    public static final String MOUNT_PATH = "mount_path";

    public static final String DEVICE_TYPE = "devices_type";

    private final String TAG = "DATADRIVER";

    /**
     * Appends the device columns to the projection returned by the base provider.
     */
    public List<String> getProjList() {
        List<String> list = super.getProjList();
        SqlQueryTool.insertUniqElementIntoList(list, DeviceInfo.SIZE);
        SqlQueryTool.insertUniqElementIntoList(list, DeviceInfo.DEVICE_ID);
        SqlQueryTool.insertUniqElementIntoList(list, DeviceInfo.DISPLAY_NAME);
        SqlQueryTool.insertUniqElementIntoList(list, DeviceProjectionProvider.PARTITION_COUNT);
        SqlQueryTool.insertUniqElementIntoList(list, DeviceProjectionProvider.MOUNT_PATH);
        SqlQueryTool.insertUniqElementIntoList(list, DeviceProjectionProvider.IS_ACTIVE);
        SqlQueryTool.insertUniqElementIntoList(list, DeviceProjectionProvider.DMS_ID);
        SqlQueryTool.insertUniqElementIntoList(list, DeviceProjectionProvider.DEVICE_TYPE);
        return list;
    }

    public void importRecord(Cursor cursor) {
        super.importRecord(cursor);

        // Shifting right by 10 divides the stored size by 1024 before narrowing to int, so
        // 5,242,880 becomes 5120.
        this.getDi().setSize(
            (int)(SqlQueryTool.getLongColumn(DeviceInfo.SIZE, cursor) >> 10));
        this.getDi().setDeviceId(SqlQueryTool.getStringColumn(DeviceInfo.DEVICE_ID, cursor));
        this.getDi().setDisplayName(SqlQueryTool.getStringColumn(DeviceInfo.DISPLAY_NAME, cursor));

        this.getDi().setPartitionCount(
            SqlQueryTool.getIntColumn(DeviceProjectionProvider.PARTITION_COUNT, cursor));
        this.getDi().setData(SqlQueryTool.getStringColumn(DeviceProjectionProvider.MOUNT_PATH, cursor));
        this.getDi().setIsActive(
            SqlQueryTool.getIntColumn(DeviceProjectionProvider.IS_ACTIVE, cursor));
        this.getDi().setNetId(SqlQueryTool.getStringColumn(DeviceProjectionProvider.DMS_ID, cursor));

        //设置类型为dms或者u盘
        this.getDi().setDeviceType(
            SqlQueryTool.getIntColumn(DeviceProjectionProvider.DEVICE_TYPE, cursor));
        // The stored type is kept whenever it is neither 0 nor Integer.MIN_VALUE; only those two
        // values fall through to the dms id check below.
        if ((getDi().getDeviceType() >= 1
            && getDi().getDeviceType() <= 3)
            || (getDi().getDeviceType() != 0
            && getDi().getDeviceType() != Integer.MIN_VALUE)) {
            //本身已经设置好设备类型
        } else {
            // getNetId returns the text "null" for an absent dms id, so this call cannot fail on
            // null; a dms id of "-1" gives type -11, and a dms id of "7" gives 20.
            if (getDi().getNetId().equalsIgnoreCase("-1")) {
                //是U盘
                getDi().setDeviceType(-11);
            } else {
                //是DMS设备
                getDi().setDeviceType(20);
            }
        }

        getDi().setFolderId(getDeviceFolderID());
    }

    @Override
    public String getWhere(List<DyadicData> listData) {
        String strWhere = getWhereClauseByList(listData);
        return strWhere;
    }

    @Override
    public String getOrderBy(QuerySummary qs) {
        StringBuilder strOrderBy = new StringBuilder(128);

        // Devices are always sorted by dms_id; the QuerySummary is ignored, so no limit or offset
        // is applied.
        strOrderBy.append(DMS_ID);
        return strOrderBy.toString();
    }

    public void setMi(MediaInfo mfi) {
        // A MediaInfo that is not a DeviceInfo is ignored without a log, and the previously held
        // item stays in place.
        if (mfi instanceof DeviceInfo) {
            super.setMi(mfi);
        }
    }

    public DeviceInfo getDi() {
        return (DeviceInfo)this.getMi();
    }

    private final String getDeviceFolderID() {
        // device folder id is always -1
        return "-1";
    }

    /**
     * Joins each non-null entry that has a non-empty name using AND. The name is written
     * immediately followed by its value, so the value must carry the operator: name "dms_id" with
     * value "='3'" gives dms_id='3'.
     */
    protected String getWhereClauseByList(List<DyadicData> listData) {
        StringBuilder strWhere = new StringBuilder(128);

        if (listData != null && listData.size() > 0) {
            int size = listData.size();
            for (int i = 0; i < size; i++) {
                DyadicData dd = listData.get(i);
                if (dd == null) {
                    continue;
                }
                if (StringUtils.isNotEmpty(dd.getStrName())) {
                    if (StringUtils.isNotEmpty(strWhere.toString())) {
                        strWhere.append(" AND ");
                    }
                    strWhere.append(dd.getStrName());
                    strWhere.append(dd.getStrValue());
                }
            }
        }

        if (StringUtils.isNotEmpty(strWhere.toString())) {
            return strWhere.toString();
        } else {
            // Returns null rather than an empty string when the list is null or empty, or when it
            // has no usable entry.
            return null;
        }
    }

}
