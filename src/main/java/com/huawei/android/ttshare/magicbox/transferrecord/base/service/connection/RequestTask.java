/*
 * Sends a request and delivers its result to an IRequestCallback as the full header array, for
 * error responses as well as normal ones. Tasks go through one static queue, created with maxCount
 * 3 by the first constructor call. sendTaskReq keeps each handle it gets from the queue in a
 * static list, and cancleAllTask uses that list to cancel them together.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.base.service.connection;

import com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool.TaskHandle;
import com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool.TaskQueue;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONException;

public class RequestTask extends ConnectionTask {

    private static TaskQueue requestQueue;
    private static final int maxCount = 3;
    /**
     * Holds the handles of every task queued since the last cancleAllTask, whether finished or
     * not.
     */
    private static List<TaskHandle> handleList = new ArrayList<TaskHandle>();

    public RequestTask(IHttpCallback downCallBack, String url, int requestCode) {
        super(downCallBack);
        httpUrl = url;
        if (requestQueue == null) {
            requestQueue = new TaskQueue(maxCount);
        }
    }


    @Override
    protected void readErrorResponse(HttpResponse res) throws InterruptedException, JSONException,
            Exception {
        super.readErrorResponse(res);
        readUserFormatData(res);
    }

    @Override
    protected void readResponseData(HttpResponse res) throws Exception, IOException,
            InterruptedException, UnsupportedEncodingException, JSONException {
        super.readResponseData(res);
        readUserFormatData(res);
    }

    /**
     * httpCallback must also implement IRequestCallback; otherwise the cast throws
     * ClassCastException.
     */
    protected void readUserFormatData(HttpResponse res) throws Exception, InterruptedException,
            UnsupportedEncodingException, JSONException {
        Header[] allHeader = res.getAllHeaders();
        ((IRequestCallback) httpCallback).onReceiveData(allHeader);
    }

    @Override
    public TaskHandle sendTaskReq() {
        TaskHandle handle = null;
        if (requestQueue != null) {
            handle = requestQueue.addTask(this);
            handleList.add(handle);
        }
        return handle;
    }
    
    /**
     * Does nothing when no queue exists or no handle is held; otherwise it cancels each handle and
     * empties the list.
     */
    public static void cancleAllTask(){
        if (requestQueue != null && handleList.size() > 0) {
            for (TaskHandle handle : handleList) {
                handle.cancel();
            }
            handleList.clear();
        }
    }
}
