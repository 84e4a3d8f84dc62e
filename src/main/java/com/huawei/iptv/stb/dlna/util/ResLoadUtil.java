/*
 * Fetches a string resource through a Context and returns null instead of failing when none is
 * given.
 */
package com.huawei.iptv.stb.dlna.util;

import android.content.Context;

/**
 * Loads resource text.
 */
public final class ResLoadUtil
{
    private ResLoadUtil()
    {
    }

    /**
     * The string with this id, or null without a context.
     */
    public static String getStringById(Context context, int id)
    {
        if (null == context)
        {
            return null;
        }
        return context.getString(id);
    }
}
