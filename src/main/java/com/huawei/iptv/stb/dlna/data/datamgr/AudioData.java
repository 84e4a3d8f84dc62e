/*
 * Answers audio queries for a media database: full audio lists, lists by album, artist, date
 * bucket or folder, the matching row counts, and an existence check for one item. Most list
 * methods reject a null context, replace a null QuerySummary with one asking for everything from
 * position 0, and several count rows first so that a zero total returns an empty list without a
 * second query. Filters are built as DyadicData name/value pairs and turned into a selection by
 * the query object's getWhere. The provider chosen for each call supplies the URI, projection and
 * order, and queryData or DataBaseUtil.getRecordCount runs the query. The device id from
 * getDeviceId() is the only state the methods share, and most of them add it as a device_id_hc
 * condition when it is set.
 */
package com.huawei.iptv.stb.dlna.data.datamgr;

import android.content.Context;

import com.huawei.iptv.stb.dlna.data.database.AudioFolderInfo;
import com.huawei.iptv.stb.dlna.data.database.AudioInfo;
import com.huawei.iptv.stb.dlna.data.database.ByAlbumProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.ByArtistProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.CommonAudioDateProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.CommonAudioFolderProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.CommonAudioFolderReal7ProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.CommonAudioProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.CommonProjectionProvider;
import com.huawei.iptv.stb.dlna.data.database.DeviceInfo;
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
 * Inherits queryData, getDeviceId, albumArtUricomparator and the default date count from
 * DataOperation, and overrides its audio-specific entry points.
 */
public class AudioData extends DataOperation {
    /**
     * Log tag shared by every message in this class, so audio, video and other data classes can
     * all show under one filter.
     */
    private static final String TAG = "DATADRIVER";

    /**
     * 获取所有音频媒体的信息列表
     * @param context 上下文
     * @param qs 查询摘要
     * @return 媒体信息列表
     */
    @Override
    public List<MediaFileInfo> getDataList(Context context,
            QuerySummary qs) {
        // Stays null for a null context, so callers can tell a rejected call (null) from a query
        // that found nothing (empty list).
        List<MediaFileInfo> list = null;

        Log.D(TAG, "class audiodata function getDataList: entrance");

        if (null == context) {
            Log.E(TAG,
                    "class audiodata function getDataList: input-parameter context is null");
            return list;
        }

        // The default summary starts at position 0 with length Integer.MAX_VALUE, so a null qs
        // asks for every row and the method still has an object to record totals and length in.
        if (null == qs) {
            qs = new QuerySummary();
            qs.setBeginPos(0);
            qs.setLength(Integer.MAX_VALUE);
            Log.D(TAG,
                    "class audiodata function getDataList: input-parameter qs is null, but produce one");
        }

        // The total is taken before the list query from getSumOfDataList, which counts rows with a
        // non-null _data under the same device condition. When the total is zero the list query is
        // skipped.
        qs.setTotalRecord(getSumOfDataList(context));
        
        if (0 == qs.getTotalRecord()) {
            Log.D(TAG,
                    "class audiodata function getDataList: getTotalRecord is zero, so return empty list");
            list = new ArrayList<MediaFileInfo>();
        } else {
            // The provider decides the URI, projection and order; AudioInfo wraps it so getUri,
            // getProjection, getWhere and getOrderBy all go through that provider.
            ProjectionProvider pp = new CommonAudioProjectionProvider();
            MediaFileInfo dvi = new AudioInfo(pp);

            List<DyadicData> listData = null;
            // The device pair is added only when a device id is set. Otherwise listData stays null
            // and getWhere is given no pairs, so every device's audio is listed.
            if (null != getDeviceId()) {
                listData = new ArrayList<DyadicData>();

                DyadicData dd = new DyadicData();
                dd.setStrName("device_id_hc = ");
                dd.setStrValue(getDeviceId());
                listData.add(dd);
            }

            // No selection arguments are passed, because the device id travels as the pair's value
            // and not as a ? placeholder. qs is handed to getOrderBy, so the order clause is built
            // from the summary.
            List<MediaFileInfo> dataList = queryData(context, dvi,
                    dvi.getUri(), dvi.getProjection(), dvi.getWhere(listData),
                    null, pp.getOrderBy(qs));

            // Length is overwritten with what came back, e.g. a default summary with length
            // Integer.MAX_VALUE and 3 returned rows ends with length 3 and total 3. A null result
            // leaves length 0 and is returned as null.
            if (null != dataList) {
                qs.setLength(dataList.size());
            } else {
                Log.E(TAG,
                        "class audiodata function getDataList: function queryData return null");
                qs.setLength(0);
            }
            
            list = dataList;
        }
        
        return list;
    }
    
 
    /**
     * 获取满足条件的音频媒体信息列表,返回的数据中包含专辑封面信息
     * @param context 上下文
     * @param qs 查询摘要
     * @return 媒体信息列表
     */
    @Override
    public List<MediaFileInfo> getDataListWithAlbumArtUri(Context context,
            QuerySummary qs) {
        // Neither context nor qs is checked here, so callers must pass both non-null; qs goes
        // straight to getOrderBy and setLength.
        Log.D(TAG, "class audiodata function getDataListWithAlbumArtUri: entrance");

        // FlipProjectionProvider supplies a projection that includes album art data, unlike the
        // plain audio provider used by getDataList.
        ProjectionProvider pp = new FlipProjectionProvider();
        MediaFileInfo mi = new AudioInfo(pp);

        List<DyadicData> listData = null;
        // Both conditions are added only when a device id exists: the device match and "_data is
        // not null". Without a device id the query has no conditions at all, so rows without a
        // _data path are also returned.
        if (null != getDeviceId())
        {
            listData = new ArrayList<DyadicData>();

            DyadicData dd = new DyadicData();
            dd.setStrName("device_id_hc = ");
            dd.setStrValue(getDeviceId());
            listData.add(dd);

            DyadicData dd1 = new DyadicData();
            dd1.setStrName("_data");
            dd1.setStrValue(" is not null ");
            listData.add(dd1);
        }
        
        // The provider's order is used for the query, but the sort below then rearranges the list.
        List<MediaFileInfo> dataList = queryData(context, mi, mi.getUri(),
                mi.getProjection(), mi.getWhere(listData),
                null, mi.getOrderBy(qs));
        if (null != dataList) {
            qs.setLength(dataList.size());
            // Sorts in place with the inherited albumArtUricomparator after the length is
            // recorded. The final order follows that comparator, not the order clause.
            Collections.sort(dataList, albumArtUricomparator);
            
            // With the debug flag on, each sorted item's device type is logged, which shows how
            // the comparator grouped the rows.
            if (Constant.DataBaseDebugFlag)
            {
                for (MediaFileInfo o : dataList) {
                    Log.D(TAG, "list after sort:" + o.getDeviceType());
                }
            }
        } else {
            Log.E(TAG,
                    "class audiodata function getDataListWithAlbumArtUri: function queryData return null");
            qs.setLength(0);
        }

       // Null when queryData returns null, so callers must handle both null and empty results.
       return dataList;
    }
    
    /**
     * 获取所有满足条件的的专辑信息列表
     * @param context 上下文
     * @param qs 查询摘要
     * @return 专辑信息列表
     */
    public List<MediaFileInfo> getAlbumInfoList(Context context, QuerySummary qs)
    {
        // Null only for a null context; a zero total below gives an empty list instead.
        List<MediaFileInfo> list = null;
        
        if (null == context) {
            Log.E(TAG,
                    "class audiodata function getAlbumInfoList: input-parameter context is null");
            return list;
        }

        // Default summary from 0 with maximum length, as in getDataList, so the count and order
        // steps always have an object.
        if (null == qs) {
            qs = new QuerySummary();
            qs.setBeginPos(0);
            qs.setLength(Integer.MAX_VALUE);
            Log.D(TAG,
                    "class audiodata function getAlbumInfoList: input-parameter qs is null, but produce one");
        }

        // The count uses the same ByAlbum provider and device condition as the list query below,
        // so a zero total reliably means the list would be empty.
        qs.setTotalRecord(getSumOfAlbumInfoList(context));
        
        if (0 == qs.getTotalRecord()) {
            Log.D(TAG,
                    "class audiodata function getAlbumInfoList: getTotalRecord is zero, so return empty list");
            list = new ArrayList<MediaFileInfo>();
        } else {
            // ByAlbumProjectionProvider shapes the query as album entries, not tracks, so each
            // returned MediaFileInfo stands for an album.
            ProjectionProvider pp = new ByAlbumProjectionProvider();
            MediaFileInfo mfi = new AudioInfo(pp);

            // The device filter is optional; with no device id, getWhere gets null and albums from
            // every device are listed.
            List<DyadicData> listData = null;
            if (null != getDeviceId()) 
            {
                listData = new ArrayList<DyadicData>();

                DyadicData dd5 = new DyadicData();
                dd5.setStrName("device_id_hc = ");
                dd5.setStrValue(getDeviceId());
                listData.add(dd5);

            }
            
            // Unlike getDataList, qs.setLength is not updated here; only the total is recorded in
            // the summary.
            List<MediaFileInfo> dataList = queryData(context, mfi,
                    mfi.getUri(), mfi.getProjection(),
                    mfi.getWhere(listData), null,
                    mfi.getOrderBy(qs));

            list = dataList;
        }
        
        return list;
    }
    
    /**
     * 获取满足条件的专辑信息记录条数
     * @param context 上下文
     * @return 专辑信息记录条数
     */
    protected int getSumOfAlbumInfoList(Context context) {
        // Zero is the result both for a null context and for an empty match, so callers cannot
        // tell the two apart from the return value.
        int recordCount = 0;

        if (null == context) {
            Log.E(TAG,
                    "class audiodata function getSumOfAlbumInfoList: input-parameter context is null");
            return recordCount;
        }

        // Uses ByAlbumProjectionProvider so the count is taken on the same URI and condition as
        // getAlbumInfoList.
        ProjectionProvider pp = new ByAlbumProjectionProvider();
        MediaFileInfo mfi = new AudioInfo(pp);

        List<DyadicData> listData = null;
        if (null != getDeviceId()) 
        {
            listData = new ArrayList<DyadicData>();

            DyadicData dd5 = new DyadicData();
            dd5.setStrName("device_id_hc = ");
            dd5.setStrValue(getDeviceId());
            listData.add(dd5);

        }

        // Projection, selection arguments and order are all null; only the URI and the optional
        // device condition limit the count.
        recordCount = DataBaseUtil.getRecordCount(context, mfi.getUri(), null,
                mfi.getWhere(listData), null, null);
        
        return recordCount;
    }
  
    /**
     * 获取所有满足条件的音频艺术家信息列表
     * @param context 上下文
     * @param qs 查询摘要
     * @return 音频艺术家信息列表
     */
    public List<MediaFileInfo> getArtistInfoList(Context context, QuerySummary qs)
    {
        // Same flow as getAlbumInfoList but with ByArtistProjectionProvider, so results are artist
        // entries.
        List<MediaFileInfo> list = null;

        if (null == context) {
            Log.E(TAG,
                    "class audiodata function getArtistInfoList: input-parameter context is null");
            return list;
        }

        // Default summary covers every row from position 0.
        if (null == qs) {
            qs = new QuerySummary();
            qs.setBeginPos(0);
            qs.setLength(Integer.MAX_VALUE);
            Log.D(TAG,
                    "class audiodata function getArtistInfoList: input-parameter qs is null, but produce one");
        }
        
        // A zero total from getSumOfArtistInfoList returns an empty list without running the list
        // query.
        qs.setTotalRecord(getSumOfArtistInfoList(context));
        
        
        if (0 == qs.getTotalRecord()) {
            Log.D(TAG,
                    "class audiodata function getArtistInfoList: getTotalRecord is zero, so return empty list");
            list = new ArrayList<MediaFileInfo>();
        } else {
            // The artist provider supplies URI, projection and order, so each returned item stands
            // for one artist.
            ProjectionProvider pp = new ByArtistProjectionProvider();
            MediaFileInfo mfi = new AudioInfo(pp);
            
            List<DyadicData> listData = null;
            // The device condition applies only when a device id is set.
            if (null != getDeviceId()) 
            {
                listData = new ArrayList<DyadicData>();

                DyadicData dd5 = new DyadicData();
                dd5.setStrName("device_id_hc = ");
                dd5.setStrValue(getDeviceId());
                listData.add(dd5);

            }
            
            // The result is returned unchanged; qs keeps the total but its length is not updated.
            List<MediaFileInfo> dataList = queryData(context, mfi,
                    mfi.getUri(), mfi.getProjection(),
                    mfi.getWhere(listData), null,
                    mfi.getOrderBy(qs));

            list = dataList;
        }
        
        return list;
    }
    
    /**
     * 获取满足条件的音频艺术家信息记录条数
     * @param context 上下文
     * @return 音频艺术家信息记录条数
     */
    protected int getSumOfArtistInfoList(Context context) {
        // Zero for a null context, the same value as an empty result.
        int recordCount = 0;

        if (null == context) {
            Log.E(TAG,
                    "class audiodata function getSumOfArtistInfoList: input-parameter context is null");
            return recordCount;
        }

        // Same provider and device condition as getArtistInfoList, so the two agree on what is
        // counted.
        ProjectionProvider pp = new ByArtistProjectionProvider();
        MediaFileInfo mfi = new AudioInfo(pp);

        List<DyadicData> listData = null;
        if (null != getDeviceId()) 
        {
            listData = new ArrayList<DyadicData>();

            DyadicData dd5 = new DyadicData();
            dd5.setStrName("device_id_hc = ");
            dd5.setStrValue(getDeviceId());
            listData.add(dd5);

        }

        // Counts without projection, arguments or order.
        recordCount = DataBaseUtil.getRecordCount(context, mfi.getUri(), null,
                mfi.getWhere(listData), null, null);
        
        return recordCount;
    }
  
    /**
     * 根据指定的专辑信息获取对应的音频信息列表
     * @param context 上下文
     * @param fi 指定的专辑信息
     * @param qs 查询摘要
     * @return 音频信息列表
     */
    public List<MediaFileInfo> getAudioListByAlbumInfo(Context context, MediaFileInfo fi, QuerySummary qs) {
        // Returns null for a null context or a null fi, logging the first at error level and the
        // second at debug level.
        List<MediaFileInfo> list = null;
        if (null == context) {
            Log.E(TAG,
                    "class audiodata function getAudioListByAlbumInfo: input-parameter context is null");
            return list;
        }

        if (null == fi) {
            Log.D(TAG,
                    "class audiodata function getAudioListByAlbumInfo: input-parameter fi is null");
            return list;
        }

        // A null qs becomes a summary from 0 with maximum length, used only for the order clause;
        // no total or length is recorded.
        if (null == qs) {
            qs = new QuerySummary();
            qs.setBeginPos(0);
            qs.setLength(Integer.MAX_VALUE);
            Log.D(TAG,
                    "class audiodata function getAudioListByAlbumInfo: input-parameter qs is null, but produce one");
        }

        // Times only the query, from start to end, under the label "A".
        Performance pf = new Performance("A");

        // Tracks are read through the common audio provider; fi only supplies the album and artist
        // values.
        ProjectionProvider pp = new CommonAudioProjectionProvider();
        MediaFileInfo mfi = new AudioInfo(pp);

        // ldd is always non-null here, even with no device id, because album and artist pairs are
        // always added.
        List<DyadicData> ldd = new ArrayList<DyadicData>();

        if (null != getDeviceId()) {
            DyadicData dd5 = new DyadicData();
            dd5.setStrName("device_id_hc = ");
            dd5.setStrValue(getDeviceId());
            ldd.add(dd5);
        }

        // Four cases decide the conditions and args. Neither album nor artist: both "is" pairs
        // with no value and args null. Both: "album = ?" and "artist = ?" with args [album,
        // artist]. Only one: that column gets "= ?" and the other gets "is", with a single
        // argument. The ? placeholders appear in album-then-artist order, so args must follow that
        // order.
        String[] args = null;
        if (null == fi.getAlbum() && null == fi.getArtist()) {
            DyadicData dd = new DyadicData();
            dd.setStrName("album"
                    + " is ");
            ldd.add(dd);

            DyadicData dd1 = new DyadicData();
            dd1.setStrName("artist"
                    + " is ");
            ldd.add(dd1);
        } else {
            // Both values present: the placeholder sits in the pair value and the arguments follow
            // the same album-then-artist order, e.g. album "Blue" and artist "Ann" give args
            // ["Blue", "Ann"].
            if (null != fi.getAlbum() && null != fi.getArtist()) 
            {
                args = new String[2];
                args[0] = fi.getAlbum();
                args[1] = fi.getArtist();

                DyadicData dd = new DyadicData();
                dd.setStrName("album"
                        + " = ");
                dd.setStrValue(" ? ");
                ldd.add(dd);
    
                DyadicData dd1 = new DyadicData();
                dd1.setStrName("artist"
                        + " = ");
                dd1.setStrValue(" ? ");
                ldd.add(dd1);
            } 
            else 
            {
                // Exactly one value is present, so one slot is enough; the placeholder is written
                // into the pair name here instead of the value.
                args = new String[1];
                // Album only: e.g. album "Blue" with a null artist gives "album = ?" and "artist
                // is ", with args ["Blue"].
                if (null != fi.getAlbum()) 
                {
                    DyadicData dd = new DyadicData();
                    dd.setStrName("album"
                            + " = ?");
                    ldd.add(dd);

                    DyadicData dd1 = new DyadicData();
                    dd1.setStrName("artist"
                            + " is ");
                    ldd.add(dd1);

                    args[0] = fi.getAlbum();
                }
                else
                {

                    // Artist only: album takes the "is" form with no argument and the single
                    // argument is the artist.
                    DyadicData dd = new DyadicData();
                    dd.setStrName("album"
                            + " is ");
                    ldd.add(dd);

                    DyadicData dd1 = new DyadicData();
                    dd1.setStrName("artist"
                            + " = ?");
                    ldd.add(dd1);

                    args[0] = fi.getArtist();
                }
            }
        }

        // The query receives the built conditions and args; its result, null or not, is returned
        // without changing qs.
        pf.start();
        list = queryData(context, mfi, mfi.getUri(),
                mfi.getProjection(), mfi.getWhere(ldd), args,
                mfi.getOrderBy(qs));
        pf.end();

        return list;
    }
     
    /**
     * 根据指定的艺术家信息获取对应的音频信息列表
     * @param context 上下文
     * @param fi 指定的艺术家信息
     * @param qs 查询摘要
     * @return 音频信息列表
     */
    public List<MediaFileInfo> getAudioListByArtistInfo(Context context, MediaFileInfo fi, QuerySummary qs) 
    {
        // Null for a null context or null fi; no list is built in either case.
        List<MediaFileInfo> list = null;
        if (null == context) {
            Log.E(TAG,
                    "class audiodata function getAudioListByArtistInfo: input-parameter context is null");
            return list;
        }

        if (null == fi) {
            Log.D(TAG,
                    "class audiodata function getAudioListByArtistInfo: input-parameter fi is null");
            return list;
        }

        // Default summary from 0 with maximum length, used only by getOrderBy.
        if (null == qs) {
            qs = new QuerySummary();
            qs.setBeginPos(0);
            qs.setLength(Integer.MAX_VALUE);
            Log.D(TAG,
                    "class audiodata function getAudioListByArtistInfo: input-parameter qs is null, but produce one");
        }

        // Times the query alone under the label "A", as the album variant does.
        Performance pf = new Performance("A");

        ProjectionProvider pp = new CommonAudioProjectionProvider();
        MediaFileInfo mfi = new AudioInfo(pp);

        // Always non-null because the artist pair is always added.
        List<DyadicData> ldd = new ArrayList<DyadicData>();

        if (null != getDeviceId()) {
            DyadicData dd5 = new DyadicData();
            dd5.setStrName("device_id_hc = ");
            dd5.setStrValue(getDeviceId());
            ldd.add(dd5);
        }

        // args stays null when the artist is null, since the "is" form has no placeholder.
        String[] args = null;
        DyadicData dd = new DyadicData();
        // Null artist gives "artist is " with no value. Otherwise the value is " ? " and args
        // holds the one name, e.g. artist "Ann" gives args ["Ann"].
        if (null == fi.getArtist()) {
            dd.setStrName("artist"
                    + " is ");
        } else {
            // 艺术家名称作为查询参数传入
            dd.setStrName("artist"
                    + " = ");
            dd.setStrValue(" ? ");
            args = new String[] { fi.getArtist() };
        }
        ldd.add(dd);

        // The result is returned as is; qs length and total are left unchanged.
        pf.start();
        list = queryData(context, mfi, mfi.getUri(),
                mfi.getProjection(), mfi.getWhere(ldd), args,
                mfi.getOrderBy(qs));
        pf.end();

        return list;
    }
    
    /**
     * 获取指定时间戳条件下的音频信息列表
     * @param context 上下文
     * @param mfi 包含了查询条件实例信息,如传入的mfi是year类型的，说明要获取2010,2011等年下的音频
     * @param qs 查询摘要
     * @return 音频信息列表
     */
    @Override
    public List<MediaFileInfo> getDataListByDateInfo(Context context,
            MediaFileInfo mfi, QuerySummary qs) {
        // Null for a null context or null mfi; both are logged at error level.
        List<MediaFileInfo> dataList = null;
        
        if (null == context) {
            Log.E(TAG,
                    "class dataoperation function getDataListByDateInfo: input-parameter context is null");
            return dataList;
        }

        if (null == mfi) {
            Log.E(TAG,
                    "class dataoperation function getDataListByDateInfo: input-parameter mfi is null");
            return dataList;
        }

        // Default summary from 0 with maximum length, later given the result size.
        if (null == qs) {
            qs = new QuerySummary();
            qs.setBeginPos(0);
            qs.setLength(Integer.MAX_VALUE);
            Log.D(TAG,
                    "class dataoperation function getDataListByDateInfo: input-parameter qs is null, but produce one");
        }
        // Changes the caller's object: its provider is replaced by the date provider and its
        // device type set to 20, so mfi keeps these settings after the call returns.
        ProjectionProvider pp = new CommonAudioDateProjectionProvider();
        mfi.setPp(pp);
        mfi.setDeviceType(20);
        // Optional device filter, as in the other list methods.
        List<DyadicData> listData = null;
        if (null != getDeviceId()) {
            listData = new ArrayList<DyadicData>();

            DyadicData dd = new DyadicData();
            dd.setStrName("device_id_hc = ");
            dd.setStrValue(getDeviceId());
            listData.add(dd);
        }
        // The caller's own mfi builds URI, projection, where and order, so whatever condition
        // values it carries go through the date provider's getWhere.
        dataList = queryData(context, mfi, mfi.getUri(),
                mfi.getProjection(),
                mfi.getWhere(listData), null,
                mfi.getOrderBy(qs));
        // Length becomes the returned size, or 0 when queryData returns null, in which case null
        // is returned.
        if (null != dataList) {
            qs.setLength(dataList.size());
        } else {
            Log.E(TAG,
                    "class videodata function getDataListWithAlbumArtUri: function queryData return null");
            qs.setLength(0);
        }
       return dataList;
    }
    
    /**
     * 获取指定文件夹信息下的音频信息列表
     * @param context 上下文
     * @param fi 指定的文件夹信息实例
     * @param qs 查询摘要
     * @return 音频信息列表
     */
    public List<MediaFileInfo> getDataListByFolderInfo_V01(Context context,
            FolderInfo fi, QuerySummary qs) {
        // Null for a null context; every other outcome is a list or the raw queryData result.
        List<MediaFileInfo> list = null;

        Log.D(TAG, "class audiodata function getDataListByFolderInfo: entrance");

        if (null == context) {
            Log.E(TAG,
                    "class audiodata function getDataListByFolderInfo: input-parameter context is null");
            return list;
        }

        // A null qs becomes a default summary; it only receives the total, because the query below
        // orders with getOrderBy(null).
        if (null == qs) {
            qs = new QuerySummary();
            qs.setBeginPos(0);
            qs.setLength(Integer.MAX_VALUE);
            Log.D(TAG,
                    "class audiodata function getDataListByFolderInfo: input-parameter qs is null, but produce one");
        }

        // fi is not checked here, but getSumOfDataListByFolderInfo returns 0 for a null fi, so a
        // null fi gives an empty list before fi is dereferenced below.
        qs.setTotalRecord(getSumOfDataListByFolderInfo(context, fi));
        if (0 == qs.getTotalRecord()) {
            Log.D(TAG,
                    "class audiodata function getDataListByFolderInfo: getTotalRecord is zero, so return empty list");
            list = new ArrayList<MediaFileInfo>();
        } else {
            // Reads folder-scoped audio through an AudioFolderInfo built on the folder audio
            // provider.
            ProjectionProvider pp = new CommonAudioFolderProjectionProvider();
            MediaFileInfo mfi = new AudioFolderInfo(pp);

            // Pairs and args are built side by side, so the n-th " ? " matches the n-th entry in
            // argList.
            List<DyadicData> ldd = new ArrayList<DyadicData>();
            List<String> argList = new ArrayList<String>();

            DyadicData dd = new DyadicData();
            // Null folder id gives "folder_id is " with no argument; otherwise "folder_id = ?" and
            // the id as text.
            if (null == fi.getFolderId()) {
                dd.setStrName("folder_id"
                        + " is ");
            } else {
                dd.setStrName("folder_id"
                        + " = ");
                dd.setStrValue(" ? ");
                argList.add(String.valueOf(fi.getFolderId()));
            }
            ldd.add(dd);

            // The device condition here uses the folder's own device id against device_id, not
            // getDeviceId() against device_id_hc as the count does.
            dd = new DyadicData();
            if (null == fi.getDeviceId()) {
                dd.setStrName("device_id"
                        + " is ");
            } else {
                dd.setStrName("device_id"
                        + " = ");
                dd.setStrValue(" ? ");
                argList.add(String.valueOf(fi.getDeviceId()));
            }
            ldd.add(dd);

            // Both ids present gives args [folderId, deviceId]; both null gives null rather than
            // an empty array.
            String[] args = argList.isEmpty() ? null : argList.toArray(new String[argList.size()]);

            // The result list is returned as is; qs keeps only the total set above.
            List<MediaFileInfo> listData = queryData(context, mfi, mfi.getUri(),
                    mfi.getProjection(), mfi.getWhere(ldd), args,
                    mfi.getOrderBy(null));

            list = listData;
        }
        return list;
    }
    /**
     * 获取指定文件夹信息下的音频信息列表(Real7)
     * @param context 上下文
     * @param fi 指定的文件夹信息实例
     * @param qs 查询摘要
     * @return 音频信息列表
     */
    @Override
    public List<MediaFileInfo> getDataListByFolderInfo(Context context, DeviceInfo fi, QuerySummary qs) {
        // Null only for a null context; fi is used without a null check, so callers must pass it.
        List<MediaFileInfo> list = null;

        Log.D(TAG, "class audiodata function getDataListByFolderInfo: entrance");

        if (null == context) {
            Log.E(TAG,
                    "class audiodata function getDataListByFolderInfo: input-parameter context is null");
            return list;
        }

        // A null qs is replaced but not used further; the query orders with getOrderBy(null).
        if (null == qs) {
             qs = new QuerySummary();
             qs.setBeginPos(0);
             qs.setLength(Integer.MAX_VALUE);
             Log.D(TAG,
             "class audiodata function getDataListByFolderInfo: input-parameter qs is null, but produce one");
        }

        // The Real7 folder provider and AudioFolderInfo shape the projection and where clause for
        // this query.
        ProjectionProvider pp = new CommonAudioFolderReal7ProjectionProvider();
        MediaFileInfo mfi = new AudioFolderInfo(pp);
        // Device type 20 and media type 6 are set on the query object before getProjection and
        // getWhere are called, so they are in place when the provider reads them.
        mfi.setDeviceType(20);
        mfi.setMediaType(6);
            
        List<DyadicData> ldd = new ArrayList<DyadicData>();
        
        DyadicData dd = new DyadicData();

        // The arguments go in the order device id, then folder id.
        String[] args = { fi.getDeviceId(), fi.getFolderId() };

        // The fixed DLNA_UNKNOWN_URI is queried instead of mfi.getUri(), and getWhere gets no
        // pairs, so any placeholders the two args fill come from the provider's own selection.
        list = queryData(context, mfi, Constant.URI.DLNA_UNKNOWN_URI,
                mfi.getProjection(), mfi.getWhere(null), args,
                mfi.getOrderBy(null));

        return list;
    }
    /**
     * 检查指定媒体是否存在于数据库
     * @param context 上下文
     * @param mfi 包含要检查的媒体信息
     * @return true 存在 false 不存在
     */
    @Override
    public boolean isExisted(Context context, MediaFileInfo mfi) {
        // context is not checked; a null context fails at getContentResolver.
        boolean result = false;
        // The provider is given an AudioInfo built on itself before the check, so pp.isExisted can
        // reach the audio query object it needs.
        CommonAudioProjectionProvider pp = new CommonAudioProjectionProvider();
        pp.setMi(new AudioInfo(pp));
        result = pp.isExisted(context.getContentResolver(), mfi);
        return result;
    }
    
    /**
     * 检查当前数据库是否有音频数据
     * @param context 上下文
     * @return 如果存在音频数据，则返回true，否则返回false。
     */
    @Override
    public boolean hasAnyData(Context context)
    {

        // False for a null context, the same answer as an empty database.
        boolean result = false;

        if (null == context) {
            Log.E(TAG,
                    "class audiodata function hasAnyData: input-parameter context is null");
            return result;
        }

        // Only the URI of the common audio provider is used; DataBaseUtil.hasAnyData limits the
        // check with the current device id, which may be null.
        ProjectionProvider pp = new CommonAudioProjectionProvider();
        MediaFileInfo dvi = new AudioInfo(pp);

        result = DataBaseUtil.hasAnyData(context, dvi.getUri(), getDeviceId());

        return result;
    }


    /**
     * 根据媒体id，查询数据
     */
    @Override
    public MediaFileInfo getDataByMediaId(Context context, MediaFileInfo mfi) {
        // Null when nothing matches or the query fails; context and mfi are used without null
        // checks.
        MediaFileInfo info = null;
        ProjectionProvider pp = new CommonAudioProjectionProvider();
        MediaFileInfo mi = new AudioInfo(pp);

        // One "_id= ?" condition whose single argument is the caller's id as text, e.g. id 42
        // gives args ["42"].
        List<DyadicData> listdd = new ArrayList<DyadicData>();
        DyadicData dd = new DyadicData();
        dd.setStrName("_id= ");
        dd.setStrValue(" ? ");
        listdd.add(dd);
        String[] args = { String.valueOf(mfi.getId()) };
        // The caller's mfi is passed as the query object, while the URI, projection, where and
        // order come from the fresh common audio AudioInfo.
        List<MediaFileInfo> listMfi = queryData(context, mfi, mi.getUri(),
                mi.getProjection(), mi.getWhere(listdd), args,
                mi.getOrderBy(null));
        // Only the first row is used; with a unique _id there should be at most one.
        if (null == listMfi || listMfi.size() == 0) {
            Log.E(TAG,
                    "class audiodata function getDataByMediaId: list is invalidate");
        } else {
            info = listMfi.get(0);
        }
        return info;
    }

    @Override
    public List<MediaFileInfo> getDateList(Context context) {
        // Null only for a null context; after that the result is always a list, possibly empty.
        List<MediaFileInfo> dataList = null;
        
        if (null == context) {
            Log.E(TAG,
                    "class audiodata function getDateList: input-parameter context is null");
            return dataList;
        }

        // Seven classification queries run in order: today, yesterday, week, month, this year,
        // other years, unknown. Each result is appended in that order, so the returned list is
        // grouped by bucket in this sequence.
        dataList = new ArrayList<MediaFileInfo>();
        ProjectionProvider pp = new TodayClassifyProjectionProvider();
        MediaFileInfo mi = new AudioInfo(pp);

        // Each bucket query is timed on its own under a label naming the bucket.
        Performance pf = new Performance("TODAY");
        
        // One device filter list is built once and reused by all seven queries, so every bucket
        // uses the same device condition.
        List<DyadicData> listData = null;
        if (null != getDeviceId()) 
        {
            listData = new ArrayList<DyadicData>();

            DyadicData dd5 = new DyadicData();
            dd5.setStrName("device_id_hc = ");
            dd5.setStrValue(getDeviceId());
            listData.add(dd5);

        }
        
        pf.start();
        List<MediaFileInfo> todayDataList = queryData(context, mi,
                mi.getUri(), mi.getProjection(),
                mi.getWhere(listData), null,
                mi.getOrderBy(null));
        pf.end();
        // A null or empty bucket result is skipped and the next bucket is still queried, so one
        // failed query does not stop the others.
        if (null != todayDataList) {
            Log.D(TAG,
                    "class audiodata function getDateList: add today data list whose size:"
                            + todayDataList.size());
            if (todayDataList.size() > 0) {
                dataList.addAll(todayDataList);
            }
        }
        
        // The yesterday provider supplies its own URI, projection and condition; the shared device
        // pairs are passed to its getWhere.
        ProjectionProvider pp1 = new YesterdayClassifyProjectionProvider();
        MediaFileInfo mi1 = new AudioInfo(pp1);

        Performance pf1 = new Performance("YESTERDAY");
        pf1.start();
        List<MediaFileInfo> yesterdayDataList = queryData(context, mi1, mi1.getUri(),
                mi1.getProjection(),
                mi1.getWhere(listData), null,
                mi1.getOrderBy(null));
        pf1.end();
        
        if (null != yesterdayDataList) {
            Log.D(TAG,
                    "class audiodata function getDateList: add yesterday data list whose size:"
                            + yesterdayDataList.size());
            if (yesterdayDataList.size() > 0) {
                dataList.addAll(yesterdayDataList);
            }
        }
        
        // The week bucket follows yesterday.
        ProjectionProvider pp2 = new WeekClassifyProjectionProvider();
        MediaFileInfo mi2 = new AudioInfo(pp2);
        
        Performance pf2 = new Performance("WEEK");
        pf2.start();
        List<MediaFileInfo> weekDataList = queryData(context, mi2, mi2.getUri(),
                mi2.getProjection(),
                mi2.getWhere(listData), null,
                mi2.getOrderBy(null));
        pf2.end();
        if (null != weekDataList) {
            Log.D(TAG,
                    "class audiodata function getDateList: add weekly data list whose size:"
                            + weekDataList.size());
            // The week, month, this year and other years buckets also log their whole list at
            // error level.
            Log.E(TAG, "weekDataList:" + weekDataList.toString());
            if (weekDataList.size() > 0) {
                dataList.addAll(weekDataList);
            }
        }

        // The month bucket follows the week bucket.
        ProjectionProvider pp3 = new MonthClassifyProjectionProvider();
        MediaFileInfo mi3 = new AudioInfo(pp3);
        
        Performance pf3 = new Performance("MONTH");
        pf3.start();
        List<MediaFileInfo> monthDataList = queryData(context, mi3, mi3.getUri(),
                mi3.getProjection(),
                mi3.getWhere(listData), null,
                mi3.getOrderBy(null));
        pf3.end();
        if (null != monthDataList) {
            Log.D(TAG,
                    "class audiodata function getDateList: add month data list whose size:"
                            + monthDataList.size());
            Log.E(TAG, "monthDataList:" + monthDataList.toString());
            if (monthDataList.size() > 0) {
                dataList.addAll(monthDataList);
            }
        }
        
        // The this-year bucket follows the month bucket.
        ProjectionProvider pp4 = new ThisYearClassifyProjectionProvider();
        MediaFileInfo mi4 = new AudioInfo(pp4);
        
        Performance pf4 = new Performance("THIS YEAR");
        pf4.start();
        List<MediaFileInfo> thisYearDataList = queryData(context, mi4, mi4.getUri(),
                mi4.getProjection(),
                mi4.getWhere(listData), null,
                mi4.getOrderBy(null));
        pf4.end();
        if (null != thisYearDataList) {
            Log.D(TAG,
                    "class audiodata function getDateList: add this year data list whose size:"
                            + thisYearDataList.size());
            Log.E(TAG, "thisYearDataList:" + thisYearDataList.toString());
            if (thisYearDataList.size() > 0) {
                dataList.addAll(thisYearDataList);
            }
        }
        
        // The other-years bucket follows this year.
        ProjectionProvider pp5 = new OtherYearClassifyProjectionProvider();
        MediaFileInfo mi5 = new AudioInfo(pp5);
        
        Performance pf5 = new Performance("OTHER YEAR");
        pf5.start();
        List<MediaFileInfo> yearsDataList = queryData(context, mi5, mi5.getUri(),
                mi5.getProjection(),
                mi5.getWhere(listData), null,
                mi5.getOrderBy(null));
        pf5.end();
        if (null != yearsDataList) {
            Log.D(TAG,
                    "class audiodata function getDateList: add other years data list whose size:"
                            + yearsDataList.size());
            Log.E(TAG, "yearsDataList:" + yearsDataList.toString());
            if (yearsDataList.size() > 0) {
                dataList.addAll(yearsDataList);
            }
        }
        
        // The unknown bucket is appended last.
        ProjectionProvider pp6 = new UnKnownClassifyProjectionProvider();
        MediaFileInfo mi6 = new AudioInfo(pp6);
        
        
        Performance pf6 = new Performance("UNKNOWN");
        pf6.start();
        List<MediaFileInfo> unknownDataList = queryData(context, mi6, mi6.getUri(),
                mi6.getProjection(),
                mi6.getWhere(listData), null,
                mi6.getOrderBy(null));
        pf6.end();
        if (null != unknownDataList) {
            Log.D(TAG,
                    "class audiodata function getDateList: add unknown data list whose size:"
                            + unknownDataList.size());
            if (unknownDataList.size() > 0) {
                dataList.addAll(unknownDataList);
            }
        }

        return dataList;
    }

    /**
     * 获取满足条件的不为空的文件夹列表
     * @param context 上下文
     * @param qs 查询摘要
     * @return 满足条件的不为空文件夹列表
     */
    @Override
    public List<FolderInfo> getNotEmptyFolderList(Context context,
            QuerySummary qs) {
        // Null for a null context; otherwise the FolderData query result.
        List<FolderInfo> list = null;

        if (null == context) {
            Log.E(TAG,
                    "class audiodata function getNotEmptyFolderList: input-parameter context is null");
            return list;
        }

        // A null qs becomes a default summary, but this method does not use it later.
        if (null == qs) {
            qs = new QuerySummary();
            qs.setBeginPos(0);
            qs.setLength(Integer.MAX_VALUE);
            Log.D(TAG,
                    "class audiodata function getNotEmptyFolderList: input-parameter qs is null, but produce one");
        }

        // The Real7 non-empty folder provider supplies the selection; the pairs below only name
        // the audiofolder and audio tables, with no values.
        ProjectionProvider pp = new NotEmptyReal7FolderProjectionProvider();
        FolderInfo mi = new FolderInfo(pp);

        FolderData fd = new FolderData();

        List<DyadicData> ldd = new ArrayList<DyadicData>();
        DyadicData dd = new DyadicData();
        dd.setStrName("audiofolder");
        ldd.add(dd);

        dd = new DyadicData();
        dd.setStrName("audio");
        ldd.add(dd);

        // The device id is passed twice, once for each placeholder the provider's selection is
        // expected to hold.
        String[] args = { getDeviceId(), getDeviceId() };

        Performance pf = new Performance("AudioNotEmpty");
        pf.start();
        // FolderData.queryData returns FolderInfo items; the fixed URI is used and no order is
        // given.
        List<FolderInfo> dataList = fd.queryData(context, mi,
                Constant.URI.DLNA_UNKNOWN_URI, mi.getProjection(),
                mi.getWhere(ldd), args, null);

        pf.end();
        list = dataList;
        return list;
    }
    
    /**
     * 获取满足条件的不为空的文件夹记录数
     * @param context 上下文
     * @return 满足条件的不为空文件夹记录数
     */
    @Override
    public int getSumOfNotEmptyFolderList(Context context) 
    {
      // Zero for a null context, the same as finding no folders.
      int recordCount = 0;
      if (null == context) {
          Log.E(TAG,
                  "class audiodata function getSumOfNotEmptyFolderList: input-parameter context is null");
          return recordCount;
      }
      
      // Counts folders through NotEmptyFolderProjectionProvider, using only its URI and order.
      ProjectionProvider pp = new NotEmptyFolderProjectionProvider(); 
      FolderInfo mfi = new FolderInfo(pp);

      // The net_id pair keeps only folders whose id appears as a folder_id of an audio row with a
      // non-null _data, i.e. folders holding at least one playable audio entry.
      List<DyadicData> ldd = new ArrayList<DyadicData>();
      DyadicData dd = new DyadicData();
      dd.setStrName("net_id");
      dd.setStrValue(" IN (select distinct folder_id from audio where _data is not null) ");
      ldd.add(dd); 

      // The device condition is added when a device id is set.
      if (null != getDeviceId()) {
          DyadicData dd5 = new DyadicData();
          dd5.setStrName("device_id_hc = ");
          dd5.setStrValue(getDeviceId());
          ldd.add(dd5);
      }

      // Unlike the other counts, an order clause is passed to getRecordCount.
      recordCount = DataBaseUtil.getRecordCount(context, mfi.getUri(), null, mfi.getWhere(ldd),
            null, mfi.getOrderBy(null));
       
       Log.V(TAG, "class audiodata function getsumofdatalistbydateinfo: recordCount:"
              + recordCount);

        return recordCount;
    }
    
    
    /**
     * 获取满足条件的不为空的文件夹列表
     * @param context 上下文
     * @param qs 查询摘要
     * @return 满足条件的不为空文件夹列表
     */
    public List<FolderInfo> getNotEmptyFolderList_V01(Context context,
            QuerySummary qs) {
        // Null only for a null context.
        List<FolderInfo> list = null;

        if (null == context) {
            Log.E(TAG,
                    "class audiodata function getNotEmptyFolderList: input-parameter context is null");
            return list;
        }

        // Default summary from 0 with maximum length; here it is also used for ordering.
        if (null == qs) {
            qs = new QuerySummary();
            qs.setBeginPos(0);
            qs.setLength(Integer.MAX_VALUE);
            Log.D(TAG,
                    "class audiodata function getNotEmptyFolderList: input-parameter qs is null, but produce one");
        }

        // The total comes from getSumOfNotEmptyFolderList, whose subquery is on audio rows with
        // _data, while the list below uses a subquery on audiofolder; a zero total skips the list
        // query.
        qs.setTotalRecord(getSumOfNotEmptyFolderList(context));
        if (0 == qs.getTotalRecord()) {
            Log.D(TAG,
                    "class audiodata function getNotEmptyFolderList: getTotalRecord is zero, so return empty list");
            list = new ArrayList<FolderInfo>();
        } else {
            ProjectionProvider pp = new NotEmptyFolderProjectionProvider();
            FolderInfo mi = new FolderInfo(pp);

            FolderData fd = new FolderData();

            List<DyadicData> ldd = new ArrayList<DyadicData>();
            DyadicData dd = new DyadicData();
            // The current device id is written into the subquery text itself, not passed as an
            // argument.
            dd.setStrName("net_id");
            dd.setStrValue(" IN (select distinct folder_id from audiofolder where  device_id_hc=" + getDeviceId() + ") ");
            ldd.add(dd);

            // The device pair is added again on the outer query when a device id is set.
            if (null != getDeviceId()) {
                DyadicData dd5 = new DyadicData();
                dd5.setStrName("device_id_hc = ");
                dd5.setStrValue(getDeviceId());
                ldd.add(dd5);
            }

            Performance pf = new Performance("AudioNotEmpty");
            pf.start();
            // No arguments are passed, because both device values are already in the text; qs
            // drives the order clause.
            List<FolderInfo> dataList = fd.queryData(context, mi,
                    mi.getUri(), mi.getProjection(),
                    mi.getWhere(ldd), null,
                    mi.getOrderBy(qs));
            pf.end();
            list = dataList;
        }
        return list;

    }
    /**
     * 获取满足条件的不为空的文件夹记录数
     * @param context 上下文
     * @return 满足条件的不为空文件夹记录数
     */
    public int getSumOfNotEmptyFolderList_V01(Context context) {

        // Builds the same conditions as getSumOfNotEmptyFolderList and returns the same kind of
        // count.
        int recordCount = 0;
        if (null == context) {
            Log.E(TAG,
                    "class audiodata function getSumOfNotEmptyFolderList: input-parameter context is null");
            return recordCount;
        }

        // Non-empty folder provider, whose URI and order are used for the count.
        ProjectionProvider pp = new NotEmptyFolderProjectionProvider();
        FolderInfo mfi = new FolderInfo(pp);

        List<DyadicData> ldd = new ArrayList<DyadicData>();
        // Folders qualify only if some audio row with a non-null _data points at them.
        DyadicData dd = new DyadicData();
        dd.setStrName("net_id");
        dd.setStrValue(" IN (select distinct folder_id from audio where _data is not null) ");
        ldd.add(dd);

        // The optional device condition, as in the other counts.
        if (null != getDeviceId()) {
            DyadicData dd5 = new DyadicData();
            dd5.setStrName("device_id_hc = ");
            dd5.setStrValue(getDeviceId());
            ldd.add(dd5);
        }
        

        // Count with the built selection and the provider's default order.
        recordCount = DataBaseUtil.getRecordCount(context, mfi.getUri(), null,
                mfi.getWhere(ldd), null, mfi.getOrderBy(null));

        Log.V(TAG,
                "class audiodata function getsumofdatalistbydateinfo: recordCount:"
                        + recordCount);
        return recordCount;
    }
    
   
    /**
     * 获取所有音频媒体记录数
     * @param context 上下文
     * @return 媒体记录数
     */
    @Override
    public int getSumOfDataList(Context context) {

    	// Only the URI of this provider is used; the selection is written by hand below.
    	ProjectionProvider pp = new CommonProjectionProvider(); 
    	MediaInfo mi= new AudioInfo(pp);
        
    	// Counts rows whose _data is set and, when a device id is set, whose device_id_hc equals it. The
    	// clause is plain text, so no args are passed. context is not checked here.
    	String strWhere = "_data"
                                        + " is not null ";
        if (null != getDeviceId()) {
            strWhere += " AND " + "device_id_hc" + " = " + getDeviceId();
        }
        
    	// A leading space is added, e.g. device id 5 gives " _data is not null  AND device_id_hc =
    	// 5". With no device id, only the _data test remains.
    	int sum = DataBaseUtil.getRecordCount(context, mi.getUri(), null, " " + strWhere, null, null);
        
    	return sum;
    }
    
    
    /**
     * 获取满足条件的媒体记录数
     * @param context 上下文
     * @param mfi 包含了查询条件实例信息,如传入的mfi是year=2008，则查询该年下的音频文件
     * @return 媒体记录数
     */
    @Override
    public int getSumOfDataListByDateInfo(Context context,
            MediaFileInfo mfi) {
        // Delegates to the DataOperation count without any audio-specific change.
        int recordCount = 0;
        recordCount = super.getSumOfDataListByDateInfo(context, mfi);
        return recordCount;
    }
    
    /**
     * 获取满足条件的媒体记录数
     * @param context 上下文
     * @param fi 指定的文件夹信息实例
     * @return 媒体记录数
     */
    @Override
    public int getSumOfDataListByFolderInfo(Context context, FolderInfo fi) {
        // Zero for a null context or a null fi, which lets getDataListByFolderInfo_V01 return an
        // empty list for a null fi.
        int recordCount = 0;

        if (null == context) {
            Log.E(TAG,
                    "class audiodata function getSumOfDataListByFolderInfo: input-parameter context is null");
            return recordCount;
        }

        if (null == fi) {
            Log.E(TAG,
                    "class audiodata function getSumOfDataListByFolderInfo: input-parameter fi is null");
            return recordCount;
        }

        // Counts through the folder audio provider, the same one the V01 list query uses.
        ProjectionProvider pp = new CommonAudioFolderProjectionProvider();
        MediaFileInfo mfi = new AudioFolderInfo(pp);

        List<DyadicData> ldd = new ArrayList<DyadicData>();

        DyadicData dd = new DyadicData();
        // A null folder id takes the "is" form with no value, as the list query does.
        String[] args = null;
        if (null == fi.getFolderId()) {
            dd.setStrName("folder_id" + " is ");
        } else {
            dd.setStrName("folder_id" + " = ");
            dd.setStrValue(" ? ");
            args = new String[] { fi.getFolderId() };
        }
        ldd.add(dd);
        // args holds at most the folder id. The device clause is inline, so one ? matches one
        // argument.

        if (null != getDeviceId()) {
            // Unlike the V01 list, the device condition here is the current device id against
            // device_id_hc, not the folder's device id against device_id.
            DyadicData dd5 = new DyadicData();
            dd5.setStrName("device_id_hc = ");
            dd5.setStrValue(getDeviceId());
            ldd.add(dd5);
        }

        // Count with the folder condition, optional device condition, the folder id argument if
        // any, and the provider's order.
        recordCount = DataBaseUtil.getRecordCount(context, mfi.getUri(), null,
                mfi.getWhere(ldd), args, mfi.getOrderBy(null));

        Log.V(TAG,
                "class audiodata function getsumofdatalistbydateinfo: recordCount:"
                        + recordCount);
        return recordCount;
    }
    
    /**
     * 获取满足条件的媒体记录数
     * @param context 上下文
     * @param fi 指定的文件夹信息实例
     * @return 媒体记录数
     */
    public int getSumOfDataListByFolderInfo_V01(Context context, FolderInfo fi) {
        // Same behavior as getSumOfDataListByFolderInfo, including the zero results for null
        // context or null fi.
        int recordCount = 0;

        if (null == context) {
            Log.E(TAG,
                    "class audiodata function getSumOfDataListByFolderInfo: input-parameter context is null");
            return recordCount;
        }

        if (null == fi) {
            Log.E(TAG,
                    "class audiodata function getSumOfDataListByFolderInfo: input-parameter fi is null");
            return recordCount;
        }

        // Folder audio provider, as in the method above.
        ProjectionProvider pp = new CommonAudioFolderProjectionProvider();
        MediaFileInfo mfi = new AudioFolderInfo(pp);

        List<DyadicData> ldd = new ArrayList<DyadicData>();

        DyadicData dd = new DyadicData();
        // A null folder id takes the "is" form with no value, as the list query does.
        String[] args = null;
        if (null == fi.getFolderId()) {
            dd.setStrName("folder_id" + " is ");
        } else {
            dd.setStrName("folder_id" + " = ");
            dd.setStrValue(" ? ");
            args = new String[] { fi.getFolderId() };
        }
        ldd.add(dd);

        // The optional device condition on device_id_hc.
        if (null != getDeviceId()) {
            DyadicData dd5 = new DyadicData();
            dd5.setStrName("device_id_hc = ");
            dd5.setStrValue(getDeviceId());
            ldd.add(dd5);
        }

        // Passes the folder id argument only when the folder id is set.
        recordCount = DataBaseUtil.getRecordCount(context, mfi.getUri(), null,
                mfi.getWhere(ldd), args, mfi.getOrderBy(null));

        Log.V(TAG,
                "class audiodata function getsumofdatalistbydateinfo: recordCount:"
                        + recordCount);
        return recordCount;
    }
   
    /**
     * 获取满足条件的音频信息记录数
     * @param context 上下文
     * @param mfi 包含了查询条件实例信息
     * @return 媒体记录数
     */
    public int getSumOfAudioListByAlbumInfo(Context context, MediaFileInfo mfi) 
    {
        // Zero for a null context or a null mfi.
        int recordCount = 0;

        if (null == context) {
            Log.E(TAG,
                    "class audiodata function getSumOfAudioListByAlbumInfo: input-parameter context is null");
            return recordCount;
        }

        if (null == mfi) {
            Log.E(TAG,
                    "class audiodata function getSumOfAudioListByAlbumInfo: input-parameter fi is null");
            return recordCount;
        }

        // The caller's object is used as is: its provider decides the URI, where and order for the
        // count, unlike getAudioListByAlbumInfo, which always uses the common audio provider.
        MediaFileInfo fi = mfi;

        List<DyadicData> ldd = new ArrayList<DyadicData>();

        // The device condition comes first, so it stays ahead of the album and artist conditions.
        if (null != getDeviceId()) {
            DyadicData dd5 = new DyadicData();
            dd5.setStrName("device_id_hc = ");
            dd5.setStrValue(getDeviceId());
            ldd.add(dd5);
        }

        // Same four album/artist cases as getAudioListByAlbumInfo, so for a given input the count
        // and the list use the same conditions and arguments.
        String[] args = null;
        if (null == fi.getAlbum() && null == fi.getArtist()) {
            DyadicData dd = new DyadicData();
            dd.setStrName("album"
                    + " is ");
            ldd.add(dd);

            DyadicData dd1 = new DyadicData();
            dd1.setStrName("artist"
                    + " is ");
            ldd.add(dd1);
        } else {
            // Both present: two " ? " values in album-then-artist order, matching args [album,
            // artist].
            if (null != fi.getAlbum() && null != fi.getArtist()) {
                args = new String[2];
                args[0] = fi.getAlbum();
                args[1] = fi.getArtist();

                DyadicData dd = new DyadicData();
                dd.setStrName("album"
                        + " = ");
                dd.setStrValue(" ? ");
                ldd.add(dd);
    
                DyadicData dd1 = new DyadicData();
                dd1.setStrName("artist"
                        + " = ");
                dd1.setStrValue(" ? ");
                ldd.add(dd1);
            } else {
                // One value present: a single placeholder written in the pair name and a single
                // argument.
                args = new String[1];
                if (null != fi.getAlbum()) {
                    DyadicData dd = new DyadicData();
                    dd.setStrName("album"
                            + " = ?");
                    ldd.add(dd);

                    DyadicData dd1 = new DyadicData();
                    dd1.setStrName("artist"
                            + " is ");
                    ldd.add(dd1);

                    args[0] = fi.getAlbum();
                } else {

                    DyadicData dd = new DyadicData();
                    dd.setStrName("album"
                            + " is ");
                    ldd.add(dd);

                    DyadicData dd1 = new DyadicData();
                    dd1.setStrName("artist"
                            + " = ?");
                    ldd.add(dd1);

                    args[0] = fi.getArtist();
                }
            }
        }

        // URI, where and order come from the caller's mfi and its provider.
        recordCount = DataBaseUtil.getRecordCount(context, mfi.getUri(), null,
                mfi.getWhere(ldd), args, mfi.getOrderBy(null));

        Log.V(TAG,
                "class audiodata function getSumOfAudioListByAlbumInfo: recordCount:"
                        + recordCount);
        return recordCount;
    }
    
    /**
     * 获取满足条件的音频信息记录数
     * @param context 上下文
     * @param mfi 包含了查询条件实例信息
     * @return 媒体记录数
     */
    public int getSumOfAudioListByArtistInfo(Context context, MediaFileInfo mfi) {
        // Zero for a null context or a null mfi.
        int recordCount = 0;

        if (null == context) {
            Log.E(TAG,
                    "class audiodata function getSumOfAudioListByArtistInfo: input-parameter context is null");
            return recordCount;
        }

        if (null == mfi) {
            Log.E(TAG,
                    "class audiodata function getSumOfAudioListByArtistInfo: input-parameter fi is null");
            return recordCount;
        }

        // A fresh AudioInfo on CommonProjectionProvider supplies the URI, where and order; the
        // caller's mfi only provides the artist value.
        ProjectionProvider pp = new CommonProjectionProvider();
        MediaFileInfo fi = new AudioInfo(pp);

        List<DyadicData> ldd = new ArrayList<DyadicData>();

        // dd is reused: first for the optional device pair, then replaced by a new object for the
        // artist pair, so both stay in ldd.
        DyadicData dd = null;
        if (null != getDeviceId()) {
            dd = new DyadicData();
            dd.setStrName("device_id_hc = ");
            dd.setStrValue(getDeviceId());
            ldd.add(dd);
        }

        String[] args = null;
        dd = new DyadicData();
        // Null artist gives "artist is " with no argument; otherwise "artist = ?" with the name as
        // the only argument.
        if (null == mfi.getArtist()) {
            dd.setStrName("artist"
                    + " is ");
        } else {
            // 艺术家名称作为查询参数传入
            dd.setStrName("artist"
                    + " = ");
            dd.setStrValue(" ? ");
            args = new String[] { mfi.getArtist() };
        }
        ldd.add(dd);

        // The count runs on the common provider's URI with the built selection and its default
        // order.
        recordCount = DataBaseUtil.getRecordCount(context, fi.getUri(), null,
                fi.getWhere(ldd), args, fi.getOrderBy(null));

        Log.V(TAG,
                "class audiodata function getSumOfAudioListByArtistInfo: recordCount:"
                        + recordCount);
        return recordCount;
    }
    
    @Override
    public List<String> getSuffixList()
    {
        // A new list is built on each call, so callers may change it freely; it holds twelve
        // lowercase suffixes, each with a leading dot.
        List<String> suffixList = new ArrayList<String>();
        suffixList.add(".mp3");
        suffixList.add(".wma");
        suffixList.add(".amr");
        suffixList.add(".amr-nb");
        suffixList.add(".amr-wb");
        suffixList.add(".aac");
        suffixList.add(".wav");
        suffixList.add(".wave");
        suffixList.add(".ra");
        suffixList.add(".midi");
        suffixList.add(".mid");
        suffixList.add(".m4a");
    
        return suffixList;
    }
    
  
}
