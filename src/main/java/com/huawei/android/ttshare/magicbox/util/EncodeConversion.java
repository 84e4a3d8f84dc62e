/*
 * Rebuilds a URL by keeping the text before a given index and UTF-8 percent-encoding each
 * slash-separated segment after it.
 */
package com.huawei.android.ttshare.magicbox.util;

import com.huawei.android.ttshare.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncodeConversion {

    private static final String TAG = "EncodeConversion";

    public static String convertToUTF8(String sourcestr, int index) {
        String urlPrefix = sourcestr.substring(0, index);
        String urlEncode = sourcestr.substring(index + 1, sourcestr.length());
        LogUtil.d(TAG, "urlPrefix = " + urlPrefix + "urlEncode = " + urlEncode);
        String[] encodeArray = urlEncode.split("/");

        StringBuffer requestUrl = new StringBuffer(urlPrefix);
        try {
            // URLEncoder.encode 把字符串编码为 application/x-www-form-urlencoded 字符串
            for (String segment : encodeArray) {
                requestUrl.append("/");
                requestUrl.append(URLEncoder.encode(segment, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        LogUtil.d(TAG, "after requestUrl ==== " + requestUrl);
        // URLEncoder writes spaces as +, so they are turned into %20 for a path; a literal + was
        // already encoded as %2B and is unaffected.
        return requestUrl.toString().replace("+", "%20");
    }
}
