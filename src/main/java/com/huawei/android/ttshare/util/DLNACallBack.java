/*
 * Makes downscaled copies of photos in a hidden .tmp folder next to each original, hands out their
 * paths, and deletes each copy a while after it is closed. doPhotoCompress builds a copy once and
 * returns its path. doWebServerOpenPhoto returns the copy if it exists and otherwise the original.
 * doCompressedPhotoClosed schedules the copy's deletion on a main-thread Handler, and one shared
 * instance comes from getInstance.
 */
package com.huawei.android.ttshare.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;

/**
 * 服务器缩略图处理
 */
public class DLNACallBack {

    private static final String TAG = "IShare.DLNA.DLNACallBack";

    private static final int COMPRESS_IMAGE_WIDTH = 1280;

    private static final int COMPRESS_IMAGE_HEIGHT = 720;

    private static final int DELETE_THUMB_FILE = 1;
    /**
     * A closed copy stays on disk for 10 seconds (10 * 1000 ms) after its last close.
     */
    private static final long TIME_THUMB_REMAIN = 10 * 1000;
    private static DLNACallBack instance;

    /**
     * Bound to the main Looper, so deletions run on the main thread whatever thread closes the
     * photo; a file that is already gone is skipped.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case DELETE_THUMB_FILE: {
                    String fileName = msg.obj.toString();
                    File file = new File(fileName);
                    if (file.exists()) {
                        boolean result = file.delete();
                        if (!result) {
                            LogUtil.e(TAG, file.getPath() + " is delete failed!");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized DLNACallBack getInstance() {
        if (instance == null) {
            instance = new DLNACallBack();
        }

        return instance;
    }

    /**
     * 图片压缩接口
     * @param uri 原图片uri地址
     * @return 压缩图片uri地址
     */
    public synchronized String doPhotoCompress(String uri) {
        // The method is synchronized, so two calls for the same photo run one after the other and
        // the second finds the copy already made.
        if (!TextUtils.isEmpty(uri)) {
            int start = uri.lastIndexOf("/");
            if (start > 0) {
                // For example, /sdcard/DCIM/a.jpg has its last slash at index 12 and maps to
                // /sdcard/DCIM/.tmp/a.jpg. A path with no slash, or with only a leading one, gives
                // start -1 or 0 and falls through to an empty string.
                String tempUri = uri.substring(0, start) + "/.tmp" + uri.substring(start);

                LogUtil.d(TAG, "tempUri-----$" + tempUri);
                File file = new File(tempUri);
                if (file.exists()) {
                    return tempUri;
                } else {
                    try {
                        file = new File(tempUri);
                        // mkdirs also returns false when the folder already exists, so the logged
                        // failure is not final; the exists check below decides.
                        boolean result = file.getParentFile().mkdirs();
                        if (!result) {
                            LogUtil.e(TAG, file.getParentFile().getPath() + " is mkdir failed!");
                        }

                        if (file.getParentFile().exists()) {
                            Bitmap finallyBitmap = BitmapUtils.getMatrixBitmap(uri, COMPRESS_IMAGE_WIDTH,
                                    COMPRESS_IMAGE_HEIGHT);
                            boolean bSave = false;
                            if (finallyBitmap != null) {
                                bSave = BitmapUtils.saveBitmap(finallyBitmap, tempUri);
                            }
                            // If decoding or saving fails, the original path is returned instead
                            // of the copy.
                            if (!bSave) {
                                tempUri = uri;
                            }

                            SystemClock.sleep(50);
                            if (finallyBitmap != null && !finallyBitmap.isRecycled()) {
                                finallyBitmap.recycle();
                            }

                            return tempUri;
                        } else {
                            return uri;
                        }
                    } catch (Throwable e) {
                        LogUtil.w(TAG, "Throwable-----" + e);
                        return uri;
                    }
                }
            }
        }

        return "";
    }

    /**
     * 图片打开接口
     * @param uri 原图片uri地址
     * @return 压缩图片uri地址
     */
    public String doWebServerOpenPhoto(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            int start = uri.lastIndexOf("/");
            if (start > 0) {
                String tempUri = uri.substring(0, start) + "/.tmp" + uri.substring(start);
                File file = new File(tempUri);
                if (file.exists()) {
                    LogUtil.d(TAG, "tempUri-----$" + tempUri);
                    return tempUri;
                } else {
                    return uri;
                }
            }
        }

        return "";
    }

    /**
     * 压缩图片关闭接口
     * @param uri 压缩图片uri地址
     * @return int
     */
    public int doCompressedPhotoClosed(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            File file = new File(uri);
            if (file.exists()) {
                Message msg = mHandler.obtainMessage(DELETE_THUMB_FILE, uri);
                // The new message is not queued yet, so this removes only an earlier pending
                // delete, pushing deletion to 10 seconds after the last close. removeMessages
                // matches obj by reference, so only a message holding the same String object is
                // removed.
                mHandler.removeMessages(DELETE_THUMB_FILE, uri);
                mHandler.sendMessageDelayed(msg, TIME_THUMB_REMAIN);
            }
        }

        return 0;
    }

}
