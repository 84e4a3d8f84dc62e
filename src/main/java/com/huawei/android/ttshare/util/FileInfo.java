/*
 * Plain holder for one downloaded file's name, path, creation time, size, type, state and MIME
 * type. Each field has a getter and a setter, and no values are checked.
 */
package com.huawei.android.ttshare.util;

public class FileInfo {
	private String mFileName; // 文件名
	private String mFilePath; // 文件路径
	private long mCreateTime; // 创建的时间
	private long mFilesize; // 文件的大小
	private int mFileType; // 文件类型
	private int mState; // 文件的状态
	private String mFileMimeType; // mimetype
	
	/**
	 * Public table name constant; nothing in this class reads it.
	 */
	public static final String TABLENAME = "downloadfile";
	
	public void setState(int state) {
		this.mState = state;
	}
	
	public int getState() {
		return mState;
	}

	public void setFilePath(String path) {
		this.mFilePath = path;
	}

	public String getFilePath() {
		return mFilePath;
	}
	
	public void setFileName(String filename) {
		this.mFileName = filename;
	}
	
	public String getFileName() {
		return mFileName;
	}
	
	public void setCreateTime(long time) {
		mCreateTime = time;
	}
	
	public long getCreateTime() {
		return mCreateTime;
	}

	public void setFilesize(long size) {
		mFilesize = size;
	}
	
	public long getFilesize() {
		return mFilesize;
	}
	
	public void setFileType(int type) {
		mFileType = type;
	}
	
	public int getFileType() {
		return mFileType;
	}
	
	public void setFileMimeType(String mimetype) {
		mFileMimeType = mimetype;
	}
	
	public String getFileMimeType() {
		return mFileMimeType;
	}
}
