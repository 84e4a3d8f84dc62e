/*
 * Measures a SurfaceView to the largest box with the video's aspect ratio that fits the space the
 * parent allows. setVideoSize stores the size and requests a layout so that onMeasure runs again.
 */
package com.huawei.android.ttshare.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * SurfaceView that keeps the video's aspect ratio inside the space it is given.
 */
public class VideoSurface extends SurfaceView {

    /**
     * Both sizes are 0 until setVideoSize is called, and onMeasure then keeps the parent's size.
     */
    private int mVideoWidth;

    private int mVideoHeight;

    public VideoSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sizes in pixels of the decoded video; 0 fills the given space.
     */
    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Ratios are compared by cross-multiplying in long, avoiding division and overflow. A
            // video wider than the space shrinks the height, otherwise the width shrinks, e.g.
            // 1920x1080 in 1000x1000 gives 1000x562.
            if ((long) mVideoWidth * height > (long) width * mVideoHeight) {
                height = (int) ((long) width * mVideoHeight / mVideoWidth);
            } else {
                width = (int) ((long) height * mVideoWidth / mVideoHeight);
            }
        }
        setMeasuredDimension(width, height);
    }
}
