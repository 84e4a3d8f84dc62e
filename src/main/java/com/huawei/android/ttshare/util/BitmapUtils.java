/*
 * Decodes image files into bitmaps scaled to fit a requested size and turned upright by their EXIF
 * orientation, and saves bitmaps as JPEG files. getMatrixBitmap reads only the image bounds first,
 * picks an integer sample size with calculateInSampleSize, decodes, then builds one matrix from
 * calculateScaledRate and readPictureDegree to scale and rotate the result. For 90 and 270 degree
 * images the requested width and height are swapped, because the stored pixels lie sideways to how
 * they are shown. Errors are logged and reported as null or false.
 */
package com.huawei.android.ttshare.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.huawei.android.ttshare.app.DlnaApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap相关设置
 */
public class BitmapUtils {
    private static final String TAG = "IShare.BitmapUtils";
    
    /**
     * Bitmap相关设置
     * @param path 图片路径
     * @param width 缩放后宽度
     * @param height 缩放后高度
     * @return 设置后的bitmap
     */
    public static Bitmap getMatrixBitmap(String path, int width, int height) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDensity = DlnaApplication.getContext().getResources().getDisplayMetrics().densityDpi;
            LogUtil.d(TAG,"options.inDensity-----" + options.inDensity);
            // With inJustDecodeBounds set, this call only fills outWidth and outHeight; a negative
            // value means the file could not be decoded, which returns null below.
            BitmapFactory.decodeFile(path, options);
            // get the width & height of the bitmap
            if ((options.outWidth < 0) || (options.outHeight < 0)) {
                return null;
            } else {
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                options.inInputShareable = true;
                int degrees = readPictureDegree(path);
                if (degrees == 90 || degrees == 270) {
                    // The stored image is sideways for these angles, so the requested height is
                    // compared with the raw width and the requested width with the raw height.
                    options.inSampleSize = BitmapUtils.calculateInSampleSize(options, height,
                            width);    
                } else {
                    options.inSampleSize = BitmapUtils.calculateInSampleSize(options, width,
                            height);
                }
                // After this sampled decode, outWidth and outHeight hold the reduced size, which
                // the scale rate and createBitmap below rely on.
                bitmap = BitmapFactory.decodeFile(path, options);
                if (bitmap == null) {
                    return null;
                }
                float scaleSize = (degrees == 90 || degrees == 270)
                        ? calculateScaledRate(options.outWidth, options.outHeight, height, width)
                        : calculateScaledRate(options.outWidth, options.outHeight, width, height);
                // No rotation and a scale snapped to 1 means the sampled bitmap already fits, so
                // it is returned without a copy.
                if (degrees == 0 && scaleSize == 1.0f) {
                    LogUtil.d(TAG,"----->src bitmap");
                    return bitmap;
                } else {
                    Matrix matrix = new Matrix();
                    if (degrees > 0) {
                        matrix.setRotate(degrees);
                    }
                    if (scaleSize != 1.0f) {
                        matrix.preScale(scaleSize, scaleSize);
                    }
                    LogUtil.d(TAG,"----->(" + scaleSize + ", " + scaleSize + ", "
                            + degrees + ")" + "(0, 0, " + options.outWidth + ", "
                            + options.outHeight + ")");
                    Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth,
                            options.outHeight, matrix, true);
                    // createBitmap can hand back its source, so the source is recycled only when a
                    // separate bitmap was produced.
                    if (!bitmap.isRecycled() && newBitmap != bitmap) {
                        bitmap.recycle();
                    }
                    bitmap = newBitmap;
                }
            }
        } catch (Exception e) {
            // Any exception while decoding or transforming ends the same way as an unreadable
            // file: logged, then null.
            LogUtil.w(TAG, e);
            return null;
        }

        return bitmap;
    }

    /**
     * 获得图片的放置角度
     * @param filePath 文件路径
     * @return 角度
     */
    public static int readPictureDegree(String filePath) {
        int degree = 0;
        // Only paths ending in lowercase .jpg are read for EXIF data; other paths, read errors and
        // mirrored or transposed orientations all give 0.
        if (filePath.endsWith(".jpg")) {
            try {
                ExifInterface exifInterface = new ExifInterface(filePath);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
                }
            } catch (Exception e) {
                LogUtil.w(TAG, e);
            }
        }
        return degree;
    }

    /**
     * 缩放大小
     * @param options 缩放参数
     * @param reqWidth 指定宽度
     * @param reqHeight 指定高度
     * @return 缩放大小
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) { // 缩放比例或者缩放倍数。
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Returns 1 when the image already fits both ways; otherwise the smaller rounded ratio,
        // e.g. 4000x3000 into 1000x1000 gives 3 and 4, so 3.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float)height / (float)reqHeight);
            final int widthRatio = Math.round((float)width / (float)reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Returns the uniform factor that fits the bitmap inside the request, e.g. 800x600 into
     * 1000x1000 gives min(1.25, 1.67) = 1.25; factors within 0.01 of 1 become exactly 1 so near
     * fits skip the matrix copy.
     */
    private static float calculateScaledRate(int bitmapWidth, int bitmapHeight, int reqWidth,
            int reqHeight) {
        // 缩放比例或者缩放倍数。
        final float wRatio = (float)reqWidth / (float)bitmapWidth;
        final float hRatio = (float)reqHeight / (float)bitmapHeight;
        final float scale = Math.min(wRatio, hRatio);
        final float defValue = 0.01f;
        if (Math.abs(scale - 1) > defValue) {
            return scale;
        }
        return 1;
    }

    /**
     * 保存Bitmap
     * @param bitmap Bitmap
     * @param pathName 保存路径
     * @return 是否成功
     */
    public static boolean saveBitmap(Bitmap bitmap, String pathName) {
        File f = new File(pathName);
        FileOutputStream fOut = null;
        try {
            // An existing file is deleted and recreated, otherwise parent directories are made;
            // failures here are only logged, so the write decides the result.
            if (f.exists()) {
                if (!f.delete()) {
                    LogUtil.e(TAG, f.getPath() + " is delete failed!");
                }
            } else {
                if (!f.getParentFile().mkdirs()) {
                    LogUtil.e(TAG, f.getParentFile().getPath() + " is mkdir failed!");
                }
            }
            if (!f.createNewFile()) {
                LogUtil.e(TAG, f.getPath() + " is create failed!");
            }
            fOut = new FileOutputStream(f);
            // Success is reported once compress and flush return without throwing.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            return true;
        } catch (Exception e) {
            LogUtil.w(TAG, e);
        } finally {
            // The stream is closed on both paths; a close error is logged without changing the
            // returned value.
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException exception) {
                    LogUtil.w(TAG, "" + exception);
                }
            }
        }

        return false;
    }
}
