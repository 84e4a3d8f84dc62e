/*
 * Sends one user feedback entry to a remote service as a multipart form POST over HTTPS and
 * reports the outcome through the listener. It opens the connection, writes fixed device fields,
 * then the user's contact, text and optional images through UploadFile, and finally the closing
 * part. It then reads the whole reply as text, closes the streams, and parses the reply with
 * SubmitFeedbackResponse. The listener gets 0 only when parsing returns 0 and the status is 0, and
 * gets 1 on any exception or other result. All network work blocks the calling thread, and a null
 * listener is allowed.
 */
package com.huawei.multiscreen.feedback;

import android.content.Context;
import android.os.Build;

import com.huawei.android.ttshare.util.LogUtil;
import com.huawei.multiscreen.MultiScreenApplication;
import com.huawei.multiscreen.feedback.bean.FeedbackBaseInfo;
import com.huawei.multiscreen.feedback.bean.SubmitFeedbackResponse;
import com.huawei.multiscreen.feedback.util.CommonUtils;
import com.huawei.mytimeapp.R;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Feedback adapter.
 */
public final class Feedback {
	/**
	 * Tag.
	 */
	private static final String TAG = "Feedback";

	/**
	 * Add feedback to server.
	 * 
	 * @param baseInfo the feedback contents to submit
	 * @param listener notified with 0 on success and 1 on failure
	 */
	public static void addFeedback(FeedbackBaseInfo baseInfo,
			FeedbackManager.OnSubmitStateListener listener) {
		Context context = MultiScreenApplication.getInstance()
				.getApplicationContext();
		DataOutputStream dos = null;
		InputStream is = null;
		OutputStream os = null;
		HttpsURLConnection httpsUrlConnection = null;
		String response = null;
		try {
			// This is a JVM system property, so it affects every HTTP connection in the process,
			// not only this request.
			System.setProperty("http.keepAlive", "false");
			URL url = new URL("https://service.example:443/osg/feedbackAction!addQuestion.htm");
			LogUtil.w(TAG, "send begin-->>>");
			// 设置https认证
			SSLSocketFactory sslSocketFactory = new SSLSocketFactoryExecutor()
					.getSSLSocketFactory();
			// These static setters change the defaults for every HttpsURLConnection opened later
			// in the process, and they must run before openConnection below for this connection to
			// pick them up.
			HttpsURLConnection
					.setDefaultHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
			httpsUrlConnection = (HttpsURLConnection) url.openConnection();
			httpsUrlConnection.setRequestMethod("POST"); // 以Post方式提交表单，默认是get
														 // 方式
			httpsUrlConnection.setDoOutput(true);
			httpsUrlConnection.setDoInput(true);
			httpsUrlConnection.setUseCaches(false);

			// 设置请求头域
			// Content-Type是客户端希望发送的数据类型
			httpsUrlConnection.setRequestProperty("Connection", "keep-alive");
			httpsUrlConnection.setRequestProperty("Charset", "UTF-8");
			httpsUrlConnection
					.setRequestProperty("Content-Type", "multipart/form-data;"
							+ "boundary=" + "---------------------------40612316912668");
			// 连接超时为两分钟
			httpsUrlConnection
					.setConnectTimeout(120000);
			httpsUrlConnection
					.setReadTimeout(120000);
			// The connection is opened before getOutputStream so the form body can be streamed
			// directly.
			httpsUrlConnection.connect();
			os = httpsUrlConnection.getOutputStream();
			dos = new DataOutputStream(os);

			// Form fields are written in this order, and the image parts go between the question
			// fields and versionID.
			UploadFile.addFormField("deviceType",
					"MyTime-WS860s", dos);
			UploadFile.addFormField("sysVersion", "phone:" + Build.DISPLAY
					+ ";Version:" + CommonUtils.getAppVersion(), dos);
			UploadFile.addFormField("deviceID", "0", dos);
			UploadFile.addFormField("deviceToken", "", dos);
			UploadFile.addFormField("contactAddress", baseInfo.getContact(),
					dos);
			UploadFile.addFormField("question", baseInfo.getContent(), dos);
			UploadFile.addFormField("questionType",
					context.getString(R.string.feedback_suggestions), dos);

			LogUtil.d(TAG, "UploadFile ======>> ");

			List<String> list = baseInfo.getImages();
			// Images are added only when the list is non-null and has at least one entry, so an
			// empty list sends a text-only form.
			if (list != null && !list.isEmpty()) {
				LogUtil.w(TAG, "addImagesField begin-->>>");
				UploadFile.addImagesField(dos, list);
				LogUtil.w(TAG, "addImagesField end-->>>");
			}

			UploadFile.addFormField("versionID", "2.0", dos);

			// Closes the multipart body, and the response is read only after flush.
			UploadFile.addEndField(dos);

			dos.flush();
			LogUtil.w(TAG, "send end-->>>");
			is = httpsUrlConnection.getInputStream();
			StringBuffer sb = new StringBuffer();
			int ss = 0;
			byte[] buffer = new byte[1024];
			// Reads the reply in chunks of up to 1024 bytes until read returns -1, then joins them
			// into one string for parsing.
			while (-1 != (ss = is.read(buffer))) {
				sb.append(new String(buffer, 0, ss, "utf-8"));
			}
			response = sb.toString();
			LogUtil.w(TAG, "response = " + response);
		} catch (IOException e) {
			LogUtil.e(TAG, e.getMessage());
			if (null != listener) {
				listener.onSubmitFinish(1);
			}
			return;
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
			if (null != listener) {
				listener.onSubmitFinish(1);
			}
			return;
		} finally {
			// The streams are closed in the order dos, then is, then os, and each close goes
			// through CommonUtils.close with the tag.
			CommonUtils.close(TAG, dos);
			CommonUtils.close(TAG, is);
			CommonUtils.close(TAG, os);
		}

		SubmitFeedbackResponse rsp = new SubmitFeedbackResponse();
		// Both checks must pass, so a reply that parses but has a nonzero status still counts as a
		// failure.
		if (rsp.parse(response) == 0 && rsp.getStatus() == 0) {
			if (null != listener) {
				listener.onSubmitFinish(0);
			}
		} else {
			if (null != listener) {
				listener.onSubmitFinish(1);
			}
		}
	}

	/**
	 * Default constructor.
	 */
	private Feedback() {

	}
}
