/*
 * Checks an update server for a newer build of the running package, then downloads and installs
 * it, reporting each step to the caller's Handler as Message codes. checkApk starts a thread that
 * posts a JSON description of the device and package, then reads the server's filelist.xml and
 * changelog.xml and sends the Handler a Bundle of newer ElementFile entries; the last
 * non-changelog entry becomes the download target. downloadApk runs download on another thread,
 * which resumes from byte offsets kept in the "updateInfo" SharedPreferences, prefers external
 * storage and falls back to internal storage. cancleDownload and canDownload toggle a volatile
 * flag that the copy loop reads, and installApk hands the saved file to the package installer.
 */
package com.huawei.multiscreen.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.multiscreen.update.bean.ElementFile;
import com.huawei.multiscreen.update.bean.UpdateRequest;
import com.huawei.multiscreen.update.bean.UpdateRequestRules;
import com.huawei.multiscreen.update.bean.UpdateResponse;
import com.huawei.multiscreen.update.bean.UpdateResponseComponents;
import com.huawei.multiscreen.update.util.HttpClientUtil;
import com.huawei.multiscreen.update.util.ProxyUtil;
import com.huawei.multiscreen.update.util.Util;
import com.huawei.multiscreen.update.util.XMLParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UpdateManager {
    /**
     * Return code of HttpClientUtil.post that checkVersion tests before any HTTP status, answering
     * with message 8210 instead of 8208.
     */
    private static final int HTTPRSQ_ERROR = -2;
    private static final String TAG = "UpdateManager";
    private Context mContext;
    private Handler mHandler;
    /**
     * Set by handleCheckVersion and read by downloadApk, which does nothing while this or the file
     * name is null.
     */
    private String mDownLoadApkUrl;
    private String mDownloadFileName;
    /**
     * Percentage from 0 to 100, recomputed for every chunk in download.
     */
    private int mProgress;
    /**
     * Static, so every instance shares it; it holds the path chosen by the most recent download
     * call, and installApk() with no argument installs from it.
     */
    private static String localfile;
    /**
     * Total byte count of the file: taken from Content-Length on a fresh download, or read back
     * from preferences when resuming.
     */
    private int fileLength;
    private Util util;
    private Thread downloadThread;
    /**
     * Written by cancleDownload/canDownload on the caller's thread and read by the download
     * thread, hence volatile.
     */
    private volatile boolean stopFlag;
    private String mCheckURL = "http://query.update.example/RuMate/v2/check.action?latest=true";

    /**
     * The Util built here is reused for the installed package name, versionCode and versionName in
     * every later check.
     */
    public UpdateManager(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
        this.mProgress = 0;
        this.stopFlag = false;
        util = new Util(mContext);
    }

    private void setDownLoadApkUrl(String ApkUrl) {
        this.mDownLoadApkUrl = ApkUrl;
    }

    private void setDownloadFileName(String fileName) {
        this.mDownloadFileName = fileName;
    }

    /**
     * Check the latest version of apk, in the server
     */
    public void checkApk() {

        // Network work runs on a new thread; Android rejects it on the main thread. A null result
        // means checkVersion has already told the Handler, so nothing more is sent here.
        Runnable checkApkRunnable = new Runnable() {
            @Override
            public void run() {
                UpdateResponse updateResponse = checkVersion(mCheckURL);
                LogUtil.d(TAG, " updateResponse: " + updateResponse);
                if (updateResponse != null) {
                    LogUtil.d(TAG, "checkApk, mCheckURL = " + mCheckURL);
                    handleCheckVersion(updateResponse);
                }
            }
        };

        new Thread(checkApkRunnable).start();

    }

    public void downloadApk() {
        // Both values come from a completed handleCheckVersion pass; before that, this call starts
        // no thread.
        if ((this.mDownLoadApkUrl != null) && (this.mDownloadFileName != null)) {
            Runnable downApkRunnable = new Runnable() {
                @Override
                public void run() {
                    // True asks download to try external storage first; download itself retries
                    // with false when space runs short.
                    download(mDownLoadApkUrl, mDownloadFileName, true);
                }
            };
            downloadThread = new Thread(downApkRunnable);
            downloadThread.start();
        }
    }

    /**
     * The argument is the URL that gets the POST. Device and package details go into an
     * UpdateRequest, UpdateRequestRules turns it into the JSON body, and a parsed UpdateResponse
     * is returned for a 200 with a non-empty body; every other outcome sends a code to the Handler
     * and returns null.
     */
    private UpdateResponse checkVersion(String version) {
        UpdateResponse updateResponse = new UpdateResponse();
        String data="";
        try {

            String deviceName = "Memobox";
            String firmWare = Util.getFirmWare();
            String language = Util.getTelephoneLanguage();
            String oS      = Util.getDeviceSDKVersion();
            String productName = util.getPackageName();
            String udid = "0";
            String productVersion = util.getPackageVersionCode();
            String productCatalog = util.getPackageVersionName();

            UpdateRequest updateRequest = new UpdateRequest(deviceName, udid, firmWare, language,
                    oS, productName, productVersion,productCatalog);
            UpdateRequestRules updateRequestRules = new UpdateRequestRules(updateRequest);
            Map<String, String> requestHeadDatas = new HashMap<String, String>();
            requestHeadDatas.put("content-type", "text/json;charset=utf-8");

            data = updateRequestRules.getJsonString();
            LogUtil.d(TAG,"<<===checkVersion===>> data = " + data);
            int backCode = 0;
            HttpClientUtil httpClient = new HttpClientUtil(mContext);
            Message msg;

            StringBuffer backContent = new StringBuffer();
            // post fills backContent with the response body and returns the status code, or
            // HTTPRSQ_ERROR.
            backCode = httpClient.post(version, requestHeadDatas, data, backContent);
            LogUtil.d(TAG, "backCode" + backCode);
            // Checked in this order: client error code gives 8210, any non-200 status gives 8208,
            // an empty 200 body gives 8192.
            if (HTTPRSQ_ERROR == backCode ) { // HTTPRSQ_ERROR
                msg = new Message();
                msg.what = 8210;
                mHandler.sendMessage(msg);
                updateResponse = null;
            } else if (HttpStatus.SC_OK != backCode) {
                msg = new Message();
                msg.what = 8208;
                mHandler.sendMessage(msg);
                updateResponse = null;
            } else if (backContent.length() == 0) {
                LogUtil.d(TAG, "checkVersion(): backContent" + ".length()=0");
                msg = new Message();
                msg.what = 8192;
                mHandler.sendMessage(msg);
                updateResponse = null;
			} else {
				LogUtil.d(TAG, "checkVersion(): backContent" + " = "
						+ backContent.toString());
				updateResponse.parseJsonString(backContent.toString());
			}

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
            Message msg = new Message();
            msg.what = 8208;
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }
            updateResponse = null;

        }

        return updateResponse;

    }

    /**
     * A status other than 0 sends 8192 with no data. On status 0, only the first component's URL
     * is used as the base, and "full/filelist.xml" under it lists the files. Each entry is turned
     * into an ElementFile, newer entries go into a Bundle, and the Handler receives 8193 if any
     * qualify, 8192 if none do and 8208 on any failure.
     */
    private void handleCheckVersion(UpdateResponse updateResponse) {

        Message msg = new Message();
        msg.what = 8192;

        if (updateResponse.getStatus() == 0) {
            LogUtil.d(TAG, "sussss");
            Bundle bundle = new Bundle();
            UpdateResponseComponents[] urc = updateResponse.getComponents();
            if ((urc == null) || (urc.length == 0)) {
                msg = new Message();
                msg.what = 8208;
                mHandler.sendMessage(msg);
                return;
            } else {
                String mUrl = urc[0].getUrl();
                LogUtil.d(TAG,"get url, mUrl = " +mUrl);
                
                HttpClientUtil httpClient = new HttpClientUtil(mContext);

                StringBuffer filelist = new StringBuffer();
                httpClient.post(mUrl + "full/" + "filelist.xml", null, null,
                        filelist);
                StringBuffer changelog = new StringBuffer();
                String element = null;
                Document doc = null;

                try {

                    // Drops everything up to the first '>' before parsing, so a leading
                    // declaration such as "<?xml version=\"1.0\"?><files>…" is parsed from
                    // "<files>".
                    element = filelist.substring(filelist.indexOf(">") + 1);
                    doc = XMLParser.getDomElement(element);
                    NodeList nl = doc.getElementsByTagName("file");

                    // The array has one slot per node, but Bundle keys use count, which rises only
                    // for accepted entries, so the receiver sees contiguous keys versionInfo0 to
                    // versionInfo(fileCount-1).
                    ElementFile ef[] = new ElementFile[nl.getLength()];
                    int count = 0;

                    LogUtil.i(TAG, "" + nl.getLength());

                    for (int i = 0; i < nl.getLength(); i++) {

                        Element e = (Element) nl.item(i);
                        String spath = XMLParser.getValue(e, "spath");
                        ef[i] = new ElementFile(spath);
                        ef[i].setDpath(XMLParser.getValue(e, "dpath"));
                        ef[i].setSize(XMLParser.getValue(e, "size"));
                        ef[i].setMD5(XMLParser.getValue(e, "md5"));
                        ef[i].setOperation(XMLParser.getValue(e, "operation"));
                        ef[i].setPackageName(XMLParser.getValue(e, "packageName"));
                        ef[i].setVersionName(XMLParser.getValue(e, "versionName"));
                        ef[i].setVersionCode(XMLParser.getValue(e, "versionCode"));
                        LogUtil.d(TAG, "ef[i].getVersionName() = " +ef[i].getVersionName());
                        LogUtil.d(TAG, "ef[i].getVersionCode() = " +ef[i].getVersionCode());

                        // Every non-changelog entry overwrites the download URL and file name,
                        // whether or not it passes the version test, so the last such entry in
                        // document order is what downloadApk fetches.
                        if (!ef[i].getSpath().equals("changelog.xml")) {
                            setDownLoadApkUrl(mUrl + "full/" + ef[i].getSpath());
                            setDownloadFileName(ef[i].getDpath());

                            // An entry qualifies when its versionCode is at least the installed
                            // one and its versionName differs. Example: installed 12/"1.2", entry
                            // 12/"1.2.1" qualifies; entry 11/"1.3" does not. A non-numeric
                            // versionCode throws NumberFormatException, which the catch below
                            // turns into 8208.
                            if ((Integer.parseInt(ef[i].getVersionCode()) >= Integer.parseInt(util
                                    .getPackageVersionCode()))
                                    && !TextUtils.equals(ef[i].getVersionName(), util.getPackageVersionName())) {
                                bundle.putSerializable("versionInfo" + count, ef[i]);
                                count++;
                            }
                        }
                        // Runs once per file entry; the Bundle keeps the changelog text from the
                        // last pass.
                        httpClient.post(mUrl + "full/" + "changelog.xml", null, null, changelog);
                        LogUtil.d(TAG, "changelog = " +changelog.toString());
                        bundle.putString("changelog.xml", changelog.toString());
                    }

                    // Keys the receiver reads: the base URL and the number of versionInfo entries.
                    bundle.putString("downloadUrlPartial", mUrl);
                    bundle.putInt("fileCount", count);
                    // Progress is reset only when there is something to download; no qualifying
                    // entry reuses the same 8192 code as a non-zero server status.
                    if (count > 0) {
                        mProgress = 0;
                        msg.what = 8193;
                    } else {
                        msg.what = 8192;
                    }

                    msg.setData(bundle);
                    if (mHandler != null) {
                        mHandler.sendMessage(msg);
                    }
                    return;

                } catch (Exception e) {
                    e.printStackTrace();
                    Message errMsg = new Message();
                    errMsg.what = 8208;
                    mHandler.sendMessage(errMsg);
                }

            }
        } else {

            if (mHandler != null) {

                mHandler.sendMessage(msg);
            }

        }

    }

    /**
     * Compares the file's checksum with the expected value without regard to case, so upper- and
     * lower-case hex both match; checksum errors are rethrown to the caller.
     */
    private boolean compareMD5(String md5File, String fileName) throws Exception {
        String md5Temp = "";
        try {
            md5Temp = Util.getMD5Checksum(fileName);
            if (md5Temp.equalsIgnoreCase(md5File)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Returns the path of a copy whose MD5 matches, checking external storage first, then the
     * files directory; otherwise returns the string "false", not null. If an earlier download was
     * marked successful but no copy matches, both stored offsets are zeroed and both copies
     * deleted so the next download starts from byte 0.
     */
    public String isUpdateFileExist(String md5File, String fileName) throws Exception {
        String result = "";
        boolean hasSDCard = android.os.Environment.MEDIA_MOUNTED
                .equals(android.os.Environment.getExternalStorageState());
        File fileSD = null;
        if (hasSDCard) {
            // Same directory that download writes to when external storage is used.
            String sdFile = FusionField.getPath() + "/MyTime/downloadApk/"
                    + fileName;
            fileSD = new File(sdFile);
            if (fileSD.exists() && this.compareMD5(md5File, sdFile)) {
                return sdFile;
            }
        }

        String memFile = mContext.getFilesDir() + File.separator + fileName;
        File fileMem = new File(memFile);

        if (fileMem.exists() && this.compareMD5(md5File, memFile)) {
            return memFile;
        } else {

            SharedPreferences sp = mContext.getSharedPreferences("updateInfo",
                    Context.MODE_PRIVATE);
            // Cleanup happens only after a completed download; a partial file with its offsets is
            // left in place for resuming.
            if (sp.getBoolean("isDownloadSuccess"+fileName, false)) {
                sp.edit().putLong("downloadLengthMem"+fileName, 0).commit();
                sp.edit().putLong("downloadLengthSD"+fileName, 0).commit();
                if (hasSDCard) {
                    if (fileSD.exists()) {
                        if (!fileSD.delete())
                            LogUtil.e(TAG, fileSD.getPath()+" is delete failed!");
                    }
                }
                if (fileMem.exists()) {
                    if (!fileMem.delete())
                        LogUtil.e(TAG, fileMem.getPath()+" is delete failed!");
                }
            }
            result = String.valueOf(false);
        }
        return result;
    }
    
    /**
     * Synchronized, so two calls on one instance never write the file at once; the fallback call
     * to internal storage re-enters on the same thread and lock. It picks a target path, asks for
     * the bytes after the stored offset, fixes the total length, then copies chunks while saving
     * the offset after each one.
     */
    public synchronized void download(String downloadApkURL, String fileName, boolean enableSDFileLocation) {
        HttpClient client = null;
        Long downloadlength = Long.valueOf(0);
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        boolean flag = false;
        
        SharedPreferences sp = mContext.getSharedPreferences("updateInfo", Context.MODE_PRIVATE);
        try {

            flag = android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
                    .getExternalStorageState());
            
            // External storage is used only when it is mounted and the caller allows it; the
            // fallback call passes false.
            if(flag && enableSDFileLocation) {
                localfile = FusionField.getPath()
                        + "/MyTime/downloadApk/" + fileName;
                File dir = new File(FusionField.getPath()
                        + "/MyTime/downloadApk/");
                if (!dir.exists()&&!dir.mkdirs()) {
                    LogUtil.e(TAG, dir.getPath()+" is create failed!");
                }
            } else {
                localfile = mContext.getFilesDir() + File.separator + fileName;
            }
            
            File file = new File(localfile);
            LogUtil.i(TAG, localfile);
            ProxyUtil proxyUtil = new ProxyUtil(mContext);

            HttpGet httpget = new HttpGet(downloadApkURL);

            // A stored offset counts only if the file still exists; otherwise the request starts
            // at byte 0.
            if (flag && enableSDFileLocation) {
                // Resume from the progress stored for the SD card copy
                if (file.exists()) {
                    downloadlength = sp.getLong("downloadLengthSD"+fileName, 0);
                }
            } else {
                // Resume from the progress stored for the internal memory copy
                if (file.exists()) {
                    downloadlength = sp.getLong("downloadLengthMem"+fileName, 0);
                }
            }
            // For a stored offset of 40960 this sends "bytes=40960-". A server that ignores the
            // range answers 200, and the offset is reset below so the file is overwritten rather
            // than appended.
            httpget.addHeader("Range", "bytes=" + downloadlength + "-");

            client = proxyUtil.getHttpClient();
            if (client == null) {
                sendTerminateMessage("File error");
                return;
            }

            HttpResponse response = client.execute(httpget);
            if ((response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK)
                    && (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_PARTIAL)) {
                sendTerminateMessage("File error");
                return;
            }
            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                downloadlength = Long.valueOf(0);
            }

            // A 206 response's Content-Length covers only the remaining bytes, so resumes reuse
            // the total saved when the download began. A missing header throws and ends in the
            // generic "Exception" message.
            if (0 == downloadlength) {
                fileLength = Integer.parseInt(response.getFirstHeader("Content-Length")
                        .getValue());
                sp.edit().putInt("downloadFileLength"+fileName, fileLength).commit();
            } else {
                /* Reuse the file length stored when the download started */
                fileLength = sp.getInt("downloadFileLength"+fileName, 0);
            }

            if(fileLength==0) {
                sendTerminateMessage("File size is not correct");
                return;
            }
            /* Not enough space on the SD card: fall back to internal memory */
            if (flag&&enableSDFileLocation) {
                // Free space is compared with the full file length even when resuming.
                long sizeSD = Util.getAvaiableSDSize();
                if (sizeSD < fileLength) {
                    // Retries the whole download into the files directory with its own offset key;
                    // this call returns after its finally block closes the connection.
                    download(downloadApkURL, fileName, false);
                    return;
                }
            }

            if (!file.exists()) {
                if (!file.createNewFile()) {
                    LogUtil.e(TAG, file.getPath()+" is create failed!");
                }
            }
            
            bis = new BufferedInputStream(response.getEntity().getContent());
            // Appends when resuming and truncates on a fresh start; writes pass through a 128 KiB
            // buffer.
            bos = new BufferedOutputStream(new FileOutputStream(file, downloadlength != 0),131072);

            
            int count = 0;
            byte[] temp = new byte[32768];

            while (true) {
                
                int read = bis.read(temp);
                count += read;
                // Float division keeps the ratio: with fileLength 1,000,000, an offset of 400,000
                // and count 100,000, progress is 500,000 / 1,000,000 × 100 = 50.
                mProgress = (int) ((count + downloadlength) / (float) fileLength * 100);
                Message msg = new Message();

                if (read < 0) {
                    // count already includes the -1 returned at end of stream
                    if((fileLength==count+downloadlength+1)) {
                        
                        // Files in the app's private directory get read and execute permission for
                        // other users here, so an installer under another user id can open the
                        // file.
                        if((!flag)||(!enableSDFileLocation)) {
                            String[] cmd = {"chmod","705",localfile};
                            Util.exec(cmd);
                        }
                        bos.flush();
                        msg.what = 8195;
                        Bundle bundle = new Bundle();
                        bundle.putInt("progress", 100);
                        bundle.putString("name", mDownloadFileName);
                        msg.setData(bundle);
                        if (mHandler != null) {
                            mHandler.sendMessage(msg);
                        }
                        // Lets isUpdateFileExist later tell a finished download from a partial
                        // one.
                        sp.edit().putBoolean("isDownloadSuccess"+fileName, true).commit();
                    } else {
                        sendTerminateMessage("Socket is finished but file is unfinished");
                    }
                    break;
                }
                msg.what = 8194;
                Bundle bundle = new Bundle();
                bundle.putInt("progress", mProgress);
                bundle.putString("name", mDownloadFileName);
                LogUtil.v(TAG, "progress=" + mProgress + "  name=" + mDownloadFileName);
                msg.setData(bundle);
                // Once a cancel is flagged, progress messages stop, though the current chunk is
                // still written.
                if (mHandler != null && !stopFlag) {
                    mHandler.sendMessage(msg);
                }

                bos.write(temp, 0, read);
                if (flag&&enableSDFileLocation ) {
                    // Saving the offset after each chunk lets a later call resume with a Range
                    // request.
                    sp.edit().putLong("downloadLengthSD"+fileName, count + downloadlength).commit();
                } else {
                    sp.edit().putLong("downloadLengthMem"+fileName, count + downloadlength).commit();
                }

                // Cancelling sends no terminate message; the saved offset stays, so the next
                // download continues from it.
                if (stopFlag) {
                    break;
                }
            }

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            sendTerminateMessage("SocketTimeoutException");

        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            sendTerminateMessage("ConnectTimeoutException");
        } catch (SocketException e) {
            e.printStackTrace();
            sendTerminateMessage("SocketException");
        } catch (IOException e) {
            e.printStackTrace();
            // On external storage an IOException with too little free space is treated as a full
            // card and retried in the files directory; otherwise it ends the download.
            if (flag&&enableSDFileLocation) {
               LogUtil.i(TAG, "....IOException............." + e.getMessage());
                long sizeSD = Util.getAvaiableSDSize();

                if (sizeSD < fileLength) {
                    download(downloadApkURL, fileName, false);
                    return;
                }
                sendTerminateMessage("IOException");
            } else {
                sendTerminateMessage("IOException");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendTerminateMessage("Exception");
        } finally {
            // Runs on every path, including returns and the fallback; closing bos also flushes any
            // buffered bytes to the file.
            if (client != null)
                client.getConnectionManager().shutdown();
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * The Handler gets 8196 with the reason under the key "downloadCancleReason".
     */
    private void sendTerminateMessage(String cause) {
        Message msg = new Message();
        msg.what = 8196;
        Bundle bundle = new Bundle();
        bundle.putString("downloadCancleReason", cause);
        LogUtil.i(TAG, cause);
        msg.setData(bundle);
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Cancelling is cooperative: download stops after its next chunk. canDownload must be called
     * before another download, or that download stops after its first chunk.
     */
    public void cancleDownload() {
        this.stopFlag = true;
    }

    public boolean isCanceled() {
        return stopFlag;
    }

    public void canDownload() {
        this.stopFlag = false;
    }

    /**
     * Does nothing for a null or missing path. FLAG_ACTIVITY_NEW_TASK is needed because the stored
     * Context may not be an Activity.
     */
    public void installApk(String installNewApk) {
        if (null != installNewApk) {
            File apkfile = new File(installNewApk);
            if (apkfile.exists()) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                String type = "application/vnd.android.package-archive";
                i.setDataAndType(Uri.fromFile(apkfile), type);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
            }
        }
    }

    /**
     * Before any download call, localfile is null and nothing is installed.
     */
    public void installApk() {
        installApk(localfile);
    }

}
