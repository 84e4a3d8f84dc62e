/*
 * Keeps a queue of MediaInfo requests that one private lock guards, and lets subclasses take items
 * from it one at a time through getRequest. The replaceRequest methods reset the queue and then
 * call startEngine. The addRequest methods only append and do not start the engine.
 */
package com.huawei.iptv.stb.dlna.data.datamgr;

import com.huawei.iptv.stb.dlna.data.database.MediaInfo;

import java.util.ArrayList;
import java.util.List;

/*
 * 媒体信息异步查询抽象基类
 *
 */
public abstract class AsyncMediaQuery {
	
	public abstract void startQuery();
	
	public abstract void stopQuery();
	
	protected abstract void startEngine();
	
	public void replaceRequest(List<MediaInfo> list){
		// The list is swapped while the lock is held, but startEngine runs after the lock is
		// released, so the engine reads the new head only once the swap is complete.
		synchronized (lock) {
			setList(list);
		}
		
		startEngine();
	}
	
	public void replaceRequest(MediaInfo object){
		// A null single request returns early and leaves the queue unchanged.
		if(object == null)
			return;
		
		synchronized (lock) {
			mList.clear();
			mList.add(object);
		}
		
		startEngine();
	}
	
	public void addRequest(List<MediaInfo> list){
		synchronized (lock) {
			mList.addAll(list);
		}
	}
	
	public void addRequest(MediaInfo object){
		synchronized (lock) {
			mList.add(object);
		}
	}
	
	public void delRequest(List<MediaInfo> list){
		
	}
	
	public void delRequest(MediaInfo object){
		
	}
	
	public void clearRequest(){
		synchronized (lock) {
			mList.clear();
		}
	}

	/*设置查询接口*/
	public void setOnMediaQueryInterface(IOnMediaQuery onMediaQuery) {
		mOnMediaQuery = onMediaQuery;
	}
	
	/*获得查询接口*/
	protected IOnMediaQuery getOnMediaQueryInterface(){
		return mOnMediaQuery;
	}

	/**
	 * Removes the head so requests come out in FIFO order, and returns null when the queue is
	 * empty; with [a, b] queued, three calls give a, then b, then null.
	 */
	protected MediaInfo getRequest(){
		MediaInfo objReq = null;
			synchronized (lock) {
			if (mList.size() > 0) {
				objReq = mList.remove(0);
			}

		}

		return objReq;
		
	}

	private void setList(List<MediaInfo> list){
		mList.clear();
		mList.addAll(list);
	}

	private IOnMediaQuery mOnMediaQuery;
	private List<MediaInfo> mList = new ArrayList<MediaInfo>();
	private Object lock = new Object();
}
