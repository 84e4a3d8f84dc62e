/*
 * Turns the stock SeekBar on its side: measuring and size changes swap width and height, and
 * drawing rotates the canvas so the horizontal bar paints from bottom to top. Touch handling is
 * replaced, mapping the finger's Y position to progress, with the bottom at 0 and the top at max.
 * Progress is applied through a reflected setProgress(int, boolean) when it can be found and
 * invoked, otherwise through the public setProgress. Each update calls onSizeChanged again with
 * the current size, so the superclass recomputes its layout for the new value. The listener is
 * also kept here because the replaced touch code calls it directly.
 */
package com.huawei.android.ttshare.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.huawei.android.ttshare.util.InvokeUtils;
import com.huawei.android.ttshare.util.LogUtil;

import java.lang.reflect.Method;

public class VerticalSeekBar extends android.widget.SeekBar {
    /**
     * Null when the lookup finds no such method; trackProgress then uses the public setProgress.
     */
    private Method mSetProgressMethod;
    private OnSeekBarChangeListener mOnSeekBarChangeListener;
    private static final String TAG = "IShare.View";

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSetProgressMethod = InvokeUtils.findMethod(this.getClass(), "setProgress", new Class[] { int.class, boolean.class });
        if (mSetProgressMethod != null) {
            // Made accessible because the found method need not be public.
            mSetProgressMethod.setAccessible(true);
        }
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        this(context, null);
    }

    /**
     * Kept locally so onTouchEvent can send start and stop tracking calls itself.
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mOnSeekBarChangeListener = l;
        super.setOnSeekBarChangeListener(l);
    }

    /**
     * After rotating by -90 degrees and shifting by the height, the superclass's x becomes the
     * screen's y: with height 300, its x=0 lands at the bottom edge y=300 and x=300 at the top
     * edge.
     */
    protected synchronized void onDraw(Canvas c) {
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    /**
     * The superclass is given the swapped size, matching the rotated frame it draws in.
     */
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(h, w, oh, ow);
    }

    /**
     * Measures with the specs swapped, then swaps the result back: a bar the superclass measures
     * as 300 wide by 40 tall is reported as 40 wide by 300 tall.
     */
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A disabled bar returns false, so the event is not consumed.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onStartTrackingTouch(this);
                }
                trackProgress(event);
                setPressed(true);
                break;

            case MotionEvent.ACTION_MOVE:
                trackProgress(event);
                setPressed(true);
                break;

            // Lifting the finger sets the final value and clears the pressed state;
            // onStopTrackingTouch is sent only on ACTION_CANCEL.
            case MotionEvent.ACTION_UP:
                trackProgress(event);
                setPressed(false);
                break;

            case MotionEvent.ACTION_CANCEL:
                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onStopTrackingTouch(this);
                }
                setPressed(false);
                invalidate();
                break;
        }
        // Every action is consumed while the bar is enabled, including ones not handled above.
        return true;
    }

    private void trackProgress(MotionEvent event) {
        // Y is inverted against the height: with max 100 and height 200, y=50 gives 100 -
        // (int)(100 * 50 / 200) = 75, and y=200 gives 0.
        int mProgress = getMax() - (int) (getMax() * event.getY() / getHeight());
        if (mSetProgressMethod != null) {
            try {
                mSetProgressMethod.invoke(this, mProgress, true);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
            } catch (Exception e) {
                // Any failure of the reflective call is logged, and the public setProgress is used
                // instead.
                LogUtil.w(TAG, "" + e);
                // while have ecception, still setProgress
                setProgress(mProgress);
            }
        } else {
            setProgress(mProgress);
        }
    }

    /**
     * Overridden so every progress change, including the fallback path, also re-runs size handling
     * for the rotated layout.
     */
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
