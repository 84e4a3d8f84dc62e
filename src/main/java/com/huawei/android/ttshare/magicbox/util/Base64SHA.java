/*
 * SHA-256 helpers that hash the UTF-8 bytes of a string and return the digest as lowercase hex,
 * either as is or as Base64 of that hex text. Both hashing methods catch any exception and return
 * null in that case.
 */
package com.huawei.android.ttshare.magicbox.util;

import android.util.Base64;

import java.security.MessageDigest;

public class Base64SHA {

    /**
     * 先做SHA-256摘要并转为十六进制字符串，再做Base64编码
     */
	public static String encryptSha256(String inputStr) {
        MessageDigest md;
        String outStr = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
            md.update(inputStr.getBytes("UTF-8"));
            String temp = null;
            temp = bytes2Hex(md.digest());
            // Flag 0 is Base64's default mode, which inserts line breaks; removing "\n" keeps the
            // result on one line.
            outStr = new String(Base64.encode(temp.getBytes(), 0), "UTF-8").replace("\n", "");
        } catch (Exception nsae) {
        	
        }
        return outStr;
    }

    public static String encryptSha256NoBase64(String inputStr) {
        MessageDigest md;
        String outStr = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
            md.update(inputStr.getBytes("UTF-8"));
            String temp = null;
            temp = bytes2Hex(md.digest());
            // Converting through bytes leaves the hex text unchanged, so the result is the
            // 64-character hex digest.
            outStr = new String(temp.getBytes(), "UTF-8");
        } catch (Exception nsae) {
        	
        }
        return outStr;
    }

    /**
     * 二进制转字符串
     */
    public static String bytes2Hex(byte[] bts) {
        String des = "";
        String tmp = null;
        for (int i = 0; i < bts.length; i++) {
            // Masking with 0xFF maps a negative byte to 0..255; values below 16 give one digit, so
            // a 0 is prefixed, e.g. 0x0A becomes "0a".
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }
        return des;
    }
}
