/*
 * Fetches a file's metadata over a RequestTask and passes the Content-Length value to the owning
 * DownloadFileRequest, which starts the real download. Connection errors are forwarded to that
 * owner, while timeouts and other errors use the base Request handling on this request's own
 * handler.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.logic.request;

import android.os.Handler;

import com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.ConnectionTask;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.IRequestCallback;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.RequestTask;
import com.huawei.android.ttshare.magicbox.transferrecord.base.tools.UrlUTFEncodeUtil;
import com.huawei.android.ttshare.util.LogUtil;

import org.apache.http.Header;

/**
 * 网盘下载业务请求处理
 */
public class GetFileInfoRequest extends Request implements IRequestCallback {

	private static final String TAG = "GetFileInfoRequest";

	/**
	 * fileInfo字段的信息
	 */
	private String fileInfo = "";

	public String getFileInfo() {
		return fileInfo;
	}

	public void setFileInfo(String fileInfo) {
		// Stored URL-encoded, so the getter returns the encoded form.
		this.fileInfo = UrlUTFEncodeUtil.urlEncodeToUTF(fileInfo);
	}

	/**
	 * Set only by the DownloadFileRequest constructor; with the Handler constructor it stays null
	 * and replies are dropped.
	 */
	DownloadFileRequest downReq;

	/**
	 * 文件信息请求构造
	 * 
	 * @param handler
	 *            the handler
	 * @param httpRequest
	 *            the http request
	 */
	public GetFileInfoRequest(Handler handler, String httpRequest) {
		super(handler, httpRequest);
	}

	public GetFileInfoRequest(DownloadFileRequest dRequest, String httpRequest) {
		super(httpRequest);
		downReq = dRequest;
	}

	@Override
	public void setHeader() {
		super.setHeader();
		// Added after the base defaults, so it joins them rather than replacing them.
		header.put("Accept-Encoding", "gzip, deflate");
	}

	@Override
	protected ConnectionTask createConnectionTask() {
		ConnectionTask temptxfRequest = null;

		try {
			// If building the task throws, null is returned and getJSONResponse's own catch stops
			// before any task is sent.
			temptxfRequest = new RequestTask(this, httpRequestUrl, 20 * 1000);

			/** 设置优先级 */
			temptxfRequest.setPriority(3);
		} catch (Exception e) {
			LogUtil.d(TAG, "::getJSONResponse: " + e.getMessage());

			e.printStackTrace();
		}

		return temptxfRequest;
	}

	@Override
	public void onConnError(int connError, String connErrorInfo) {
		LogUtil.d(TAG, "onConnError " + httpRequestUrl + connErrorInfo);
		if (downReq != null) {
			downReq.onConnError(connError, connErrorInfo);
		}
	}

	@Override
	public void onReceiveData(Header[] httpHeader) {
		String fileLength = "";
		for (Header header : httpHeader) {
			LogUtil.d(TAG, "header.getName = " + header.getName() + ", header.getValue = "
					+ header.getValue());
			// Exact, case-sensitive name match; only the first Content-Length is used, and an
			// empty string is passed on when none is present.
			if (header.getName().equals("Content-Length")) {
				fileLength = header.getValue();
				LogUtil.d(TAG, "fileLength = " + fileLength);
				break;
			}
		}
		if (downReq != null) {
			downReq.startDownload(downReq.httpRequestUrl, fileLength);
		}
	}
}
