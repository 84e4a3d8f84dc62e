/*
 * Uploads one local file to a device's web server as a multipart/form-data POST. The POST is
 * written by hand over a raw socket, and progress and the outcome go to a Handler. A thread pool
 * calls runTask, which checks the network, registers the task as a connection observer, then
 * passes through upload_init, uploadInitResponse and sendFileContent to doPost. doPost builds the
 * body, streams the file, reads the status line and retries on socket errors. Meanwhile a
 * ProgressTask on a Timer posts the byte count every two seconds. Other threads set the cancel
 * flag and close the socket through onCancelTask and onTaskResponse. The first success or failure
 * message clears the Handler, so later messages are dropped.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection;

import android.os.Handler;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.magicbox.Contents;
import com.huawei.android.ttshare.magicbox.atp.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.receiver.ConnectionObservable;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.receiver.ConnectionObserver;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool.TaskObject;
import com.huawei.android.ttshare.util.LogUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;

public class UploadFileTask implements TaskObject, ConnectionObserver {
    
    private static final String TAG = "UploadFileTask";
    
    /**
     * startUpload passes this value as the byte count of a progress message, not as a message
     * code, so the receiver sees what = MSG_ID_UPLOAD_PROGRESS with arg1 = 0.
     */
    public static final int MSG_ID_INIT_DATA = 0;
    
    public static final int MSG_ID_UPLOAD_PROGRESS = 1;
    
    public static final int MSG_ID_UPLOAD_SUCCESS = 2;
    
    public static final int MSG_ID_UPLOAD_PART_SUCCESS = 3;
    
    public static final int MSG_ID_UPLOAD_FAIL = 4;
    
    public static final int MSG_ID_NETWORK_TIMEOUT_ERROR = 5;
    
    public static final int MSG_ID_SPACE_MAX = 6;
    
    public static final int MSG_ID_UPDATE_UPLOADNUM = 7;
    
    public static final int MSG_ID_UPDATE_AUTOUPLOAD = 8;

    /**
     * Passed to Process.setThreadPriority in runTask; 10 is the Android background thread
     * priority.
     */
    private int priority = 10;
    
    /** 开始连接超时设置*/
    protected static final int timeout = 15000;
    
    /** 设置SocketTimeout的大小*/
    private final int SOCKETTIMEOUT = 240000;
    
    /**
     * setSoLinger takes seconds, so closing the socket may block for up to 100 seconds while
     * unsent data drains.
     */
    private final int SOCKETLINGERTIMEOUT = 100;
    
    /** The timer */
    protected Timer timer;
    
    /** The timer task */
    protected TimerTask timerTask;
    
    /** The file name boundary */
    private static final String BOUNDARY = "----WebKitFormBoundary9lbSXH2xRfvXABA7";
    
    /** The end boundary of the multipart body */
    private static final String endline = "------WebKitFormBoundary9lbSXH2xRfvXABA7--\r\n";
    
    /** The header info for uploading file */
    private static final String LANGUAGE = "Accept-Language: zh-CN,zh;q=0.8\r\n";
    
    /** The header info */
    private static final String ACCEPT = "Accept: image/gif, image/jpeg, image/pjpeg, application/x-shockwave-flash, "
                    + "application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, "
                    + "application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*\r\n";
    
    /** The header info */
    private static final String CONTENTTYPE = "Content-Type: multipart/form-data; boundary=" + BOUNDARY + "\r\n";
    
    /** The header info */
    private static final String CONNECTION = "Connection: Keep-Alive\r\n";
    
    public List<NameValuePair> paramsters = null;

    /** The flag of upload action */
    protected boolean cancel = false;
    
    /** The net request */
    private Socket request = null;
    
    /** The send header */
    private Hashtable<String, String> sendHead = null;

    
    /** The local file path */
    protected String fileLocalPath = "";
    
    /** The file name */
    public String fileNetNameEncode = "";
    
    public String fileNetName = "";
    
    String fileMD5 = "";
    
    /** The file parent path */
    public String fileNetParentPath = "/";
    
    /** The file parent path root */
    public String rootfs = "/";
    
    /** The file size */
    protected long fileSize = 0;
    
    /** uploaded file size */
    public long uploadedSize = 0;
    
    /** Is edit */
    boolean edit = false;
    
    /** The progress Message Handler */
    protected Handler progressHandler = null;
    
    long bufferLength = 1;
    
    long startTime = 0;

    private Timer progressTimer = new Timer();
    /**
     * Static, so every instance shares one counter; doPost resets it to 3 at the start of each
     * upload.
     */
    private static int reconnectCount = 3;
    /**
     * Set to 200 only when the status line contains "200"; doPost uses it as the loop exit
     * condition and reports failure when it is anything else.
     */
    protected int responseCode;

    /**
     * Constructor
     * @param localpath 本地文件路径
     * @param handler 进度消息的处理者
     * @param remotepath 远端文件路径
     * @param edit 是否编辑
     */
    public UploadFileTask(String localpath, Handler handler, String remotepath, boolean edit) {
        this.fileLocalPath = localpath;
        // Splits at the last '/': "/a/b/c.jpg" gives name "c.jpg" and parent "/a/b/". With no '/',
        // lastIndexOf is -1, so the whole string becomes the name and the parent is empty.
        this.fileNetName = remotepath.substring(remotepath.lastIndexOf("/") + 1);
        this.fileNetNameEncode = this.fileNetName;
        // File.length() returns 0 for a missing file; uploadInitResponse checks existence again
        // before sending.
        this.fileSize = new File(this.fileLocalPath).length();
        this.edit = edit;
        this.progressHandler = handler;
        this.fileNetParentPath = remotepath.substring(0, remotepath.lastIndexOf("/") + 1);
    }
    
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Closing the socket makes a blocked write or read in doPost throw, and the cancel flag then
     * stops the loops. Because the flag is set last, every message posted after this is
     * suppressed.
     */
    public void onCancelTask() {
        if (null != progressTimer) {
            progressTimer.cancel();
        }
        clearNet();
        stopTimeoutTimer();
        this.cancel = true;
    }
    
    /**
     * Code 0 only drops the connection without cancelling, so doPost sees a SocketException and
     * retries while attempts remain. Codes 1 and 2 cancel the upload; other codes are ignored.
     */
    public void onTaskResponse(int resultCode) {
        switch (resultCode) {
            case 0:
                clearNet();
                break;
            case 1:
            case 2:
                this.cancel = true;
                clearNet();
                break;
            default:
                break;
        }
    }
    
    protected void startUpload() {
        sendProgressMessage(MSG_ID_INIT_DATA, 0);
    }

    /**
     * Must take this object's monitor to call notify. sendFileContent is synchronized and holds
     * that monitor for the whole POST, so this call waits until the upload ends.
     */
    public void onLogin() {
        ConnectionObservable.getInstance().deleteObserver(this);
        synchronized (this) {
            this.notify();
        }
    }
    
    /**
     * The thread run method
     */
    public void runTask() throws InterruptedException {
        android.os.Process.setThreadPriority(priority);
        // Fails early before registering as an observer, so nothing is left to remove on this
        // path.
        if (!DlnaApplication.getInstance().isNetWorkAvailable()) {
            sendErrorMessage(MSG_ID_UPLOAD_FAIL);
            return;
        }
        startUpload();
        // The task observes connection events only while upload_init runs and is removed again at
        // the end.
        ConnectionObservable.getInstance().addObserver(this);
        stopTimeoutTimer();
        sendProgressMessage(0, 10);
        upload_init();
        if (null != progressTimer) {
            progressTimer.cancel();
        }
        ConnectionObservable.getInstance().deleteObserver(this);

    }

    public void setTimeoutTask(TimerTask timerTask) {
        this.timerTask = timerTask;
    }

    /**
     * Does nothing unless a subclass or caller has assigned timer; the task then fires once after
     * 15000 ms.
     */
    public void startTimeoutTimer() {
        if (null != timer) {
            timer.schedule(timerTask, timeout);
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so startTimeoutTimer on the same Timer would then
     * throw IllegalStateException.
     */
    public void stopTimeoutTimer() {
        if (null != timer) {
            timer.cancel();
        }
    }
    
    /**
     * Set the request headers
     */
    public void setHeader() {
        // The table is created on first use, and repeated calls overwrite the same four keys.
        if (null == this.sendHead) {
            this.sendHead = new Hashtable<String, String>();
        }
        this.sendHead.put("Accept-Language", "zh-cn");
        this.sendHead.put("Accept", "*/*");
        this.sendHead.put("Cache-Control", "no-cache");
        this.sendHead.put("User-Agent", "");
    }
    
    private String getUpLoadUrl(){
        StringBuilder urlBuilder = new StringBuilder();
        String deviceIp = null;
        urlBuilder.append(upLoadUrl_prefix);
        deviceIp = DeviceFinderByATP.getInstance().getDeviceIp();
        if(deviceIp != null && !deviceIp.equals("")){
            urlBuilder.append(deviceIp);
        }else{
            urlBuilder.append(Contents.SERVER_IP);
        }
        urlBuilder.append(upLoadUrl_suffix);
        return urlBuilder.toString();
    }
    
    private static final String upLoadUrl_prefix = "http://";
    private static final String upLoadUrl_suffix = "/mnt/.lighttpd/accept.php";
    protected String httpUrl;
    /**
     * 向服务器端发起上传的初始化请求
     */
    void upload_init() {
        httpUrl = getUpLoadUrl();
        // When cancelled, sendErrorMessage posts nothing but still clears the Handler.
        if (this.cancel) {
            sendErrorMessage(MSG_ID_UPLOAD_FAIL);
            return;
        } else {
            this.httpUrl = getUpLoadUrl();
            sendProgressMessage(0, 20);
        
            uploadInitResponse();
        }
    }
    
    /**
     * 向服务器端发起上传的请求
     */
    void uploadInitResponse() {
        // Every IOException from sendFileContent, including those raised on cancel, turns into
        // MSG_ID_UPLOAD_FAIL here, which is silent when cancel is set.
        if (!this.cancel && (new File(fileLocalPath).exists())) {
            try {
                sendFileContent();
                
            } catch (IOException e) {
                sendErrorMessage(MSG_ID_UPLOAD_FAIL);
                e.printStackTrace();
            }
        } else {
            sendErrorMessage(MSG_ID_UPLOAD_FAIL);
        }
    }

    /**
     * 向服务器端发送文件内容
     * @throws IOException 发送文件失败时抛出
     */
    private synchronized void sendFileContent() throws IOException {
        // Synchronized on this, which also serialises it with onLogin. The cancel checks between
        // steps turn a cancel into an IOException for uploadInitResponse.
        if (cancel) {
            throw new IOException();
        }

        // First tick after 400 ms, then every 2000 ms. progressTimer is created once per instance
        // and cannot reschedule after cancel, so each instance can upload only once.
        progressTimer.schedule(new ProgressTask(), 400, 2000);
        if (cancel) {
            throw new IOException();
        }
        
        if (cancel) {
            throw new IOException();
        }

        this.httpUrl = getUpLoadUrl();
        if (cancel) {
            throw new IOException();
        }

        doPost();
        // After a success or failure the Handler is already null, so this final progress message
        // is posted only if doPost ended without either.
        sendProgressMessage((int) this.fileSize, 20);
        progressTimer.cancel();
        if (cancel) {
            throw new IOException();
        }
    }

    private String doPost() {
        // The retry delay sTime grows by three after each socket error: the first retry waits 1 s,
        // the second 3 s, and a third error throws, which the outer catch reports as
        // MSG_ID_NETWORK_TIMEOUT_ERROR.
        reconnectCount = 3;
        String result = null;
        int index = 0;
        File tmpFile = null;
        OutputStream request = null;        //输出流
        FileInputStream fStream = null;
        try {
            // An InterruptedException here reaches the outer catch and is reported as a network
            // timeout rather than an upload failure.
            if (!DlnaApplication.getInstance().isNetWorkAvailable()) {
                throw new InterruptedException("Connection canceled");
            }
            // 断线重连等待时长
            long sTime = 1000;
            responseCode = 0;
            // At most three POSTs are made: reconnectCount drops once per connection attempt, and
            // a reply without "200" ends the loop.
            while (reconnectCount > 0 && responseCode != HttpStatus.SC_OK) {
                try {
                    if (cancel) {
                        throw new InterruptedException("Connection canceled");
                    }
                    /*创建连接*/
                    URL url = new URL(this.httpUrl);
                    int t =80;
                    // URL.getPort() is -1 when the URL has no port, as with the address
                    // getUpLoadUrl builds, so the socket goes to port 80.
                    if (-1 == url.getPort()) {
                        t = 80;
                    } else {
                        t = url.getPort();
                    }
                    
                    // Decremented before the socket is created, so a failed connect also uses up
                    // an attempt.
                    reconnectCount--;
                    // UnknownHostException is an IOException, not a SocketException, so a bad host
                    // skips the retries and ends as MSG_ID_UPLOAD_FAIL.
                    this.request = new Socket(InetAddress.getByName(url.getHost()), t);
                    this.request.setTcpNoDelay(true);
                    this.request.setSoLinger(true, SOCKETLINGERTIMEOUT);
                    // Each blocking read on the socket may wait up to 240 seconds before
                    // SocketTimeoutException, which is retried like a connect error.
                    this.request.setSoTimeout(SOCKETTIMEOUT);
                    request = this.request.getOutputStream();                   
                    
                    //请求内容参数
                    long requestTotalLength = 0;
                    StringBuilder response = new StringBuilder();
                    byte[] bufferOut;
                    byte[] datas ;
                    
                    /*设置header信息*/
                    File upfile =  new File(this.fileLocalPath);
                    if (upfile.exists()== false) {
                        LogUtil.d(TAG, ".....file not exist.....");
                        throw new IOException();
                    }
                    StringBuilder fileDivider = new StringBuilder();
                    fileDivider.append("--");
                    fileDivider.append(UploadFileTask.BOUNDARY);
                    fileDivider.append("\r\n");
                    fileDivider.append("Content-Disposition: form-data;name=\"file[]\";filename=\""+upfile.getName()+"\"\r\n");
                    fileDivider.append("Content-Type: application/octet-stream");
                    fileDivider.append("\r\n");
                    fileDivider.append("\r\n");
                    // fileDivider.length() counts characters, so the file name's characters are
                    // swapped for its UTF-8 bytes. For "照片.jpg" that is 6 characters but 10 bytes,
                    // adding 4. The count matches the written bytes only when getBytes() encodes
                    // as UTF-8.
                    requestTotalLength += (long) fileDivider.length() - upfile.getName().length() + upfile.getName().getBytes("UTF-8").length;
                    // The body is the path field, the file part header, the raw file bytes, CRLF,
                    // then the end boundary. Content-Length is the sum of those five lengths and
                    // must match the bytes written below.
                    requestTotalLength += upfile.length();
                    requestTotalLength += "\r\n".length();
                    
                    StringBuilder textEntity = new StringBuilder();
                    textEntity.append("--");
                    textEntity.append(UploadFileTask.BOUNDARY);
                    textEntity.append("\r\n");
                    textEntity.append("Content-Disposition: form-data; name=\"path\"");
                    textEntity.append("\r\n");
                    textEntity.append("\r\n");
                    // The server receives the remote parent directory in a form field named
                    // "path", sent before the file part.
                    textEntity.append(fileNetParentPath);
                    textEntity.append("\r\n");
                    
                    requestTotalLength += textEntity.toString().getBytes().length;
                    
                    byte[] endBoundary = UploadFileTask.endline.getBytes();
                    requestTotalLength += endBoundary.length;

                    response.append("POST " + url.getPath() + " HTTP/1.1\r\n");
                    response.append(UploadFileTask.ACCEPT);
                    response.append(UploadFileTask.LANGUAGE);
                    response.append(UploadFileTask.CONTENTTYPE);
                    response.append("Content-Length: " + requestTotalLength + "\r\n");
                    response.append(UploadFileTask.CONNECTION);
                    response.append("Host: " + url.getHost() + ":" + t + "\r\n");
                    response.append("\r\n");
                    bufferOut = textEntity.toString().getBytes();
                    /*将header信息加入输出流*/
                    request.write(response.toString().getBytes());
                    request.write(bufferOut);
                    request.write(fileDivider.toString().getBytes());
                    
                    
                    /*将文件内容写入输出流*/
                    fStream = new FileInputStream(upfile);
                    if (null != fStream) {
                        datas = new byte[8 * 1024];
                        int len = 0;
                        // uploadLength starts at zero on each attempt, so after a retry the
                        // reported progress restarts from 0.
                        long uploadLength = 0;
                        while (!cancel && (len = fStream.read(datas, 0, 8 * 1024)) != -1) {
                            request.write(datas, 0, len);                                
                            uploadLength += len;
                            // ProgressTask reads this from the timer thread every two seconds.
                            this.uploadedSize = uploadLength;
                        }
                        fStream.close();
                    }
                    // A cancel during streaming stops before the closing boundary, so the server
                    // never sees a complete body.
                    if (cancel) {
                        this.request.close();
                        throw new IOException();
                    }
                    request.write("\r\n".getBytes());
                    request.write(endBoundary);
                    request.flush();
                    LogUtil.d(TAG, ".....write end....................");       
                    BufferedReader br = null;
                    InputStreamReader irr = null;        
                    irr = new InputStreamReader(this.request.getInputStream(), "utf-8");
                    br = new BufferedReader(irr);
                    // Only the status line is read. If it is null, the loop below sleeps 500 ms
                    // and reads again up to 41 times, about 20.5 s, before giving up.
                    String str = br.readLine();       
                    int timeOut = 0;
                    while ((!cancel) && (str == null)) {
                        Thread.sleep(500);
                        LogUtil.d(TAG, ".....read response....................");       
                        str = br.readLine();
                        timeOut++;
                        if (timeOut > 40 && null == str) {
                            break;
                        }
                    }

                    // A null status line leaves responseCode unchanged, so the while loop makes
                    // another attempt if any remain.
                    if (str != null) {
                        LogUtil.d(TAG, ".....respone = " + str);       
                        // Any status line containing "200" counts as success, and the loop then
                        // ends because responseCode is 200.
                        if (str.indexOf("200") != -1) {
                            LogUtil.d(TAG, ".....upload file write success.....");       
                            responseCode = HttpStatus.SC_OK;
                            sendUploadSuccessMessage();                        
                        } else {
                            LogUtil.d(TAG, ".....respone code is not 200 ");       
                            sendErrorMessage(MSG_ID_UPLOAD_FAIL);
                            // A reply other than 200 ends all attempts at once. The later failure
                            // message at the end of the loop is then dropped because the Handler
                            // is already null.
                            break;
                        }
                    }       
                    request.close();
                    this.request.close();
                } catch (ConnectTimeoutException e) {
                    // When connection is timeout, we will reconnect it
                    if (reconnectCount > 0) {
                        Thread.sleep(sTime);
                        sTime *= 3;                        
                        LogUtil.d("UploadFileTask", "start to reconnect..." + reconnectCount);
                    } else {
                        throw new InterruptedException("ConnectTimeoutException");
                    }
                }  catch (SocketException e) {
                    // When connection is timeout, we will reconnect it
                    if (reconnectCount > 0) {
                        Thread.sleep(sTime);
                        sTime *= 3;                        
                        LogUtil.d("UploadFileTaskLog", "start to reconnect..." + reconnectCount);
                    } else {
                        throw new InterruptedException("SocketException");
                    }
                } catch (SocketTimeoutException e) {
                    // When connection is timeout, we will reconnect it
                    if (reconnectCount > 0) {
                        Thread.sleep(sTime);
                        sTime *= 3;                        
                        LogUtil.d("UploadFileTaskLog", "start to reconnect..." + reconnectCount);
                    } else {
                        throw new InterruptedException("SocketTimeoutException");
                    }
                } finally {
                    // On cancel this replaces whatever was thrown, so the outer catch reports a
                    // network timeout. sendErrorMessage posts nothing while cancel is set.
                    if (cancel) {
                        throw new InterruptedException("Connection error");
                    }
                    if (null != fStream) {
                        fStream.close();
                    }
                }
            }
            // Reached when all three attempts passed without an exception but none read a 200
            // status line, for example because each reply was null.
            if (responseCode != HttpStatus.SC_OK) {
                sendErrorMessage(MSG_ID_UPLOAD_FAIL);
            }
        } catch (IOException e) {
            e.printStackTrace();
            sendErrorMessage(MSG_ID_UPLOAD_FAIL);
        } catch (InterruptedException e) {
            e.printStackTrace();
            sendErrorMessage(MSG_ID_NETWORK_TIMEOUT_ERROR);
        } catch (Exception e) {
            e.printStackTrace();
            sendErrorMessage(MSG_ID_UPLOAD_FAIL);
        } finally {
            if (0 != index && (!tmpFile.delete())) {
                LogUtil.e(TAG, tmpFile.getPath() + " is delete failed!");
            }
            
            // Closes the socket whether the upload succeeded, failed or was cancelled.
            clearNet();
            
            try {
                if (null != request) {
                    request.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (null != fStream) {
                    fStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
    
    /**
     * 连接断开后关闭通信连接
     */
    protected void clearNet() {
        try {
            if(request != null ){
                request.close();
            }
        } catch (Exception e) {
            LogUtil.d("clear net Exception:", e.toString());
        } finally {
            this.request = null;
        }
    }
    
    /**
     * 
     * @param errorID the error id
     */
    protected void sendErrorMessage(int errorID) {
        // Stops periodic progress so no update arrives after the failure.
        if (null != progressTimer) {
            progressTimer.cancel();
        }
        if (null != this.progressHandler && !cancel) {
            this.progressHandler.sendMessage(this.progressHandler.obtainMessage(errorID));
        }
        // Clearing the Handler makes this and sendUploadSuccessMessage terminal: whichever runs
        // first is the only result the receiver gets.
        this.progressHandler = null;
    }
    
    /**
     * 发送上传进度消息
     * @param nId 已上传的字节数
     * @param percent 未使用
     */
    protected void sendProgressMessage(int nId, int percent) {
        if (null != progressHandler && !cancel) {
            // arg1 is an int, so sizes above 2147483647 bytes are truncated by the callers' casts;
            // 3221225472 becomes -1073741824. The total file size travels as a decimal string in
            // obj.
            progressHandler.sendMessage(progressHandler.obtainMessage(MSG_ID_UPLOAD_PROGRESS, nId, 0, String.valueOf(fileSize)));
        }
    }
    
    /**
     * 完成向服务器端的上传任务时调用，告知client端上传成功
     */
    protected void sendUploadSuccessMessage() {
        // Cancels progress updates first so a late tick cannot follow the success message.
        if (null != progressTimer) {
            progressTimer.cancel();
        }
        if (null != progressHandler && !cancel) {
            progressHandler.sendMessage(progressHandler.obtainMessage(MSG_ID_UPLOAD_SUCCESS));
        }
        this.progressHandler = null;
    }
    
    /**
     * The timer task
     */
    public class ProgressTask extends TimerTask {
        public void run() {
            // 速率过低时记录日志
            if (bufferLength * 10 / (System.currentTimeMillis() - startTime) < 1) {
                LogUtil.e("UploadTask", "Lower for upload");
            }
            // Posts the bytes written so far in the current attempt. It is dropped once a success
            // or failure message has cleared the Handler.
            sendProgressMessage((int)uploadedSize, 20);
        }
    };

    /**
     * Reads the entity's content to its end through a 4096-byte buffer. It returns null when the
     * response has no entity or the content is empty, and closes both streams even when reading
     * throws.
     */
    public final byte[] getData(HttpResponse response)
        throws IllegalStateException, IOException {
            
        HttpEntity entity = response.getEntity();
        
        //判断是否获取到数据
        if (null != entity) {
            InputStream instream = null;
            ByteArrayOutputStream content = null;
            try {
                instream = entity.getContent();
                byte[] rawData = new byte[4096];
                int readLen = 0;
                
                content = new ByteArrayOutputStream();
                while ((readLen = instream.read(rawData)) != -1) {
                    content.write(rawData, 0, readLen);
                }
                
                //读取到数据并返回
                if (content.size() > 0) {
                    return content.toByteArray();
                } 
            } finally {
                if (instream != null) {
                    instream.close();
                }
                if (null != content) {
                    content.close();
                }
            }
        }
        
        return null;
    }
}
