/*
 * Reads a cloud account's photo data from content providers: media lists, counts, album folders,
 * friends' shared folders and folders grouped by day. Each query builds a list of DyadicData
 * name/value pairs with a matching list of selection arguments, and hands them to a
 * CloudMediaInfo, CloudFoldInfo or CloudFreindFolderInfo. That helper supplies the URI, projection
 * and WHERE text. The rows then go through queryData, FolderData.queryData or DataBaseUtil. Two
 * fields, set beforehand through setDeviceId and setFriendAccountName, narrow every query to one
 * account and to either the account's own rows or one friend's rows.
 */
package com.huawei.iptv.stb.dlna.data.datamgr;

import android.content.Context;
import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.database.CloudDateClassifyProjectProvider;
import com.huawei.iptv.stb.dlna.data.database.CloudFoldInfo;
import com.huawei.iptv.stb.dlna.data.database.CloudFoldProjectProvider;
import com.huawei.iptv.stb.dlna.data.database.CloudFreindFolderInfo;
import com.huawei.iptv.stb.dlna.data.database.CloudFriendFolderClassifyProjectProvider;
import com.huawei.iptv.stb.dlna.data.database.CloudImageProjectProvider;
import com.huawei.iptv.stb.dlna.data.database.CloudMediaInfo;
import com.huawei.iptv.stb.dlna.data.database.FolderInfo;
import com.huawei.iptv.stb.dlna.data.database.MediaFileInfo;
import com.huawei.iptv.stb.dlna.data.database.ProjectionProvider;
import com.huawei.iptv.stb.dlna.util.Constant;
import com.huawei.iptv.stb.dlna.util.DataBaseUtil;
import com.huawei.iptv.stb.dlna.util.Log;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CloudData extends DataOperation {
    
    private static final String TAG = "CLOUDDATA";
    
    /**
     * Account id used for the ACCOUNTID condition; it stays null until setDeviceId gets a
     * non-empty value, and while null the queries drop the account condition entirely.
     */
    private String mAccountID = null;
    
    /**
     * Friend filter read by most list queries: null selects rows whose FRIENDACCOUNTNAME is 0,
     * otherwise rows for this friend name; getMyAlbumFold and getFriendFolderList ignore it.
     */
    private String mFriendAccountName = null;

    @Override
    public List<MediaFileInfo> getDataList(Context context, QuerySummary qs) {
        Log.D(TAG, "class CloudData function getDataList: entrance");
        List<MediaFileInfo> dataList = null;
        if (null == context) {
            Log.E(TAG,
                    "class CloudData function getDataList: input-parameter context is null");
            return null;
        }
        // A missing summary is replaced by one covering everything, so callers may pass null and
        // still get the full list.
        if (null == qs) {
            qs = new QuerySummary();
            qs.setBeginPos(0);
            qs.setLength(Integer.MAX_VALUE);
            Log.D(TAG,
                    "class CloudData function getDataList: input-parameter qs is null, but produce one");
        }
        // The count comes from getSumOfDataList, which also requires MEDIAURL to be non-null; a
        // zero count returns an empty list without running the main query.
        qs.setTotalRecord(getSumOfDataList(context));
        if (0 == qs.getTotalRecord()) {
            Log.D(TAG,
                    "class CloudData function getDataList: getTotalRecord is zero, so return empty list");
            dataList = new ArrayList<MediaFileInfo>();
            return dataList;
        }
        ProjectionProvider pp = new CloudImageProjectProvider();
        CloudMediaInfo dvi = new CloudMediaInfo(pp);
        List<DyadicData> listData = new ArrayList<DyadicData>();
        List<String> args = new ArrayList<String>();
        // Arguments are appended in the same order as the " ? " pairs, so the account id must come
        // before the friend name; reordering the pairs without the args would bind values to the
        // wrong columns.
        if (getDeviceId() != null) {
            dvi.setDeviceId(getDeviceId());
            DyadicData dd = new DyadicData();
            dd.setStrName("ACCOUNTID = ");
            dd.setStrValue(" ? ");
            args.add(getDeviceId());
            listData.add(dd);
        }
        // With no friend set, the literal 0 is written into the condition instead of a
        // placeholder, so args gets no entry and the placeholder count still matches.
        DyadicData dd = new DyadicData();
        dd.setStrName("FRIENDACCOUNTNAME = ");
        if (getFriendAccountName() != null) {
            dd.setStrValue(" ? ");
            args.add(getFriendAccountName());
        } else {
            dd.setStrValue("0");
        }
        listData.add(dd);
        String[] selectArgs = toSelectionArgs(args);
        dataList = this.queryData(context, dvi, dvi.getUri(context),
                dvi.getProjection(), dvi.getWhere(listData), selectArgs, "MEDIAMODIFYTIME  DESC "); 
        // qs length reports the rows actually returned, or 0 when queryData returns null.
        if (null != dataList) {
            qs.setLength(dataList.size());
        } else {
            Log.E(TAG,
                    "class CloudData function getDataList: function queryData return null");
            qs.setLength(0);
        }
        return dataList;
    }

    @Override
    public List<MediaFileInfo> getDataListWithAlbumArtUri(Context context,
            QuerySummary qs) {
        return null;
    }

    @Override
    public int getSumOfDataList(Context context) {
        ProjectionProvider pp = new CloudImageProjectProvider();
        CloudMediaInfo mi = new CloudMediaInfo(pp);
        mi.setDeviceId(getDeviceId());
        String strWhere = "MEDIAURL is not null "; 
        List<String> args = new ArrayList<String>();
                // Selection args follow the placeholders: account id, then friend name.
                if (getDeviceId() == null) {
                    strWhere += " AND ";
                } else {
                    strWhere += " AND ACCOUNTID = ? AND ";
                    args.add(getDeviceId());
                }
                if(getFriendAccountName() == null){
                    strWhere += "FRIENDACCOUNTNAME" + " == " + "0";
                }else{
                    strWhere += "FRIENDACCOUNTNAME" + " = ? ";
                    args.add(getFriendAccountName());
                }
        int sum = DataBaseUtil.getRecordCount(context, mi.getUri(context),
                null, strWhere, toSelectionArgs(args),null);
        return sum;
    }

    /**
     * Returns the account's own album as folders grouped by FRIENDACCOUNTNAME over rows with value
     * 0, then relabels the first folder with the all_albums string and stores the account's HASNEW
     * state in its id.
     */
    public List<FolderInfo> getMyAlbumFold(Context context) {
        if (null == context) {
            Log.E(TAG,
                    "class CloudData function getSumOfNotEmptyFolderList: input-parameter context is null");
            return null;
        }
        ProjectionProvider pp = new CloudFoldProjectProvider();
        CloudFoldInfo mfi = new CloudFoldInfo(pp);
        FolderData fd = new FolderData();
        List<DyadicData> ldd = new ArrayList<DyadicData>();
        DyadicData dd = new DyadicData();
        String[] selectArgs = null;
        if (getDeviceId() != null) {
            mfi.setDeviceId(getDeviceId());
            dd = new DyadicData();
            dd.setStrName("ACCOUNTID = ");
            dd.setStrValue(" ? ");
            selectArgs = new String[] {
                getDeviceId()
            };
            ldd.add(dd);
        }
        // The friend filter field is not consulted here; own-album rows are always those with
        // FRIENDACCOUNTNAME 0.
        dd = new DyadicData();
        dd.setStrName("FRIENDACCOUNTNAME = ");
        dd.setStrValue("0");
        ldd.add(dd);
        // The grouping pair is added after every condition pair, so the clause follows them in the
        // generated text.
        dd = new DyadicData();
        dd.setStrName("group by ");
        dd.setStrValue("FRIENDACCOUNTNAME");
        ldd.add(dd);
        List<FolderInfo> list = fd.queryData(context, mfi, mfi.getUri(context), mfi
                .getProjection(), mfi.getWhere(ldd), selectArgs, null);
        // Only the first folder is renamed and flagged; an empty or null result is returned as it
        // is.
        if (list != null && list.size()!=0) {
            list.get(0).setDisplayName(context.getResources().getString(com.huawei.iptv.stb.dlna.R.string.all_albums));
            list.get(0).setId(DataBaseUtil.queryCloudAccountState(context, "HASNEW", getDeviceId()));
        }
        return list;
    }

    /**
     * Joins the own-album folders and the friend folders into one list, own album first; a null
     * from either query just contributes nothing, so the result is never null.
     */
    public List<FolderInfo>getAllFolder(Context context){
        List<FolderInfo> allFolder = new ArrayList<FolderInfo>();
        List<FolderInfo> albumFolder = getMyAlbumFold(context);
        if (albumFolder !=null)
            allFolder.addAll(albumFolder);
        List<FolderInfo> shareFolder = getFriendFolderList(context);
        if (shareFolder !=null)
            allFolder.addAll(shareFolder);
        return allFolder;
    }
    
    @Override
    public int getSumOfNotEmptyFolderList(Context context) {
        int recordCount = 0;
        if (null == context) {
            Log.E(TAG,
                    "class CloudData function getSumOfNotEmptyFolderList: input-parameter context is null");
            return 0;
        }
        ProjectionProvider pp = new CloudFoldProjectProvider();
        CloudMediaInfo mfi = new CloudMediaInfo(pp);
        List<DyadicData> ldd = new ArrayList<DyadicData>();
        DyadicData dd = new DyadicData();
        // The folder condition is a raw subselect string with no placeholders, so the selection
        // args hold only the account id when one is set.
        dd.setStrName("FOLDERNAME");
        dd.setStrValue(" IN (select distinct " + "FOLDERNAME"
                + " from " + DataBaseUtil.getTableName(context, getDeviceId()) + " where "
                + "_data" + " is not null) ");
        ldd.add(dd);
        String[] selectArgs = null;
        if (getDeviceId() != null) {
            mfi.setDeviceId(getDeviceId());
            dd = new DyadicData();
            dd.setStrName("ACCOUNTID = ");
            dd.setStrValue(" ? ");
            selectArgs = new String[] {
                getDeviceId()
            };
            ldd.add(dd);
        }
        recordCount = DataBaseUtil.getRecordCount(context, mfi.getUri(context), null, mfi
                        .getWhere(ldd), selectArgs, mfi.getOrderBy(null));
        Log.V(TAG,
                "class CloudData function getsumofdatalistbydateinfo: recordCount:"
                        + recordCount);
        return recordCount;
    }

    /**
     * Counts media rows in one folder for the current account; mode 0 compares FOLDERNAME
     * directly, any other mode wraps the column in strftime before comparing.
     */
    public int getMediaSumByFoldName(Context context, String foldName, int mode) {
        int recordCount = 0;
        if (null == context) {
            Log.E(TAG,
                    "class CloudData function getSumOfNotEmptyFolderList: input-parameter context is null");
            return 0;
        }
        ProjectionProvider pp = new CloudFoldProjectProvider();
        CloudMediaInfo mfi = new CloudMediaInfo(pp);
        List<DyadicData> ldd = new ArrayList<DyadicData>();
        DyadicData dd = new DyadicData();
        if (0 == mode) {
            dd.setStrName("FOLDERNAME = ");
        } else {
            dd.setStrName("strftime(FOLDERNAME) = ");
        }
        List<String> args = new ArrayList<String>();
        // A null folder name is written as the literal null without adding an argument, keeping
        // args aligned with the remaining account placeholder.
        if (foldName == null) {
            dd.setStrValue("null");
        } else {
            dd.setStrValue(" ? ");
            args.add(foldName);
        }
        ldd.add(dd);
        if (getDeviceId() != null) {
            mfi.setDeviceId(getDeviceId());
            dd = new DyadicData();
            dd.setStrName("ACCOUNTID = ");
            dd.setStrValue(" ? ");
            args.add(getDeviceId());
            ldd.add(dd);
        }
       
        recordCount = DataBaseUtil.getRecordCount(context, mfi.getUri(context), null, mfi
                        .getWhere(ldd), toSelectionArgs(args), mfi.getOrderBy(null));
        Log.V(TAG,
                "class CloudData function getsumofdatalistbydateinfo: recordCount:"
                        + recordCount);
        return recordCount;
    }

    @Override
	public boolean hasAnyData(Context context) {
        if (null == context) {
            Log.E(TAG,
                    "class audiodata function hasAnyData: input-parameter context is null");
            return false;
        }
        ProjectionProvider pp = new CloudImageProjectProvider();
        CloudMediaInfo dvi = new CloudMediaInfo(pp);
        dvi.setDeviceId(getDeviceId());
        return DataBaseUtil.hasAnyData(context, dvi.getUri(context), getDeviceId());
    }
    @Override
    public boolean setDeviceId(String aDeviceId) {
        if (StringUtils.isEmpty(aDeviceId)) {
            Log.E(TAG,
                    "C DataOperation F setDeviceId: aDeviceId is emtpy or null");
            mAccountID = null;
            return false;
        } else {
            mAccountID = aDeviceId;
            Log.D(TAG, "C DataOperation F setDeviceId: aDeviceId :"
                    + aDeviceId + " DeviceId hashcode:" + mAccountID);
        }
        return true;
    }

    @Override
    protected String getDeviceId() {
        return mAccountID;
    }

    @Override
    public MediaFileInfo getDataByMediaId(Context mContext, MediaFileInfo mfi) {
        ProjectionProvider pp = new CloudImageProjectProvider();
        CloudMediaInfo mi = new CloudMediaInfo(pp);
        List<DyadicData> listdd = new ArrayList<DyadicData>();
        DyadicData dd = new DyadicData();
        dd.setStrName("MEDIAINFOID= ");
        dd.setStrValue(" ? ");
        // The argument must be a CloudMediaInfo, since its item id is read through a cast; any
        // other MediaFileInfo throws ClassCastException.
        String[] selectArgs = new String[] {
            String.valueOf(((CloudMediaInfo) mfi).getItemId())
        };
        listdd.add(dd);
        // The passed object is handed to queryData as the record template, while the fresh
        // CloudMediaInfo only supplies URI, projection and WHERE text.
        List<MediaFileInfo> listMfi = queryData(mContext, mfi, mi.getUri(mContext),
                mi.getProjection(), mi.getWhere(listdd), selectArgs, mi
                        .getOrderBy(null));
        MediaFileInfo info = null;
        if (null != listMfi && listMfi.size() != 0) {
            info = listMfi.get(0);
        } else {
            Log.E(TAG,
                    "class audiodata function getDataByMediaId: list is invalidate");
        }
        return info;
    }

    @Override
    public List<FolderInfo> getNotEmptyFolderList(Context context, QuerySummary qs) {
        if (null == context) {
            Log.E(TAG,
                    "class CloudData function getSumOfNotEmptyFolderList: input-parameter context is null");
            return null;
        }
        if (null == qs) {
            qs = new QuerySummary();
            qs.setBeginPos(0);
            qs.setLength(Integer.MAX_VALUE);
            Log.D(TAG,
                    "class CloudData function getDataList: input-parameter qs is null, but produce one");
        }
        CloudFoldProjectProvider pp = new CloudFoldProjectProvider();
        CloudFoldInfo mfi = new CloudFoldInfo(pp);
        FolderData fd = new FolderData();
        List<DyadicData> ldd = new ArrayList<DyadicData>();
        DyadicData dd = new DyadicData();
        List<String> args = new ArrayList<String>();
        if (getDeviceId() != null) {
            mfi.setDeviceId(getDeviceId());
            dd = new DyadicData();
            dd.setStrName("ACCOUNTID = ");
            dd.setStrValue(" ? ");
            args.add(getDeviceId());
            ldd.add(dd);
        }
        dd = new DyadicData();
        dd.setStrName("FRIENDACCOUNTNAME = ");
        if (getFriendAccountName() != null) {
            dd.setStrValue(" ? ");
            args.add(getFriendAccountName());
        } else {
            dd.setStrValue("0");
        }
        ldd.add(dd);
        String[] selectArgs = toSelectionArgs(args);
        dd = new DyadicData();
        dd.setStrName("group by ");
        dd.setStrValue("FOLDERNAME");
        ldd.add(dd);
        return fd.queryData(context, mfi, mfi.getUri(context), mfi.getProjection(), mfi.getWhere(ldd), 
                selectArgs, pp.getOrderBy(qs));
    }

    /**
     * Groups the account's images by calendar day of MEDIAMODIFYDATE and returns one folder per
     * day, or an empty list when the query yields nothing.
     */
    public List<FolderInfo> getDateFoldList(Context context) {
        List<FolderInfo> dataList = null;
        if (null == context) {
            Log.E(TAG,
                    "class imagedata function getDateList: input-parameter context is null");
            return null;
        }
        dataList = new ArrayList<FolderInfo>();
        ProjectionProvider pp = new CloudDateClassifyProjectProvider();
        CloudFoldInfo mi = new CloudFoldInfo(pp);
        FolderData fd = new FolderData();
        LinkedList<DyadicData> listData = new LinkedList<DyadicData>();
        DyadicData dd = new DyadicData();
        List<String> args = new ArrayList<String>();
        if (getDeviceId() != null) {
            mi.setDeviceId(getDeviceId());
            dd = new DyadicData();
            dd.setStrName("ACCOUNTID = ");
            dd.setStrValue(" ? ");
            args.add(getDeviceId());
            // addFirst on the still-empty list places the account pair ahead of the friend pair,
            // matching the order of args.
            listData.addFirst(dd);
        }
        dd = new DyadicData();
        dd.setStrName("FRIENDACCOUNTNAME = ");
        if (getFriendAccountName() != null) {
            dd.setStrValue(" ? ");
            args.add(getFriendAccountName());
        } else {
            dd.setStrValue("0");
        }
        listData.add(dd);
        String[] selectArgs = toSelectionArgs(args);
        dd = new DyadicData();
        dd.setStrName("group by ");
        // The same strftime day expression is compared in getMediaListByDateList mode 1, so a day
        // folder found here selects exactly its media there.
        dd.setStrValue("strftime('%Y-%m-%d',MEDIAMODIFYDATE)");
        listData.addLast(dd);
        List<FolderInfo> dayDataList = fd.queryData(context, mi, mi.getUri(context), mi
                .getProjection(), mi.getWhere(listData), selectArgs, mi
                .getOrderBy(null));
        if (dayDataList != null) {
            Log.D(TAG,
                    "class imagedata function getDateList: add today data list whose size:"
                            + dayDataList.size());
            if (dayDataList.size() > 0) {
                dataList.addAll(dayDataList);
            }
        }
        return dataList;
    }
    
    /**
     * Lists the media inside one folder from getNotEmptyFolderList (mode 0) or one day folder from
     * getDateFoldList (other modes), newest first, with the same count check and qs updates as
     * getDataList.
     */
    public List<MediaFileInfo> getMediaListByDateList(Context context,
            QuerySummary qs, CloudFoldInfo date, int mode) {
        List<MediaFileInfo> dataList = null;
        if (null == context) {
            Log.E(TAG,
                    "class CloudData function getDataList: input-parameter context is null");
            return null;
        }
        if (null == qs) {
            qs = new QuerySummary();
            qs.setBeginPos(0);
            qs.setLength(Integer.MAX_VALUE);
            Log.D(TAG,
                    "class CloudData function getDataList: input-parameter qs is null, but produce one");
        }
        // The total is the account-wide image count, not the count for this folder, so it only
        // gates the zero case.
        qs.setTotalRecord(getSumOfDataList(context));
        if (0 == qs.getTotalRecord()) {
            Log.D(TAG,
                    "class CloudData function getDataList: getTotalRecord is zero, so return empty list");
            dataList = new ArrayList<MediaFileInfo>();
            return dataList;
        }
        CloudImageProjectProvider pp = new CloudImageProjectProvider();
        CloudMediaInfo dvi = new CloudMediaInfo(pp);
        List<DyadicData> listData = new ArrayList<DyadicData>();
        List<String> args = new ArrayList<String>();
        DyadicData dd = new DyadicData();
        if (0 == mode) {
            dd.setStrName("FOLDERNAME = ");
            // String.valueOf turns a null display name into the text "null", which is then bound
            // as the folder name.
            String foldname = date.getDisplayName();
            dd.setStrValue(" ? ");
            args.add(String.valueOf(foldname));
        } else {
            // Other modes match by day; a display name shorter than ten characters makes the
            // substring call throw StringIndexOutOfBoundsException.
            dd.setStrName("strftime('%Y-%m-%d',MEDIAMODIFYDATE) = ");
            // the display name ends with the date as yyyy-MM-dd
            String datetime =date.getDisplayName().substring(date.getDisplayName().length()-10);
            dd.setStrValue(" ? ");
            args.add(datetime);
        }
        listData.add(dd);
        if (getDeviceId() != null) {
            dvi.setDeviceId(getDeviceId());
            DyadicData dd1 = new DyadicData();
            dd1.setStrName("ACCOUNTID = ");
            dd1.setStrValue(" ? ");
            args.add(getDeviceId());
            listData.add(dd1);
        }
        Log.D(TAG, "getMediaListByDateList");
        dd = new DyadicData();
        dd.setStrName("FRIENDACCOUNTNAME = ");
        if (getFriendAccountName() != null) {
            dd.setStrValue(" ? ");
            args.add(getFriendAccountName());
        } else {
            dd.setStrValue("0");
        }
        listData.add(dd);
        String[] selectArgs = toSelectionArgs(args);
        dataList = this.queryData(context, dvi, dvi.getUri(context),
                dvi.getProjection(), dvi.getWhere(listData), selectArgs, "MEDIAMODIFYTIME  DESC "); 
        if (null != dataList) {
            qs.setLength(dataList.size());
        } else {
            Log.E(TAG,
                    "class CloudData function getDataList: function queryData return null");
            qs.setLength(0);
        }
        return dataList;
    }

    /**
     * Lists one folder per friend (FRIENDACCOUNTNAME not 0), grouped by friend name, then sets
     * each folder's id from that friend's HASNEW column in the shared-friend provider.
     */
    public List<FolderInfo> getFriendFolderList(Context context) {
        
        List<FolderInfo> list =null;
        if (null == context) {
            Log.E(TAG,
                    "class imagedata function getDateList: input-parameter context is null");
            return null;
        }
        CloudFriendFolderClassifyProjectProvider pp = new CloudFriendFolderClassifyProjectProvider();
        CloudFreindFolderInfo mi = new CloudFreindFolderInfo(pp);
        FolderData fd = new FolderData();
        LinkedList<DyadicData> listData = new LinkedList<DyadicData>();
        DyadicData dd = new DyadicData();
        String[] selectArgs = null;
        if (getDeviceId() != null) {
            mi.setDeviceId(getDeviceId());
            dd = new DyadicData();
            dd.setStrName("ACCOUNTID = ");
            dd.setStrValue(" ? ");
            selectArgs = new String[] {
                getDeviceId()
            };
            listData.add(dd);
        }
        dd = new DyadicData();
        dd.setStrName("FRIENDACCOUNTNAME != ");
        dd.setStrValue("0");
        listData.add(dd);
        dd = new DyadicData();
        dd.setStrName("group by ");
        dd.setStrValue("FRIENDACCOUNTNAME");
        listData.addLast(dd);
        list = fd.queryData(context, mi, mi.getUri(context), mi.getProjection(), mi
                .getWhere(listData), selectArgs, null);
        // Each folder's display name is used as the friend name in the per-folder lookup; when no
        // row is found its id keeps what queryData set.
        if(list !=null && list.size()!=0){
            int listSize = list.size();
            for (int i=0;i<listSize;i++){
                // the friend's HASNEW flag becomes the folder id
                Cursor newPhotoCursor = DataBaseUtil.query(context, Constant.CloudProvider.SHAREFRIENDURI,
                        null, " FRIENDACCOUNTNAME = ? AND ACCOUNTID = ? ", new String[] {
                                list.get(i).getDisplayName(), getDeviceId()
                        }, null);
                if (null != newPhotoCursor && newPhotoCursor.getCount() != 0) {
                    if (newPhotoCursor.moveToFirst()) {
                        list.get(i)
                                .setId(
                                        newPhotoCursor.getInt(newPhotoCursor
                                                .getColumnIndex("HASNEW")));
                    }
                }
                // The cursor is closed inside the loop so each friend's lookup releases its cursor
                // before the next one opens.
                if (newPhotoCursor != null)
                    newPhotoCursor.close();
            }
        }
        return list;
    }

    public String getFriendAccountName() {
        return mFriendAccountName;
    }

    public void setFriendAccountName(String friendAccountName) {
        mFriendAccountName = friendAccountName;
    }

    /**
     * Converts collected arguments to an array, or null when none were collected, so queries with
     * only literal conditions pass no selection args.
     */
    private static String[] toSelectionArgs(List<String> args) {
        return args.isEmpty() ? null : args.toArray(new String[args.size()]);
    }
}
