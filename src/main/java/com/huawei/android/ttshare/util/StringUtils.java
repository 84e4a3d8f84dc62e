/*
 * Two helpers that accept null: a scheme check that trims and lowercases before matching, and an
 * int parser that turns every failure into -1.
 */
package com.huawei.android.ttshare.util;

/**
 * String checks used by the image loaders and the DLNA player.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * True for http:// and https:// addresses, in any letter case.
     */
    public static boolean isNetworkURI(String uri) {
        if (uri == null) {
            return false;
        }
        // Trimming lets leading spaces before the scheme still match; toLowerCase uses the default
        // locale.
        String lower = uri.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * Parses a decimal int. Returns -1 for null or text that is not a number.
     */
    public static int getInt(String value) {
        if (value == null) {
            return -1;
        }
        try {
            // Surrounding whitespace is trimmed; an input of "-1" also returns -1, the same as a
            // failure.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
