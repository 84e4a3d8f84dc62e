/*
 * Runs queued media queries one at a time on a background HandlerThread. startEngine posts the
 * queue's head as message 0, and the handler gives it to the registered callback. The handler then
 * calls startEngine again, so the queue drains as a chain of messages until a null head arrives.
 */
package com.huawei.iptv.stb.dlna.data.datamgr;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.iptv.stb.dlna.data.database.MediaInfo;
import com.huawei.iptv.stb.dlna.util.Log;

/*
 * 媒体信息异步查询实现基类
 *
 */
public class AsyncMediaQueryImp extends AsyncMediaQuery {
	public final static String TAG = "AsyncMediaQueryImp";
	
	public AsyncMediaQueryImp(){
		startQuery();
	}
	
	public synchronized void startQuery(){
		synchronized (lock) {
			if(bStarted == false){
				bStarted = true;
				// 初始化线程
		    	if(mHandlerThread == null){
		    		mHandlerThread = new HandlerThread(TAG,1);
		    		mHandlerThread.start();
		    	}
		    	
		    	// 初始化消息队列
		    	if(mHandler == null){
		    		mHandler = new QueryHandler(mHandlerThread.getLooper());
		    	}
			}		
		}
		// This is called even when the query is already started, so a repeated startQuery re-posts
		// the current queue head.
		startEngine();
	}
	
	public synchronized void stopQuery() {
		synchronized (lock) {
			if(bStarted){
				bStarted = false;
				clearRequest();
				// Quitting the looper ends the worker thread. Nulling both fields makes
				// startEngine a no-op until a later startQuery builds a new thread and handler.
				mHandlerThread.getLooper().quit();
				mHandlerThread = null;
				mHandler = null;
			}
		}
	}
	
	protected void startEngine(){
		if(mHandler != null){
			// Drops any pending message 0 before posting, so only one request message waits in the
			// handler at a time.
			mHandler.removeMessages(0);
			Message msg = Message.obtain();
			msg.obj = getRequest();
			msg.what = 0;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
     * Message handler
     */
    class QueryHandler extends Handler{
    	
    	public QueryHandler(Looper looper) {
    		
    		super(looper);
		}
    	
    	@Override
    	public void handleMessage(Message msg) {
    		// A null obj means the queue was empty, and the chain stops here because no further
    		// startEngine is posted.
    		if(msg.obj == null){
    			Log.W(TAG, "msg.obj is null");
    		} else if(msg.obj instanceof MediaInfo){
    			
				MediaInfo mi = (MediaInfo)msg.obj;
				IOnMediaQuery onMeidaQuery = getOnMediaQueryInterface();
    			if(getOnMediaQueryInterface() != null){
    				onMeidaQuery.OnMediaQuery(mi);
    				onMeidaQuery. OnOneMediaInfoFetchFinished(mi);

					// Posting the next head only after both callbacks return keeps queries
					// strictly sequential on this thread.
					startEngine();

					super.handleMessage(msg);
    			}else{
					// Without a callback the item is dropped and the chain stops until startEngine
					// is called again.
					Log.W(TAG, "getOnMediaQueryInterface() is null,please call setOnMediaQueryInterface");
    			}
    		}
		}
    }
    
	private HandlerThread mHandlerThread = null;
	private Handler mHandler = null;
	private boolean bStarted = false;
	private Object lock = new Object();

}
