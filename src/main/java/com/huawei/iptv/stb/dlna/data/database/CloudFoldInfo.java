/*
 * Cloud folder record that passes between components as a small Bundle and builds its own where
 * clause from name-value pairs. compress packs only the count, account id and display name, and
 * decompress restores them and forces device type 22. Its content URI depends on the account's
 * table, and cloning rebinds the shared ProjectionProvider to the copy.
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

public class CloudFoldInfo extends FolderInfo
{
    private static final String TAG = "CloudFoldInfo";

    public static final String FOLDERSUM = "FOLDERSUM";

    public String MDISPLAYNAME = "MDISPLAYNAME";

    public String cloudAccountID = null;

    public CloudFoldInfo(ProjectionProvider pp)
    {
        super(pp);
    }

    public Bundle compress()
    {
        // Uses a fresh Bundle rather than the parent's, so no FolderInfo fields beyond these three
        // are carried.
        Bundle bun = new Bundle();
        bun.putInt(FOLDERSUM, getSum());
        bun.putString("ACCOUNTID", getDeviceId());
        bun.putString(MDISPLAYNAME, getDisplayName());

        return bun;
    }

    public void decompress(Bundle bundle)
    {
        if (null == bundle)
        {
            Log.E(TAG, "class CloudFoldInfo function decompress : input parameter bundle is null");

            return;
        }
        setSum(bundle.getInt(FOLDERSUM));
        setDeviceId(bundle.getString("ACCOUNTID"));
        setDisplayName(bundle.getString(MDISPLAYNAME));
        // The type is not in the bundle, so it is restored as the fixed value 22.
        setDeviceType(22);
    }

    public Object clone() throws CloneNotSupportedException
    {
        CloudFoldInfo video = null;
        try
        {
            video = (CloudFoldInfo) super.clone();

            // The provider is shared, and pointing it at the copy means later imports fill the
            // clone instead of the original.
            video.setPp(this.getPp());

            getPp().setMi(video);
        }
        catch (CloneNotSupportedException e)
        {
            Log.E(TAG, "class CloudFoldInfo function CloneNotSupportedException: exception :" + e.getLocalizedMessage());
        }

        return video;
    }

    // 建立Uri
    public Uri getUri(Context mContext)
    {
        String deviceId = getDeviceId();
         // The table name is resolved from the account id held in the device id.
         String tableName = DataBaseUtil.getTableName(mContext, deviceId);
        Uri mUri = Uri.parse("content://com.huawei.stb.cloud.provider/" + tableName);
        return mUri;
    }

    
    public String getOrderBy(QuerySummary qs)
    {
        return null;
    }

    public String getWhere(List<DyadicData> data)
    {
        StringBuilder strWhere = new StringBuilder(128);
        { // 查询条件
            if (null != data && data.size() > 0)
            {
                for (int iCount = 0; iCount < data.size(); ++iCount)
                {
                    DyadicData dd = data.get(iCount);
                    // Null entries and entries with an empty name are skipped.
                    if ((null == dd) || !StringUtils.isNotEmpty(dd.getStrName()))
                    {
                        continue;
                    }
                    // 分组子句放在查询条件之后
                    if (dd.getStrName().toLowerCase().startsWith("group by"))
                    {
                        // Group clauses join with a space and conditions with AND, so group
                        // entries must come last or a later condition gets AND after the group
                        // clause.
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
                    // Name and value are concatenated with no separator: ("ACCOUNTID=", "'7'")
                    // then ("GROUP BY ", "MDISPLAYNAME") yield "ACCOUNTID='7' GROUP BY
                    // MDISPLAYNAME".
                    strWhere.append(dd.getStrName());
                    strWhere.append(dd.getStrValue());
                }
            }
        }
        // Returns null rather than an empty string when no usable entry was found.
        if (!StringUtils.isNotEmpty(strWhere.toString()))
        {
            return null;
        }
        return strWhere.toString();

    }
}
