/*
 * Scans str once, testing each character against the set with indexOf.
 */
package com.huawei.android.ttshare.util.string;

/**
 * Character-set search on strings.
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * Returns the index of the first character of str that does not occur in chars, or -1 when
     * there is none (str is null, empty, or made only of those characters).
     */
    public static int findFirstNotOf(String str, String chars) {
        if (str == null) {
            return -1;
        }
        for (int i = 0; i < str.length(); i++) {
            // A null set counts as empty, so any non-empty str gives 0; e.g. "  ab" with set " "
            // gives 2.
            if (chars == null || chars.indexOf(str.charAt(i)) < 0) {
                return i;
            }
        }
        return -1;
    }
}
