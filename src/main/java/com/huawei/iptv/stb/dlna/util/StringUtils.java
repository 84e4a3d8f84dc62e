/*
 * Small text helpers for building and checking the data layer's query strings and log lines.
 * isEmpty treats null and length 0 alike, and the other helpers use it as their test.
 */
package com.huawei.iptv.stb.dlna.util;

import com.huawei.iptv.stb.dlna.data.datamgr.DyadicData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * String helpers of the data layer.
 */
public final class StringUtils
{
    private StringUtils()
    {
    }

    public static boolean isEmpty(String str)
    {
        return null == str || str.length() == 0;
    }

    public static boolean isNotEmpty(String str)
    {
        return !isEmpty(str);
    }

    /**
     * Appends each pair with a non-empty name as name followed by value, joined by AND, and
     * returns the whole text.
     */
    public static String appendDyadicList(StringBuilder sb, List<DyadicData> list)
    {
        if (null != list)
        {
            for (DyadicData dd : list)
            {
                // Null pairs and pairs without a name are skipped and add no AND.
                if (null == dd || isEmpty(dd.getStrName()))
                {
                    continue;
                }
                // The AND test looks at the whole builder, so text already in sb is joined to the
                // first pair; with an empty sb, the pairs (a=, 1), (, x), (b>, 2) give a=1 AND
                // b>2.
                if (sb.length() > 0)
                {
                    sb.append(" AND ");
                }
                sb.append(dd.getStrName());
                sb.append(dd.getStrValue());
            }
        }
        return sb.toString();
    }

    /**
     * Doubles single quotes so the text can stand inside a quoted SQL literal.
     */
    public static String sqlStandardization(String str)
    {
        if (null == str)
        {
            return null;
        }
        // Example: it's becomes it''s, and null stays null.
        return str.replace("'", "''");
    }

    /**
     * True for http, https and rtsp addresses.
     */
    public static boolean isNetworkURI(String uri)
    {
        if (null == uri)
        {
            return false;
        }
        String lower = uri.trim().toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://")
                || lower.startsWith("rtsp://");
    }

    /**
     * The current time as a log prefix, e.g. "[2014-03-01 12:00:00.123] ".
     */
    public static String getSystemTimeLogText()
    {
        // A new formatter is made on each call, so callers on different threads never share one.
        return "[" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + "] ";
    }
}
