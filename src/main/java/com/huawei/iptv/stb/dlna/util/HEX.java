/*
 * Converts between byte arrays and uppercase hexadecimal text, two digits per byte; decode accepts
 * either letter case and returns null for input it cannot convert.
 */
package com.huawei.iptv.stb.dlna.util;

public class HEX {
    public static String encode(byte[] btData, int iLen) {
        StringBuffer l_stHex = new StringBuffer();
        if (null != btData) {
            String l_stTmp;
            // A zero, negative or too-large length means the whole array is encoded.
            if (iLen <= 0 || iLen > btData.length)
                iLen = btData.length;

            for (int ii = 0; ii < iLen; ii++) {
                // Masking with 0xFF keeps negative bytes in 0..255, so (byte)-1 gives "ff" rather
                // than "ffffffff"; single digits get a leading zero, e.g. 10 gives "0A".
                l_stTmp = Integer.toHexString(0xFF & btData[ii]);
                if (1 == l_stTmp.length())
                    l_stTmp = '0' + l_stTmp;
                l_stHex.append(l_stTmp.toUpperCase());
            }
        } else {
            return null;
        }

        return l_stHex.toString();
    }


    public static byte[] decode(String stData) {
        byte[] l_btData;
        if (null == stData)
            return null;
        int l_iLen = stData.length();
        // An empty string passes every check and yields an empty array.
        if (0 != (l_iLen % 2))
            return null;

        stData = stData.toUpperCase();
        for (int ii = 0; ii < l_iLen; ii++) {
            char l_cTmp = stData.charAt(ii);
            if (!(('0' <= l_cTmp && l_cTmp <= '9') || ('A' <= l_cTmp && l_cTmp <= 'F')))
                return null;
        }

        l_iLen = l_iLen / 2;
        l_btData = new byte[l_iLen];

        byte[] l_btTmp = new byte[2];

        for (int ii = 0, jj = 0; ii < l_iLen; ii++) {
            l_btTmp[0] = (byte) stData.charAt(jj++);
            l_btTmp[1] = (byte) stData.charAt(jj++);

            for (int kk = 0; kk < 2; kk++) {
                // Subtracting 55 maps 'A'..'F' (65..70) to 10..15 and 48 maps digits to 0..9; for
                // "3F", (3 << 4) | 15 = 63.
                if (('A' <= l_btTmp[kk]) && (l_btTmp[kk] <= 'F'))
                    l_btTmp[kk] = (byte) (l_btTmp[kk] - 55);
                else
                    l_btTmp[kk] = (byte) (l_btTmp[kk] - 48);
            }

            l_btData[ii] = (byte) ((l_btTmp[0] << 4) | l_btTmp[1]);
        }

        return l_btData;
    }
}
