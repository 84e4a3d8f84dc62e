/*
 * Downloads a URL's response body into a file supplied by an IDownloadCallback, and reports start,
 * progress, success, pause and cancel through that callback. The constructor encodes the URL and
 * lazily creates the download queue that all instances share; sendTaskReq adds the task to that
 * queue. runTask resets the success flag, fires the start callback and calls doPost. It then fires
 * the success callback only if readDownloadData finished reading the body and the task was not
 * canceled. The read loop and its progress timer poll the canceled and paused flags, which
 * onCancelTask and onPausedTask set.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection;

import com.huawei.android.ttshare.magicbox.transferrecord.base.exception.SDNotEnouchSpaceException;
import com.huawei.android.ttshare.magicbox.transferrecord.base.exception.SDUnavailableException;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.data.FileHelper;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.data.StringUtil;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool.TaskHandle;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool.TaskQueue;
import com.huawei.android.ttshare.magicbox.transferrecord.base.tools.UrlUTFEncodeUtil;
import com.huawei.android.ttshare.util.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONException;

public class DownloadTask extends ConnectionTask {
    private static final String TAG = "DownloadTask";

    /**
     * Period in milliseconds at which the progress timer reports bytes written.
     */
    private static final int refresh_time = 2000;
    /**
     * Set true only at the end of a fully read body; runTask uses it to decide whether to fire the
     * success callback.
     */
    protected boolean isDownloadSuccess = false;
    /**
     * One queue shared by every download task. It is created with a limit of 3 by the first
     * constructor call or the first updateMaxCount call, whichever comes first.
     */
    private static TaskQueue downloadQueue;
    /**
     * Timer that pushes progress while the body is read; it is cancelled on the normal, paused,
     * canceled and I/O-error exits of the read.
     */
    private Timer timerRead;

    public DownloadTask(IHttpCallback downCallBack, String url) {
        super(downCallBack);
        httpUrl = UrlUTFEncodeUtil.urlEncodeToUTF(url);
        if (downloadQueue == null) {
            downloadQueue = new TaskQueue(3);
        }
    }

    @Override
    public void runTask() {
        // Reset so that a value left over from an earlier run of the same task cannot trigger the
        // success callback.
        isDownloadSuccess = false;
        startDownloadCallback();
        doPost();
        // Success needs both conditions, so a cancel that arrives after the last byte still
        // suppresses the success callback.
        if (!canceled && isDownloadSuccess) {
            successDownloadCallback();
        }
    }

    @Override
    protected void readResponseData(HttpResponse res) throws Exception, IOException,
            InterruptedException, UnsupportedEncodingException, JSONException {
        super.readResponseData(res);
        // Times the body read so that the length and elapsed milliseconds can be logged
        // afterwards.
        long star = System.currentTimeMillis();
        readDownloadData(fileLenght, res);
        LogUtil.d(TAG, "===fileLenght:" + fileLenght + "===Downloadtime:" + (System.currentTimeMillis() - star));
    }

    private void readDownloadData(long dataLen, HttpResponse response) throws IOException,
            InterruptedException {
        stopTimeoutTimer();

        // Content-Length wins when present, and a parse failure there is only printed, which
        // leaves contentLen unchanged. Otherwise element 1 of the content-range split on "/" minus
        // breakpoint gives the remaining bytes: for example "1000" with breakpoint 100 gives 900.
        Header lengthHeader = response.getLastHeader("Content-Length");
        String contentLength = lengthHeader != null ? lengthHeader.getValue() : null;
        if (contentLength != null && contentLength.length() > 0) {
            try {
                contentLen = Long.parseLong(contentLength.trim());
                LogUtil.d(TAG, "readDownloadDatacontentLen:" + contentLen);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Header rangeHeader = response.getFirstHeader("content-range");
            final String contentRange = rangeHeader != null ? rangeHeader.getValue() : null;
            LogUtil.d(TAG, "contentRangecontentRange:" + contentRange);
            if (contentRange != null) {
                contentLen = Long.parseLong(StringUtil.split2(contentRange, "/")[1]) - breakpoint;
            }
        }

        try {
            // available() counts only bytes readable without blocking; it serves as a floor for
            // the expected size.
            final long isLen = is.available();
            LogUtil.d(TAG, "readDownloadData fileLenght:" + dataLen + " conentLen:" + contentLen
                    + " isLen:" + isLen);
            // The expected size is the largest of the known lengths.
            dataLen = (dataLen > contentLen ? dataLen : contentLen);
            // Example: dataLen 0, contentLen 5000 and isLen 1024 give 5000. isLen replaces the
            // header-based value only when it is at least as large.
            if(dataLen <= isLen){
            	dataLen = isLen;
            }
            LogUtil.d(TAG, "breakpoint: " + breakpoint + " totalLen: " + (breakpoint + dataLen));
            // Initial progress report: the resume offset and the expected end, both measured from
            // the start of the whole file by adding breakpoint.
            setDataLength(breakpoint, breakpoint + dataLen);

            // 256 KiB read buffer reused on every iteration. Each chunk is copied into an
            // exact-size array so that writeFile receives only the bytes read.
            final byte[] buff = new byte[262144];
            // createFile may throw the SD exceptions handled below. A null file ends the method
            // without setting success, so runTask skips the success callback.
            file = ((IDownloadCallback) httpCallback).createFile(dataLen);
            if (file == null) {
                return;
            }
            timerRead = new Timer();
            // Runs on the timer thread every refresh_time ms, starting at once, and stays silent
            // while the task is paused or canceled.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (canceled || paused) {
                        return;
                    }
                    setDataLength(breakpoint + downLen, breakpoint + contentLen);
                }
            };
            timerRead.schedule(timerTask, 0, refresh_time);

            int buffLen;
            if (is == null) {
                throw new IOException();
            }
            while (true) {
                buffLen = is.read(buff);
                // At end of stream, a final progress report is sent. Any byte count that differs
                // from dataLen is then treated as an interruption: for example, dataLen 5000 with
                // downLen 4096 throws InterruptedException.
                if (buffLen == -1) {
                    timerRead.cancel();
                    setDataLength(breakpoint + downLen, breakpoint + contentLen);
                    if (dataLen != downLen) {
                        throw new InterruptedException();
                    }
                    break;
                }

                // The flags are checked both before and after each write, so a pause or cancel
                // stops the read within one chunk.
                if (canceled || paused) {
                    timerRead.cancel();
                    throw new InterruptedException();
                }

                if (buffLen > 0) {
                    final byte[] tempBuff = new byte[buffLen];
                    System.arraycopy(buff, 0, tempBuff, 0, buffLen);
                    int len = FileHelper.writeFile(file, tempBuff);
                    // A -1 from writeFile becomes an IOException, which the handler below catches.
                    if (len == -1) {
                        throw new IOException();
                    }
                    downLen += len;

                    if (canceled || paused) {
                        timerRead.cancel();
                        throw new InterruptedException();
                    }
                }
            }
        } catch (IOException e) {
            if (timerRead != null) {
                timerRead.cancel();
            }
            setTimeOut("DOWNLOADING DATA ERROR OR TIMEOUT");
            throw new IOException();
        } catch (SDUnavailableException e) {
            responseCode = 1016;
            throw new InterruptedException("SDUnavailableException");
        } catch (SDNotEnouchSpaceException e) {
            responseCode = 1014;
            throw new InterruptedException("SDNotEnouchSpaceException");
        }

        // Last flag check, so a pause or cancel that lands after the loop ends still prevents
        // success from being marked.
        if ((paused || canceled)) {
            timerRead.cancel();
            throw new InterruptedException();
        }

        timerRead.cancel();
        isDownloadSuccess = true;

    }

    private void startDownloadCallback() {
        if (httpCallback != null) {
            ((IDownloadCallback) httpCallback).startDownloadCallback();
        }
    }

    protected void successDownloadCallback() {
        if (httpCallback != null) {
            ((IDownloadCallback) httpCallback).successDownloadCallback();
        }
    }

    /**
     * Calls the base cancel first, then sets canceled so the read loop and timer stop, and passes
     * the given flag to the callback.
     */
    public void onCancelTask(boolean isCancel) {
        super.onCancelTask();
        canceled = true;
        if (httpCallback != null) {
            ((IDownloadCallback) httpCallback).canceledCallback(isCancel);
        }
    }

    /**
     * Sets paused, which the read loop turns into an InterruptedException; unlike cancel, it calls
     * no base-class method.
     */
    public void onPausedTask(boolean isPaused) {
        paused = true;
        if (httpCallback != null) {
            ((IDownloadCallback) httpCallback).pausedCallback(isPaused);
        }
    }

    /**
     * Forwards byte progress to the callback; httpCallback must implement IDownloadCallback, or
     * the cast fails.
     */
    public void setDataLength(long getLength, long totalLength) {
        if (httpCallback != null) {
            ((IDownloadCallback) httpCallback).onProgressChanged(getLength, totalLength, this);
        }
    }

    protected void hanlderException(Exception e) {
        setError(e.toString());
    }

    /**
     * Interruptions caused by a cancel or pause are routed to those paths; only the remaining ones
     * go to the base handling.
     */
    @Override
    protected void handlerInterruptedIOException(Exception ie) {
        if (canceled) {
            onCancelTask();
        } else if (paused) {
            onPausedTask(true);
        } else {
            super.handlerInterruptedIOException(ie);
        }
    }

    /**
     * Same routing as for interrupted I/O: cancel first, then pause, then the base handler.
     */
    @Override
    protected void handlerInterruptedException(InterruptedException e) {
        if (canceled) {
            onCancelTask();
        } else if (paused) {
            onPausedTask(true);
        } else {
            super.handlerInterruptedException(e);
        }
    }

    /**
     * While isTimeOut is set the error is not reported, so the timeout report stands.
     */
    protected void handlerError(Error err) {
        if (!isTimeOut) {
            setError(err.toString());
        }
    }

    /**
     * Returns null only when the shared queue does not exist.
     */
    @Override
    public TaskHandle sendTaskReq() {
        TaskHandle handle = null;
        if (downloadQueue != null) {
            handle = downloadQueue.addTask(this);
        }
        return handle;
    }

    /**
     * Synchronized on the class: it creates the queue with 3 if needed, then passes the new limit
     * to it.
     */
    public static synchronized void updateMaxCount(int maxCount) {
        if (downloadQueue == null) {
            downloadQueue = new TaskQueue(3);
        }
        downloadQueue.updateDownloadMaxCount(maxCount);
    }
}
