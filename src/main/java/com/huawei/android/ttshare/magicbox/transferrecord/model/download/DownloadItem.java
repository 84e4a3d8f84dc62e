/*
 * Holds the state of one download: its source URL and path, where it is saved, its size and
 * progress, its status, and its task and Handler links. The status checks lock on syncStateCtrl.
 * instanceToCV turns the fields into a database row. Two items are equal when their filePath
 * matches.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.model.download;

import android.content.ContentValues;
import android.os.Handler;

import com.huawei.android.ttshare.magicbox.transferrecord.base.service.threadpool.TaskHandle;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.request.Request;
import com.huawei.android.ttshare.magicbox.transferrecord.model.Module;

public class DownloadItem extends Module{
	public String url;

	public String userName;
	public String filePath;

	public String saveName;
	public String savePath;

	public String fileName;

	public long fileSize;
	public long downLen;

	public int status;

	/**
	 * Set and read only through setRate and getRate.
	 */
	private String rate;

	public long updatePacSize;
	
    public String from = "";
	public Request downRequest;
	public String errMsg;
	private int childIndex;
	private int fileType;

	private Handler handler;
	protected TaskHandle taskhandle = null;
	public String fileDownTime;
	public String fileDownDate;

    public String fileThumbnailPath;
    
    public String fileMD5 = "";

    public int orientation = 0;
    public int dateDistance;

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }


    /**
     * Combines fileMD5 and filePath with the usual multiplier of 31, and a null field counts as 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fileMD5 == null) ? 0 : fileMD5.hashCode());
        result = prime * result + ((filePath == null) ? 0 : filePath.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DownloadItem other = (DownloadItem) obj;
        if (filePath == null) {
            if (other.filePath != null)
                return false;
        } else if (!filePath.equals(other.filePath))
            return false;
        return true;
    }



	public boolean anyNetwork =false;
	
    public Boolean isChecked = false;
    
    /**
     * Lock object used for the status reads in isDownloading and isPaused.
     */
    public Object syncStateCtrl = new Object();
	
	public Boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(Boolean isChecked) {
        this.isChecked = isChecked;
    }

    public TaskHandle getTaskHandle() {
		return taskhandle;
	}

	public void setTaskHandle(TaskHandle taskhandle) {
		this.taskhandle = taskhandle;
	}

	public long getDownLen() {
		return downLen;
	}

	public void setDownLen(long downLen) {
		this.downLen = downLen;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Another name for fileSize. setLength writes to the same field.
	 */
	public final long getLength() {
		return fileSize;
	}

	public final void setLength(long length) {
		this.fileSize = length;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(final String rate) {
		this.rate = rate;
	}

	public void setChildIndex(int id){
		childIndex=id;
	}

	public int getChildIndex(){
		return childIndex;
	}

	public void setFileType(int id){
		fileType=id;
	}

	public int getFileType(){
		return fileType;
	}

    public boolean isDownloading()
    {
		boolean isDownloadflag = false;
        synchronized (syncStateCtrl) {
            // status 1: downloading
            if (this.status == 1) {
                isDownloadflag = true;
            }
        }
		return isDownloadflag;
	}

	public boolean isPaused() {
	    boolean isPauseflag = false;
        synchronized (syncStateCtrl) {
            // status 3: paused
            if (this.status == 3) {
                isPauseflag = true;
            }
        }
        return isPauseflag;
	}

	/**
	 * Writes an empty userName in every case. A null url, time, date, from or fileMD5 is stored as
	 * "". anyNetwork is stored as "1" or "0" in data1, and fileType goes in data2.
	 */
	public ContentValues instanceToCV() {
		ContentValues cv = new ContentValues();
		cv.put("itemName", fileName);
		cv.put("userName", "");
		cv.put("itemSize", fileSize);
		cv.put("filePath", filePath);
		cv.put("savePath", savePath);
		cv.put("saveName", saveName);
		cv.put("itemStatus", status);
		cv.put("downloadURL", url == null ? "" : url);
		cv.put("downloadTime", fileDownTime == null ? "" : fileDownTime);
		cv.put("downloadDate", fileDownDate == null ? "" : fileDownDate);
        // Passed through as it is, so a null thumbnail path stays null in the row, as savePath and
        // saveName do.
        cv.put("fileThumbnailPath", fileThumbnailPath);
        cv.put("fromWhere", from == null ? "" : from);
        cv.put("fileMD5", fileMD5 == null ? "" : fileMD5);
        cv.put("data1", anyNetwork?"1":"0");
        cv.put("data2", fileType);
		return cv;
	}

}
