/*
 * Runs one box request on a worker thread. doPost builds a POST with the set headers, executes it
 * on the shared client and splits the reply by status, while startTimeoutTimer and onTaskResponse
 * bound how long it waits. The canceled, paused and isTimeOut flags are checked before each report
 * so that at most one outcome reaches the callback, and needSendMess can silence every report.
 * httpRequest is published under the object's lock so that a cancel or timeout on another thread
 * can abort the blocked request.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection.https.HttpClientUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool.TaskHandle;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool.TaskObject;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionCode;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.request.Request;
import com.huawei.android.ttshare.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

/**
 * One HTTP request to the box, run on a TaskQueue through the shared HttpClientUtil client. The
 * reply goes to readResponseData (2xx) or readErrorResponse; failures reach the IHttpCallback as
 * error, timeout or connection error, unless the task was canceled, paused or silenced.
 */
public abstract class ConnectionTask implements TaskObject {
    private static final String TAG = "ConnectionTask";

    /** The request address */
    protected String httpUrl;

    /** Receives the failures, and in subclasses the data */
    protected IHttpCallback httpCallback;

    /**
     * Volatile because cancel and the timer thread set it while doPost reads it on the worker
     * thread.
     */
    protected volatile boolean canceled = false;

    /**
     * Like canceled, it stops timeout and error reports while it is set.
     */
    protected volatile boolean paused = false;

    /** Resume point of a download: bytes already on disk */
    protected long breakpoint = 0;

    /** Length of the reply body from its Content-Length or Content-Range */
    protected long contentLen = 0;

    /** Bytes read so far */
    protected long downLen = 0;

    /** Length of the reply entity, -1 if unknown */
    protected long fileLenght = 0;

    /** The file a download writes into; closed when the request ends */
    protected RandomAccessFile file;

    /** The reply body */
    protected InputStream is;

    /** The timeout task while waiting for the reply */
    protected TimerTask timerTask;

    /** HTTP status of the reply, or an error code of the task */
    protected int responseCode = 0;

    /** Set once a timeout has been reported, so no error follows it */
    protected boolean isTimeOut = false;

    /**
     * Shared timer supplied through setTimer; without one, no connection timeout is scheduled.
     */
    private Timer timer;

    private Hashtable<String, String> header;

    private Request requestInfo;

    private int priority = android.os.Process.THREAD_PRIORITY_DEFAULT;

    /**
     * Once this is false, every failure path returns without calling the callback, though flags
     * such as isTimeOut are still set.
     */
    private boolean needSendMess = true;

    /**
     * The request in flight, held so abortRequest can reach it from another thread. It is null
     * before sending and after an abort.
     */
    private HttpPost httpRequest;

    public ConnectionTask(IHttpCallback httpCallback) {
        this.httpCallback = httpCallback;
    }

    @Override
    public void runTask() throws InterruptedException {
        doPost();
    }

    /**
     * Sends the request (POST, empty body, the headers given) and hands the reply on. Does nothing
     * once the task is canceled.
     */
    protected void doPost() {
        // A task canceled while it waited in the queue returns here before it touches the network.
        if (canceled) {
            return;
        }
        // Set on every run, the default included, so a priority lowered by an earlier task on the
        // same worker does not carry over.
        android.os.Process.setThreadPriority(priority);
        try {
            HttpPost post = new HttpPost(httpUrl);
            if (header != null) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    post.setHeader(entry.getKey(), entry.getValue());
                }
            }
            // Checking canceled again under the lock closes the gap with onCancelTask. Either the
            // cancel comes first and nothing is sent, or httpRequest is set first and the later
            // abort reaches it.
            synchronized (this) {
                if (canceled) {
                    return;
                }
                httpRequest = post;
            }
            HttpResponse res = HttpClientUtil.getHttpClient().execute(post);
            // Stopped as soon as the reply headers arrive, so a long body read is not cut off by
            // the connection timeout.
            stopTimeoutTimer();
            responseCode = res.getStatusLine().getStatusCode();
            LogUtil.d(TAG, "doPost " + httpUrl + " status " + responseCode);
            // For example, 206 on a ranged download counts as success, while 304 or 404 goes to
            // readErrorResponse.
            if (responseCode >= 200 && responseCode < 300) {
                readResponseData(res);
            } else {
                readErrorResponse(res);
            }
        } catch (InterruptedIOException e) {
            handlerInterruptedIOException(e);
        } catch (InterruptedException e) {
            handlerInterruptedException(e);
        } catch (Exception e) {
            hanlderException(e);
        } catch (Error err) {
            handlerError(err);
        } finally {
            // Runs on every path, including the early return after a late cancel, so the timer
            // task is cancelled and the file is closed before doPost ends.
            stopTimeoutTimer();
            abortRequest();
            closeFile();
        }
    }

    /**
     * Takes the reply body as the stream is and its length as fileLenght.
     */
    protected void readResponseData(HttpResponse res) throws Exception {
        HttpEntity entity = res.getEntity();
        if (entity != null) {
            // getContentLength gives -1 when the length is unknown, for example on a chunked
            // reply.
            fileLenght = entity.getContentLength();
            is = entity.getContent();
        }
    }

    /**
     * Reports a reply that is not 2xx as an error with its status code.
     */
    protected void readErrorResponse(HttpResponse res) throws Exception {
        // Taken from the same reply so that setError reports this status, for example 404, instead
        // of NETWORK_ERROR.
        responseCode = res.getStatusLine().getStatusCode();
        setError("HTTP " + res.getStatusLine());
    }

    /**
     * Schedules the timeout on the timer given by setTimer: when no reply has come after
     * FusionField.MAX_CONNECTION_TIMEOUT ms, the timeout is reported and the request aborted.
     */
    @Override
    public void startTimeoutTimer() {
        if (timer == null || canceled) {
            return;
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // This runs on the timer thread, where a cancel may already have happened. The
                // abort makes the blocked execute throw, and isTimeOut keeps that exception from
                // being reported again as an error.
                if (!canceled) {
                    setTimeOut("CONNECTION TIMEOUT");
                    abortRequest();
                }
            }
        };
        // Published under the lock because stopTimeoutTimer, which is also synchronized, may run
        // on the worker thread at the same moment.
        synchronized (this) {
            timerTask = task;
        }
        try {
            timer.schedule(task, FusionField.MAX_CONNECTION_TIMEOUT);
        } catch (IllegalStateException e) {
            LogUtil.d(TAG, "startTimeoutTimer: " + e.getMessage());
        }
    }

    /**
     * Cancels the timer task; the shared timer itself keeps running.
     */
    protected synchronized void stopTimeoutTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    /**
     * 0 (finished) needs nothing more; 1 and 2 (timed out waiting or running) report the timeout
     * and stop the request.
     */
    @Override
    public void onTaskResponse(int resultCode) {
        stopTimeoutTimer();
        // A resultCode of 1 or 2 reports the timeout, then marks the task canceled and aborts the
        // request, so any exception caused by the abort is not reported again.
        if (resultCode != 0 && !canceled) {
            setTimeOut("TASK TIMEOUT " + resultCode);
            onCancelTask();
        }
    }

    protected void setTimeOut(String description) {
        // isTimeOut makes the report happen once: a second call, for example from the timer and
        // then from the socket timeout, returns here.
        if (canceled || paused || isTimeOut) {
            return;
        }
        isTimeOut = true;
        if (needSendMess && httpCallback != null) {
            httpCallback.onTimeOut(FusionCode.NETWORK_TIMEOUT_ERROR, description);
        }
    }

    /**
     * Reports an error with responseCode, or with FusionCode.NETWORK_ERROR when no code is known.
     */
    protected void setError(String description) {
        // After a timeout, errors are dropped so the callback sees one outcome per request.
        if (canceled || paused || isTimeOut) {
            return;
        }
        if (needSendMess && httpCallback != null) {
            // responseCode stays 0 until a status arrives, so a failure before any reply reports
            // NETWORK_ERROR, while a 500 reply reports 500.
            int code = responseCode != 0 ? responseCode : FusionCode.NETWORK_ERROR;
            httpCallback.onError(code, description);
        }
    }

    /**
     * A socket timeout is a timeout; an abort caused by cancel is silent.
     */
    protected void handlerInterruptedIOException(Exception ie) {
        LogUtil.d(TAG, "handlerInterruptedIOException " + ie);
        setTimeOut(ie.toString());
    }

    protected void handlerInterruptedException(InterruptedException e) {
        LogUtil.d(TAG, "handlerInterruptedException " + e);
        setError(String.valueOf(e.getMessage()));
    }

    /**
     * Network failures (no connection, connection lost) are connection errors, the rest errors.
     */
    protected void hanlderException(Exception e) {
        LogUtil.d(TAG, "hanlderException " + e);
        // IOException covers refused, reset and aborted connections. The same flags as in setError
        // guard it, but it goes to onConnError instead.
        if (e instanceof IOException) {
            if (!canceled && !paused && !isTimeOut && needSendMess && httpCallback != null) {
                httpCallback.onConnError(FusionCode.NETWORK_ERROR, e.toString());
            }
        } else {
            setError(e.toString());
        }
    }

    protected void handlerError(Error err) {
        LogUtil.d(TAG, "handlerError " + err);
        setError(err.toString());
    }

    /**
     * Stops at once: the request is aborted, so a blocked read ends, and nothing more is
     * reported.
     */
    @Override
    public void onCancelTask() {
        // canceled is set before the abort so that the exception the abort raises in doPost meets
        // the flag and is not reported.
        canceled = true;
        stopTimeoutTimer();
        abortRequest();
    }

    /**
     * Marks the task canceled: a waiting task will not send, a running one stops at its next check.
     */
    public void cancelTask() {
        // Unlike onCancelTask, this does not abort the request in flight, so a blocked execute or
        // read runs until it returns.
        canceled = true;
        stopTimeoutTimer();
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    public void setHeader(Hashtable<String, String> header) {
        this.header = header;
    }

    public void setRequestInfo(Request request) {
        this.requestInfo = request;
    }


    /**
     * @param priority the Linux thread priority the request runs at
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setBreakPoint(long breakpoint) {
        this.breakpoint = breakpoint;
    }

    /**
     * @param needSendMess false stops all further failure reports to the callback
     */
    public void setNeedSendMess(boolean needSendMess) {
        this.needSendMess = needSendMess;
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }

    /**
     * Puts the task on its queue.
     */
    public abstract TaskHandle sendTaskReq();

    private void abortRequest() {
        // Taking and clearing the reference under the lock means only one of the concurrent
        // callers (timer, cancel, finally) calls abort. The abort itself runs outside the lock, so
        // it cannot block those callers.
        HttpPost post;
        synchronized (this) {
            post = httpRequest;
            httpRequest = null;
        }
        if (post != null) {
            post.abort();
        }
    }

    private void closeFile() {
        // Set to null after closing so that a second call does not close the file again.
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                LogUtil.d(TAG, "closeFile: " + e.getMessage());
            }
            file = null;
        }
    }
}
