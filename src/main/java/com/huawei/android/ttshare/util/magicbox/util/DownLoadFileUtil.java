/*
 * Downloads a list of files over HTTP into a local directory on a background thread, then reports
 * the updated list through a callback. Callers set the list, the directory and the callback, then
 * call startDownLoad, which runs downLoadFiles on a new thread. closeDownLoadThread clears a
 * shared run flag that both the per-file loop and the read loop check. For each entry, the file
 * name field holds a URL: getFileSize probes its length, the path after the first "/sd" is
 * re-encoded, and the body is streamed into a file of the same name. Progress fields are written
 * by the worker thread and read through the getters.
 */
package com.huawei.android.ttshare.util.magicbox.util;

import android.os.Environment;

import com.huawei.android.ttshare.util.FileInfo;
import com.huawei.android.ttshare.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class DownLoadFileUtil {
    private static final String TAG = "DownLoadFileUtil";
    /**
     * The list is shared with the caller, and per-entry states are written into its FileInfo
     * objects.
     */
    private ArrayList<FileInfo> mFileInfoList;
    /**
     * Index of the entry being processed; the worker writes it while the getters read it.
     */
    private int mDownLoadIndex;
    private int mDownLoadListCount;
    /**
     * Bytes per millisecond for the last chunk, timed around the file write only; it stays
     * unchanged when a write takes under 1 ms.
     */
    private int mDownLoadSpeed;
    /**
     * Whole percent of the current file, 0 to 100, reset to 0 at the start of each transfer.
     */
    private long mDownLoadPercent;
    private Thread mDownLoadThread;
    /**
     * Read timeout in milliseconds, used by both the size probe and the download.
     */
    private final int READTIMEOUT = 10000;
    private DownLoadCallback mDownLoadCallback;
    private String mDownLoadDirPath = null;
    /**
     * Run flag set by startDownLoad and cleared by closeDownLoadThread; the loops stop at their
     * next check, not in the middle of a read.
     */
    private boolean mCanRun = false;
    private Runnable task;

    public interface DownLoadCallback {
        void onDownLoadFinish(ArrayList<FileInfo> list);
    }

    public DownLoadFileUtil(){

    }

    /**
     * Null is accepted and counts as zero entries; the count is captured here, so later changes to
     * the list's size are not seen by downLoadFiles.
     */
    public void setDownLoadList(ArrayList<FileInfo> list) {
        mFileInfoList = list;
        if (mFileInfoList != null) {
            mDownLoadListCount = mFileInfoList.size();
        } else {
            mDownLoadListCount = 0;
        }
        mDownLoadIndex = 0;
    }

    public void setDownLoadDirPath(String path) {
        mDownLoadDirPath = path;
    }

    public void addDownLoadList() {

    }

    public int getDownLoadListIndex() {
        return mDownLoadIndex;
    }

    public int getDownLoadSpeed() {
        return mDownLoadSpeed;
    }

    public long getDownLoadPercent() {
        return mDownLoadPercent;
    }

    /**
     * Returns null when no list is set, when the list is empty, or when the index has run past the
     * end.
     */
    public FileInfo getDownLoadFileInfo() {
        FileInfo fi = null;
        if (mFileInfoList != null) {
            int count = mFileInfoList.size();
            if (count <= 0 || mDownLoadIndex >= count) {
                return null;
            }
            fi = mFileInfoList.get(mDownLoadIndex);
        }
        return fi;
    }

    /**
     * setCallBack, setDownLoadList and setDownLoadDirPath must be called first, because the worker
     * calls the callback when it finishes and makedirs builds a File from the directory path.
     */
    public void startDownLoad() {
        task = new Runnable() {
            @Override
            public void run() {
                LogUtil.d("backup", "DownLoadFileUtil.....startDownLoad....run()....");
                downLoadFiles();
            }
        };
        mDownLoadThread = new Thread(task);
        // The flag is set before start so that the worker's first loop check sees true.
        mCanRun = true;
        mDownLoadThread.start();
    }

    /**
     * Runs on the caller's thread if called directly; the callback gets null when external storage
     * is not mounted, and the list otherwise, including after a stop.
     */
    public void downLoadFiles() {
        String fileURL;
        FileInfo fi = null;
        String fileName = null;
        long fileLength = 0l;
        long dnSize = 0l;
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            LogUtil.d("backup", "DownLoadFileUtil.....there is no sdcard.....");
            mDownLoadCallback.onDownLoadFinish(null);
            return;
        } else {
            LogUtil.d("backup", "DownLoadFileUtil.....downLoadFiles().....mDownLoadDirPath : "
                + mDownLoadDirPath);
        }
        makedirs(mDownLoadDirPath);
        for (int i = 0; i < mDownLoadListCount && mCanRun; ++i) {
            LogUtil.d("backup", "DownLoadFileUtil.....downLoadFiles().....");
            mDownLoadIndex = i;
            fi = mFileInfoList.get(i);
            HttpURLConnection conn = null;
            InputStream is = null;
            RandomAccessFile raf = null;
            fileURL = fi.getFileName();
            LogUtil.d("backup", "DownLoadFileUtil.....downLoadFiles().....file url : " + fileURL);
            dnSize = 0l;
            /*file name is null*/
            if (fileURL == null) {
                // State 7 is the value each skip path in this loop sets on the entry.
                mFileInfoList.get(mDownLoadIndex).setState(7);
                continue;
            } else {
                // The local file name is the text after the last slash, taken before any encoding;
                // a URL with no slash, or one ending in a slash, is skipped.
                int index = fileURL.lastIndexOf('/');
                /*file name is null*/
                if (-1 == index) {
                    mFileInfoList.get(mDownLoadIndex).setState(7);
                    continue;
                }
                if (index == fileURL.length() - 1) {
                    mFileInfoList.get(mDownLoadIndex).setState(7);
                    continue;
                } else {
                    fileName = fileURL.substring(index + 1);
                }
            }

            // A failed probe returns -1 and the entry is skipped; the probe is a separate request
            // made before the download.
            fileLength = getFileSize(fileURL);

            /*get fileLength failed*/
            if (-1l == fileLength) {
                mFileInfoList.get(mDownLoadIndex).setState(7);
                continue;
            }

            // Only URLs containing "/sd" can be rebuilt; the text before it (scheme and host) is
            // kept raw, and each segment after it is percent-encoded.
            int index = fileURL.indexOf("/sd");
            if (-1 == index) {
                LogUtil.d("backup", "DownLoadFileUtil.....downLoadFiles().....file url is error...");
                mFileInfoList.get(mDownLoadIndex).setState(7);
                continue;
            }

            String str1 = fileURL.substring(0, index);
            String str2 = fileURL.substring(index + 1, fileURL.length());
            String[] str3 = str2.split("/");
            StringBuilder sb = new StringBuilder();
            sb.append(str1);
            try {
                for (String element : str3) {
                    sb.append("/");
                    sb.append(URLEncoder.encode(element, "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                LogUtil.d("backup",
                    "DownLoadFileUtil.....downLoadFiles()...UnsupportedEncodingException.....");
                mFileInfoList.get(mDownLoadIndex).setState(7);
                continue;
            }
            String urlSB = sb.toString();
            urlSB = urlSB.replace("+", "%20");
            /*Read file data*/
            LogUtil.d("backup", "DownLoadFileUtil.....downLoadFiles().....start try download.....");
            try {
                URL url = new URL(urlSB);
                conn = (HttpURLConnection)url.openConnection();

                /*replace any existing file with the same name in the download directory*/
                LogUtil.d("backup", "........write file == " + mDownLoadDirPath + File.separator
                    + fileName);
                // RandomAccessFile in "rw" mode does not truncate, so without this delete an
                // older, longer file would keep its trailing bytes.
                removeExistFile(mDownLoadDirPath + File.separator + fileName);
                raf = new RandomAccessFile(mDownLoadDirPath + File.separator + fileName, "rw");
                conn.setRequestProperty("User-Agent", "Internet Explorer");
                conn.setReadTimeout(READTIMEOUT);
                // dnSize is 0 here, so the range asks for the whole file from the first byte.
                String sProperty = "bytes=" + dnSize + "-";
                conn.setRequestProperty("RANGE", sProperty);
                is = conn.getInputStream();
                int nLenPro = 0;

                byte[] b = new byte[8192];
                mDownLoadPercent = 0l;
                // Clearing the run flag ends the read after the current chunk; the entry then
                // keeps its previous state and the partial file stays on disk.
                while (mCanRun && (nLenPro = is.read(b)) != -1) {
                    Long startTime = System.currentTimeMillis();
                    raf.write(b, 0, nLenPro);
                    int usedTimes = (int)(Long.valueOf(System.currentTimeMillis()) - startTime);
                    dnSize += nLenPro;
                    // Example: a fileLength of 200000 and a dnSize of 50000 give 50000 * 100 /
                    // 200000 = 25.
                    mDownLoadPercent = dnSize * 100 / fileLength;
                    if (usedTimes != 0) {
                        // Example: 8192 bytes written in 2 ms give 4096.
                        mDownLoadSpeed = nLenPro / usedTimes;
                    }
                }
                // Only a transfer that reached the end of the stream without a stop is marked
                // state 6 and set to 100 percent.
                if (mCanRun) {
                    mDownLoadPercent = 100l;
                    mFileInfoList.get(mDownLoadIndex).setState(6);
                    LogUtil.d("backup",
                        "DownLoadFileUtil.....downLoadFiles().....success.....");
                }
                is.close();
                is = null;
                raf.close();
                raf = null;
            } catch (FileNotFoundException e) {
                LogUtil.d("backup",
                    "DownLoadFileUtil.....downLoadFiles().....catch FileNotFoundException.....");
                mFileInfoList.get(mDownLoadIndex).setState(6);
                e.printStackTrace();
            } catch (Exception e) {
                LogUtil.d("backup",
                    "DownLoadFileUtil.....downLoadFiles().....catch exception.....");
                mFileInfoList.get(mDownLoadIndex).setState(7);
                e.printStackTrace();
            } finally {
                // Closes whatever the try block left open and disconnects, so each file uses its
                // own connection.
                try {
                    if (null != is) {
                        is.close();
                    }
                    if (null != raf) {
                        raf.close();
                    }
                    if (null != conn) {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mDownLoadIndex++;
        }
        LogUtil.d("backup", "DownLoadFileUtil.....downLoad end..........");
        mDownLoadCallback.onDownLoadFinish(mFileInfoList);
    }

    /**
     * A failed deletion is only logged; the following open then writes over the existing file.
     */
    private void removeExistFile(String filepath) {
        /*drop if have the same file before save*/
        LogUtil.d("backup", "DownLoadFileUtil.....removeExistFile.....");
        File f = new File(filepath);
        if (f.exists()) {
            if (!f.delete()) {
                LogUtil.e(TAG, f.getPath() + " is delete failed!");
            }
        }
    }

    /**
     * Creates any missing parent directories as well; a failure is only logged.
     */
    private void makedirs(String sPath) {
        File f = new File(sPath);
        if (!f.exists()) {
            if (!f.mkdirs()) {
                LogUtil.e(TAG, f.getPath() + " is mkdir failed!");
            }
        }
    }

    /**
     * Returns -1 for an empty URL, a URL without "/sd", a missing Content-Length header or any
     * exception, and -2 for an HTTP status of 400 or more.
     */
    private long getFileSize(String sURL) {

        HttpURLConnection conn = null;
        long nFileLength = -1;

        if (null == sURL || "".equalsIgnoreCase(sURL)) {
            return -1;
        }

        try {
            int index = sURL.indexOf("/sd");
            if (-1 == index) {
                return -1;
            }
            String str1 = sURL.substring(0, index);
            String str2 = sURL.substring(index + 1, sURL.length());
            String[] str3 = str2.split("/");
            StringBuffer sb = new StringBuffer();
            sb.append(str1);
            for (String element : str3) {
                sb.append("/");
                sb.append(URLEncoder.encode(element, "UTF-8"));
            }
            String urlSB = sb.toString();
            urlSB = urlSB.replace("+", "%20");
            URL url = new URL(urlSB);
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestProperty("User-Agent", "Internet Explorer");
            conn.setReadTimeout(READTIMEOUT);

            // getResponseCode sends the request, so the headers read below have already arrived.
            int responseCode = conn.getResponseCode();
            if (responseCode >= 400) {
                System.err.println("Error Code : " + responseCode);
                return -2;
            }
            // Key index 0 is skipped, and the scan stops at the first null key; the header name
            // must match with exact case.
            for (int i = 1;; i++) {
                String sHeader = conn.getHeaderFieldKey(i);
                if (sHeader == null) {
                    break;
                }
                if (sHeader.equals("Content-Length")) {
                    // A non-numeric value throws NumberFormatException, which the last catch turns
                    // into -1.
                    nFileLength = Integer.parseInt(conn.getHeaderField(sHeader));
                    break;
                }
            }
            conn.disconnect();
        } catch (SocketTimeoutException e) {
            nFileLength = -1;
            e.printStackTrace();
        } catch (IOException e) {
            nFileLength = -1;
            e.printStackTrace();
        } catch (Exception e) {
            nFileLength = -1;
            e.printStackTrace();
        }
        return nFileLength;
    }

    /**
     * Only clears the flag; the thread ends on its own after the current chunk and still calls the
     * callback.
     */
    public void closeDownLoadThread() {
        mCanRun = false;
    }

    public void setCallBack(DownLoadCallback cb) {
        mDownLoadCallback = cb;
    }

}
