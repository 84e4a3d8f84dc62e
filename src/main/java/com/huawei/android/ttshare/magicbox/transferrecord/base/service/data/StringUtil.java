package com.huawei.android.ttshare.magicbox.transferrecord.base.service.data;

import java.util.Vector;

public class StringUtil {
    /**
     * 前缀替换,若目标路径以oldpath开头,则将该前缀替换为newpath
     * 
     * @param oldpath
     *            老的路径
     * @param newpath
     *            新的路径
     * @param target
     *            目标路径
     * @return 替换后的路径,不匹配或参数为null时返回target
     */
    public static String replace(String oldpath, String newpath, String target) {
        // Only a leading match is replaced, and only once. There is no separator boundary, so
        // replace("/a", "/b", "/ab") gives "/bb".
        String tmpstr = target;
        // 参数检验
        if (oldpath != null && newpath != null) {
            if (tmpstr != null) {
                int newPathLen = tmpstr.length();
                int oldpathLen = oldpath.length();
                // Keeps substring in range when target is shorter than oldpath. In that case
                // target comes back unchanged.
                if (oldpathLen <= newPathLen) {
                    String comPath = tmpstr.substring(0, oldpathLen);
                    if (comPath.equals(oldpath)) {
                        tmpstr = newpath + tmpstr.substring(oldpathLen);
                    }
                }
            }
        }
        return tmpstr;
    }


    /**
     * <p>
     * Splits the provided text into an array, using the given separator string. A <code>null</code>
     * separator means that carriage return, line feed and tab are the separators.
     * </p>
     * 
     * <p>
     * The separator is not included in the returned String array. Adjacent separators are treated
     * as one separator.
     * </p>
     * 
     * <p>
     * A <code>null</code> input String returns <code>null</code>.
     * </p>
     * 
     * @param str
     *            the String to parse, may be null
     * @param separatorChars
     *            the separator string, may be null
     * @return an array of parsed Strings, <code>null</code> if null String input
     */
    public static String[] split2(final String str, String separatorChars) {
        // No limit and no empty tokens. For example, split2(",a,,b,", ",") gives ["a", "b"].
        return splitWorker(str, separatorChars, -1, false);
    }

    /**
     * <p>
     * Performs the logic for the <code>split</code> and <code>splitPreserveAllTokens</code> methods
     * that returns a maximum array length.
     * </p>
     * 
     * @param str
     *            the String to parse, may be <code>null</code>
     * @param separatorChars
     *            the separate character
     * @param max
     *            the maximum number of elements to include in the array. A zero or negative value
     *            implies no limit.
     * @param preserveAllTokens
     *            if <code>true</code>, adjacent separators are treated as empty token separators;
     *            if <code>false</code>, adjacent separators are treated as one separator.
     * @return an array of parsed Strings, <code>null</code> if null String input
     */
    private static String[] splitWorker(final String str, final String separatorChars, 
            final int max, final boolean preserveAllTokens) {
        if (str == null) {
            return null;
        }
        final int len = str.length();
        if (len == 0) {
            // Empty input yields one empty element, not an empty array.
            return new String[]{""};
        }
        final Vector<String> list = new Vector<String>();
        
        // Holds the token count plus one. When it reaches max, i jumps to len so the current token
        // takes the rest of the string. A max of -1 is never reached.
        int sizePlus1 = 1;
        int i = 0;
        int start = 0;
        boolean match = false;
        boolean lastMatch = false;
        if (separatorChars == null) {
            // Null separator means split on carriage return, line feed and tab
            while (i < len) {
                if (str.charAt(i) == '\r' || str.charAt(i) == '\n' || str.charAt(i) == '\t') {
                    // A token is emitted only if a non-separator char was seen since the last one,
                    // unless empty tokens are kept.
                    if (match || preserveAllTokens) {
                        lastMatch = true;
                        if (sizePlus1++ == max) {
                            i = len;
                            lastMatch = false;
                        }
                        list.addElement(str.substring(start, i));
                        match = false;
                    }
                    start = ++i;
                    continue;
                }
                lastMatch = false;
                match = true;
                i++;
            }
        } else if (separatorChars.length() == 1) {
            // Optimise 1 character case
            final char sep = separatorChars.charAt(0);
            while (i < len ) {
                if (str.charAt(i) == sep) {
                    if (match || preserveAllTokens) {
                        lastMatch = true;
                        if (sizePlus1++ == max) {
                            i = len;
                            lastMatch = false;
                        }
                        list.addElement(str.substring(start, i));
                        match = false;
                    }
                    start = ++i;
                    continue;
                }
                lastMatch = false;
                match = true;
                i++;
            }
        } else {
            // standard case
            while (i < len) {
                int index = 0;
                // A multi-char separator must match as a whole string, not as any of its chars.
                // For example, split2("a::b", "::") gives ["a", "b"]. Here index only clamps the
                // substring end to len.
                if (separatorChars.length() + i < len) {
                    index = i + separatorChars.length();
                } else {
                    index = len;
                }
                // The indexOf test is a cheap pre-check before building the substring.
                if (separatorChars.indexOf(str.charAt(i)) >= 0
                        && separatorChars.equals(str.substring(i, index))) {
                    if (match || preserveAllTokens) {
                        lastMatch = true;
                        if (sizePlus1++ == max) {
                            i = len;
                            lastMatch = false;
                        }
                        list.addElement(str.substring(start, i));
                        match = false;
                    }
                    i += separatorChars.length();
                    start = i;
                    continue;
                }
                lastMatch = false;
                match = true;
                i++;
            }
        }
        // && binds tighter than ||. The final token is added if it has content, or, when empty
        // tokens are kept, as the trailing empty token after a final separator.
        if (match || preserveAllTokens && lastMatch) {
            list.addElement(str.substring(start, i));
        }
        final String[] array = new String[list.size()];
        list.copyInto(array);
        return array;
    }
    
    /**
     * 判断字符串是否为空,如果为空,返回true
     * @param str 待判断的字符串
     * @return 此字符串为空,返回true
     */
    public static boolean isEmpty(String str) {
        // Only null and "" count as empty. Whitespace-only strings do not.
        return (str == null || "".equalsIgnoreCase(str)) ;
    }
}
