/*
 * Builds the WHERE clause for audio queried by modification date. Caller conditions are joined
 * with AND, and then a non-null _data test and a date_modified condition are always appended, the
 * latter using the start and end times from getMfi().
 */
package com.huawei.iptv.stb.dlna.data.database;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;
import com.huawei.iptv.stb.dlna.util.StringUtils;

import java.util.List;

/**
 * 按照修改日期查询的处理类
 */
public class CommonAudioDateProjectionProvider extends CommonProjectionProvider
{
     
    /**
     * log
     */
    private final String TAG = "DATADRIVER";
     /**
     * 查询条件方法
     * @param listData where bean
     * @return where语句
     * @see ProjectionProvider#getWhere(List)
     */
    @Override
    public String getWhere(List<DyadicData> listData)
    {
        
        StringBuilder strWhere = new StringBuilder(256);       
        // where语句的拼接
        if ((listData == null) || (listData.size() <= 0))
        {
            // nothing
        }
        else
        {
            for (int i = 0; i < listData.size(); i++)
            {
                DyadicData dd = listData.get(i);
                if ((dd == null) || !StringUtils.isNotEmpty(dd.getStrName()))
                {
                    // empty
                }
                else
                {
                    // AND is placed only between kept clauses; null or nameless entries add
                    // nothing.
                    if (StringUtils.isNotEmpty(strWhere.toString()))
                    {
                        strWhere.append(" AND ");
                    }
                    strWhere.append(dd.getStrName());
                    strWhere.append(dd.getStrValue());                   
                }
            }

        }
        // The fixed conditions below are always appended, so the clause is never empty.
        if (strWhere.toString().length() > 0)
        {
            strWhere.append(" AND ");
        }
        strWhere.append(" ");      
        strWhere.append("_data is not null ");
        // Both times at 0 means no range was set, and then only rows with a null date_modified
        // match.
        if (getMfi().getStartTime() == 0 && getMfi().getEndTime() == 0) // 没有设置开始/结束时间
        {
            strWhere.append(" AND ");
            strWhere.append("date_modified");
            strWhere.append(" is null ");
            strWhere.append(" ");
            
        }
        else
        {
            // Otherwise the range is half-open: start 100 and end 200 match values 100 through 199
            // but not 200.
            strWhere.append(" AND ");
            strWhere.append("date_modified");
            strWhere.append(" >= ");
            strWhere.append(getMfi().getStartTime());
            strWhere.append(" AND ");
            strWhere.append("date_modified");
            strWhere.append(" < ");
            strWhere.append(getMfi().getEndTime());
            strWhere.append(" ");
        }


        return strWhere.toString();
    }

}
