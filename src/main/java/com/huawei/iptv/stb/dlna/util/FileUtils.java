/*
 * Copies one local file to another through an 8 KB buffer, logging failures instead of throwing
 * them. close shuts each stream on its own, so a failing close does not stop the other one.
 */
package com.huawei.iptv.stb.dlna.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copying on local storage.
 */
public final class FileUtils
{
    private static final String TAG = "FileUtils";

    private FileUtils()
    {
    }

    /**
     * Copies src to dst byte for byte; a failure is only logged.
     */
    public static void copyFileFromLocalDevice(File src, File dst)
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            in = new FileInputStream(src);
            // If src cannot be opened, this line never runs and close skips the null out.
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 only at end of file, and each pass writes just the len bytes it got,
            // because the last read may fill only part of the buffer.
            while ((len = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, len);
            }
            out.flush();
        }
        catch (IOException e)
        {
            Log.E(TAG, "copy " + src + " to " + dst + " failed: " + e.getMessage());
        }
        finally
        {
            close(in);
            close(out);
        }
    }

    /**
     * Null is skipped because either stream may never have been opened.
     */
    private static void close(Closeable c)
    {
        if (null != c)
        {
            try
            {
                c.close();
            }
            catch (IOException e)
            {
                Log.E(TAG, "close failed: " + e.getMessage());
            }
        }
    }
}
