/*
 * Static helpers shared across the app: decoding image files and resources into bitmaps sized to
 * the screen or to a requested size, converting between seconds, clock strings and milliseconds,
 * naming the local DLNA server or renderer, starting the DLNA service once an IP address is known,
 * reading values out of a Matrix, and hashing strings with MD5. The bitmap methods follow one
 * pattern: a bounds-only decode fills outWidth and outHeight without allocating pixels, a sample
 * size is derived from them, and a second decode with the same options builds the bitmap. Three
 * static flags hold process-wide state that other classes set and read through plain getters and
 * setters, with no synchronization.
 */
package com.huawei.android.ttshare.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.util.string.StringUtil;
import com.huawei.android.ttshare.wifi.WifiStateManager;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

@SuppressLint({ "SdCardPath", "DefaultLocale" })
@TargetApi(12)
public class Util
{
    // 日志标签
    private final static String TAG = "IShare.Util";

    // Base used by getMD5ByStr when printing the digest; base 36 uses digits and lowercase
    // letters, so the key is shorter than the hex form.
    private static final int RADIX = 36;

    // 默认图标缩放计算时的参考边长
    private static final int REQUIRED_FUZZY_SIZE = 75;

    // Starts false for the process; only the setter below changes it.
    private static boolean isNeedToSetUser = false;

    public static boolean isNeedToSetUser()
    {
        return isNeedToSetUser;
    }

    public static void setNeedToSetUser(boolean isNeedToSetUser)
    {
        Util.isNeedToSetUser = isNeedToSetUser;
    }

    // Process-wide flag, separate from m_bPlayingToOtherDevice; nothing here ties the two
    // together.
    private static boolean m_bVideoPlayingToOtherDevice = false;

    public static boolean getVideoPlayingToOtherDevice()
    {
        return m_bVideoPlayingToOtherDevice;
    }

    public static void setVideoPlayingToOtherDevice(
            boolean bVideoPlayingToOtherDevice)
    {
        Util.m_bVideoPlayingToOtherDevice = bVideoPlayingToOtherDevice;
    }

    private static boolean m_bPlayingToOtherDevice = false; // 是否正在推送到其他设备播放
    public static boolean getPlayingToOtherDevice()
    {
        return m_bPlayingToOtherDevice;
    }

    public static void setPlayingToOtherDevice(boolean bPlayingToOtherDevice)
    {
        Util.m_bPlayingToOtherDevice = bPlayingToOtherDevice;
    }

    /**
     * 创建全屏的BitMap
     * 
     * @param mCacheFilePath
     *            图片文件路径
     * @return Bitmap
     */
    public static Bitmap creatBitmapFromFile(String mCacheFilePath)
    {
        // Returns null when the path is empty, the file is missing, decoding fails or memory runs
        // out, so callers must handle null.
        Bitmap mFullScreenBitmap = null;
        
        try {
            if (TextUtils.isEmpty(mCacheFilePath))
            {
                return mFullScreenBitmap;
            }
            File mCacheFile = new File(mCacheFilePath);
            if (!mCacheFile.exists())
            {
                return mFullScreenBitmap;
            }
            // 图片宽高
            int imageWidth = 0;
            int imageHeight = 0;
            int inSampleSize = 1;
            BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
            decodeOpts.inJustDecodeBounds = true;
            decodeOpts.inDensity = DlnaApplication.getContext()
                    .getResources().getDisplayMetrics().densityDpi;

            // The bounds pass returns no bitmap, but it sets outWidth and outHeight; if the file
            // can't be decoded they are -1, the size check below fails and the sample size stays
            // 1.
            BitmapFactory.decodeFile(mCacheFile.getAbsolutePath(), decodeOpts);
            // 获取屏幕的宽.高
            int showScreenHeight = 0;
            int showScreenWidth = 0;
            imageHeight = decodeOpts.outHeight;
            imageWidth = decodeOpts.outWidth;
            showScreenWidth = DlnaApplication.getInstance().screenWidth;
            showScreenHeight = DlnaApplication.getInstance().screenHeight;
            // Example: a 4000x3000 image on a 1080x1920 screen gives hRatio round(1.56)=2 and
            // wRatio round(3.70)=4; the smaller ratio, 2, is used, so the width is still at least
            // screen size, and BitmapFactory may round the value down to a power of two.
            if (imageHeight > showScreenHeight || imageWidth > showScreenWidth)
            {
                final int hRatio = Math.round((float) imageHeight
                        / showScreenHeight);
                final int wRatio = Math.round((float) imageWidth
                        / showScreenWidth);
                inSampleSize = hRatio < wRatio ? hRatio : wRatio;
            }
            decodeOpts.inJustDecodeBounds = false;
            decodeOpts.inSampleSize = inSampleSize; // 屏幕长宽是图片的多少分之一
            // RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888.
            decodeOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            // 获取全屏图片
            mFullScreenBitmap = BitmapFactory.decodeFile(
                    mCacheFile.getAbsolutePath(), decodeOpts);
          
        } catch (OutOfMemoryError e)
        {
            LogUtil.w(TAG, e);
            mFullScreenBitmap = null;
            LogUtil.w(TAG, "BitmapFactory.decodeFile OutOfMemoryError!!!");
        } catch (Exception e)
        {
            LogUtil.e(TAG, " create fuzzy bitmap exception .", e);
        }

        return mFullScreenBitmap;
    }
    /**
     * 创建大图的模糊BitMap
     * 
     * @param mCacheFilePath
     *            图片文件路径
     * @return Bitmap
     */
    public static Bitmap createFuzzyBitmap(String mCacheFilePath)
    {
        // Same null returns as creatBitmapFromFile: empty path, missing file, decode failure or
        // out of memory.
        Bitmap mFuzzyBitmap = null;

        try
        {
            if (TextUtils.isEmpty(mCacheFilePath))
            {
                return mFuzzyBitmap;
            }
            File mCacheFile = new File(mCacheFilePath);
            if (!mCacheFile.exists())
            {
                return mFuzzyBitmap;
            }
            // 生成模糊图片,把大小缩小到屏幕宽高的1/8左右
            int scale = 1;
            // Shifting right by 3 divides by 8, e.g. a 1080x1920 screen gives targets of 135x240.
            int scaleWidth = GlobalVariables.getSCREEN_WIDTH() >> 3;
            int scaleHeight = GlobalVariables.getSCREEN_HEIGHT() >> 3;

            final BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inDensity = DlnaApplication.getContext().getResources().getDisplayMetrics().densityDpi;

            BitmapFactory.decodeFile(mCacheFile.getAbsolutePath(), opts);

            opts.inJustDecodeBounds = false;

            // Doubles the scale while both sides would still reach the target. Example: 4000x3000
            // against 135x240 goes 1, 2, 4, 8, 16 and stops at 16 because 3000/16=187 is below
            // 240, so the image decodes at about 250x187. If the bounds pass failed, outWidth is
            // -1 and the loop never runs.
            while ((opts.outWidth / scale) >= scaleWidth
                    && (opts.outHeight / scale) >= scaleHeight)
            {
                scale *= 2;
            }
            opts.inSampleSize = scale; // 按比例调整尺寸
            // Unlike the full-screen path, this decode keeps an alpha channel.
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

            mFuzzyBitmap = BitmapFactory.decodeFile(
                    mCacheFile.getAbsolutePath(), opts);

        } catch (OutOfMemoryError e)
        {
            LogUtil.w(TAG, e);
            mFuzzyBitmap = null;
            LogUtil.w(TAG, "BitmapFactory.decodeFile OutOfMemoryError!!!");
        } catch (Exception e)
        {
            LogUtil.e(TAG, " create fuzzy bitmap exception .", e);
        }

        return mFuzzyBitmap;
    }
    /**
     * 创建默认图标
     * 
     * @param resID
     *            图标资源ID
     * 
     * @return Bitmap
     */
    public static Bitmap createDefaultThumbnailIcon(int resID, Resources resources)
    {
        // Returns null only on an error or out of memory; decoding uses the resources argument,
        // while inDensity always comes from the application context.
        Bitmap mFuzzyBitmap = null;

        try
        {

            int scale = 1;
            int item_height_and_with = REQUIRED_FUZZY_SIZE;

            final BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inDensity = DlnaApplication.getContext().getResources().getDisplayMetrics().densityDpi;
            BitmapFactory.decodeResource(resources, resID, opts);

            opts.inJustDecodeBounds = false;

            while ((opts.outWidth / scale) >= item_height_and_with
                    && (opts.outHeight / scale) >= item_height_and_with)
            {
                scale *= 2;
            }
            // 计算出的比例未使用，始终按原尺寸解码
            opts.inSampleSize = 1;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

            mFuzzyBitmap = BitmapFactory.decodeResource(resources, resID, opts);

        } catch (OutOfMemoryError e)
        {
            LogUtil.w(TAG, e);
            mFuzzyBitmap = null;
            LogUtil.w(TAG, "BitmapFactory.decodeFile OutOfMemoryError!!!");
        } catch (Exception e)
        {
            LogUtil.e(TAG, " create fuzzy bitmap exception .", e);
        }

        return mFuzzyBitmap;
    }

    /**
     * 创建指定大小的缩略图
     * 
     * @param filePath
     *            文件路径
     * @param width
     *            宽
     * @param height
     *            高
     * @return Bitmap
     */
    public static Bitmap createThumbNailBitmap(final String filePath,
            final int width, final int height)
    {
        // Only the final decode is inside the try block, and only OutOfMemoryError is caught
        // there.
        Bitmap bitmap = null;

        if (TextUtils.isEmpty(filePath))
        {
            return bitmap;
        }
        File cacheFile = new File(filePath);
        if (!cacheFile.exists())
        {
            return bitmap;
        }

        // Options控制选项
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inDensity = DlnaApplication.getContext().getResources().getDisplayMetrics().densityDpi;
        // 只读取图片尺寸，opts统计图片相关参数
        BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), opts);

        opts.inJustDecodeBounds = false;
        // 动态计算生成缩略图的缩放比例
        int scale = 1;
        // The loop stops at the first power of two where one side would fall below the request, so
        // the result can be smaller than asked on that side. Example: 800x600 with a 100x100
        // request goes 1, 2, 4, 8 and stops at 8 because 600/8=75, giving about 100x75.
        while ((opts.outWidth / scale) >= width
                && (opts.outHeight / scale) >= height)
        {
            scale *= 2;
        }
        opts.inSampleSize = scale;

        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        try
        {
            bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), opts);
        } catch (OutOfMemoryError e)
        {
            bitmap = null;
            LogUtil.w(TAG, e);
        }
        return bitmap;
    }

    /**
     * 将一个图片资源按目标密度解码成Bitmap对象
     */
    public static Bitmap createBitmapAccordingToTargetDensity(
            Context context, int resID, int density)
    {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // 设置BitmapFactory.Options#inPurgeable为true，使得系统能够在内存不足的时候自动回收Bitmap占用的存储空间
        opt.inPurgeable = true;
        // 设置BitmapFactory.Options#inDensity为目标密度
        opt.inDensity = density;
        // decodeResource keeps the inDensity set above and, when inTargetDensity is unset, takes
        // the screen dpi as the target, so the bitmap is scaled by screen dpi over density.
        // Example: density 160 on a 480 dpi screen triples each side.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                resID, opt);

        return bitmap;
    }

    public static String makeTimeString(final Context context, final long secs)
    {
        // The short format is used below one hour. Both format resources pick among the five
        // arguments by position.
        final String durationformat = context
                .getString(secs < 3600 ? R.string.durationformatshort
                        : R.string.durationformatlong);

        final Object[] sTimeArgs = new Object[5];
        // Argument order: 0 total hours, 1 total minutes, 2 minutes within the hour, 3 total
        // seconds, 4 seconds within the minute. Example: secs=3725 gives 1, 62, 2, 3725, 5.
        sTimeArgs[0] = secs / 3600;
        sTimeArgs[1] = secs / 60;
        sTimeArgs[2] = (secs / 60) % 60;
        sTimeArgs[3] = secs;
        sTimeArgs[4] = secs % 60;

        final StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        // The default locale decides the digits and separators in the output.
        final Formatter sFormatter = new Formatter(sb, Locale.getDefault());
        String time = sFormatter.format(durationformat, sTimeArgs).toString();
        sFormatter.close();
        return time;
    }

    /**
     * 将时间字符串转化为秒
     * 
     * @param timestr
     * @return long
     */
    public static long timeStr2TimeSecond(String timestr)
    {
        String splitstr = ":";
        // A null or blank string counts as zero seconds.
        if (timestr == null || "".equals(timestr.trim()))
        {
            return 0;
        }
        // 去掉小数部分
        if (timestr.contains("."))
        {
            // Example: "12:03:04.500" becomes "12:03:04"; fractions are dropped, not rounded.
            timestr = timestr.substring(0, timestr.indexOf("."));
        }

        // split drops trailing empty fields, so "12:" yields one field and is read as 12 seconds.
        String[] tempstr = timestr.split(splitstr);
        int arraycount = tempstr.length;
        for (int i = 0; i < arraycount; i++)
        {
            // Fields that findFirstNotOf rejects with -1 against "0", or then against "-", are
            // cleared. Any blank field, as in "12::05", is then set to "0" so it parses as zero;
            // other text that is not a number still makes Integer.valueOf throw
            // NumberFormatException.
            int pos1 = StringUtil.findFirstNotOf(tempstr[i], "0");
            if (pos1 == -1)
            {
                tempstr[i] = "";
            }
            if (!"".equals(tempstr[i].trim()))
            {
                int pos2 = StringUtil.findFirstNotOf(tempstr[i], "-");
                if (pos2 == -1)
                {
                    tempstr[i] = "";
                }
            }
            if ("".equals(tempstr[i].trim()))
            {
                tempstr[i] = "0";
            }
        }
        // 转化为秒
        int second = 0;
        // Only the last three fields are used. Example: "1:02:03" gives 3 + 2*60 + 1*3600 = 3723,
        // and "9:1:02:03" gives the same because the leading field is ignored.
        if (arraycount > 2)
        {
            second = Integer.valueOf(tempstr[arraycount - 1])
                    + Integer.valueOf(tempstr[arraycount - 1 - 1]) * 60
                    + Integer.valueOf(tempstr[arraycount - 1 - 1 - 1]) * 60
                    * 60;
        } else if (arraycount == 2)
        {
            second = Integer.valueOf(tempstr[arraycount - 1])
                    + Integer.valueOf(tempstr[arraycount - 1 - 1]) * 60;
        } else if (arraycount == 1)
        {
            second = Integer.valueOf(tempstr[arraycount - 1]);
        }
        return (long) second;
    }

    /**
     * 
     * 将ms格式化成string形式
     * 
     * @param ms
     * @return
     */
    @SuppressLint("DefaultLocale")
    public static String timeMs2TimeStr(int ms)
    {
        // Example: ms=3723500 gives second 3723, h=1, m=2, s=3 and returns "01:02:03.000";
        // milliseconds are always written as .000, and hours above 99 take more digits.
        int second = ms / 1000;
        int h = second / 3600;
        int m = (second % 3600) / 60;
        int s = (second % 3600) % 60;
        String str = String.format("%02d:%02d:%02d.000", h, m, s);
        return str;
    }

    public static String getDeviceName(String mDeviceType)
    {
        // "DMS" and "DMR" both read the same "device_name" preference and differ only in the
        // fallback prefix. Any other type, or any Throwable raised while reading, returns the
        // literal "unknown_device_type".
        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(DlnaApplication.getContext());
        String deviceName;
        String phoneDevName = "";
        try
        {
            if ("DMS".equals(mDeviceType))
            {
                deviceName = mSharedPreferences.getString("device_name", "");
                phoneDevName = DlnaApplication.getContext().getResources().getString(R.string.default_server_name_prefix);
            } else if ("DMR".equals(mDeviceType))
            {
                deviceName = mSharedPreferences.getString("device_name", "");
                phoneDevName = DlnaApplication.getContext().getResources().getString(R.string.default_player_name_prefix);
            } else
            {
                deviceName = "unknown_device_type";
                phoneDevName = "";
            }
        } catch (Throwable e)
        {
            deviceName = "unknown_device_type";
        }
        // An empty preference falls back to the phone model. The prefix resource is returned only
        // when Build.MODEL is null, and then it is returned on its own, not joined to a model
        // name.
        if ("".equals(deviceName))
        {
            // 未设置设备名时使用手机型号，取不到时使用默认前缀
            String modelName = Build.MODEL;
            if (modelName == null)
            {
                modelName = phoneDevName;
            }
            return modelName;
        }
        return deviceName;
    }

    public static void startDLNAServer()
    {
        // With no IP there is a single retry after 3000 ms. new Handler() binds to the calling
        // thread's Looper, so this must run on a thread that has one.
        String localip = WifiStateManager.getInstance().getIPAddress();
        // 无法获取ip
        if (TextUtils.isEmpty(localip))
        {
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    LogUtil.d(TAG, "不能够获取IP，延时直接调用startDLNAService");
                    // The delayed retry checks only that Wi-Fi is connected, not that an address
                    // is now available, and records whatever getIPAddress returns as the last IP
                    // before starting. If Wi-Fi is still down, nothing else is scheduled.
                    if (WifiStateManager.getInstance().isWifiConnected())
                    {
                        WifiStateManager.getInstance().setLastIP(WifiStateManager.getInstance().getIPAddress());
                        DLNAServiceManager.startDLNAService(true);
                        }
                    }
                }, 3000);
        } else
        {
            LogUtil.d(TAG, "能够获取IP,非M886，U8860，直接调用startDLNAService");
            // The last IP is recorded before the service starts, in the same order as the delayed
            // path.
            WifiStateManager.getInstance().setLastIP(localip);
            DLNAServiceManager.startDLNAService(true);
        }
    }

    public static boolean isLocalPlay(PlayListItemInfo currendItem)
    {
        // An item is played locally when it, its node or the node's metadata is missing; an item
        // with metadata is treated as played elsewhere.
        if (currendItem == null || currendItem.getItemNode() == null
                || currendItem.getItemNode().getMetaData() == null)
        {
            return true;
        }
        else
        {
            return false;
        } 
    }

    public static float getScale(Matrix matrix)
    {
        // getValues copies the nine entries in row-major order. MSCALE_X is only the horizontal
        // scale, and under rotation this entry also holds a cosine term.
        float[] mMatrixValues = new float[9];
        matrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    public static float getX(Matrix matrix)
    {
        // MTRANS_X is the horizontal translation of the matrix.
        float[] mMatrixValues = new float[9];
        matrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MTRANS_X];
    }

    public static float getY(Matrix matrix)
    {
        // MTRANS_Y is the vertical translation of the matrix.
        float[] mMatrixValues = new float[9];
        matrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MTRANS_Y];
    }

    /**
     * 
     * 两个日期的比较
     * 
     * @param dateTime1
     * @param dateTime2
     * @param formatType
     * @return dateTime1的年份不大于dateTime2的年份时为true，解析失败或大于时为false
     */
    private static boolean formatDateComparison(String dateTime1,
            String dateTime2, String formatType)
    {

        boolean compareResult = true;
        // A fixed locale keeps parsing independent of the device language.
        SimpleDateFormat sdf = new SimpleDateFormat(formatType, Locale.CHINA);
        Date date1 = null;
        Date date2 = null;
        try
        {
            date1 = sdf.parse(dateTime1);
            date2 = sdf.parse(dateTime2);

        } catch (ParseException e)
        {
            LogUtil.e("formatDateComparison", e.toString());
        }
        // getYear returns the year minus 1900 for both dates, so the comparison still orders years
        // correctly.
        if (date1 == null || date2 == null || date1.getYear() > date2.getYear())
        {
            compareResult = false;
        }
        return compareResult;
    }

    public static boolean isSecretDate(String timeInfo, String currentPhotoType)
    {
        boolean result = true;
        // currentPhotoType is checked only for being empty and plays no other part in the result.
        if (TextUtils.isEmpty(timeInfo) || TextUtils.isEmpty(currentPhotoType))
        {
            result = false;
        } else
        {
            String formatType = "yyyy";
            String formatDate = "1970";
            // Example: "2012-05-06" becomes "2012". A leading dash, as in "-05", leaves an empty
            // year that fails to parse and gives false.
            if (timeInfo.contains("-"))
            {
                String[] splitInfo = timeInfo.split("-");
                timeInfo = splitInfo[0];
            }

            LogUtil.d("isSecretDate", "isSecretDate  timeInfo=" + timeInfo
                    + ",formatDate=" + formatDate + ",formatType=" + formatType);
            // True when the parsed year is 1970 or earlier. Example: "1970-01-01" gives true and
            // "2012-05-06" gives false.
            if (formatDateComparison(timeInfo, formatDate, formatType))
            {
                result = true;
            } else
            {
                result = false;
            }
        }
        return result;
    }
    
    /**
     * 计算字符串的MD5值，以36进制字符串返回
     * 
     * @param str
     * @return
     */
    public static String getMD5ByStr(String str)
    {

        // getBytes uses the platform default charset, which is UTF-8 on Android.
        byte[] md5 = getMD5ByByte(str.getBytes());

        // BigInteger reads the digest as a signed two's-complement number. abs drops the sign and
        // leading zero bytes vanish, so the output length varies.
        BigInteger bi = new BigInteger(md5);
        bi = bi.abs();

        return bi.toString(RADIX);
    }

    public static byte[] getMD5ByByte(byte[] data)
    {
        // Returns null only if MessageDigest has no MD5 provider; the exception is printed, not
        // thrown.
        byte[] md = null;
        try
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data);
            md = md5.digest();
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        return md;
    }
}
