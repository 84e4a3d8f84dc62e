/*
 * Drives one file download in two phases: an info request learns the file size from the server,
 * then this object issues the download task itself, resuming from any bytes already at the save
 * path. Control runs through initDownload, GetFileInfoRequest.onReceiveData and startDownload,
 * then getJSONResponse, which calls createConnectionTask here. The connection task reports back
 * through the callbacks below. On error, cancel, pause or a complete file, they post to this
 * request's handler and the DownloadFragment handler, then clearRequest drops the item and cancels
 * the task. isCancel is checked at the start of initDownload and startDownload, so a pause or
 * cancel in between stops the next step.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.logic.request;

import android.os.Handler;

import com.huawei.android.ttshare.magicbox.transferrecord.base.exception.NotEnouchSpaceException;
import com.huawei.android.ttshare.magicbox.transferrecord.base.exception.SDNotEnouchSpaceException;
import com.huawei.android.ttshare.magicbox.transferrecord.base.exception.SDUnavailableException;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.ConnectionTask;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.DownloadTask;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.IDownloadCallback;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.data.FileHelper;
import com.huawei.android.ttshare.magicbox.transferrecord.base.tools.UrlUTFEncodeUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.fragment.DownloadFragment;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionCode;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.FileDonwloadLogic;
import com.huawei.android.ttshare.magicbox.transferrecord.model.download.DownloadItem;
import com.huawei.android.ttshare.magicbox.transferrecord.util.Util;
import com.huawei.android.ttshare.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 网盘下载业务请求
 * getUrlReq：文件信息请求
 *
 * 如果文件下载出现失败4个状态
 * 1、手动取消（下载请求任务手动取消）
 * 2、超时（任务取消）
 * 3、连接出现错误（任务取消）
 * 4、下载出现错误
 *
 * 当任务取消时
 * 1、清楚下载item
 * 2、取消下载文件请求及其任务
 *
 * 当任务pause时
 * 1、清楚下载item
 * 2、取消下载文件请求及其任务
 * 
 */
public class DownloadFileRequest extends Request implements IDownloadCallback {

	/**
	 * clearRequest sets this to null, and onProgressChanged treats null as a signal to cancel the
	 * running task.
	 */
	private DownloadItem item;

	GetFileInfoRequest getUrlReq;

	/**
	 * Only the String constructor sets this, so initDownload depends on that constructor.
	 */
	private String infoReqUrl;

	/**
	 * Set through setCancel or by pausedCallback; while true, initDownload and startDownload
	 * detach the item instead of sending anything.
	 */
	private boolean isCancel;

	/**
	 * The handler starts as null, so nothing is posted until setHandler is called.
	 */
	public DownloadFileRequest(DownloadItem reqItem) {
		super(null, reqItem.url);
		item = reqItem;
	}

	/**
	 * The URL serves as both the info URL and the initial download URL; no item is set here, so
	 * setItem must come before initDownload.
	 */
	public DownloadFileRequest(String url) {
		super(url);
		infoReqUrl = url;
	}

	public void setItem(DownloadItem item) {
		this.item = item;
	}

	public DownloadItem getItem() {
		return item;
	}

	/**
	 * Example: start 400 and end 999 store "bytes=400-999" under RANGE. header must already exist,
	 * which holds inside createConnectionTask because getJSONResponse calls setHeader first.
	 */
	public void setBreakPointHeader(long start, long end) {
		StringBuffer breakPointStr = new StringBuffer("bytes=");
		breakPointStr.append(start);
		breakPointStr.append("-");
		breakPointStr.append(end);

		header.put("RANGE", breakPointStr.toString());
	}

	public boolean isCancel() {
		return isCancel;
	}

	/**
	 * 是否取消下载
	 */
	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
		LogUtil.i("DownloadFileRequest", "initDownload:" + this.isCancel);
	}

	public void initDownload(String fileInfo) {
		if (!isCancel) {
			// The info request gets this object as its owner and shares this handler, so its
			// timeout and error messages reach the same receiver; its reply returns through
			// startDownload.
			getUrlReq = new GetFileInfoRequest(this, UrlUTFEncodeUtil.urlEncodeToUTF(infoReqUrl));
			getUrlReq.setFileInfo(fileInfo);
			getUrlReq.setHandler(handler);
			getUrlReq.getJSONResponse();
		} else {
			getUrlReq = null;
			item.downRequest = null;
		}
	}

	/**
	 * size is the Content-Length text from the info reply, parsed with Long.parseLong; it is an
	 * empty string when that header was absent.
	 */
	public void startDownload(String url, String size) {
		if (!isCancel) {
			LogUtil.i("DownloadFileRequest", "startDownload:" + isCancel);
			httpRequestUrl = url;
			item.fileSize = Long.parseLong(size);
			// createConnectionTask reads item.fileSize, so the size must be set on the line above
			// first.
			item.setTaskHandle(getJSONResponse());
			FileDonwloadLogic.getInstance().saveDownloadTask(item);
			getUrlReq = null;
		} else {
			LogUtil.i("DownloadFileRequest", "startDownload:" + isCancel);
			getUrlReq = null;
			item.downRequest = null;
		}
	}

	/** {@inheritDoc} */
	@Override
	protected ConnectionTask createConnectionTask() {
		DownloadTask downloadTask;
		downloadTask = new DownloadTask(this, httpRequestUrl);
		downloadTask.setPriority(7);

		// The number of bytes already on disk decides between a fresh start and a resume.
		long breakpoint = FileHelper.getLocalFileSize(item.savePath);

		// Example: fileSize 1000 with 400 bytes on disk resumes from byte 400 with RANGE
		// bytes=400-999; with 0 bytes neither breakpoint nor range is set.
		if ((breakpoint != 0) && (breakpoint < (item.fileSize - 1))) {
			downloadTask.setBreakPoint(breakpoint);
			setBreakPointHeader(breakpoint, item.fileSize - 1);
		} else if ((breakpoint != 0) && (breakpoint >= (item.fileSize - 1))) {
			// With a 1000-byte size, a local file of 999 bytes or more is deleted and the download
			// starts over without a breakpoint.
			FileHelper.deleteFile(item.savePath);
		}
		item.fileDownTime = Util.getSystemTime();
		item.dateDistance = 0;
		return downloadTask;
	}

	@Override
	public void onConnError(int connError, String connErrorInfo) {
		LogUtil.i("DownloadFileRequest", "onConnError");
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(connError, fusionCode, 0, item));
		}
		// 下载
		Handler mHandler = DownloadFragment.getInstance().getmHandler();
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(connError, fusionCode, 0, item));
		}
		clearRequest();
	}

	@Override
	public void onTimeOut(int connError, String connErrorInfo) {
		LogUtil.i("DownloadFileRequest", "onTimeOut");
		if (handler != null) {
			// The incoming connError is ignored and NETWORK_TIMEOUT_ERROR is sent instead; the
			// fragment copy below carries no fusionCode.
			handler.sendMessage(handler.obtainMessage(FusionCode.NETWORK_TIMEOUT_ERROR, fusionCode, 0, item));
		}
		// 下载
		Handler mHandler = DownloadFragment.getInstance().getmHandler();
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(FusionCode.NETWORK_TIMEOUT_ERROR, item));
		}
		clearRequest();
	}

	@Override
	public void onError(int error, String errorInfo) {
		LogUtil.i("DownloadFileRequest", "onError");
		if (handler != null) {
			// The raw error code is forwarded as what, unlike Request.onError, which maps codes
			// first.
			handler.sendMessage(handler.obtainMessage(error, fusionCode, 0, item));
		}
		// 下载
		Handler mHandler = DownloadFragment.getInstance().getmHandler();
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(error, fusionCode, 0, item));
		}
		clearRequest();
	}

	/** {@inheritDoc} */
	@Override
	public void canceledCallback(boolean isCancel) {
		LogUtil.i("DownloadFileRequest", "canceledCallback:connectTask:" + connectTask);
		// The fragment handler is only told inside this branch, so a null handler or a false flag
		// sends no cancel message, yet clearRequest still runs.
		if (handler != null && isCancel) {
			handler.sendMessage(handler.obtainMessage(FusionCode.DOWN_CANCEL, item));

			// 下载
			Handler mHandler = DownloadFragment.getInstance().getmHandler();
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(FusionCode.DOWN_CANCEL, item));
			}
		}
		clearRequest();
	}

	@Override
	public void onProgressChanged(long curProgress, long curFileSize, DownloadTask task) {
		LogUtil.i("DownloadFileRequest", "onProgressChanged:connectTask:" + connectTask);
		// 当item被清除后 取消下载
		if (null == item) {
			// item is null after clearRequest, so progress from a task that should have stopped
			// cancels it.
			task.onCancelTask();
		}
		// 若任务已暂停或不是当前任务，取消该任务
		else if (item.getStatus() == 3 || null == item.getTaskHandle()
				|| null == item.getTaskHandle().getTaskObject()
				|| !item.getTaskHandle().getTaskObject().equals(task)) {
			task.onCancelTask();
		} else {
			item.updatePacSize = curFileSize;
			item.downLen = curProgress;
			// Status 1 is set by startDownloadCallback; progress messages are posted only in that
			// state.
			if (item.getStatus() == 1) {
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(FusionCode.DOWN_PROCESSING, item));
				}
				// 下载
				Handler mHandler = DownloadFragment.getInstance().getmHandler();
				if (mHandler != null) {
					mHandler.sendMessage(mHandler.obtainMessage(FusionCode.DOWN_PROCESSING, item));
				}
			}
		}
	}

	private void clearRequest() {
		LogUtil.i("DownloadFileRequest", "clearRequest:connectTask:" + connectTask);
		item = null;
		if (connectTask != null) {
			super.cancelRequestTask();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void pausedCallback(boolean isCancel) {
		LogUtil.i("DownloadFileRequest", "pausedCallback");
		// Assigns the field, not the parameter that shadows it, so later initDownload or
		// startDownload calls stop.
		this.isCancel = true;
		if (handler != null && isCancel) {
			handler.sendMessage(handler.obtainMessage(FusionCode.DOWN_PAUSE, item));

			// 下载
			Handler mHandler = DownloadFragment.getInstance().getmHandler();
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(FusionCode.DOWN_PAUSE, item));
			}
		}
		clearRequest();
	}

	@Override
	public void startDownloadCallback() {
		// Status becomes 1 only when a handler exists; without one, onProgressChanged never posts
		// progress.
		if (handler != null && item != null) {
			item.setStatus(1);
			handler.sendMessage(handler.obtainMessage(6, item));
		}
	}

	@Override
	public void successDownloadCallback() {
		LogUtil.i("DownloadFileRequest", "successDownloadCallback");
		File getFile = new File(item.savePath);
		// A short file means the task ended early; a new getJSONResponse resumes it, e.g. 600 of
		// 1000 bytes gives RANGE bytes=600-999 through createConnectionTask.
		if (getFile.length() < item.fileSize) {
			item.setTaskHandle(getJSONResponse());
		} else {
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(FusionCode.DOWN_SUCCESS, item));
			}
			// 下载
			Handler mHandler = DownloadFragment.getInstance().getmHandler();
			if (mHandler != null) {
				mHandler.sendMessage(mHandler.obtainMessage(FusionCode.DOWN_SUCCESS, item));
			}
			clearRequest();
		}
	}

	@Override
	public RandomAccessFile createFile(long fileSize)
			throws SDUnavailableException, SDNotEnouchSpaceException {
		// 创建下载目录
		Util.makeDir();
		// The declared SD-card exceptions are not caught in this method and pass to the caller.
		RandomAccessFile tempFile = null;
		// 创建临时文件
		try {
			String tempSavePath = item.savePath;
			// Keeps the directory part up to and including the last slash, e.g. "/sdcard/dl/a.mp4"
			// gives "/sdcard/dl/"; a path without a slash gives an empty string.
			String temp = tempSavePath.substring(0, tempSavePath.lastIndexOf("/") + 1);
			String filePath = FileHelper.selectFileSavaPath(fileSize, temp);
			File selectedFile = FileHelper.createDownloadFile(filePath, item.saveName);
			tempFile = new RandomAccessFile(selectedFile, "rw");
		} catch (IOException ex) {
			// An I/O failure is only logged, and null is returned.
			LogUtil.d("ConnectionTask:  ", ex.getMessage());
		} catch (NotEnouchSpaceException ex) {
			// Lack of space goes through onError, which notifies both handlers and clears the
			// request before null is returned.
			onError(1014, "NotEnoughSpaceException");
			LogUtil.d("ConnectionTask:  ", ex.getMessage());
		}
		return tempFile;
	}
}
