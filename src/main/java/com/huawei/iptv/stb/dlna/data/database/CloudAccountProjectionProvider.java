/*
 * Maps rows of a cloud-account table into the bound LocalDevInfo and tags each one with device
 * type 22. It selects no explicit columns, applies no where clause and orders by devices_type.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.data.datamgr.QuerySummary;
import com.huawei.iptv.stb.dlna.util.PasswordEncrypter;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CloudAccountProjectionProvider extends ProjectionProvider
{

    public CloudAccountProjectionProvider()
    {
        super();
    }

    public List<String> getProjList()
    {
        List<String> keyList = new ArrayList<String>();

        return keyList;

    }

    public void importRecord(Cursor cur)
    {
        LocalDevInfo mydi = getDi();
        mydi.setDeviceType(22);

        String name = SqlQueryTool.getStringColumn("NAME", cur);
        mydi.setData(name);
        int isActive = SqlQueryTool.getIntColumn("ONLINE", cur);
        mydi.setIsActive(isActive);

        String accountid = SqlQueryTool.getStringColumn("ACCOUNTID", cur);
        mydi.setDeviceId(accountid);
        int id = SqlQueryTool.getIntColumn("PRODUCTTYPE", cur);
        mydi.setId(id);

        String nickName = SqlQueryTool.getStringColumn("NICKNAME", cur);
        // Display name falls back to the account NAME when NICKNAME is empty.
        if (StringUtils.isEmpty(nickName))
        {
            nickName = name;
        }
        mydi.setDisplayName(nickName);
        // Only a LOGINTYPE of 1 counts as auto-login, and only then is ENCRYPTPASSWORD decrypted
        // and kept in the folder id field.
        boolean isAutoLogin = SqlQueryTool.getIntColumn("LOGINTYPE", cur) == 1 ? true
                : false;
        if (isAutoLogin)
        {
            String pswd = SqlQueryTool.getStringColumn("ENCRYPTPASSWORD", cur);
            pswd = PasswordEncrypter.decrypter(pswd);

            mydi.setFolderId(pswd);
        }

        // HASNEW is stored as the device detail type.
        mydi.setDeviceDetailType(SqlQueryTool.getIntColumn("HASNEW", cur));
    }

    public String getWhere(List<DyadicData> data)
    {

        return null;
    }

    public String getOrderBy(QuerySummary qs)
    {
        StringBuilder strOrderBy = new StringBuilder(128);
        strOrderBy.append("devices_type");
        return strOrderBy.toString();
    }

    public void setMi(MediaInfo mfi)
    {
        // Other media info types are ignored and the previous binding is kept, so this method
        // never hands getDi's cast a non-LocalDevInfo.
        if (mfi instanceof LocalDevInfo)
        {
            super.setMi(mfi);
        }
    }

    public LocalDevInfo getDi()
    {
        return (LocalDevInfo) getMi();
    }
}
