/*
 * Gathers what the update client reports about itself (package name and version, build, language
 * and API level) and the helpers the download uses: a file's MD5, free external space, running a
 * command and a network check. Only the package methods use the Context given to the constructor;
 * the rest are static.
 */
package com.huawei.multiscreen.update.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.huawei.android.ttshare.util.LogUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Device and package facts for the update check, and file helpers for the download.
 */
public class Util
{
    private static final String TAG = "Util";

    private final Context mContext;

    public Util(Context context)
    {
        mContext = context;
    }

    public String getPackageName()
    {
        return mContext.getPackageName();
    }

    /**
     * The installed versionCode as text, "0" when it cannot be read.
     */
    public String getPackageVersionCode()
    {
        PackageInfo info = getPackageInfo();
        // A missing package, already logged by getPackageInfo, gives the fallback instead of an
        // exception.
        return info == null ? "0" : String.valueOf(info.versionCode);
    }

    /**
     * The installed versionName, "" when it cannot be read.
     */
    public String getPackageVersionName()
    {
        PackageInfo info = getPackageInfo();
        return (info == null || info.versionName == null) ? "" : info.versionName;
    }

    private PackageInfo getPackageInfo()
    {
        try
        {
            // Flags 0 ask for the basic PackageInfo, which holds both version fields.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            LogUtil.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * The phone's build id.
     */
    public static String getFirmWare()
    {
        return Build.DISPLAY;
    }

    /**
     * The phone's language, e.g. "en-US".
     */
    public static String getTelephoneLanguage()
    {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        // Example: language zh with no country gives zh, while en with US gives en-US.
        return country.length() == 0 ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }

    /**
     * The Android API level, e.g. "19".
     */
    public static String getDeviceSDKVersion()
    {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * MD5 of the file as lowercase hex.
     */
    public static String getMD5Checksum(String path) throws IOException
    {
        MessageDigest digest;
        try
        {
            digest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            // Rethrown as an IOException so callers handle only one exception type.
            throw new IOException(e.getMessage());
        }
        InputStream in = new FileInputStream(path);
        try
        {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1)
            {
                digest.update(buffer, 0, len);
            }
        }
        finally
        {
            // Closed in finally, so a failed read does not leave the file open.
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest())
        {
            // Masking with 0xff keeps a negative byte from sign-extending, so -1 becomes ff; the
            // 16 digest bytes make 32 characters.
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Free bytes on the external storage, 0 when it is not mounted.
     */
    @SuppressWarnings("deprecation")
    public static long getAvaiableSDSize()
    {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            return 0L;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The cast to long comes before the multiply, because 1,000,000 blocks of 4096 bytes is
        // past the int range.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    /**
     * Runs the command and waits for it to end; failures are logged.
     */
    public static void exec(String[] cmd)
    {
        try
        {
            // waitFor blocks the calling thread until the command exits.
            Runtime.getRuntime().exec(cmd).waitFor();
        }
        catch (IOException e)
        {
            LogUtil.e(TAG, e.getMessage());
        }
        catch (InterruptedException e)
        {
            LogUtil.e(TAG, e.getMessage());
            // The interrupt flag is set again so the caller can still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
        {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, info is null, which counts as unavailable.
        return info != null && info.isConnected();
    }
}
