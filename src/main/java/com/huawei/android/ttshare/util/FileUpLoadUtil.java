/*
 * Uploads a list of local files to an HTTP server as one multipart/form-data POST per file,
 * written by hand over a plain TCP socket. Progress is reported back through the app's upload
 * record, UI and notification. Callers set the file list, URL, target directories and the backup
 * callback, may set a handler, and then call startUpLoad. startUpLoad runs postFileUseSocket on a
 * new thread, which retries each file up to five times and makes up to two passes over the list.
 * While it runs, a task posted on the handler every three seconds reads the shared counters
 * (mUplaodSize, mUpLoadIndex, mSuccessFilesNum) to refresh the display. closeUpLoad only clears
 * mCanRun, which the worker checks between chunks and attempts.
 */
package com.huawei.android.ttshare.util;

import android.os.Handler;
import android.os.Message;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.CapabilitySetInfo;
import com.huawei.android.ttshare.magicbox.transferrecord.fragment.UploadFragment;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.upload.UploadManager;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.upload.UploadManagerModel;
import com.huawei.android.ttshare.magicbox.transferrecord.model.upload.UploadManagerDataDefine;
import com.huawei.android.ttshare.util.magicbox.util.DoBackUpCallback;
import com.huawei.android.ttshare.util.notification.NotificationProgressMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

public class FileUpLoadUtil {
    
	/**
	 * Separates the parts of every request body; CONTENTTYPE and endline both embed it, so all
	 * three must stay consistent.
	 */
	private final static String BOUNDARY = "----WebKitFormBoundary9lbSXH2xRfvXABA7";
	
	/**
	 * Closing delimiter written after the file bytes; its byte length is part of the computed
	 * Content-Length.
	 */
	private final static String endline = "--" + BOUNDARY + "--\r\n";
	
	private final static String ACCEPT = "Accept: image/gif, image/jpeg, image/pjpeg, application/x-shockwave-flash," +
        " application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application," +
        " application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*\r\n";
	
	private final static String LANGUAGE = "Accept-Language: zh-CN,zh;q=0.8\r\n";
	
	private final static String CONTENTTYPE = "Content-Type: multipart/form-data; boundary=" + BOUNDARY + "\r\n";
	
	private final static String CONNECTION = "Connection: Keep-Alive\r\n";
	
	private final static String TAG = "FileUpLoadUtil";
	
	public final static String REFRESH_VALUE_KEY = "refresh_value_key";
	
	public final static String REFRESH_VALUE_COUNT_KEY = "refresh_value_count_key";
	
	/**
	 * Read timeout of 120000 ms on the socket; a response line not arriving in that time raises
	 * SocketTimeoutException, which counts as one failed attempt.
	 */
	private final int SOCKETTIMEOUT = 2 * 60 * 1000;

	/**
	 * Linger time for setSoLinger, which takes seconds, so close may wait up to 100 s for unsent
	 * data.
	 */
	private final int SOCKETLINGERTIMEOUT = 100;
	
	private DoBackUpCallback mBackUpCallBack; 
    
    /**
     * Attempts left for the current file; reset to 5 before each file and forced to 0 to stop
     * retrying once a file is settled.
     */
    private static int reconnectCount = 5;
	
	private List<FileInfo> mFileInfoList;
	
	private String mUrlStr;
	
	private String mVideoDirPath;
	
	private String mAudioDirPath;
	
	private String mImageDirPath;
	
	private boolean mCanRun;
	
	private int mUpLoadIndex;
	
	private int mSpeed;
	
	/**
	 * Bytes sent so far across all files; every failure path rolls it back to mSuccessSize so that
	 * bytes from a failed attempt are not counted.
	 */
	private long mUplaodSize;
	
	/**
	 * Sum of the sizes of all listed files, used with mUplaodSize as the overall total in the
	 * upload record.
	 */
	private long mTotalSize;
    /**
     * Sum of the sizes of the files confirmed uploaded; the value mUplaodSize falls back to after
     * a failed attempt.
     */
    private long mSuccessSize;

	/**
	 * Percent of the current file written, 0 to 100.
	 */
	private long mPercent;
	
	private Handler mUpLoadProgressHandler;
	
	private Handler mUpLoadRefreshHandler;
	
	private Thread mUpLoadThread;
	private Runnable task;
	
	/**
	 * Interval in milliseconds between the periodic refreshes posted by mMsgTask.
	 */
	private final int MSG_REFRESH_UI = 3000;
	private long starttime = 0;
	private long endtime = 0;
	private Handler mHandler = null;
	
	public FileUpLoadUtil()
	{
		mCanRun = false;
		mUpLoadIndex = 0;
		mUplaodSize = 0;
		mTotalSize = 0;
		mSuccessFilesNum = 0;
		mListCount = 0;
	}

	/**
	 * Copies the overall byte counters into the shared upload record, saves it to the model and
	 * database, and posts it to the upload screen's handler, fetched anew on each call. Status 8
	 * marks the record as uploading and stores the count of files still ahead of mUpLoadIndex.
	 * Status 2 marks it as succeeded with zero pending. If there is no current record, nothing is
	 * sent or saved.
	 */
	private void sendMsgToRefresh(int statues){
        mUpLoadRefreshHandler = UploadFragment.getInstance().getmHandler();
        LogUtil.d("dd", "sendMsgToRefresh ()");
        Message msg = new Message();
        UploadManagerDataDefine.UploadRecord record = UploadManager.getRecord();
        if (record != null) {
            record.uploadLength = mUplaodSize;
            record.fileSize = mTotalSize;
            record.netPath = DlnaApplication.getInstance().getString(R.string.backup_translate_uiname);
            record.localPath = record.netPath;
            msg.obj = record;
            msg.what = statues;;
            UploadManagerModel mModel = UploadManager.getInstance().mModel;
            ArrayList<UploadManagerDataDefine.UploadRecord> curRecords = UploadManager.getInstance().getAllRecords();
            // The notification gets its own Message because an Android Message cannot be queued
            // twice, and msg is sent to the UI handler below.
            if (CapabilitySetInfo.SecondLevel_FileBackup.isbSelectMenu()) {
                Message proMsg = new Message();
                proMsg.obj = record;
                proMsg.what = statues;
                uploadProgressNotification(proMsg);// 上传进度 添加对于notification的更新
            }
            if (statues == 8) {
            	 record.status = UploadManagerDataDefine.UPLOAD_STATUS_UPLOADING;
            	 // Example: 10 files with mUpLoadIndex at 4 stores 6 as still uploading.
            	 SharedPreferenceManager.getInstance().putInt("upload_backup_uploading_num", mListCount - mUpLoadIndex);
            	 SharedPreferenceManager.getInstance().putInt("upload_backup_success_num", mSuccessFilesNum);
            }
            if (statues == 2){
            	record.status = UploadManagerDataDefine.UPLOAD_STATUS_SUCCESS;
            	SharedPreferenceManager.getInstance().putInt("upload_backup_uploading_num", 0);
           	 	SharedPreferenceManager.getInstance().putInt("upload_backup_success_num", mSuccessFilesNum);
            }
            mModel.updateRecordsInModelData(curRecords);
            mModel.updateOneRecordInDatabase(record);
            if (null != mUpLoadRefreshHandler) {
                mUpLoadRefreshHandler.sendMessage(msg);
            } else {
                LogUtil.d("dd", "mUpLoadRefreshHandler != null");
            }
        }
        
    }
	
	 /**
	  * Forwards the message to the notification progress handler; it is dropped if that handler is
	  * not yet available.
	  */
	 private void uploadProgressNotification(Message msg) {
        mUpLoadProgressHandler = NotificationProgressMgr.getInstance(DlnaApplication.getContext()).getmHandler();
        if (null != mUpLoadProgressHandler) {
            mUpLoadProgressHandler.sendMessage(msg);
        }
    }
	/**
	 * Replaces the list, recomputes the count and the total size, and rewinds the index. Example:
	 * files of 100 and 200 bytes give mListCount 2 and mTotalSize 300. A null list gives zeros,
	 * but postFileUseSocket reads the list's size, so a list must be set before starting.
	 */
	public void setUpLoadList(List<FileInfo> fileInfoList)
	{
		mFileInfoList = fileInfoList;
		if(mFileInfoList != null)
		{
			mListCount = mFileInfoList.size();
			mTotalSize  = 0;
			for(int i = 0; i < mListCount; i++)
			{
				mTotalSize += mFileInfoList.get(i).getFilesize();
			}
			
		} else {
			mListCount = 0;
			mTotalSize = 0;
		}
		
		mUpLoadIndex = 0;
	}
	
	public List<FileInfo> getUpLoadList()
	{
		return mFileInfoList;
	}
	
	public void setHandler(Handler handler){
		mHandler = handler;
	}
	
	public void setUrlStr(String urlStr)
	{
		mUrlStr = urlStr;
	}
	
	/**
	 * Points image, audio and video uploads at the same server directory; the typed setters below
	 * can then override one kind.
	 */
	public void setUpLoadDirPath(String mUpLoadDirPath)
	{
		mImageDirPath = mUpLoadDirPath;
		mAudioDirPath = mUpLoadDirPath;
		mVideoDirPath = mUpLoadDirPath;
	}
	
	public void setImageUpLoadDir(String mUpLoadDirPath)
	{
		mImageDirPath = mUpLoadDirPath;
	}
	
	public void setAudioUpLoadDir(String mUpLoadDirPath)
	{
		mAudioDirPath = mUpLoadDirPath;
	}
	
	public void setVideoUpLoadDir(String mUpLoadDirPath)
	{
		mVideoDirPath = mUpLoadDirPath;
	}
	
	public void addUpLoadList()
	{
		if(mUpLoadThread != null)
		{
			mUpLoadThread.isAlive();
		}
	}
	
	public int getUpLoadListIndex()
	{
		return mUpLoadIndex;
	}
	
	public int getUpLoadSpeed()
	{
		return mSpeed;	
	}
	
	public long getUpLoadPercent()
	{
		return mPercent;
	}
	
	/**
	 * Returns the file at the current index, or null when the list is null, empty or fully walked.
	 */
	public FileInfo getUpLoadFileInfo()
	{
		FileInfo fileInfo = null;
		
        if (mFileInfoList != null) {
        	int listSize = mFileInfoList.size();
        	if (listSize > 0 && mUpLoadIndex < listSize)
                fileInfo = mFileInfoList.get(mUpLoadIndex);
        }
        
        return fileInfo;
	}
	
	/**
	 * Each call creates and starts a new worker thread running postFileUseSocket. mCanRun is set
	 * before start so that the worker's first checks see it true.
	 */
	public void startUpLoad()
	{
        task = new Runnable() {
            @Override
            public void run() {
            	LogUtil.d("backup", "FileUpLoadUtil.....startUpLoad....run()....");
            	starttime = System.currentTimeMillis();
            	LogUtil.d("backup", "FileUpLoadUtilstart upload time = " + starttime);
            	postFileUseSocket();
            }
        };    
        mUpLoadThread = new Thread(task);
        mCanRun = true;
        mUpLoadThread.start();
	}

	/**
	 * Reposts itself every MSG_REFRESH_UI ms to push status 8 while the upload runs;
	 * postFileUseSocket removes it when it finishes.
	 */
	private Runnable mMsgTask = new Runnable()  
    {  
        public void run()   
        {   
        	 if (mHandler != null) {
        		 LogUtil.d("dd", "refresh...............");
        		 sendMsgToRefresh(8);
        		 mHandler.postDelayed(mMsgTask, MSG_REFRESH_UI);  
             }
           
        }  
    };
    
	/**
	 * Runs on the worker thread. The outer do-while makes one pass over the list and repeats it
	 * once more if some files failed, stopping after two passes or when cancelled. Files already
	 * marked with state 1 are skipped in the second pass. rUploadCount is a field and not a local,
	 * so its count carries over if the same object runs again.
	 */
	public void postFileUseSocket(){
		if (mHandler != null) {
			 LogUtil.d("dd", "0000000000000000000000000000000");
			 mHandler.post(mMsgTask); 
        }
		
		String respone = null;
		BufferedReader bufferReader = null;
		InputStreamReader inputStreamRead = null;
		Socket socket = null;
		OutputStream outStream = null;
		FileInputStream fistream = null;
		long dataLength = 0;
    	URL url = null;
    	String encoder = "UTF-8";
    	long fileDataLength = 0;
    	LogUtil.d("backup", "FileUpLoadUtil.....mUrlStr == " +mUrlStr);
    	// Success count restarts for the run but is kept across both passes, so files that succeed
    	// in the first pass and are skipped in the second still count.
    	mSuccessFilesNum = 0;
    	do{
	    	try {
	    		rUploadCount++;
	    		// Each pass walks the whole list from the start.
	    		mUpLoadIndex=0;
	    		 LogUtil.d("backup", "FileUpLoadUtil.....mFileInfoList.size() = " +mFileInfoList.size());
	    		while(mUpLoadIndex < mFileInfoList.size())
	            {
	            	FileInfo uploadFileInfo = null;
	            	uploadFileInfo = mFileInfoList.get(mUpLoadIndex);
	            	
	            	if(uploadFileInfo == null)
	            	{
	            		mUpLoadIndex++;
	            		continue;
	            	}
	
	                // State 1 means already uploaded, so only the remaining files are sent again.
	                if (uploadFileInfo != null && uploadFileInfo.getState() != 1)
	                {
	                	int responseCode = 0;
	                	reconnectCount = 5;
	                	long sleeptime = 1000;
	                    // Up to five attempts per file, ending at the first 200 or on cancel. Each
	                    // exception path waits 1000, 3000, 9000, then 27000 ms between attempts. A
	                    // non-200 reply retries at once.
	                    while(mCanRun && (reconnectCount > 0) && (responseCode != 200))
	                    {
	                    try{
	                		reconnectCount--;
	                		if(!mCanRun)
	                		{
	                			LogUtil.d("backup", "FileUpLoadUtil.....cancel index:" + mUpLoadIndex);
	                			throw new java.lang.InterruptedException("Connection error");
	                		}
	
	                        int port;
	                        url = new URL(mUrlStr);
	                        // URL.getPort returns -1 when the URL names no port, so the HTTP
	                        // default 80 is used.
	                        if(url.getPort() == -1)
	                        {
	                            port = 80;
	                        } else {
	                            port = url.getPort();
	                        }
	                        InetAddress inetAddress = InetAddress.getByName(url.getHost());
	                        socket = new Socket(inetAddress, port);//建立与服务器得网络连接 
	                        socket.setTcpNoDelay(true);
	                        socket.setSoLinger(true, SOCKETLINGERTIMEOUT);
	                        socket.setSoTimeout(SOCKETTIMEOUT);
	                        
	                        outStream = socket.getOutputStream();
	
	                        fileDataLength = 0;
	
	                        File file=new File(uploadFileInfo.getFilePath());
	                        // A missing file gets state 3 and is skipped without further attempts.
	                        if(!file.exists())
	                        {
	                        	LogUtil.d("backup", "FileUpLoadUtil.....file not exist.....");
	                            mFileInfoList.get(mUpLoadIndex).setState(3);
	                            reconnectCount = 0;
	                            mUpLoadIndex++; 
	                        } else {
	                        
		                        String mUpLoadDirPath = mImageDirPath;
		                        
		        	            // Types 1, 2 and 3 choose the image, audio or video directory; any
		        	            // other type keeps the image directory.
		        	            switch(uploadFileInfo.getFileType())
		        	            {
		        	            	case 1:
		        	                    mUpLoadDirPath = mImageDirPath;
		        	                    break;
		        	            	case 2:
		        	                    mUpLoadDirPath = mAudioDirPath;
		        	                    break;
		        	            	case 3:
		        	                    mUpLoadDirPath = mVideoDirPath;
		        	                    break;
		        	            }
		        	            
		                        if (mUpLoadDirPath != null)
		                        {
		                            StringBuilder fileExplain = new StringBuilder();
		                            fileExplain.append("--");
		                            fileExplain.append(BOUNDARY);
		                            fileExplain.append("\r\n");
		                            fileExplain.append("Content-Disposition: form-data;name=\"file[]\";filename=\""
		                                    + file.getName() + "\"\r\n");
		                            fileExplain.append("Content-Type: application/octet-stream\r\n\r\n");
		
		                            // Content-Length must count bytes, so the file name's
		                            // characters are swapped for its UTF-8 byte count. Example: an
		                            // ASCII name of 5 characters adds nothing extra, while a name
		                            // whose UTF-8 form is 4 bytes longer than its character count
		                            // adds 4. The file length and the CRLF after the data are then
		                            // added.
		                            fileDataLength += fileExplain.length()-file.getName().length() + file.getName().getBytes(encoder).length;
		                            fileDataLength += file.length();
		                            fileDataLength += "\r\n".length();
		
		                            StringBuilder textEntity = new StringBuilder();
		                            textEntity.append("--");
		                            textEntity.append(BOUNDARY);
		                            textEntity.append("\r\n");
		                            textEntity.append("Content-Disposition: form-data; name=\"path\"\r\n\r\n");
		                            textEntity.append(mUpLoadDirPath);
		                            textEntity.append("\r\n");
		                            
		                            // Total body = file part header + data + CRLF, plus the path
		                            // part and the closing delimiter. It must equal exactly the
		                            // bytes written below, or the server will misread the body.
		                            dataLength = fileDataLength + textEntity.toString().getBytes().length + endline.getBytes().length;
		                            // Order on the wire: request line, headers, blank line, the
		                            // "path" form field, the file part header, the raw file bytes,
		                            // CRLF, then endline.
		                            outStream.write(("POST " + url.getPath() + " HTTP/1.1\r\n").getBytes());
		                            outStream.write(ACCEPT.getBytes());
		                            outStream.write(LANGUAGE.getBytes());
		                            outStream.write(CONTENTTYPE.getBytes());
		                            String length = "Content-Length: " + dataLength + "\r\n";
		                            outStream.write(length.getBytes());
		                            outStream.write(CONNECTION.getBytes());
		
		                            String host = "Host: " + url.getHost() + ":" + port +"\r\n";
		                            outStream.write(host.getBytes());
		                            outStream.write("\r\n".getBytes());
		                            outStream.write(textEntity.toString().getBytes());
		
		                            StringBuilder fileEntity = new StringBuilder();
		                            fileEntity.append("--");
		                            fileEntity.append(BOUNDARY);
		                            fileEntity.append("\r\n");
		                            fileEntity.append("Content-Disposition: form-data;name=\"file[]\";filename=\""+  file.getName() + "\"\r\n");
		                            fileEntity.append("Content-Type: application/octet-stream\r\n\r\n");
		
		                            outStream.write(fileEntity.toString().getBytes());

		                            fistream = new FileInputStream(file);
		                            if(fistream != null)
		                            {
		                                byte[] buf = new byte[8192];
		                                int len = 0;
		                                long currentLength = 0;
		
		                                long fileLength = file.length();

		                                try {
		                                    // Copies the file in 8192-byte chunks and stops early
		                                    // if cancelled. An empty file returns -1 at once, so
		                                    // the percent division never runs with a zero length.
		                                    while(mCanRun && (len = fistream.read(buf, 0 , 8192)) != -1) {
		                                    	long startTime = System.currentTimeMillis();
		                                        outStream.write(buf, 0, len);
		                                        int time = (int)(System.currentTimeMillis() - startTime);
		                                        currentLength += len;
		                                        mUplaodSize += len;
		                                        // Example: 16384 of 65536 bytes written gives 25.
		                                        mPercent = (100 * currentLength/fileLength);
		                                        
		                                        // Speed is the last chunk's bytes per millisecond.
		                                        // Example: 8192 bytes in 4 ms gives 2048. A chunk
		                                        // that takes 0 ms keeps the previous value.
		                                        if(time != 0)
		                                        	mSpeed = (len)/(time);
		                                    }
		                                } finally {
		                                    if (fistream != null)
		                                    {
		                                        fistream.close();
		                                        fistream = null;
		                                    }
		                                }
		                            }
		                        } else {
		                            // With no target directory the file gets state 4 and the retry
		                            // loop is left without sending a body.
		                            mFileInfoList.get(mUpLoadIndex).setState(4);
		                            reconnectCount = 0;
		                            mUpLoadIndex++;
		                            break;
		                        }
		
		                        // When cancelled mid-file, the body is left unfinished and no
		                        // response is read. responseCode stays 0, and the mCanRun check
		                        // after the retry loop ends the pass.
		                        if(mCanRun)
		                        {
		                            outStream.write("\r\n".getBytes());
		                            mPercent = 100;
		                            outStream.write(endline.getBytes());

		                            outStream.flush();
		                            LogUtil.d("backup", "FileUpLoadUtil.....write end....................");
		                            inputStreamRead = new InputStreamReader(socket.getInputStream(), "utf-8");
		                            bufferReader = new BufferedReader(inputStreamRead);
		                            // Only the first response line, the HTTP status line, is read.
		                            respone = bufferReader.readLine();
		                            int i = 0;
		                            // A null line means the stream ended. The loop polls every 500
		                            // ms and gives up after 41 tries, about 20 s.
		                            while(mCanRun && respone == null)
		                            {
		                            	i++;
		                               Thread.sleep(500);
		                               LogUtil.d("backup", "FileUpLoadUtil.....read response....................");
		                               respone = bufferReader.readLine();
		                               if(i>40&&respone==null){
		                            	   break;
		                               }
		                            }
		                            
		                            if (respone != null)
		                            {
		                            	LogUtil.d("backup", "FileUpLoadUtil.....respone = " + respone);
		                                // Success is judged by the status line containing "200"
		                                // anywhere in it.
		                                if (respone.indexOf("200") != -1) {
		                                    LogUtil.d("backup", "FileUpLoadUtil.....upload file write success.....");
		                                    responseCode = 200;
		                                    mFileInfoList.get(mUpLoadIndex).setState(1);
		                                    mSuccessFilesNum++;
		                                    mSuccessSize +=mFileInfoList.get(mUpLoadIndex).getFilesize();
		                                } else {
		                                	LogUtil.d("backup", "FileUpLoadUtil.....respone code is not 200 ");
		                                	responseCode = 0;
		                                	mUplaodSize = mSuccessSize;
		                                	// A non-200 reply keeps the same index for another
		                                	// attempt; on the last attempt the file gets state 2
		                                	// and the index moves on.
		                                	if(reconnectCount <= 0)
		                                	{
		                                    mFileInfoList.get(mUpLoadIndex).setState(2);
		                                    mUpLoadIndex++;
		                                	}
		                                }
		                            } else {
		                            	LogUtil.d("backup", "FileUpLoadUtil.....no respone ");
		                            	responseCode = 0;
		                            	mUplaodSize = mSuccessSize;
		                            	if(reconnectCount <= 0)
		                            	{
		                            	    mFileInfoList.get(mUpLoadIndex).setState(2);
		                            	    mUpLoadIndex++;
		                            	}
		                            }
		                        }
	                        }
	
	                        // Each attempt opens a new socket, so its streams and socket are
	                        // closed here before the next attempt.
	                        if(outStream != null)
	                        {
	                            outStream.close();
	                        }
	                        if(bufferReader != null)
	                        {
	                            bufferReader.close();
	                        }
	                        
	                        if(socket != null)
		                    {
	                            socket.close();
	                        }
	                        
	                        LogUtil.d("backup", "FileUpLoadUtil.....mUpLoadIndex = " + mUpLoadIndex);
	                        // The index advances here only on success; every other outcome has
	                        // already advanced it or leaves it for a retry.
	                        if(200 == responseCode)
	                        {
	                        	mUpLoadIndex++;
	                        }
	                    } catch (ConnectTimeoutException e) {
	                    	mUplaodSize = mSuccessSize;
	                    	if(reconnectCount <= 0)
	                    	{
	                        throw new java.lang.InterruptedException("ConnectTimeoutException");
	                    	}
	                        Thread.sleep(sleeptime);
	                        sleeptime *= 3;
	                        LogUtil.d("backup", "FileUpLoadUtilstart to reconnect..." + reconnectCount);
	                    }catch(SocketTimeoutException e){
	                    	mUplaodSize = mSuccessSize;
	                    	if(reconnectCount <= 0)
	                    	{
	                        throw new java.lang.InterruptedException("SocketTimeoutException");
	                    	}
	                        Thread.sleep(sleeptime);
	                        sleeptime *= 3;
	                        LogUtil.d("backup", "FileUpLoadUtil" + "start to reconnect..." + reconnectCount);
	                    }catch (SocketException e){
	                    	mUplaodSize = mSuccessSize;
	                    	if(reconnectCount <= 0)
	                    	{
	                        throw new java.lang.InterruptedException("SocketException");
	                    	}
	                        Thread.sleep(sleeptime);
	                        sleeptime *= 3;
	                        LogUtil.d("backup", "FileUpLoadUtil" + "start to reconnect..." + reconnectCount);
	                    }
	                    }
	                    // After a cancel, the remaining files in this pass are not tried.
	                    if(!mCanRun)
	                    {
	                    	break;
	                    }
	                }
	                else
	                {
	                	mUpLoadIndex++;
	                }
	            }
	
	    	} catch (InterruptedException e) {
	    		// The pass ends with the file at the current index marked with state 5. Files
	    		// after it are left untouched until the next pass.
	    		mUplaodSize = mSuccessSize;
	    		LogUtil.d("backup", "FileUpLoadUtil.....SocketException.....");
	            mFileInfoList.get(mUpLoadIndex).setState(5);
	            LogUtil.d("backup", "FileUpLoadUtil..." + e.getMessage());
	            e.printStackTrace();
	        } catch (IOException e) {
	        	mUplaodSize = mSuccessSize;
	        	LogUtil.d("backup", "FileUpLoadUtil.....IOException.....");
	            mFileInfoList.get(mUpLoadIndex).setState(5);
	    		LogUtil.d("backup", "FileUpLoadUtil..." + e.getMessage());
	            e.printStackTrace();
	        } catch (Exception e) {
	        	mUplaodSize = mSuccessSize;
	        	LogUtil.d("backup", "FileUpLoadUtil.....Exception.....");
	            mFileInfoList.get(mUpLoadIndex).setState(5);
	            LogUtil.d("backup", "FileUpLoadUtil..." + e.getMessage());
	            e.printStackTrace();
	        }finally {
	            // Closes whatever an exception or an early break left open.
	            try {
	                if(fistream != null)
	                {
	                    fistream.close();
	                }
	                if(outStream != null)
	                {
	                    outStream.close();
	                }
	                if(bufferReader != null)
	                {
	                    bufferReader.close();
	                }	                
	                
	                if(socket != null)
	                {
	                    socket.close();
	                }

	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	        LogUtil.d("backup", "FileUpLoadUtil......mSuccessFilesNum=" + mSuccessFilesNum + ",mListCount=" + mListCount+",rUploadCount="+rUploadCount);
    	}while(mSuccessFilesNum != mListCount && rUploadCount <=1 && mCanRun);
    	LogUtil.d("backup", "FileUpLoadUtil---------------------------------------------------------");
    	// Cleared so that later mCanRun checks see the upload as finished.
    	mCanRun = false;
        endtime = System.currentTimeMillis();
        LogUtil.d("backup", "FileUpLoadUtilthe upload finish time = " + endtime);
        LogUtil.d("backup", "FileUpLoadUtiluse time = " + (endtime - starttime));
        
        // Stops the periodic refresh before the final status 2 so that no status 8 follows it.
        if (mHandler != null) {
       	 mHandler.removeCallbacks(mMsgTask);
       	 sendMsgToRefresh(2);
        }
        // mBackUpCallBack must be set through setCallBack before the worker reaches this point. It
        // receives successes, failures and the total; 7 of 10 gives (7, 3, 10).
        mBackUpCallBack.onEndBackUp(mSuccessFilesNum, mListCount-mSuccessFilesNum, mListCount);
	}
	
    private int mSuccessFilesNum;
    private int mListCount;
    private int rUploadCount=0;
    
    /**
     * Only sets the flag. The worker stops at its next chunk or attempt check, and a blocking
     * connect or read continues until it returns or times out.
     */
    public void closeUpLoad()
    {
        mCanRun = false;
    }

    public void setCallBack(DoBackUpCallback cb)
    {
        mBackUpCallBack = cb;
    }
}
