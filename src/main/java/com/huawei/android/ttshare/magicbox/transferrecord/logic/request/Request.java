/*
 * Base for HTTP requests: getJSONResponse fills the header table, asks the subclass for a
 * ConnectionTask, gives it the shared timer, the headers and this object as callback, then sends
 * it and keeps the task and its handle. Results reach the caller as Handler messages whose what is
 * a code, arg1 the fusionCode and obj the payload. Subclasses supply createConnectionTask and may
 * override setHeader and the callbacks.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.logic.request;

import android.os.Handler;

import com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.ConnectionTask;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.IHttpCallback;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool.TaskHandle;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.util.LogUtil;

import java.util.Hashtable;

public abstract class Request implements IHttpCallback {
	/**
	 * 打印TAG
	 */
	private static final String TAG = "=== Request ===";

	/**
	 * 请求的url地址
	 */
	public String httpRequestUrl = null;

	/**
	 * 请求url头文件
	 */
	protected Hashtable<String, String> header = null;

	/**
	 * 连接异步任务
	 */
	protected ConnectionTask connectTask;

	/**
	 * connectTask手柄
	 */
	protected TaskHandle taskhandle = null;

	/**
	 * message定位值
	 */
	protected int fusionCode;

	/**
	 * 消息传递手柄
	 */
	protected Handler handler;

	/**
	 * Instantiates a new request
	 * 
	 * @param handler
	 *            the handler
	 * @param interfaceUrl
	 *            the interface url
	 */
	public Request(Handler handler, String interfaceUrl) {
		this.handler = handler;
		httpRequestUrl = interfaceUrl;
	}

	/**
	 * Leaves handler null, so nothing is posted until setHandler is called.
	 */
	public Request(String httpRequest) {
		this.httpRequestUrl = httpRequest;
	}

	/**
	 * 设置 请求url头文件
	 */
	public void setHeader() {
		if (header == null) {
			header = new Hashtable<String, String>();
		}
		// Each call writes these keys again with the same defaults.
		header.put("Accept-Language", "zh-cn");
		header.put("Accept", "*/*");
		header.put("Cache-Control", "no-cache");
		header.put("User-Agent", "");
		header.put("DI", "");
	}

	/**
	 * 设置 请求url头文件
	 */
	public void setHeader(String key, String value) {
		if (header == null) {
			header = new Hashtable<String, String>();
		}
		header.put(key, value);
	}

	/**
	 * 开始请求
	 * 
	 * @return 任务句柄
	 */
	public TaskHandle getJSONResponse() {
		try {
			// setHeader runs first so that header exists when createConnectionTask adds to it, as
			// DownloadFileRequest does with RANGE.
			setHeader();

			connectTask = createConnectionTask();
			connectTask.setTimer(FusionField.timer);
			connectTask.setHeader(header);
			connectTask.setRequestInfo(this);

			taskhandle = connectTask.sendTaskReq();

		} catch (Exception e) {
			// Any failure, including a null task from createConnectionTask, is swallowed here, and
			// the caller gets the earlier handle or null.
			e.printStackTrace();
		}

		return taskhandle;
	}

	/**
	 * 子类重写此方法，已传参不同想要的连接请求
	 * 
	 * @return ConnectionTask
	 */
	protected abstract ConnectionTask createConnectionTask();

	/**
	 * 取消请求任务
	 */
	public void cancelRequestTask() {
		if (connectTask != null) {
			connectTask.cancelTask();
		}
	}

	/**
	 * 取消请求任务马上生效（取消底层请求）
	 */
	public void cancelRequestTaskNow() {
		if (connectTask != null) {
			connectTask.onCancelTask();
		}
	}

	/**
	 * 设置消息Handler
	 * 
	 * @param handler
	 *            the new handler
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 获取消息Handler
	 */
	public Handler getHandler() {
		return handler;
	}

	/** {@inheritDoc} */
	@Override
	public void onTimeOut(int connError, String connErrorInfo) {
		LogUtil.d(TAG, "onTimeOut " + httpRequestUrl + connErrorInfo);
		// The incoming code is replaced by 520.
		sendErrorInfoToRequester(520, connErrorInfo);
	}

	/** {@inheritDoc} */
	@Override
	public void onConnError(int connError, String connErrorInfo) {
		LogUtil.d(TAG, "onConnError " + httpRequestUrl + connErrorInfo);
		// Replaced by 505 whatever connError was.
		sendErrorInfoToRequester(505, connErrorInfo);
	}

	/** {@inheritDoc} */
	@Override
	public void onError(int errorInfo, String exceptionDescription) {
		// 内部处理逻辑 只发送错误信息，不进行请求
		LogUtil.d(TAG, "onError " + httpRequestUrl + exceptionDescription);
		if (handler != null) {
			// Example: 502 with "timeout" becomes 503, 404 with "NSP_STATUS" stays 404, and 404
			// with any other text becomes 505.
			if (errorInfo >= 500 && errorInfo < 600
					&& !exceptionDescription.equals("NSP_STATUS")) {
				sendErrorInfoToRequester(503, exceptionDescription);
			} else if ("NSP_STATUS".equals(exceptionDescription)) {
				LogUtil.d(TAG, "NSP_STATUS " + errorInfo + exceptionDescription);
				sendErrorInfoToRequester(errorInfo, exceptionDescription);
			} else {
				sendErrorInfoToRequester(505, exceptionDescription);
			}
		} else {
			LogUtil.d(TAG, "handler is null ");
		}
	}

	/**
	 * 设置定位值
	 * 
	 * @param num
	 *            定位值
	 */
	public void setFusionCode(int num) {
		this.fusionCode = num;
	}

	/**
	 * 返回<b>错误码</b> 与<b>错误信息描述</b>内容给请求消息发起者
	 * 
	 * @param exceptionCode
	 *            错误码
	 * @param exceptionDescription
	 *            错误信息描述
	 */
	public void sendErrorInfoToRequester(int exceptionCode, String exceptionDescription) {
		if (handler != null) {
			// Without a handler the error is dropped silently.
			handler.sendMessage(handler.obtainMessage(exceptionCode, fusionCode, 0,
					exceptionDescription));
		}
	}
}
