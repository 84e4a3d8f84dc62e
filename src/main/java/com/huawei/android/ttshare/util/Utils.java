/*
 * Static helpers that share no state apart from two lookup tables built once at class load. One
 * holds the GB2312 initial ranges used by getPinYin, the other the 256-entry CRC-64 table that the
 * static block fills for crc64.
 */
package com.huawei.android.ttshare.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Network check, time formatting, sort keys for Chinese names and a CRC-64 hash for cache names.
 */
public class Utils {

    /**
     * First GB2312 code of each initial in the level-1 Hanzi block, which GB2312 orders by pinyin;
     * the last entry ends the block.
     */
    private static final int[] GB_INITIAL_CODES = {
        0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC,
        0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9,
        0xD4D1, 0xD7FA
    };

    /**
     * 23 letters for 24 codes: letter i covers codes from entry i up to entry i + 1, so getInitial
     * can read i + 1 without leaving the array.
     */
    private static final char[] GB_INITIALS = "abcdefghjklmnopqrstwxyz".toCharArray();

    /** Reflected ECMA-182 polynomial. */
    private static final long CRC64_POLY = 0xC96C5795D7870F42L;

    /**
     * Each entry is the CRC of one byte value after eight shift-and-xor steps, so crc64 processes
     * a whole byte with one lookup.
     */
    private static final long[] CRC64_TABLE = new long[256];

    static {
        for (int i = 0; i < 256; i++) {
            long crc = i;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ CRC64_POLY : crc >>> 1;
            }
            CRC64_TABLE[i] = crc;
        }
    }

    private Utils() {
    }

    /**
     * True when an active network is connected.
     */
    public static boolean hasNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Formats milliseconds as mm:ss, or h:mm:ss from one hour on. Negative input counts as 0.
     */
    public static String formatTime(int ms) {
        // E.g. 3725000 ms gives 3725 s, which is 1 hour, 2 minutes and 5 seconds and formats as
        // 1:02:05; 65000 ms gives 01:05.
        int totalSeconds = Math.max(ms, 0) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = totalSeconds / 60 % 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device locale is.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Sort key for a name: each common (level-1 GB2312) Chinese character becomes the initial of
     * its pinyin, all other characters are kept. Null gives "".
     */
    public static String getPinYin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // ASCII characters are kept as they are; every other character goes through the GB2312
            // lookup.
            sb.append(c < 0x80 ? c : getInitial(c));
        }
        return sb.toString();
    }

    private static char getInitial(char c) {
        byte[] bytes;
        try {
            // A character that does not encode to two bytes in this charset is returned unchanged
            // by the check below.
            bytes = String.valueOf(c).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return c;
        }
        if (bytes.length != 2) {
            return c;
        }
        // The two bytes form the big-endian code in which the ranges of GB_INITIAL_CODES are
        // written.
        int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
        // A code outside every range falls through and keeps the original char.
        for (int i = 0; i < GB_INITIALS.length; i++) {
            if (code >= GB_INITIAL_CODES[i] && code < GB_INITIAL_CODES[i + 1]) {
                return GB_INITIALS[i];
            }
        }
        return c;
    }

    /**
     * CRC-64 of the string's UTF-16 chars (low byte, then high byte). Null gives 0.
     */
    public static long crc64(String text) {
        if (text == null) {
            return 0;
        }
        // Starting from all ones and inverting at the end makes the empty string yield 0, like
        // null.
        long crc = -1L;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Reflected table update: the low byte of crc xor the input picks an entry, and the
            // rest of crc shifts down one byte. Each char feeds its low byte first, then its high
            // byte.
            crc = CRC64_TABLE[(int) (crc ^ c) & 0xFF] ^ (crc >>> 8);
            crc = CRC64_TABLE[(int) (crc ^ (c >>> 8)) & 0xFF] ^ (crc >>> 8);
        }
        return ~crc;
    }
}
