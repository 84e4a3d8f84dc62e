/*
 * Downloads a list of URLs to a directory on external storage on a background thread and reports
 * through a Handler. downLoadFile fetches the files one by one: for each it gets the length from
 * getFileSize, checks free space, URL-encodes the path from its "/sd" segment on, and streams the
 * body while sending progress messages with what 11. It returns 1 when all files finish, 0 when
 * space runs short and -1 otherwise. The three public entry points differ only in which message
 * codes they map that result to.
 */
package com.huawei.android.ttshare.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.magicbox.fragment.MagicPhotoFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 文件下载类
 */
public class DownLoadFile {
	private static final String TAG = "DownLoadFile";

	/**
	 * Maps -1, 0 and 1 to messages with the same what. On success, a media-mounted broadcast for
	 * the share storage path lets other apps find the pictures. Any exception clears pending
	 * what-1 messages and sends -1.
	 */
	public static void downFile(final Handler mHandler, final List<String> urlStr, final String storePath) {
		new Thread() {
			@Override
			public void run() {
				try {
					Message msg = new Message();
					int downLoadResult = downLoadFile(mHandler, urlStr,storePath);
					switch (downLoadResult) {
					case -1:
						mHandler.sendEmptyMessage(-1);
						break;
					case 0:
						mHandler.sendEmptyMessage(0);
						LogUtil.i("Message=DOWN_LOAD_NOSPACE", "0");
						break;
					case 1:
						msg.what = 1;
						mHandler.sendMessage(msg);
						
						// 发送挂载广播，使下载的照片能被其他应用看到
						DlnaApplication.getContext().sendBroadcast(
								new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
										.fromFile(new File(MagicPhotoFragment
												.getShareTmpStoragePath()))));
						break;
					}
				} catch (Exception e) {
					mHandler.removeMessages(1, null);
					mHandler.sendEmptyMessage(-1);
				}
			}
		}.start();

	}

	/**
	 * Stops at the first failing file, so earlier files stay on disk and later ones are never
	 * fetched. An empty list returns 1 with nothing downloaded; unmounted storage returns -1.
	 */
	private static int downLoadFile(Handler mHandler,List<String> urlStr,String storePath) throws Exception {
		int filecount = 0;
		int item = 0;
		String sDStateString = Environment.getExternalStorageState();
		String sURL = null;
		 if (sDStateString.equals(Environment.MEDIA_MOUNTED)) {
			 makedirs(storePath);
			 
			 if (urlStr.size() > 0) {
				 filecount = urlStr.size();
			 }

			 HttpURLConnection httpConnection = null;
			 InputStream input = null;

			 for (String urlFile : urlStr) {

				 long nStartPos = 0;
				 sURL = urlFile;

				 if (sURL == null || "".equalsIgnoreCase(sURL) || sURL.isEmpty()) {
					 return -1;
				 }

				 // The name keeps the leading slash from lastIndexOf, e.g. /a/b.jpg gives /b.jpg.
				 String fileName = sURL.substring(sURL.lastIndexOf('/'));
				 long nEndPos = getFileSize(sURL);

				 // The size from getFileSize is compared with free space before any bytes are
				 // fetched.
				 if(!checkFileSizeAddFreeSdcard(nEndPos)) {
					 return 0;
				 }

				 int sd_index = sURL.indexOf("/sd");
				 if (-1 == sd_index) {
					 return -1;
				 }

				 // 从 /sd 起按路径段逐段进行 URL 编码
				 String urlPrefix = sURL.substring(0, sd_index);
				 String urlEncode = sURL.substring(sd_index + 1, sURL.length());

				 String[] encodeArray = urlEncode.split("/");
				 StringBuffer requestUrl = new StringBuffer(urlPrefix);

				 for (String str : encodeArray) {
					 requestUrl.append("/");
					 requestUrl.append(URLEncoder.encode(str, "UTF-8"));
				 }
				 
				 URL url = new URL(requestUrl.toString().replace("+", "%20"));
				 RandomAccessFile oSavedFile = null;
				 try {
					 httpConnection = (HttpURLConnection) url.openConnection();
					 oSavedFile = new RandomAccessFile(storePath + "/" + fileName, "rw");
					 httpConnection.setRequestProperty("User-Agent", "Internet Explorer");
					 // nStartPos is reset to 0 for each file, so the range always asks for the
					 // whole body from the first byte.
					 String sProperty = "bytes=" + nStartPos + "-";
					 httpConnection.setRequestProperty("RANGE", sProperty);
					 LogUtil.i(TAG, "sProperty=" + sProperty);
					 
					 input = httpConnection.getInputStream();
					 byte[] b = new byte[8192];
					 int nRead;
					 // item counts files started, starting at 1. The what-11 message with arg2 0
					 // carries the file name, the total count and this index, e.g. file 2 of 5.
					 item++;
					 Message msg = mHandler.obtainMessage();
					 Bundle bundle = new Bundle();
					 bundle.putInt("newfile", 0);
					 bundle.putString("fileName", fileName);
					 bundle.putInt("filecount", filecount);
					 bundle.putInt("item", item);
					 msg.setData(bundle);

					 msg.arg2 = 0;
					 msg.what = 11;
					 mHandler.sendMessage(msg);
					 
					 while ((nRead = input.read(b)) != -1) {
						 nStartPos += nRead;
						 int nPersent = 0;
						 // Percent is bytes so far over the size from getFileSize, e.g. 8192 of
						 // 16384 bytes gives 50. A message with arg2 1 and that percent is sent
						 // before each write.
						 nPersent = (int) (nStartPos * 100 / nEndPos);
						 msg = mHandler.obtainMessage();
						 msg.arg1 = nPersent;
						 msg.arg2 = 1;
						 msg.what = 11;
						 mHandler.sendMessage(msg);
						 oSavedFile.write(b, 0, nRead);
					 }
				 } catch (IOException e) {
					 e.printStackTrace();
					 return -1;
				 } finally {
					 if (oSavedFile != null) {
						 oSavedFile.close();
						 oSavedFile = null;
					 }

					 if (input != null) {
						 input.close();
						 input = null;
					 }
					 if (httpConnection != null) {
						 httpConnection.disconnect();
						 httpConnection = null;
					 }

				 }
			 }
			 return 1;
		 }
		 return -1;
	}
	
	private static boolean checkFileSizeAddFreeSdcard(long nEndPos) {
		// 取得SD卡可用存储空间
		long freeSize = getSDFreeSize();
		LogUtil.i(TAG, "freeSize=" + freeSize + "||nEndPos=" + nEndPos);
		// Equal sizes count as too little room, e.g. 5000 bytes free for a 5000-byte file returns
		// false.
		if (freeSize <= (nEndPos)) {
			LogUtil.i(TAG, "手机空间不足，下载失败");
			return false;
		}		
		return true;
	}

	/**
	 * @Description 取得SD可用存储空间
	 * @return
	 */
	private static long getSDFreeSize() {
		File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize(); // 单个数据块的大小
		long freeBlocks = sf.getAvailableBlocks(); // 空闲的数据块的数量
		return freeBlocks * blockSize; // 返回SD卡空闲大小(单位字节)
	}

	private static void makedirs(String sPath) {
		File f = new File(sPath);
		// A failed mkdirs is only logged; a missing directory shows up later when the
		// RandomAccessFile is opened.
		if(!f.exists()){
			if(!f.mkdirs()){
				LogUtil.e(TAG, f.getPath() + " is mkdir failed!");
			}
		}
	}

	/**
	 * Opens its own request, encoded the same way as in downLoadFile, to read the length. Returns
	 * -1 for a null or empty URL, no /sd segment, no Content-Length header or any exception, and
	 * -2 for a status of 400 or more.
	 */
	private static long getFileSize(String sURL) {
		long nFileLength = -1;
		if ( sURL == null || "".equalsIgnoreCase(sURL)) {
			return nFileLength;
		}
		
		try {
			int sd_index = sURL.indexOf("/sd");
			if (-1 == sd_index) {
				return -1;
			}

			String urlPrefix = sURL.substring(0, sd_index);
			String urlEncode = sURL.substring(sd_index + 1, sURL.length());

			String[] encodeArray = urlEncode.split("/");
			StringBuffer requestUrl = new StringBuffer(urlPrefix);

			for (String str : encodeArray) {
				requestUrl.append("/");
				requestUrl.append(URLEncoder.encode(str, "UTF-8"));
			}

			URL url = new URL(requestUrl.toString().replace("+", "%20"));
			HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "Internet Explorer");
			int responseCode = httpConnection.getResponseCode();
			// 响应码为4xx或5xx时返回-2
			if(responseCode >= 400) {
				return -2;
			}
			
			String sHeader;
			// Header keys are scanned from index 1 until a null key; the match on Content-Length
			// is case-sensitive.
			for (int i = 1;; i++) {
				sHeader = httpConnection.getHeaderFieldKey(i);
				if (sHeader != null) {
					if (sHeader.equals("Content-Length")) {
						nFileLength = Long.parseLong(httpConnection.getHeaderField(sHeader));
						break;
					}
				} else {
					break;
				}
			}
		} catch (IOException e) {
			LogUtil.d(TAG, "IOException");
			e.printStackTrace();
		} catch (Exception e) {
			LogUtil.d(TAG, "Exception");
			e.printStackTrace();
		}
		 
		return nFileLength;
	}
	
	/**
	 * Same download, but success sends what 522, and any other result or an exception sends 521.
	 */
	public static void shareDownFile(final Handler mHandler, final List<String> urlStr, final String storePath) {
		new Thread() {
			@Override
			public void run() {
				try {
					Message msg = new Message();
					int downLoadResult = downLoadFile(mHandler, urlStr, storePath);
					if (downLoadResult == 1) {
						msg.what = 522;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(521);
					}
				} catch (Exception e) {
				    e.printStackTrace();
					mHandler.removeMessages(522,null);
					mHandler.sendEmptyMessage(521);
				}
			}
		}.start();

	}
	
	/**
	 * Same flow as shareDownFile, with 523 for success and 524 for failure.
	 */
	public static void magicBoxshareDownFile(final Handler mHandler, final List<String> urlStr, final String storePath) {
		new Thread() {
			@Override
			public void run() {
				try {
					Message msg = new Message();
					int downLoadResult = downLoadFile(mHandler, urlStr, storePath);
					if (downLoadResult == 1) {
						msg.what = 523;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(524);
					}
				} catch (Exception e) {
				    e.printStackTrace();
					mHandler.removeMessages(523,null);
					mHandler.sendEmptyMessage(524);
				}
			}
		}.start();

	}
}
