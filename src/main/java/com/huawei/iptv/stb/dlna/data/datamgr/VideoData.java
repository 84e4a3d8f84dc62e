/*
 * Supplies video lists, counts and single-row lookups for the DLNA data layer. Each method pairs a
 * projection provider with a VideoInfo, VideoFolderInfo, VideoDateFolderInfo or FolderInfo
 * descriptor. It then passes that descriptor's URI, projection, selection and order to the
 * inherited queryData, to a FolderData helper, or to DataBaseUtil.getRecordCount. Filters are
 * built as lists of DyadicData name/value pairs, which the descriptor's getWhere turns into a
 * selection. Many queries add a device_id_hc condition when getDeviceId() returns a value. Several
 * list methods call a count method first, return an empty list when the count is zero, and write
 * the total and the returned size into the QuerySummary they were given.
 */
package com.huawei.iptv.stb.dlna.data.datamgr;

import android.content.Context;

import com.huawei.iptv.stb.dlna.data.database.CommonProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.CommonVideoDateProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.CommonVideoFolderProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.CommonVideoFolderReal7ProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.CommonVideoProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.DayClassifyVideoProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.FlipProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.FolderInfo;
import com.huawei.iptv.stb.dlna.data.database.MediaFileInfo;
import com.huawei.iptv.stb.dlna.data.database.MediaInfo;
import com.huawei.iptv.stb.dlna.data.database.MonthClassifyProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.NotEmptyFolderProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.NotEmptyReal7FolderProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.OtherYearClassifyProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.ProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.ThisYearClassifyProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.TodayClassifyProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.UnKnownClassifyProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.VideoDateFolderInfo;
import com.huawei.iptv.stb.dlna.data.database.VideoFolderInfo;
import com.huawei.iptv.stb.dlna.data.database.VideoInfo;
import com.huawei.iptv.stb.dlna.data.database.WeekClassifyProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.YesterdayClassifyProjectionProvider;
import com.huawei.iptv.stb.dlna.util.Constant;
import com.huawei.iptv.stb.dlna.util.DataBaseUtil;
import com.huawei.iptv.stb.dlna.util.Log;
import com.huawei.iptv.stb.dlna.util.Performance;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 视频数据对外接口实现类， 继承DataOperation类，封装视频业务下数据获取流程。
 * 
 */
public class VideoData extends DataOperation {

    /**
     * Log tag shared by every message this class writes.
     */
    private static final String TAG = "DATADRIVER";

    /**
     * Wraps the value in single quotes and doubles each quote inside it, so it can be spliced into
     * a where clause as an SQL string literal; for example it's becomes 'it''s'. String.valueOf
     * turns a null value into the text null, so null yields 'null' rather than an SQL NULL.
     */
    private static String toSqlLiteral(Object value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Returns every video row for the current device. A null context returns null. Otherwise a
     * zero count short-circuits to an empty list, and a real query's size is written back into qs.
     */
    @Override
    public List<MediaFileInfo> getDataList(Context context, QuerySummary qs) {

        List<MediaFileInfo> dataList = null;

        Log.D(TAG, "class videodata function getDataList: entrance");

        if (context == null) {
            Log.E(TAG, "class videodata function getDataList: input-parameter context is null");
            return null;
        }

        // The substitute summary covers the whole range, from position 0 for Integer.MAX_VALUE
        // rows; being local, the totals written to it later are never seen by the caller.
        if (qs == null) {
            qs = new QuerySummary();
            qs.setBeginPos(0); 
            qs.setLength(Integer.MAX_VALUE);

            Log.D(TAG, "class videodata function getDataList: input-parameter qs is null, but produce one");
        }

        // The total comes from getSumOfDataList, so the count query runs before the full query and
        // spares it when nothing matches.
        qs.setTotalRecord(getSumOfDataList(context));

        if (qs.getTotalRecord() == 0) {

            Log.D(TAG, "class videodata function getDataList: getTotalRecord is zero, so return empty list");

            dataList = new ArrayList<MediaFileInfo>();

            return dataList;
        }

        ProjectionProvider pp = new CommonVideoProjectionProvider();
        MediaFileInfo dvi = new VideoInfo(pp);

        List<DyadicData> listData = null;

        // The device pair is added only when a device id is set; otherwise getWhere receives null
        // instead of a list.
        if (getDeviceId() != null) {
            listData = new ArrayList<DyadicData>();
            DyadicData dd = new DyadicData();
            dd.setStrName("device_id_hc = ");
            dd.setStrValue(getDeviceId());
            listData.add(dd);
        }

        // qs reaches the query only through getOrderBy, so any use of the begin position and
        // length happens inside the descriptor's order clause.
        dataList = queryData(context,
                dvi,
                dvi.getUri(),
                dvi.getProjection(),
                dvi.getWhere(listData),
                null,
                dvi.getOrderBy(qs));

        // After the query, length holds the real row count; for example, a request for
        // Integer.MAX_VALUE rows that yields 12 rows leaves length 12, and a null result leaves 0.
        if (dataList != null) {
            qs.setLength(dataList.size());
        } else {
            Log.E(TAG, "class videodata function getDataList: function queryData return null");
            qs.setLength(0);
        }

        return dataList;

    }

    /**
     * Same flow as getDataList, but with FlipProjectionProvider and without the count step, so
     * totalRecord is never set here.
     */
    @Override
    public List<MediaFileInfo> getDataListWithAlbumArtUri(Context context, QuerySummary qs) {

        List<MediaFileInfo> dataList = null;

        Log.D(TAG, "class videodata function getDataListWithAlbumArtUri: entrance");

        if (context == null) {
            Log.E(TAG, "class videodata function getDataListWithAlbumArtUri: input-parameter context is null");
            return null;
        }

        if (qs == null) {
            qs = new QuerySummary();
            qs.setBeginPos(0); 
            qs.setLength(Integer.MAX_VALUE);

            Log.D(TAG, "class videodata function getDataListWithAlbumArtUri: input-parameter qs is null, but produce one");
        }

        ProjectionProvider pp = new FlipProjectionProvider();
        MediaFileInfo mi = new VideoInfo(pp);

        List<DyadicData> listData = null;

        // Both conditions are added only inside this branch; with no device id, getWhere gets null
        // and neither the device nor the _data filter applies.
        if (getDeviceId() != null) {

            listData = new ArrayList<DyadicData>();

            DyadicData dd = new DyadicData();
            dd.setStrName("device_id_hc = ");
            dd.setStrValue(getDeviceId());
            listData.add(dd);

            // Here the value carries the predicate itself rather than a compared value, so name
            // and value together read as _data is not null.
            DyadicData dd2 = new DyadicData();
            dd2.setStrName("_data");
            dd2.setStrValue(" is not null ");
            listData.add(dd2);
        }

        dataList = queryData(context,
                mi,
                mi.getUri(),
                mi.getProjection(),
                mi.getWhere(listData),
                null,
                mi.getOrderBy(qs));


        if (dataList != null) {
            qs.setLength(dataList.size());
        } else {
            Log.E(TAG, "class videodata function getDataListWithAlbumArtUri: function queryData return null");
            qs.setLength(0);
        }

        return dataList;

    }

    /**
     * Lists videos matching a date descriptor supplied by the caller. A null context or a null mfi
     * returns null, and there is no count step before the query.
     */
    @Override
    public List<MediaFileInfo> getDataListByDateInfo(Context context,
            MediaFileInfo mfi,
            QuerySummary qs) {

        List<MediaFileInfo> dataList = null;

        if (context == null) {
            Log.E(TAG, "class dataoperation function getDataListByDateInfo: input-parameter context is null");
            return null;
        }

        if (mfi == null) {
            Log.E(TAG, "class dataoperation function getDataListByDateInfo: input-parameter mfi is null");
            return null;
        }

        if (qs == null) {
            qs = new QuerySummary();
            qs.setBeginPos(0); 
            qs.setLength(Integer.MAX_VALUE);

            Log.D(TAG, "class dataoperation function getDataListByDateInfo: input-parameter qs is null, but produce one");
        }

        ProjectionProvider pp = new CommonVideoDateProjectionProvider();
        // These setters change the caller's object, so mfi keeps the date projection provider and
        // device type 20 after this method returns.
        mfi.setPp(pp);
        mfi.setDeviceType(20);

        List<DyadicData> listData = null;


        if (getDeviceId() != null) {
            listData = new ArrayList<DyadicData>();

            DyadicData dd = new DyadicData();
            dd.setStrName("device_id_hc = ");
            dd.setStrValue(getDeviceId());

            listData.add(dd);
        }


        dataList = queryData(context,
                mfi,
                mfi.getUri(),
                mfi.getProjection(),
                mfi.getWhere(listData),
                null,
                mfi.getOrderBy(qs));

        if (dataList != null) {
            qs.setLength(dataList.size());
        } else {
            Log.E(TAG, "class videodata function getDataListWithAlbumArtUri: function queryData return null");
            qs.setLength(0);
        }

        return dataList;

    }



    /**
     * Lists the videos of one folder through DLNA_UNKNOWN_URI rather than the descriptor's own
     * URI. The ids go in as selection arguments instead of DyadicData pairs, and qs is not written
     * back.
     */
    public List<MediaFileInfo> getDataListByFolderInfo(Context context, FolderInfo fi, QuerySummary qs) {

        List<MediaFileInfo> dataList = null;

        Log.D(TAG, "class videodata function getDataListByFolderInfo: entrance");

        if (context == null) {
            Log.E(TAG, "class videodata function getDataListByFolderInfo: input-parameter context is null");
            return null;
        }

        if (qs == null) {
            qs = new QuerySummary();
            qs.setBeginPos(0); 
            qs.setLength(Integer.MAX_VALUE);

            Log.D(TAG, "class videodata function getDataListByFolderInfo: input-parameter qs is null, but produce one");
        }

        ProjectionProvider pp = new CommonVideoFolderReal7ProjectionProvider();
        MediaFileInfo mfi = new VideoFolderInfo(pp);

        // Device id first, folder id second; this order must stay in step with the selection that
        // getWhere(null) returns, because selection arguments bind by position.
        String[] args = new String[] {fi.getDeviceId(), fi.getFolderId()};


        dataList = queryData(context,
                mfi,
                Constant.URI.DLNA_UNKNOWN_URI,
                mfi.getProjection(),
                mfi.getWhere(null),
                args,
                mfi.getOrderBy(null));

        return dataList;

    }

    /**
     * Folder listing built from DyadicData pairs instead of selection arguments. A zero count from
     * getSumOfDataListByFolderInfo, which filters on folder id only, returns an empty list without
     * running the main query.
     */
    public List<MediaFileInfo> getDataListByFolderInfo_VC01(Context context, FolderInfo fi, QuerySummary qs) {

        List<MediaFileInfo> dataList = null;

        Log.D(TAG, "class videodata function getDataListByFolderInfo: entrance");

        if (context == null) {
            Log.E(TAG, "class videodata function getDataListByFolderInfo: input-parameter context is null");
            return null;
        }


        if (qs == null) {
            qs = new QuerySummary();
            qs.setBeginPos(0); 
            qs.setLength(Integer.MAX_VALUE);

            Log.D(TAG, "class videodata function getDataListByFolderInfo: input-parameter qs is null, but produce one");
        }

        qs.setTotalRecord(getSumOfDataListByFolderInfo(context, fi));

        if (qs.getTotalRecord() == 0) {

            Log.D(TAG, "class videodata function getDataList: getDataListByFolderInfo is zero, so return empty list");
            dataList = new ArrayList<MediaFileInfo>();
            return dataList;
        }


        ProjectionProvider pp = new CommonVideoFolderProjectionProvider();
        MediaFileInfo mfi = new VideoFolderInfo(pp);

        List<DyadicData> ldd = new ArrayList<DyadicData>();
        DyadicData dd = new DyadicData();


        // A null id cannot be matched with = in SQL, so the pair uses is and leaves the value
        // unset. A set id becomes, for example, the name folder_id = with the value '7' followed
        // by a space.
        if (fi.getFolderId() == null) {
            dd.setStrName("folder_id is ");
        } else {
            dd.setStrName("folder_id = ");
            dd.setStrValue(toSqlLiteral(fi.getFolderId()) + " ");
        }
        ldd.add(dd);

        // A fresh pair is needed because the first one is already stored in ldd.
        dd = new DyadicData();

        if (fi.getDeviceId() == null) {
            dd.setStrName("device_id is ");
        } else {
            dd.setStrName("device_id = ");
            dd.setStrValue(toSqlLiteral(fi.getDeviceId()) + " ");
        }
        ldd.add(dd);


        // Both pairs go to getWhere in order, folder first and device second, and getOrderBy(null)
        // means qs does not affect ordering.
        dataList = queryData(context, mfi, mfi.getUri(), mfi.getProjection(), mfi.getWhere(ldd), null, mfi.getOrderBy(null));


        return dataList;

    }

    @Override
    public List<MediaFileInfo> getDateList(Context context) {

        List<MediaFileInfo> dataList = null;

        //context 为空指针，返回空对象
        if (context == null) {
            Log.E(TAG, "class videoData function getDateList: input-parameter context is null");
            return null;
        }

        // The result list is created before any query, so every call with a non-null context
        // returns a list.
        dataList = new ArrayList<MediaFileInfo>();

        // One day-grouping query replaces the seven bucket queries of getDateList_VC01; this
        // provider is the only one here that needs the context.
        ProjectionProvider pp = new DayClassifyVideoProjectionProvider(context);
        MediaFileInfo mi = new VideoDateFolderInfo(pp);

        Performance pf = new Performance("DAY");

        List<MediaFileInfo> dayDataList = null;

        List<DyadicData> listData = null;

        if (getDeviceId() != null) {

            listData = new ArrayList<DyadicData>();

            DyadicData dd = new DyadicData();
            dd.setStrName("device_id_hc = ");
            dd.setStrValue(getDeviceId());
            listData.add(dd);
        }

        // start and end bracket only the query, so the timing labelled DAY excludes building the
        // where clause.
        pf.start();
        dayDataList = queryData(context,
                mi,
                mi.getUri(),
                mi.getProjection(),
                mi.getWhere(listData),
                null,
                mi.getOrderBy(null));
        pf.end();

        // A null result from queryData is treated like no rows, so the caller still gets an empty
        // list.
        if (dayDataList != null) {


            Log.D(TAG, "class videoData function getDateList: add today data list whose size:" + dayDataList.size());
            if (dayDataList.size() > 0) {
                dataList.addAll(dayDataList);
            }

        }

        return dataList;

    }


    /**
     * Runs seven queries in a fixed order: today, yesterday, week, month, this year, other years
     * and unknown. Each query has its own provider and VideoInfo. Results are appended in that
     * order, so the returned list stays grouped by bucket.
     */
    public List<MediaFileInfo> getDateList_VC01(Context context) {

        List<MediaFileInfo> dataList = null;


        if (context == null) {
            Log.E(TAG, "class videodata function getDateList: input-parameter context is null");
            return null;
        }

        dataList = new ArrayList<MediaFileInfo>();

        ProjectionProvider pp = new TodayClassifyProjectionProvider();
        MediaFileInfo mi = new VideoInfo(pp);

        Performance pf = new Performance("TODAY");

        List<MediaFileInfo> todayDataList = null;

        // This device filter list is built once and reused by all seven queries below.
        List<DyadicData> listData = null;

        if (getDeviceId() != null) {

            listData = new ArrayList<DyadicData>();

            DyadicData dd = new DyadicData();
            dd.setStrName("device_id_hc = ");
            dd.setStrValue(getDeviceId());
            listData.add(dd);
        }

        pf.start();
        todayDataList = queryData(context,
                mi,
                mi.getUri(),
                mi.getProjection(),
                mi.getWhere(listData),
                null,
                mi.getOrderBy(null));
        pf.end();

        if (todayDataList != null) {


            Log.D(TAG, "class videodata function getDateList: add today data list whose size:" + todayDataList.size());
            if (todayDataList.size() > 0) {
                dataList.addAll(todayDataList);
            }

        }


        // pp and mi are reassigned for each bucket, so each later query uses only its own
        // provider.
        pp = new YesterdayClassifyProjectionProvider();
        mi = new VideoInfo(pp);

        // A new Performance object per bucket keeps each timing under its own label.
        pf = new Performance("YESTERDAY");

        List<MediaFileInfo> yesterdayDataList = null;

        pf.start();
        yesterdayDataList = queryData(context,
                mi,
                mi.getUri(),
                mi.getProjection(),
                mi.getWhere(listData),
                null,
                mi.getOrderBy(null));
        pf.end();

        if (yesterdayDataList != null) {


            Log.D(TAG, "class videodata function getDateList: add yesterday data list whose size:" + yesterdayDataList.size());
            if (yesterdayDataList.size() > 0) {
                dataList.addAll(yesterdayDataList);
            }

        }

        // Week bucket: same device filter, appended after the yesterday rows.
        pp = new WeekClassifyProjectionProvider();
        mi = new VideoInfo(pp);

        pf = new Performance("WEEK");

        List<MediaFileInfo> weekDataList = null;

        pf.start();
        weekDataList = queryData(context,
                mi,
                mi.getUri(),
                mi.getProjection(),
                mi.getWhere(listData),
                null,
                mi.getOrderBy(null));
        pf.end();

        if (weekDataList != null) {


            Log.D(TAG, "class videodata function getDateList: add weekly data list whose size:" + weekDataList.size());
            if (weekDataList.size() > 0) {
                dataList.addAll(weekDataList);
            }

        }

        // Month bucket, appended after the week rows.
        pp = new MonthClassifyProjectionProvider();
        mi = new VideoInfo(pp);

        pf = new Performance("MONTH");

        List<MediaFileInfo> monthDataList = null;

        pf.start();
        monthDataList = queryData(context, mi,
                mi.getUri(),
                mi.getProjection(),
                mi.getWhere(listData),
                null,
                mi.getOrderBy(null));
        pf.end();

        if (monthDataList != null) {


            Log.D(TAG, "class videodata function getDateList: add month data list whose size:" + monthDataList.size());
            if (monthDataList.size() > 0) {
                dataList.addAll(monthDataList);
            }

        }

        // This-year bucket, appended after the month rows.
        pp = new ThisYearClassifyProjectionProvider();
        mi = new VideoInfo(pp);

        pf = new Performance("THIS YEAR");

        List<MediaFileInfo> thisYearDataList = null;

        pf.start();
        thisYearDataList = queryData(context,
                mi,
                mi.getUri(),
                mi.getProjection(),
                mi.getWhere(listData),
                null,
                mi.getOrderBy(null));
        pf.end();

        if (thisYearDataList != null) {


            Log.D(TAG, "class videodata function getDateList: add this year data list whose size:" + thisYearDataList.size());
            if (thisYearDataList.size() > 0) {
                dataList.addAll(thisYearDataList);
            }

        }


        // Other-years bucket, appended after the this-year rows.
        pp = new OtherYearClassifyProjectionProvider();
        mi = new VideoInfo(pp);

        pf = new Performance("OTHER YEAR");

        List<MediaFileInfo> yearsDataList = null;

        pf.start();
        yearsDataList = queryData(context,
                mi,
                mi.getUri(),
                mi.getProjection(),
                mi.getWhere(listData),
                null,
                mi.getOrderBy(null));
        pf.end();

        if (yearsDataList != null) {


            Log.D(TAG, "class videodata function getDateList: add other years data list whose size:" + yearsDataList.size());
            if (yearsDataList.size() > 0) {
                dataList.addAll(yearsDataList);
            }

        }

        // Unknown bucket comes last, so its rows always end the list.
        pp = new UnKnownClassifyProjectionProvider();
        mi = new VideoInfo(pp);

        pf = new Performance("UNKNOWN");

        List<MediaFileInfo> unknownDataList = null;
        pf.start();
        unknownDataList = queryData(context,
                mi,
                mi.getUri(),
                mi.getProjection(),
                mi.getWhere(listData),
                null,
                mi.getOrderBy(null));
        pf.end();

        if (unknownDataList != null) {


            Log.D(TAG, "class videodata function getDateList: add unknown data list whose size:" + unknownDataList.size());
            if (unknownDataList.size() > 0) {
                dataList.addAll(unknownDataList);
            }

        }

        // A bucket whose query returned null or no rows simply adds nothing, and the other buckets
        // are still returned.
        return dataList;

    }

    /**
     * Lists folders through a FolderData helper after a count from
     * getSumOfNotEmptyFolderList_VC01. The main query keeps only folders whose net_id appears
     * among the folder ids in videofolder for the current device.
     */
    @Deprecated
    public List<FolderInfo> getNotEmptyFolderList_VC01(Context context, QuerySummary qs) {

        if (context == null) {
            Log.E(TAG, "class videodata function getNotEmptyFolderList: input-parameter context is null");
            return null;
        }

        if (qs == null) {
            qs = new QuerySummary();
            qs.setBeginPos(0); 
            qs.setLength(Integer.MAX_VALUE);

            Log.D(TAG, "class videodata function getNotEmptyFolderList: input-parameter qs is null, but produce one");
        }

        qs.setTotalRecord(getSumOfNotEmptyFolderList_VC01(context));

        if (qs.getTotalRecord() == 0) {

            Log.D(TAG, "class videodata function getNotEmptyFolderList: getDataListByFolderInfo is zero, so return empty list");
            List<FolderInfo> dataList = new ArrayList<FolderInfo>();
            return dataList;
        }


        ProjectionProvider pp = new NotEmptyFolderProjectionProvider();
        FolderInfo mi = new FolderInfo(pp);
        // FolderData.queryData returns FolderInfo rows, while the inherited queryData returns
        // MediaFileInfo rows, so a folder list needs this helper.
        FolderData fd = new FolderData();


        List<DyadicData> ldd = new ArrayList<DyadicData>();
        DyadicData dd = new DyadicData();
        dd.setStrName("net_id");


        // The value holds a whole IN subquery, with getDeviceId() concatenated directly into it.
        dd.setStrValue(" IN (select distinct folder_id from videofolder where  device_id_hc=" + getDeviceId() + ") ");

        ldd.add(dd);
        // The device_id_hc pair is added only when a device id is set, whereas the subquery above
        // always embeds getDeviceId().
        if (getDeviceId() != null) {
            DyadicData dd2 = new DyadicData();
            dd2.setStrName("device_id_hc = ");
            dd2.setStrValue(getDeviceId());
            ldd.add(dd2);
        }
        Performance pf = new Performance("VideoNotEmpty");
        pf.start();
        List<FolderInfo> dataList = fd.queryData(context, mi, mi.getUri(), mi.getProjection(), mi.getWhere(ldd), null, mi.getOrderBy(qs));
        pf.end();
        return dataList;

    }

    /**
     * Lists folders through DLNA_UNKNOWN_URI with selection arguments and no count step. The order
     * argument is null, so qs is not used to order or limit the query.
     */
    @Override
    public List<FolderInfo> getNotEmptyFolderList(Context context, QuerySummary qs) {

        if (context == null) {
            Log.E(TAG, "class videodata function getNotEmptyFolderList: input-parameter context is null");
            return null;
        }

        if (qs == null) {
            qs = new QuerySummary();
            qs.setBeginPos(0); 
            qs.setLength(Integer.MAX_VALUE);

            Log.D(TAG, "class videodata function getNotEmptyFolderList: input-parameter qs is null, but produce one");
        }

        ProjectionProvider pp = new NotEmptyReal7FolderProjectionProvider();
        FolderInfo mi = new FolderInfo(pp);
        FolderData fd = new FolderData();

        List<DyadicData> ldd = new ArrayList<DyadicData>();
        DyadicData dd = new DyadicData();
        // Both pairs carry only a table name and no value; how they shape the selection is left to
        // the getWhere of NotEmptyReal7FolderProjectionProvider.
        dd.setStrName("videofolder");

        ldd.add(dd);

        DyadicData ddb = new DyadicData();
        ddb.setStrName("video");
        ldd.add(ddb);

        // The device id is passed twice as positional selection arguments, and their count must
        // match what the selection built from ldd expects.
        String[] args = new String[] {getDeviceId(), getDeviceId()};
        Performance pf = new Performance("VideoNotEmpty");
        pf.start();
        List<FolderInfo> dataList = fd.queryData(context, mi, Constant.URI.DLNA_UNKNOWN_URI, mi.getProjection(), mi.getWhere(ldd), args, null);
        pf.end();
        return dataList;

    }

    @Override
    public int getSumOfDataList(Context context) {
        int sum = 0;

        ProjectionProvider pp = new CommonProjectionProvider();
        MediaInfo mi = new VideoInfo(pp);

        // Counts only rows whose _data is not null, for the current device when one is set.
        // getDataList relies on this count to decide whether it returns an empty list.
        String strWhere = " _data is not null ";
        if (getDeviceId() != null) {
            // The id is appended after the equals sign without quoting; for example, device id 5
            // gives the selection _data is not null AND device_id_hc = 5.
            strWhere += " AND device_id_hc = " + getDeviceId();
        }

        // The count runs with no projection, no selection arguments and no order.
        sum = DataBaseUtil.getRecordCount(context, mi.getUri(), null, strWhere, null, null);

        return sum;
    }

    @Override
    public int getSumOfDataListByDateInfo(Context context, MediaFileInfo mfi) {
        // Defers entirely to the DataOperation implementation.
        return super.getSumOfDataListByDateInfo(context, mfi);
    }

    @Override
    public int getSumOfDataListByFolderInfo(Context context, FolderInfo fi) {
        // Null context or null fi returns 0 rather than throwing.
        int recordCount = 0;

        if (context == null) {
            Log.E(TAG, "class videodata function getSumOfDataListByFolderInfo: input-parameter context is null");
            return recordCount;
        }

        if (fi == null) {
            Log.E(TAG, "class videodata function getSumOfDataListByFolderInfo: input-parameter fi is null");
            return recordCount;
        }


        ProjectionProvider pp = new CommonVideoFolderProjectionProvider();
        MediaFileInfo mfi = new VideoFolderInfo(pp);

        List<DyadicData> ldd = new ArrayList<DyadicData>();
        DyadicData dd = new DyadicData();
        // The count is filtered by folder id only, and the device id does not take part. A null
        // folder id gets the "is" operator and no value, as in getDataListByFolderInfo_VC01.
        if (fi.getFolderId() == null) {
            dd.setStrName("folder_id is ");
        } else {
            dd.setStrName("folder_id = ");
            dd.setStrValue(toSqlLiteral(fi.getFolderId()) + " ");
        }
        ldd.add(dd);

        // The count runs against the VideoFolderInfo descriptor's URI with a selection from
        // getWhere; no arguments are passed.
        recordCount = DataBaseUtil.getRecordCount(context, mfi.getUri(), null, mfi.getWhere(ldd), null, mfi.getOrderBy(null));

        Log.V(TAG, "class videodata function getsumofdatalistbydateinfo: recordCount:" + recordCount);
        return recordCount;
    }

    /**
     * Same count as getSumOfDataListByFolderInfo, except that it always uses =, so a null folder
     * id is compared with the text literal 'null'.
     */
    public int getSumOfDataListByFolderInfo_VC01(Context context, FolderInfo fi) {
        int recordCount = 0;

        if (context == null) {
            Log.E(TAG, "class videodata function getSumOfDataListByFolderInfo: input-parameter context is null");
            return recordCount;
        }

        if (fi == null) {
            Log.E(TAG, "class videodata function getSumOfDataListByFolderInfo: input-parameter fi is null");
            return recordCount;
        }


        ProjectionProvider pp = new CommonVideoFolderProjectionProvider();
        MediaFileInfo mfi = new VideoFolderInfo(pp);

        List<DyadicData> ldd = new ArrayList<DyadicData>();
        DyadicData dd = new DyadicData();
        dd.setStrName("folder_id = ");
        dd.setStrValue(toSqlLiteral(fi.getFolderId()) + " ");
        ldd.add(dd);

        recordCount = DataBaseUtil.getRecordCount(context, mfi.getUri(), null, mfi.getWhere(ldd), null, mfi.getOrderBy(null));

        Log.V(TAG, "class videodata function getsumofdatalistbydateinfo: recordCount:" + recordCount);

        return recordCount;
    }


    @Override
    public int getSumOfNotEmptyFolderList(Context context) {
        // Returns 0 for a null context. Otherwise it counts non-empty folders using only the
        // videofolder pair, with the device id passed twice as selection arguments through
        // DLNA_UNKNOWN_URI.
        int recordCount = 0;

        if (context == null) {
            Log.E(TAG, "class videodata function getSumOfNotEmptyFolderList: input-parameter context is null");
            return recordCount;
        }

        ProjectionProvider pp = new NotEmptyReal7FolderProjectionProvider();
        FolderInfo mfi = new FolderInfo(pp);
        String[] args = new String[] {getDeviceId(), getDeviceId()};

        List<DyadicData> ldd = new ArrayList<DyadicData>();
        DyadicData dd = new DyadicData();
        dd.setStrName("videofolder");
        ldd.add(dd);

        // Only one DyadicData pair is given here, while getNotEmptyFolderList adds a second pair
        // named video; the count and the list therefore get different selections from getWhere.
        recordCount = DataBaseUtil.getRecordCount(context, Constant.URI.DLNA_UNKNOWN_URI, null, mfi.getWhere(ldd), args, null);

        return recordCount;
    }

    /**
    * 
    * function:获取不为空的文件夹数量
    * @param context
    * @return
    */
    @Deprecated
    public int getSumOfNotEmptyFolderList_VC01(Context context) {
        int recordCount = 0;

        if (context == null) {
            Log.E(TAG, "class videodata function getSumOfNotEmptyFolderList: input-parameter context is null");
            return recordCount;
        }

        ProjectionProvider pp = new NotEmptyFolderProjectionProvider();
        FolderInfo mfi = new FolderInfo(pp);

        List<DyadicData> ldd = new ArrayList<DyadicData>();
        DyadicData dd = new DyadicData();
        dd.setStrName("net_id");

        // This count keeps folders whose net_id matches a folder_id of a video row with a non-null
        // _data; no device condition takes part.
        dd.setStrValue(" IN (select distinct folder_id from video where _data is not null) ");
        ldd.add(dd);

        recordCount = DataBaseUtil.getRecordCount(context, mfi.getUri(), null, mfi.getWhere(ldd), null, mfi.getOrderBy(null));

        Log.V(TAG, "class videodata function getsumofdatalistbydateinfo: recordCount:" + recordCount);

        return recordCount;
    }

    @Override
    public boolean hasAnyData(Context context) {
        // Returns false for a null context. Otherwise the answer comes from
        // DataBaseUtil.hasAnyData, using the video URI and the device id, which may be null.
        boolean hasData = false;
        if (context == null) {
            Log.E(TAG, "class videodata function hasAnyData: input-parameter context is null");
            return hasData;
        }
        ProjectionProvider pp = new CommonVideoProjectionProvider();
        MediaFileInfo dvi = new VideoInfo(pp);
        hasData = DataBaseUtil.hasAnyData(context, dvi.getUri(), getDeviceId());
        return hasData;

    }

    /**
     * Looks up one video by id. mfi must not be null, since getId is called before any check. The
     * result is the first row returned, or null when the query returns nothing.
     */
    @Override
    public MediaFileInfo getDataByMediaId(Context context, MediaFileInfo mfi) {


        ProjectionProvider pp = new CommonVideoProjectionProvider();
        MediaFileInfo mi = new VideoInfo(pp);

        List<DyadicData> listdd = new ArrayList<DyadicData>();
        DyadicData dd = new DyadicData();
        dd.setStrName("_id= ");
        // The id is quoted by toSqlLiteral; for example, id 42 gives the selection _id= '42'.
        dd.setStrValue(toSqlLiteral(mfi.getId()));
        listdd.add(dd);


        // The caller's mfi is passed as the row template, while URI, projection, selection and
        // order come from the freshly built descriptor mi.
        List<MediaFileInfo> listMfi = queryData(context,
                mfi,
                mi.getUri(),
                mi.getProjection(),
                mi.getWhere(listdd),
                null,
                mi.getOrderBy(null));

        if (listMfi == null || listMfi.size() == 0) {
            Log.E(TAG, "class videodata function getDataByMediaId: list is invalidate");
            return null;
        }

        return listMfi.get(0);

    }

    @Override
    public List<String> getSuffixList() {

        // A new list is built on every call, so a caller can change it without affecting later
        // calls. It holds 18 extensions, all lower case and each with a leading dot.
        List<String> suffixList = new ArrayList<String>();
        suffixList.add(".rmvb");
        suffixList.add(".mp4");
        suffixList.add(".3gp");
        suffixList.add(".mkv");
        suffixList.add(".wmv");
        suffixList.add(".avi");
        suffixList.add(".ts");
        suffixList.add(".mpeg2");
        suffixList.add(".mpeg1");
        suffixList.add(".mpg");
        suffixList.add(".mpeg");
        suffixList.add(".rm");
        suffixList.add(".dat");
        suffixList.add(".m2ts");
        suffixList.add(".asf");
        suffixList.add(".vob");
        suffixList.add(".mov");
        suffixList.add(".flv");
        return suffixList;
    }
}
