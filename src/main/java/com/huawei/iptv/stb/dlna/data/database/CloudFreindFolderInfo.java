/*
 * Holds one friend folder from the cloud service, adding an account id, a has-new flag, a friend
 * name and a friend account name to the base folder data. compress and decompress extend the
 * parent's Bundle with the friend account name under FRIENDACCOUNTNAME, so both must write and
 * read the same key. The class builds its own WHERE clause, supplies no ORDER BY, and derives its
 * content URI from the device id through a per-device table name. clone rebinds the shared
 * provider to the new copy.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;
import com.huawei.iptv.stb.dlna.util.DataBaseUtil;
import com.huawei.iptv.stb.dlna.util.Log;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.util.List;

/**
 * 云服务好友文件夹结构体
 */
public class CloudFreindFolderInfo extends FolderInfo
{
    private static final String TAG = "CloudFreindFolderInfo";
    
    
    private String mAccountID = null;
    
    // 同一文件夹(专辑/相册)中是否存在未浏览过的媒体
    private boolean mHasNew = false;
    
    /**
     * 好友帐号名
     */
    private String mFriendName = null;

    /**
     * Bundle key for the friend account name; compress writes it and decompress reads it.
     */
    public static final String FRIENDACCOUNTNAME = "_friendAccount";
    
    private String mFriendAccountName = null;
    
    public CloudFreindFolderInfo(ProjectionProvider pp)
    {
        super(pp);
    }
    
    /**
     * bundle压缩
     * @return bundle
     * @see FolderInfo#compress()
     */
    @Override
    public Bundle compress()
    {
        // Starts from the parent's Bundle so the base folder fields keep their keys and only the
        // friend account name is added.
        Bundle bundle = super.compress();
        bundle.putString(FRIENDACCOUNTNAME, getFriendAccountName());
        return bundle;
    }
    
    /**
     * bundle解压
     * @param bundle
     * @see FolderInfo#decompress(Bundle)
     */
    @Override
    public void decompress(Bundle bundle)
    {
        super.decompress(bundle);
        setFriendAccountName(bundle.getString(FRIENDACCOUNTNAME));
    }

    /**
     * <对实体进行复制>
     * @return
     * @throws CloneNotSupportedException
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        Object o = null;
        try
        {
            // The copy is given the same provider, and the provider is then pointed at the copy,
            // so later importRecord calls on that provider fill the clone rather than this object.
            o = super.clone();
            ((CloudFreindFolderInfo) o).setPp(getPp());

            getPp().setMi(((CloudFreindFolderInfo) o));
        }
        catch (CloneNotSupportedException e)
        {
            // On failure the exception is logged and null is returned.
            Log.E(TAG, "class CloudFoldInfo function CloneNotSupportedException: exception :" + e.getLocalizedMessage());
        }
        return o;
    }

    /**
     * 获取URI
     * @param ctx
     * @return
     */
    public Uri getUri(Context ctx)
    {
        Uri uri = null;
        
        String deviceId = getDeviceId();
        // The table name depends on the device id, so the URI changes with the account this folder
        // belongs to.
        String table = DataBaseUtil.getTableName(ctx, deviceId);
        uri = Uri.parse("content://com.huawei.stb.cloud.provider/" + table);
        return uri;
    }
    
    /**
     * <查询条件方法>
     * @param listData
     * @return where语句，为空时返回null
     * @see com.huawei.iptv.stb.dlna.data.database.ProjectionProvider#getWhere(java.util.List)
     */
    @Override
    public String getWhere(List<DyadicData> listData)
    {
        StringBuilder strWhere = new StringBuilder(128);
        //where语句的拼接
        if (listData == null || listData.size() <= 0)
        {
            //nothing
        }
        else
        {
            for (int i = 0; i < listData.size(); i++)
            {
                DyadicData dd = listData.get(i);
                // Entries that are null or have an empty name are skipped and add no separator.
                if (dd == null || !StringUtils.isNotEmpty(dd.getStrName()))
                {
                    //empty
                }
                else
                {
                    // Names starting with 'group by' in any letter case are joined with a space
                    // instead of AND, so grouping can follow the conditions; ('ACCOUNTID=', '5')
                    // then ('group by ', 'FOLDERNAME') gives 'ACCOUNTID=5 group by FOLDERNAME'.
                    if (dd.getStrName().toLowerCase().startsWith("group by"))
                    {
                        //group by 子句不用AND连接
                        if (StringUtils.isNotEmpty(strWhere.toString()))
                        {
                            strWhere.append(" ");
                        }
                    }
                    else
                    {
                        if (StringUtils.isNotEmpty(strWhere.toString()))
                        {
                            strWhere.append(" AND ");
                        }
                    }
                    // Name and value are concatenated directly, so the name must carry its own
                    // operator and spacing.
                    strWhere.append(dd.getStrName());
                    strWhere.append(dd.getStrValue());
                }
            }
        }
        // An empty result becomes null, so the caller passes no selection at all rather than an
        // empty string.
        if (StringUtils.isNotEmpty(strWhere.toString()))
        {
            return strWhere.toString();
        }
        else
        {
            return null;
        }
    }
    
    /**
     * <排序方式>
     * @param qs
     * @return 不排序
     * @see com.huawei.iptv.stb.dlna.data.database.ProjectionProvider#getOrderBy(com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary)
     */
    @Override
    public String getOrderBy(QuerySummary qs)
    {
        // No ORDER BY is given, so rows keep the order the query returns.
        return null;
    }


    /**
     * @return 返回 accountID
     */
    public String getAccountID()
    {
        return mAccountID;
    }

    /**
     * @param 设置 accountID
     */
    public void setAccountID(String _accountID)
    {
        this.mAccountID = _accountID;
    }

    /**
     * @return 返回 hasNew
     */
    public boolean isHasNew()
    {
        return mHasNew;
    }

    /**
     * @param 设置 hasNew
     */
    public void setHasNew(boolean _hasNew)
    {
        this.mHasNew = _hasNew;
    }

    public String getFriendName()
    {
        return mFriendName;
    }

    public void setFriendName(String mFriendName)
    {
        this.mFriendName = mFriendName;
    }

    public String getFriendAccountName()
    {
        return mFriendAccountName;
    }

    public void setFriendAccountName(String mFriendAccountName)
    {
        this.mFriendAccountName = mFriendAccountName;
    }
    
}
