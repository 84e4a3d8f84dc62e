/*
 * Turns a stored cloud-account password column back into text: HEX.decode gives the bytes, which
 * are then read as UTF-8.
 */
package com.huawei.iptv.stb.dlna.util;

import java.io.UnsupportedEncodingException;

/**
 * Reads the stored password of a cloud account. The cloud service that writes the column is not
 * part of this app and no key exists here, so the stored form is taken to be the hex text (HEX)
 * of the password's UTF-8 bytes.
 */
public final class PasswordEncrypter
{
    private static final String TAG = "PasswordEncrypter";

    private PasswordEncrypter()
    {
    }

    /**
     * The plain password, or null when the stored text is null or not hex.
     */
    public static String decrypter(String stored)
    {
        // A null from HEX.decode ends the call with null before any text is built.
        byte[] bytes = HEX.decode(stored);
        if (null == bytes)
        {
            return null;
        }
        try
        {
            return new String(bytes, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is required on every Java platform, so this branch is reached only if the
            // runtime lacks it.
            Log.E(TAG, "UTF-8 missing: " + e.getMessage());
            return null;
        }
    }
}
