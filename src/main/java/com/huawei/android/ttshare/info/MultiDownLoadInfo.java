/*
 * Holds the state of one download split across several threads: source URL, save path, total size,
 * one start and one end byte offset per thread, the segment being worked on, a retry count and the
 * views that show it. Call setmThreadCount before the per-thread offset setters, because those
 * setters size their arrays from it on first use.
 */
package com.huawei.android.ttshare.info;

import android.widget.ImageView;
import android.widget.LinearLayout;

public class MultiDownLoadInfo implements Cloneable {
    /**
     * Indexed by thread number and allocated lazily with length mThreadCount; they stay null until
     * the first matching setter call.
     */
    private long[] mStartPos = null;
    private long[] mEndPos = null;
    private long currentStartPos;
    private long currentEndPos;
    private ImageView imageView = null;
    private int currentNum;
    private int reDownLoadTimes = 0;

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public long getCurrentStartPos() {
        return currentStartPos;
    }

    public void setCurrentStartPos(long currentStartPos) {
        this.currentStartPos = currentStartPos;
    }

    public Long getCurrentEndPos() {
        return currentEndPos;
    }

    /**
     * The Long argument is unboxed into a primitive field, so passing null throws
     * NullPointerException.
     */
    public void setCurrentEndPos(Long currentEndPos) {
        this.currentEndPos = currentEndPos;
    }

    private String savePath;
    private String downLoadUrl;
    private long totalSize;

    /**
     * super.clone copies fields shallowly, so the copy shares the offset arrays and views with the
     * original; the catch returns null only if cloning is refused.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        MultiDownLoadInfo temp = null;
        try {
            temp = (MultiDownLoadInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return temp;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getCurrentNum() {
        return currentNum;
    }

    public void setCurrentNum(int currentNum) {
        this.currentNum = currentNum;
    }

    public int getReDownLoadTimes() {
        return reDownLoadTimes;
    }

    public void setReDownLoadTimes(int reDownLoadTimes) {
        this.reDownLoadTimes = reDownLoadTimes;
    }

    private int mThreadCount;

    /**
     * Takes effect only for arrays not yet allocated; existing offset arrays keep their length.
     */
    public void setmThreadCount(int threadCount) {
        mThreadCount = threadCount;
    }

    public long[] getmStartPos() {
        return mStartPos;
    }

    public long[] getmEndPos() {
        return mEndPos;
    }

    /**
     * With thread count 3 the array has length 3, so an index of 3 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setmStartPosPos(int index, long startPos) {
        if (mStartPos == null) {
            mStartPos = new long[mThreadCount];
        }
        mStartPos[index] = startPos;
    }

    public void setmEndPos(int index, long endPos) {
        if (mEndPos == null) {
            mEndPos = new long[mThreadCount];
        }
        mEndPos[index] = endPos;
    }

    private LinearLayout progressBar;

    public LinearLayout getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(LinearLayout progressBar) {
        this.progressBar = progressBar;
    }

}
