/*
 * Carries one page of a query result as a plain holder: the caller sets the first row and the row
 * count it asked for, plus the total the query matched, and all three stay 0 until set.
 */
package com.huawei.iptv.stb.dlna.data.datamgr;

/**
 * Paging of a query: first row, number of rows, and the total the query could return.
 */
public class QuerySummary
{
    private int beginPos = 0;

    private int length = 0;

    private int totalRecord = 0;

    public int getBeginPos()
    {
        return beginPos;
    }

    public void setBeginPos(int beginPos)
    {
        this.beginPos = beginPos;
    }

    public int getLength()
    {
        return length;
    }

    public void setLength(int length)
    {
        this.length = length;
    }

    public int getTotalRecord()
    {
        return totalRecord;
    }

    public void setTotalRecord(int totalRecord)
    {
        this.totalRecord = totalRecord;
    }
}
