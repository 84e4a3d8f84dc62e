/*
 * Holds one column name and one value, both null until set, so that a list of pairs can be passed
 * to MediaInfo.getWhere to build a query condition.
 */
package com.huawei.iptv.stb.dlna.data.datamgr;

/**
 * A name/value pair.
 */
public class DyadicData {
    /**
     * strName.
     */
    private String strName = null;
    
    /**
     * strValue.
     */
    private String strValue = null;
    
    public void setStrName(String strName) {
        this.strName = strName;
    }
    
    public String getStrName() {
        return strName;
    }
    
    public void setStrValue(String strValue) {
        this.strValue = strValue;
    }
    
    public String getStrValue() {
        return strValue;
    }
}
