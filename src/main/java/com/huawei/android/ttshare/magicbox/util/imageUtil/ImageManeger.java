/*
 * Resolves a URL to a Bitmap through three tiers: the memory cache when enabled, the file cache,
 * then an HTTP download scaled toward a 1080-pixel side and stored in both caches. Bitmaps for
 * URLs ending in .jpg are then rotated by the requested degree. A download is requested twice,
 * once to read only the image bounds and once to decode. An out-of-memory decode is retried with a
 * doubled sample size up to a fixed count. A static helper percent-encodes the path after "/sd".
 */
package com.huawei.android.ttshare.magicbox.util.imageUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.huawei.android.ttshare.magicbox.util.imageUtil.cache.ImageFileCache;
import com.huawei.android.ttshare.magicbox.util.imageUtil.cache.ImageMemCache;
import com.huawei.android.ttshare.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ImageManeger {
    private ImageMemCache mMemCache;

    private ImageFileCache mFileCache;

    /**
     * Set by ImageLoad per request and read in getBitmap on the background thread; false skips
     * only the memory lookup, as results are still added to memory.
     */
    private boolean mUseSoftCache = true;

    public ImageManeger(Context context) {
        mFileCache = new ImageFileCache(context);
        mMemCache = new ImageMemCache(context);
    }

    public Bitmap getBitmap(String url, int degree) {
        Bitmap bitmap = null;
        if (mUseSoftCache) {
            bitmap = mMemCache.getBitmapFromCache(url);
        }
        // A file-cache hit is copied into memory, a network result is written to both caches, and
        // a null download is cached nowhere.
        if (null == bitmap) {
            bitmap = mFileCache.getSDcardImage(url);
            if (bitmap == null) {
                bitmap = getBitMapFromUrl(url);
                if (null != bitmap) {
                    mFileCache.saveBitmap(bitmap, url);
                    mMemCache.addToCache(url, bitmap);
                }
            } else {
                mMemCache.addToCache(url, bitmap);
            }
        }
        // 如果系统获取的是照片
        if (url.substring(url.length() - 4).equalsIgnoreCase(".jpg")) {
            if (bitmap != null) {
                bitmap = getPhotoMatrix(bitmap, degree);
            }
        }

        return bitmap;
    }

    /*
     * 对照片进行矩阵处理
     */
    private Bitmap getPhotoMatrix(Bitmap bitmap, int degree) {
        // Rotates about the center; for 90 or 270 degrees the new bitmap has width and height
        // swapped, and 0 returns the input unchanged.
        if (degree != 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, false);
        }
        return bitmap;
    }

    public Bitmap getBitMapFromUrl(String url) {
        InputStream is = null;
        Bitmap bitmap = null;
        final int IMAGE_MAX_SIZE = 1080;
        BitmapFactory.Options opt = null;

        try {
            URL uploadURL = new URL(url);
            HttpURLConnection urlConnect = (HttpURLConnection) uploadURL.openConnection();
            urlConnect.setDoInput(true);
            // Both requests here, and each retry, use POST with a 30 s connect and 45 s read
            // timeout.
            urlConnect.setRequestMethod("POST");
            urlConnect.setConnectTimeout(30000);
            urlConnect.setReadTimeout(45000);
            urlConnect.connect();
            opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            is = urlConnect.getInputStream();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and the returned
            // bitmap is null.
            bitmap = BitmapFactory.decodeStream(is, null, opt);
            int wRatio = 1;
            int hRatio = 1;
            int ratio = 1;

            // The sample size is the larger integer quotient of a side over 1080; e.g. 4000x3000
            // gives 3000 / 1080 = 2 and 4000 / 1080 = 3, so ratio 3 and a decode of about
            // 1333x1000. A longest side of 1081 to 2159 still gives 1.
            if (opt.outHeight > IMAGE_MAX_SIZE || opt.outWidth > IMAGE_MAX_SIZE) {
                wRatio = opt.outHeight / IMAGE_MAX_SIZE;
                hRatio = opt.outWidth / IMAGE_MAX_SIZE;
                if (wRatio > hRatio) {
                    ratio = wRatio;
                } else {
                    ratio = hRatio;
                }
                opt.inSampleSize = ratio;
            } else {
                opt.inSampleSize = 1; // / Not use subtamp
            }
            LogUtil.d("image", "opt.inSampleSize = " + opt.inSampleSize);
            is.close();

            // The bounds pass consumed the first stream, so a second connection is opened for the
            // real decode.
            urlConnect = (HttpURLConnection) uploadURL.openConnection();
            urlConnect.setDoInput(true);
            urlConnect.setRequestMethod("POST");
            urlConnect.setConnectTimeout(30000);
            urlConnect.setReadTimeout(45000);
            urlConnect.connect();
            is = urlConnect.getInputStream();
            // RGB_565 uses two bytes per pixel, half of ARGB_8888, and drops alpha.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inJustDecodeBounds = false;
            // On older Android versions inPurgeable lets the system reclaim pixel memory; newer
            // versions ignore it.
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            LogUtil.d("image", "opt.inSampleSize = " + opt.inSampleSize);
            bitmap = BitmapFactory.decodeStream(is, null, opt);
        } catch (OutOfMemoryError e) {
            // After an OutOfMemoryError the decode is retried at a coarser sample size, each time
            // from a new request, as the failed decode has used up the stream. If every attempt
            // fails, null is returned.
            bitmap = tryAgain(1, opt, url);
            e.printStackTrace();
        } catch (Exception e) {
            // Any other failure, such as a network or URL error, leaves bitmap null, since the
            // bounds pass never returns a bitmap.
            e.printStackTrace();
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return bitmap;
    }

    /**
     * Each call doubles inSampleSize before decoding, so after a failed full decode at 3 the
     * retries use 6, 12, 24 and 48. Starting from 1, times becomes 2, 3, 4 and 5, and recursion
     * stops once it reaches RETRYTIMES, for four attempts in all. opt is shared, so the doubled
     * size persists across attempts.
     */
    private Bitmap tryAgain(int times, BitmapFactory.Options opt, String url) {
        opt.inSampleSize = opt.inSampleSize * 2;
        times += 1;
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            HttpURLConnection urlConnect = (HttpURLConnection) new URL(url).openConnection();
            urlConnect.setDoInput(true);
            urlConnect.setRequestMethod("POST");
            urlConnect.setConnectTimeout(30000);
            urlConnect.setReadTimeout(45000);
            urlConnect.connect();
            is = urlConnect.getInputStream();
            bitmap = BitmapFactory.decodeStream(is, null, opt);
        } catch (OutOfMemoryError e) {
            if (times < RETRYTIMES) {
                bitmap = tryAgain(times, opt, url);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return bitmap;
    }

    public static String getEncodeUrl(String sourcestr) {
        int index = sourcestr.indexOf("/sd");
        if (-1 == index) {
            return "";
        }
        String urlPrefix = sourcestr.substring(0, index);
        String urlEncode = sourcestr.substring(index + 1, sourcestr.length());
        String[] encodeArray = urlEncode.split("/");

        String requestUrl2 = "";
        StringBuffer requestUrl = new StringBuffer(urlPrefix);
        try {
            // URLEncoder.encode 把字符串编码为 application/x-www-form-urlencoded 字符串
            for (String segment : encodeArray) {
                requestUrl.append("/");
                requestUrl2 = URLEncoder.encode(segment, "UTF-8");
                requestUrl.append(requestUrl2);

            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        return requestUrl.toString().replace("+", "%20");
    }

    /**
     * Retry limit for tryAgain: a retry starts only while the incremented count is below it.
     */
    private static final int RETRYTIMES = 5;

    public void setUseSoftCache(boolean isSoftCached) {
        mUseSoftCache = isSoftCached;
    }

}
