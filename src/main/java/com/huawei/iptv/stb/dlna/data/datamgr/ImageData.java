/*
 * Answers image queries against the media database for one device at a time. Each method picks a
 * ProjectionProvider and wraps it in an info object, which supplies the URI, projection, where
 * clause and order. Filter pieces are gathered as DyadicData name/value pairs, and the query runs
 * through the inherited queryData or a DataBaseUtil count. Most list methods run a count first and
 * return a new empty list when it is zero; otherwise they write the total, and usually the
 * returned size, into the QuerySummary. Most queries add the device filter from the inherited
 * getDeviceId() only when it is non-null, and text values placed inside quotes go through
 * escapeQuotes.
 */
package com.huawei.iptv.stb.dlna.data.datamgr;

import android.content.Context;

import com.huawei.iptv.stb.dlna.data.database.CommonImageDateProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.CommonImageFolderProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.CommonProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.DayClassifyImageProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.FlipProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.FolderInfo;
import com.huawei.iptv.stb.dlna.data.database.ImageDateFolderInfo;
import com.huawei.iptv.stb.dlna.data.database.ImageFolderInfo;
import com.huawei.iptv.stb.dlna.data.database.ImageInfo;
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
import com.huawei.iptv.stb.dlna.data.database.WeekClassifyProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.YesterdayClassifyProjectionProvider;
import com.huawei.iptv.stb.dlna.util.Constant;
import com.huawei.iptv.stb.dlna.util.DataBaseUtil;
import com.huawei.iptv.stb.dlna.util.Log;
import com.huawei.iptv.stb.dlna.util.Performance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DataDriver Image data class provide method to operate Image.
 * 
 * 
 */
public class ImageData extends DataOperation
{
    /**
     * Log tag shared by every message this class writes, so all image queries show up under one
     * filter.
     */
    private static final String TAG = "DATADRIVER";
    
    @Override
    public List<MediaFileInfo> getDataList(Context applicationContext, QuerySummary qs)
    {
        // Runs a count first and a list query second. A null context returns null. A zero count
        // returns a new empty list without running the list query. The count is stored in qs as
        // the total, and after the query qs length becomes the number of rows returned, or 0 when
        // queryData returns null. For example, a default qs starts at position 0 with length
        // Integer.MAX_VALUE; if 40 rows come back, its length becomes 40.
        Log.D(TAG, "class imagedata function getDataList: entrance");
        if (null == applicationContext)
        {
            Log.E(TAG, "class imagedata function getDataList: input-parameter context is null");
            return null;
        }
        if (null == qs)
        {
            // The replacement summary is local to this call, so the total and length written to it
            // later never reach the caller.
            qs = new QuerySummary();
            qs.setBeginPos(0);
            qs.setLength(Integer.MAX_VALUE);
            Log.D(TAG, "class imagedata function getDataList: input-parameter qs is null, but produce one");
            
        }
        int totalRecord = getSumOfDataList(applicationContext);
        qs.setTotalRecord(totalRecord);
        if (0 == totalRecord)
        {
            Log.D(TAG, "class imagedata function getDataList: getDataListByFolderInfo is zero, so return empty list");
            return new ArrayList<MediaFileInfo>();
        }
        List<MediaFileInfo> dataList = null;
        List<DyadicData> listData = null;
        {
            // The device filter is added only when a device id is set; otherwise listData stays
            // null and getWhere receives null.
            if (getDeviceId() != null)
            {
                listData = new ArrayList<DyadicData>();
                DyadicData dd = new DyadicData();
                dd.setStrName("device_id_hc = ");
                dd.setStrValue(getDeviceId());
                listData.add(dd);
            }
        }
        ProjectionProvider pp = new CommonProjectionProvider();
        // dvi should be an instance of child class of MediaInfo
        MediaFileInfo dvi = new ImageInfo(pp);
        dvi.setDeviceType(20);
        // No selection arguments are passed, so every filter value must already be inside the
        // clause that getWhere builds.
        dataList = queryData(applicationContext,
            dvi,
            dvi.getUri(),
            dvi.getProjection(),
            dvi.getWhere(listData),
            null,
            dvi.getOrderBy(qs));
        if (null != dataList)
        {
            qs.setLength(dataList.size());
        }
        else
        {
            Log.E(TAG, "class imagedata function getDataList: function queryData return null");
            qs.setLength(0);
        }
        return dataList;
    }
    
    /**
     * Get data list of image media which is sorted by magic pic first.
     * 
     * The magic pic and other picture is combined by grouping.
     * 
     * @param applicationContext
     *            Application context.
     * @param qs
     *            The query information about the result search by database.
     * @return List<MediaInfo> The data list of media info.
     * @deprecated
     */
    @Deprecated
    @Override
    public List<MediaFileInfo> getDataListWithAlbumArtUri(Context applicationContext, QuerySummary qs)
    {
        // Builds the where clause with the flip provider and orders the query by getOrderBy(qs).
        // It then re-sorts the rows in memory with the inherited albumArtUricomparator, so the
        // order returned is the comparator's and not the database's. qs length is set to the row
        // count, or 0 when the query returns null.
        Log.D(TAG, "class imagedata function getDataListWithAlbumArtUri: entrance");
        ProjectionProvider pp = new FlipProjectionProvider();
        // dvi should be an instance of child class of MediaInfo
        MediaFileInfo mi = new ImageInfo(pp);
        List<DyadicData> listData = null;
        {
            if (getDeviceId() != null)
            {
                listData = new ArrayList<DyadicData>();
                DyadicData dd = new DyadicData();
                dd.setStrName("device_id_hc = ");
                dd.setStrValue(getDeviceId());
                listData.add(dd);
                
                // This second pair places a non-null check on the _data column. It is added only
                // together with the device filter, so with no device id neither condition applies.
                DyadicData dd1 = new DyadicData();
                dd1.setStrName("_data");
                dd1.setStrValue(" is not null ");
                listData.add(dd1);
            }
        }
        List<MediaFileInfo> dataList = queryData(applicationContext,
            mi,
            mi.getUri(),
            mi.getProjection(),
            mi.getWhere(listData),
            null,
            mi.getOrderBy(qs));
        if (null != dataList)
        {
            qs.setLength(dataList.size());
            Collections.sort(dataList, albumArtUricomparator);
            // The debug flag only logs each row's device type after sorting; it never changes the
            // list or its order.
            if (Constant.DataBaseDebugFlag)
            {
                for (MediaFileInfo o : dataList)
                {
                    Log.D(TAG, "list after sort:" + o.getDeviceType());
                }
            }
        }
        else
        {
            Log.E(TAG, "class imagedata function getDataListWithAlbumArtUri: function queryData return null");
            qs.setLength(0);
        }
        return dataList;
    }
    
    /**
     * Get data list of image data.
     * 
     * @param applicationContext
     *            Application context.
     * @param mfi
     *            The image data info.
     * @param qs
     *            The query information about the result search by database.
     * @return List<MediaInfo> The data list of image.
     */
    @Override
    public List<MediaFileInfo> getDataListByDateInfo(Context applicationContext, MediaFileInfo mfi, QuerySummary qs)
    {
        // A null context or a null mfi returns null. Unlike getDataList, no count query runs here,
        // so the total in qs is left as the caller set it.
        if (null == applicationContext)
        {
            Log.E(TAG,
                "class dataoperation function getDataListByDateInfo: input-parameter context is null");
            return null;
        }
        if (null == mfi)
        {
            Log.E(TAG, "class dataoperation function getDataListByDateInfo: input-parameter mfi is null");
            return null;
        }
        if (null == qs)
        {
            qs = new QuerySummary();
            qs.setBeginPos(0);
            qs.setLength(Integer.MAX_VALUE);
            Log.D(TAG,
                "class dataoperation function getDataListByDateInfo: input-parameter qs is null, but produce one");
            
        }
        // mfi is changed in place: its provider is replaced and its device type set to 20, so the
        // caller's object keeps both after this returns.
        ProjectionProvider pp = new CommonImageDateProjectionProvider();
        mfi.setPp(pp);
        mfi.setDeviceType(20);
        List<DyadicData> listData = null;
        {
            if (getDeviceId() != null)
            {
                listData = new ArrayList<DyadicData>();
                DyadicData dd = new DyadicData();
                dd.setStrName("device_id_hc = ");
                dd.setStrValue(getDeviceId());
                listData.add(dd);
            }
        }
        // mfi serves both as the row template handed to queryData and as the source of the URI,
        // projection, clause and order.
        List<MediaFileInfo> dataList = queryData(applicationContext,
            mfi,
            mfi.getUri(),
            mfi.getProjection(),
            mfi.getWhere(listData),
            null,
            mfi.getOrderBy(qs));
        if (null != dataList)
        {
            qs.setLength(dataList.size());
        }
        else
        {
            Log.E(TAG, "class videodata function getDataListWithAlbumArtUri: function queryData return null");
            qs.setLength(0);
        }
        return dataList;
    }
    
    /**
     * get the list of pic from the directory by the given directory info.
     * 
     * 
     * @param applicationContext
     *            Application context.
     * @param fi
     *            foldel information.
     * @param qs
     *            The query information about the result search by database.
     * @return List<MediaInfo> The data list of media info.
     */
    public List<MediaFileInfo> getDataListByFolderInfo(Context applicationContext, FolderInfo fi, QuerySummary qs)
    {
        // A null context returns null and a zero folder count returns a new empty list. Only the
        // total is written into qs here; unlike getDataList, its length is not updated from the
        // rows returned. qs is not passed to getOrderBy either, so it does not shape the order.
        Log.D(TAG, "class imagedata function getDataListByFolderInfo: entrance");
        if (null == applicationContext)
        {
            Log.E(TAG,
                "class imagedata function getDataListByFolderInfo: input-parameter context is null");
            return null;
        }
        if (null == qs)
        {
            qs = new QuerySummary();
            qs.setBeginPos(0);
            qs.setLength(Integer.MAX_VALUE);
            Log.D(TAG,
                "class imagedata function getDataListByFolderInfo: input-parameter qs is null, but produce one");
            
        }
        // a null fi yields a zero count, so fi is not null past this check
        int totalRecord = getSumOfDataListByFolderInfo(applicationContext, fi);
        qs.setTotalRecord(totalRecord);
        if (0 == totalRecord)
        {
            Log.D(TAG, "class imagedata function getDataList: getDataListByFolderInfo is zero, so return empty list");
            return new ArrayList<MediaFileInfo>();
        }
        ProjectionProvider pp = new CommonImageFolderProjectionProvider();
        MediaFileInfo mfi = new ImageFolderInfo(pp);
        mfi.setDeviceType(20); 
        List<DyadicData> ldd = new ArrayList<DyadicData>();
        DyadicData dd = new DyadicData();
        // A null folder id gives the name "folder_id is " with no value set. A non-null id is
        // escaped, and the name and value carry the opening and closing quotes; for example,
        // folder id ab'c gives the value ab''c' followed by a space.
        if (fi.getFolderId() == null)
        {
            dd.setStrName("folder_id is ");
        }
        else
        {
            dd.setStrName("folder_id = '");
            dd.setStrValue(escapeQuotes(fi.getFolderId()) + "' ");
        }
        ldd.add(dd);
        
        dd = new DyadicData();
        // The device here comes from fi and is matched on device_id, not on device_id_hc from
        // getDeviceId(); a null id takes the same "is" form with no value.
        if (fi.getDeviceId() == null)
        {
            dd.setStrName("device_id is ");
        }
        else
        {
            dd.setStrName("device_id = '");
            dd.setStrValue(escapeQuotes(fi.getDeviceId()) + "' ");
        }
        ldd.add(dd);
        // Rows are built from an ImageFolderInfo template, so the result carries folder-image rows
        // rather than plain ImageInfo rows.
        List<MediaFileInfo> dataList = queryData(applicationContext,
            mfi,
            mfi.getUri(),
            mfi.getProjection(),
            mfi.getWhere(ldd),
            null,
            mfi.getOrderBy(null));
        return dataList;
    }
    
    /**
     * get the date list of pic's shooting date.
     * 
     * 
     * @param applicationContext
     *            application context.
     * @return List<MediaInfo> The data list of date media info.
     */
    @Override
    public List<MediaFileInfo> getDateList(Context applicationContext)
    {
        // A null context returns null. Otherwise a single day-grouped query runs, and its rows are
        // copied into a fresh list.
        if (null == applicationContext)
        {
            Log.E(TAG, "class imagedata function getDateList: input-parameter context is null");
            return null;
        }
        List<MediaFileInfo> dataList = new ArrayList<MediaFileInfo>();
        // The day-classify provider is the only provider in this class that takes the context.
        ProjectionProvider pp = new DayClassifyImageProjectionProvider(applicationContext);
        MediaFileInfo mi = new ImageDateFolderInfo(pp);
        mi.setDeviceType(20);
        Performance pf;
        List<DyadicData> listData = null;
        {
            if (getDeviceId() != null)
            {
                listData = new ArrayList<DyadicData>();
                DyadicData dd = new DyadicData();
                dd.setStrName("device_id_hc = ");
                dd.setStrValue(getDeviceId());
                listData.add(dd);
            }
        }
         // The Performance timer brackets only the query, so building the clause is not part of
         // the measured time.
         pf = new Performance("DAY");
         pf.start();
        List<MediaFileInfo> dayDataList = queryData(applicationContext,
            mi,
            mi.getUri(),
            mi.getProjection(),
            mi.getWhere(listData),
            null,
            mi.getOrderBy(null));
        pf.end();
        // A null or empty result leaves dataList empty, so any non-null context yields a non-null
        // list.
        if (dayDataList != null)
        {
            Log.D(TAG,
                "class imagedata function getDateList: add today data list whose size:" + dayDataList.size());
            if (dayDataList.size() > 0)
            {
                dataList.addAll(dayDataList);
            }
        }
        return dataList;
    }
    
    /**
     * get the date list of pic's shooting date.
     * 
     * @param applicationContext
     *            application context.
     * @return List<MediaInfo> The data list of date media info.
     */
    public List<MediaFileInfo> getDateList_VC01363(Context applicationContext)
    {
        // Runs seven grouping queries in a fixed order: today, yesterday, week, month, this year,
        // other years and unknown. Each non-empty result is appended, so the list comes back
        // grouped by period in that order. For example, 2 today rows and 3 unknown rows with
        // nothing else give a list of 5, with the two today rows first.
        if (null == applicationContext)
        {
            Log.E(TAG, "class imagedata function getDateList: input-parameter context is null");
            return null;
        }
        
        List<MediaFileInfo> dataList = new ArrayList<MediaFileInfo>();
        ProjectionProvider pp = new TodayClassifyProjectionProvider();
        MediaFileInfo mi = new ImageInfo(pp);
        Performance pf;
        // listData is built once and reused as the filter for all seven queries, so each group
        // sees the same device condition.
        List<DyadicData> listData = null;
        {
            if (getDeviceId() != null)
            {
                listData = new ArrayList<DyadicData>();
                DyadicData dd = new DyadicData();
                dd.setStrName("device_id_hc = ");
                dd.setStrValue(getDeviceId());
                listData.add(dd);
            }
        }
         pf = new Performance("TODAY");
         pf.start();
        // Each group is timed with its own Performance label, so the log shows the cost of every
        // period on its own.
        List<MediaFileInfo> todayDataList = queryData(applicationContext,
            mi,
            mi.getUri(),
            mi.getProjection(),
            mi.getWhere(listData),
            null,
            mi.getOrderBy(null));
        pf.end();
        // A null or empty group is skipped, so a failing period query drops only that group and
        // does not stop the later ones.
        if (todayDataList != null)
        {
            Log.D(TAG,
                "class imagedata function getDateList: add today data list whose size:" + todayDataList.size());
            if (todayDataList.size() > 0)
            {
                dataList.addAll(todayDataList);
            }
        }
        
        // The yesterday group comes right after today, and the list order depends on this call
        // order.
        ProjectionProvider pp1 = new YesterdayClassifyProjectionProvider();
        MediaFileInfo mi1 = new ImageInfo(pp1);
        mi1.setDeviceType(20);
        Performance pf1 = new Performance("YESTERDAY");
        pf1.start();
        List<MediaFileInfo> yesterdayDataList = queryData(applicationContext,
            mi1,
            mi1.getUri(),
            mi1.getProjection(),
            mi1.getWhere(listData),
            null,
            mi1.getOrderBy(null));
        pf1.end();
        if (yesterdayDataList != null)
        {
            Log.D(TAG,
                "class imagedata function getDateList: add yesterday data list whose size:"
                    + yesterdayDataList.size());
            if (yesterdayDataList.size() > 0)
            {
                dataList.addAll(yesterdayDataList);
            }
        }
        
        // The week group follows yesterday; its rows land after both daily groups in the result.
        ProjectionProvider pp2 = new WeekClassifyProjectionProvider();
        MediaFileInfo mi2 = new ImageInfo(pp2);
        Performance pf2 = new Performance("WEEK");
        pf2.start();
        List<MediaFileInfo> weekDataList = queryData(applicationContext,
            mi2,
            mi2.getUri(),
            mi2.getProjection(),
            mi2.getWhere(listData),
            null,
            mi2.getOrderBy(null));
        pf2.end();
        if (weekDataList != null)
        {
            Log.D(TAG,
                "class imagedata function getDateList: add weekly data list whose size:" + weekDataList.size());
            if (weekDataList.size() > 0)
            {
                dataList.addAll(weekDataList);
            }
        }
        
        // The month group follows the week group.
        ProjectionProvider pp3 = new MonthClassifyProjectionProvider();
        MediaFileInfo mi3 = new ImageInfo(pp3);
        Performance pf3 = new Performance("MONTH");
        pf3.start();
        List<MediaFileInfo> monthDataList = queryData(applicationContext,
            mi3,
            mi3.getUri(),
            mi3.getProjection(),
            mi3.getWhere(listData),
            null,
            mi3.getOrderBy(null));
        pf3.end();
        if (monthDataList != null)
        {
            Log.D(TAG,
                "class imagedata function getDateList: add month data list whose size:" + monthDataList.size());
            if (monthDataList.size() > 0)
            {
                dataList.addAll(monthDataList);
            }
        }
        
        // The this-year group follows the month group.
        ProjectionProvider pp4 = new ThisYearClassifyProjectionProvider();
        MediaFileInfo mi4 = new ImageInfo(pp4);
        Performance pf4 = new Performance("THIS YEAR");
        pf4.start();
        List<MediaFileInfo> thisYearDataList = queryData(applicationContext,
            mi4,
            mi4.getUri(),
            mi4.getProjection(),
            mi4.getWhere(listData),
            null,
            mi4.getOrderBy(null));
        pf4.end();
        if (thisYearDataList != null)
        {
            Log.D(TAG,
                "class imagedata function getDateList: add this year data list whose size:"
                    + thisYearDataList.size());
            if (thisYearDataList.size() > 0)
            {
                dataList.addAll(thisYearDataList);
            }
        }
        
        // The other-years group follows this year, so older rows come after all the current-year
        // groups.
        ProjectionProvider pp5 = new OtherYearClassifyProjectionProvider();
        MediaFileInfo mi5 = new ImageInfo(pp5);
        Performance pf5 = new Performance("OTHER YEAR");
        pf5.start();
        List<MediaFileInfo> yearsDataList = queryData(applicationContext,
            mi5,
            mi5.getUri(),
            mi5.getProjection(),
            mi5.getWhere(listData),
            null,
            mi5.getOrderBy(null));
        pf5.end();
        if (yearsDataList != null)
        {
            Log.D(TAG,
                "class imagedata function getDateList: add other years data list whose size:"
                    + yearsDataList.size());
            if (yearsDataList.size() > 0)
            {
                dataList.addAll(yearsDataList);
            }
        }
        
        // The unknown group is queried last, so its rows always end the list when it has any.
        ProjectionProvider pp6 = new UnKnownClassifyProjectionProvider();
        MediaFileInfo mi6 = new ImageInfo(pp6);
        Performance pf6 = new Performance("UNKNOWN");
        pf6.start();
        List<MediaFileInfo> unknownDataList = queryData(applicationContext,
            mi6,
            mi6.getUri(),
            mi6.getProjection(),
            mi6.getWhere(listData),
            null,
            mi6.getOrderBy(null));
        pf6.end();
        if (unknownDataList != null)
        {
            Log.D(TAG,
                "class imagedata function getDateList: add unknown data list whose size:"
                    + unknownDataList.size());
            if (unknownDataList.size() > 0)
            {
                dataList.addAll(unknownDataList);
            }
        }
        // A non-null context never yields null here; with no rows in any group, the list is empty.
        return dataList;
    }
    
    /**
     * get the directory list which is not empty.
     * 
     * 
     * @param applicationContext
     *            application context.
     * @param qs
     *            The query information about the result search by database.
     * @return List<FolderInfo> The directory list.
     */
    @Override
    public List<FolderInfo> getNotEmptyFolderList(Context applicationContext, QuerySummary qs)
    {
        // A null context returns null. The early-exit count counts image records for this device,
        // not folders, so the total stored in qs is that image count. When the count is zero, a
        // new empty list is returned without querying folders.
        if (null == applicationContext)
        {
            Log.E(TAG,
                "class imagedata function getNotEmptyFolderList: input-parameter context is null");
            return null;
        }
        if (null == qs)
        {
            qs = new QuerySummary();
            qs.setBeginPos(0);
            qs.setLength(Integer.MAX_VALUE);
            Log.D(TAG,
                "class imagedata function getNotEmptyFolderList: input-parameter qs is null, but produce one");
            
        }
        
        int totalRecord = getSumOfNotEmptyFolderList(applicationContext);
        qs.setTotalRecord(totalRecord);
        if (0 == totalRecord)
        {
            Log.D(TAG,
                "class imagedata function getDataList: getNotEmptyFolderList is zero, so return empty list");
            return new ArrayList<FolderInfo>();
        }
        ProjectionProvider pp = new NotEmptyReal7FolderProjectionProvider();
        FolderInfo mi = new FolderInfo(pp);
        FolderData fd = new FolderData();
        List<FolderInfo> dataList = null;
        
        {    
            // The device id is passed twice as selection arguments instead of being written into
            // the clause text.
            String[] args = {getDeviceId(), getDeviceId()};
            Performance pf = new Performance("ImageNotEmpty");
            pf.start();
            
            // These two pairs carry only the names imagefolder and image, with no values; how they
            // turn into a clause is up to the provider's getWhere.
            List<DyadicData> ldd = new ArrayList<DyadicData>();
            DyadicData dd = new DyadicData();
            dd.setStrName("imagefolder");
            ldd.add(dd);
            
            dd = new DyadicData();
            dd.setStrName("image");
            ldd.add(dd);
            
            // The query runs through a separate FolderData instance against
            // Constant.URI.DLNA_UNKNOWN_URI rather than mi.getUri(), with no order clause.
            dataList = fd.queryData(applicationContext,
                mi,
                Constant.URI.DLNA_UNKNOWN_URI,
                mi.getProjection(),
                mi.getWhere(ldd),
                args,
                null);
            
            
            // The timer covers building the filter and running the query, since start() is called
            // before the pairs are made.
            pf.end();
        }
        // qs length is not updated here; only the total set earlier reaches the caller.
        return dataList;
    }
    
    /**
     * get the directory list which is not empty.
     * 
     * @deprecated Replace the value returned by getNotEmptyFolderList
     * @param applicationContext
     *            application context.
     * @param qs
     *            The query information about the result search by database.
     * @return List<FolderInfo> The directory list.
     */
    @Deprecated
    public List<FolderInfo> getNotEmptyFolderList_VC01(Context applicationContext, QuerySummary qs)
    {
        // Keeps folders whose net_id is among the distinct folder ids of imagefolder rows for this
        // device, plus a device_id_hc filter when a device id is set. A null context returns null,
        // and a zero image count returns a new empty list.
        if (null == applicationContext)
        {
            Log.E(TAG,
                "class imagedata function getNotEmptyFolderList: input-parameter context is null");
            return null;
        }
        if (null == qs)
        {
            qs = new QuerySummary();
            qs.setBeginPos(0);
            qs.setLength(Integer.MAX_VALUE);
            Log.D(TAG,
                "class imagedata function getNotEmptyFolderList: input-parameter qs is null, but produce one");
            
        }
        
        int totalRecord = getSumOfNotEmptyFolderList(applicationContext);
        qs.setTotalRecord(totalRecord);
        if (0 == totalRecord)
        {
            Log.D(TAG,
                "class imagedata function getDataList: getNotEmptyFolderList is zero, so return empty list");
            return new ArrayList<FolderInfo>();
        }
        ProjectionProvider pp = new NotEmptyFolderProjectionProvider();
        FolderInfo mi = new FolderInfo(pp);
        FolderData fd = new FolderData();
        List<FolderInfo> dataList = null;
        
        {    
            List<DyadicData> ldd = new ArrayList<DyadicData>();
            DyadicData dd = new DyadicData();
            dd.setStrName("net_id");
            // The device id is joined into the subquery text as it stands; for example, device id
            // 9 gives the value " IN (select distinct folder_id from imagefolder where
            // device_id_hc=9) ".
            dd.setStrValue(" IN (select distinct folder_id from imagefolder where  device_id_hc=" + getDeviceId()
                    + ") ");
            ldd.add(dd);
            
            if (getDeviceId() != null)
            {
                dd = new DyadicData();
                dd.setStrName("device_id_hc = ");
                dd.setStrValue(getDeviceId());
                ldd.add(dd);
            }

            Performance pf = new Performance("ImageNotEmpty");
            pf.start();
            // Unlike the newer method, this uses the provider's own URI and passes no selection
            // arguments.
            dataList = fd.queryData(applicationContext,
                mi,
                mi.getUri(),
                mi.getProjection(),
                mi.getWhere(ldd),
                null,
                null);
            pf.end();
        }
        return dataList;
    }
    
    /**
     * get all of the amount of image list.
     * 
     * @param applicationContext
     *            Application Context.
     * @return int The amount of image list.
     */
    @Override
    public int getSumOfDataList(Context applicationContext)
    {
        
        // The context is not checked here; getDataList checks it before calling.
        ProjectionProvider pp = new CommonProjectionProvider();
        MediaInfo mi = new ImageInfo(pp);
        // The device id is joined into the clause unquoted. As in the list query in getDataList,
        // the device clause is added only when a device id is set, so count and list match.
        String strWhere = " _data is not null ";
        if (getDeviceId() != null) {
            strWhere += " AND device_id_hc = " + getDeviceId();
        }
        // For device id 9, the clause is " _data is not null  AND device_id_hc = 9"; with no
        // device id, it is only the non-null check. The result is the raw row count from
        // DataBaseUtil.
        int sum = DataBaseUtil.getRecordCount(applicationContext, mi.getUri(), null, strWhere, null, null);
        return sum;
    }
    
    /**
     * get data list of image shooting date.
     * 
     * @param applicationContext
     *            Application Context.
     * @param mfi
     *            Image file information.
     * @return int The amount of image list.
     */
    @Override
    public int getSumOfDataListByDateInfo(Context applicationContext, MediaFileInfo mfi)
    {
        // Delegates to the inherited DataOperation version unchanged; image data adds no filtering
        // of its own here.
        return super.getSumOfDataListByDateInfo(applicationContext, mfi);
    }
    
    /**
     * get the amount of image records of the device, used as the count of non-empty directories.
     * 
     * @param applicationContext
     *            Application Context.
     * @return int The amount of image records.
     */
    @Override
    public int getSumOfNotEmptyFolderList(Context applicationContext)
    {
        
        // Builds the same clause as getSumOfDataList, so both return the same number for the same
        // device. The non-empty folder methods use this number only as their zero check and as the
        // total in qs.
        ProjectionProvider pp = new CommonProjectionProvider();
        MediaInfo mi = new ImageInfo(pp);
        String strWhere = " _data is not null ";
        if (getDeviceId() != null) {
            strWhere += " AND device_id_hc = " + getDeviceId();
        }
        int sum = DataBaseUtil.getRecordCount(applicationContext, mi.getUri(), null, strWhere, null, null);
        return sum;
    }
    
    /**
     * Get the amount of directory list whose size is larger than zero.
     * 
     * @param applicationContext
     *            Application context.
     * @return int The amount of directory list whose size is larger than zero.
     * @deprecated Replace the value returned by getSumOfNotEmptyFolderList
     */
    @Deprecated
    public int getSumOfNotEmptyFolderList_C01(Context applicationContext)
    {
        // A null context returns 0. Otherwise it counts folder rows whose net_id appears among the
        // folder ids of image rows with a non-null _data.
        if (null == applicationContext)
        {
            Log.E(TAG,
                "class imagedata function getSumOfNotEmptyFolderList: input-parameter context is null");
            return 0;
        }
        ProjectionProvider pp = new NotEmptyFolderProjectionProvider();
        FolderInfo mfi = new FolderInfo(pp);
        List<DyadicData> ldd = new ArrayList<DyadicData>();
        DyadicData dd = new DyadicData();
        dd.setStrName("net_id");
        // The subquery has no device condition, so images from every device decide which folders
        // count.
        dd.setStrValue(" IN (select distinct folder_id from image where _data is not null) ");
        ldd.add(dd);
        
        // An order clause from getOrderBy(null) is passed along with the count call; it does not
        // change the number counted.
        int recordCount = DataBaseUtil.getRecordCount(applicationContext,
            mfi.getUri(),
            null,
            mfi.getWhere(ldd),
            null,
            mfi.getOrderBy(null));
        Log.V(TAG, "class imagedata function getsumofdatalistbydateinfo: recordCount:" + recordCount);
        return recordCount;
    }
    
    /**
     * Get the amount of the information list of directory by directory information.
     * 
     * @param applicationContext
     *            Application context.
     * @param fi
     *            Folder information.
     * @return int The amount of directory information list.
     * @see #getSumOfDataListByDateInfo(Context, MediaFileInfo)
     */
    @Override
    public int getSumOfDataListByFolderInfo(Context applicationContext, FolderInfo fi)
    {
        
        // A null context or a null fi returns 0, which getDataListByFolderInfo reads as empty and
        // answers with a new empty list.
        if (null == applicationContext)
        {
            Log.E(TAG,
                "class imagedata function getSumOfDataListByFolderInfo: input-parameter context is null");
            return 0;
        }
        if (null == fi)
        {
            Log.E(TAG,
                "class imagedata function getSumOfDataListByFolderInfo: input-parameter fi is null");
            return 0;
        }
        
        ProjectionProvider pp = new CommonImageFolderProjectionProvider();
        MediaFileInfo mfi = new ImageFolderInfo(pp);
        List<DyadicData> ldd = new ArrayList<DyadicData>();
        DyadicData dd = new DyadicData();
        // The count filters only by folder id. A null id takes the "is" form with no value set,
        // as the list query does.
        if (fi.getFolderId() == null)
        {
            dd.setStrName("folder_id is ");
        }
        else
        {
            dd.setStrName("folder_id = '");
            dd.setStrValue(escapeQuotes(fi.getFolderId()) + "' ");
        }
        ldd.add(dd);
        
        // The count uses the same ImageFolderInfo URI as the list query in
        // getDataListByFolderInfo, so both read the same table.
        int recordCount = DataBaseUtil.getRecordCount(applicationContext,
            mfi.getUri(),
            null,
            mfi.getWhere(ldd),
            null,
            mfi.getOrderBy(null));
        Log.V(TAG, "class imagedata function getsumofdatalistbydateinfo: recordCount:" + recordCount);
        return recordCount;
    }
    
   
    /**
     * To check if has media.
     * 
     * @param applicationContext
     *            Application context.
     * @return boolean true has data otherwise not.
     * @see #getDataList(Context, QuerySummary)
     */
    @Override
    public boolean hasAnyData(Context applicationContext)
    {
        // A null context returns false. The URI comes from an ImageInfo, and the device id, which
        // may be null, is handed to DataBaseUtil.hasAnyData, so the device filtering happens
        // there.
        if (null == applicationContext)
        {
            Log.E(TAG, "class imagedata function hasAnyData: input-parameter context is null");
            return false;
        }
        ProjectionProvider pp = new CommonImageFolderProjectionProvider();
        MediaFileInfo dvi = new ImageInfo(pp);
        boolean bHasData = DataBaseUtil.hasAnyData(applicationContext, dvi.getUri(), getDeviceId());
        return bHasData;
    }
    
    /**
     * get image information id from database by image information on the device.
     * 
     * @param applicationContext
     *            application context.
     * @param mfi
     *            image information id.
     * @return MediaInfo image information.
     */
    @Override
    public MediaFileInfo getDataByMediaId(Context applicationContext, MediaFileInfo mfi)
    {

        // Looks up one row by _id through the common image URI. The id is escaped and quoted, so
        // id 7 gives _id= '7'. mfi is passed to queryData as the row template, while the URI,
        // projection and order come from a fresh ImageInfo.
        ProjectionProvider pp = new CommonProjectionProvider();
        MediaFileInfo mi = new ImageInfo(pp);
        List<DyadicData> listdd = new ArrayList<DyadicData>();
        DyadicData dd = new DyadicData();
        dd.setStrName("_id= \'");
        dd.setStrValue(escapeQuotes(mfi.getId()) + "\'");
        listdd.add(dd);
        List<MediaFileInfo> listMfi = queryData(applicationContext,
            mfi,
            mi.getUri(),
            mi.getProjection(),
            mi.getWhere(listdd),
            null,
            mi.getOrderBy(null));
        // A null result or no rows returns null; when several rows match, only the first is
        // returned.
        if ((null == listMfi) || (listMfi.size() == 0))
        {
            Log.E(TAG, "class imagedata function getDataByMediaId: list is invalidate");
            return null;
        }
        return listMfi.get(0);
    }
    
    /**
     * Get all pic's suffix list.
     * 
     * @return List<String> pic's suffix list.
     */
    @Override
    public List<String> getSuffixList()
    {
        // A new list is built on each call, so a caller may change it without affecting later
        // calls. The entries are lower case with a leading dot, and both .jpeg and .jpg are
        // listed.
        List<String> suffixList = new ArrayList<String>();
        suffixList.add(".jpeg");
        suffixList.add(".png");
        suffixList.add(".gif");
        suffixList.add(".jpg");
        suffixList.add(".bmp");
        return suffixList;
    }
    
    /**
     * Doubles single quotes so the value stays inside a quoted SQL literal.
     */
    private static String escapeQuotes(Object value)
    {
        // Doubles each single quote, so it's becomes it''s. A null value becomes the text null
        // through String.valueOf, so it ends up quoted as that text rather than as SQL NULL.
        return String.valueOf(value).replace("'", "''");
    }
    
}
