/*
 * dispatchTouchEvent runs first for each event and records in mTakenByListener whether a listener
 * claimed it. onInterceptTouchEvent and onTouchEvent, which the normal dispatch calls afterwards,
 * combine that flag with the swipe and zoom flags through isPagingBlocked. Exceptions thrown by
 * the support pager are caught in both.
 */
package com.huawei.android.ttshare.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Pager for full-screen photos. Every touch event goes to the gesture detector; two-finger events
 * go to the double-tap listener (used for pinch zoom) and others to the TouchListen. Paging stops
 * while swiping is disabled, while zoom mode is on, or when a listener took the event.
 */
public class CustomViewPager extends ViewPager {

    /**
     * Returns true when it has taken the event, so the pager must not page with it.
     */
    public interface TouchListen {
        boolean onTouchEvent(MotionEvent event);
    }

    /**
     * Set from outside and cleared by dataChangeObserver; while true, the pager does not page.
     */
    private boolean mZoomEnable;

    private boolean mSwipEnabled = true;

    private boolean mTakenByListener;

    private TouchListen mTouchListen;

    private GestureDetector.OnDoubleTapListener mDoubleTapListener;

    private GestureDetector mGestureDetector;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZoomEnable(boolean zoomEnable) {
        mZoomEnable = zoomEnable;
    }

    public boolean isZoomEnable() {
        return mZoomEnable;
    }

    public void setSwipEnabled(boolean swipEnabled) {
        mSwipEnabled = swipEnabled;
    }

    public void setTouchListen(TouchListen touchListen) {
        mTouchListen = touchListen;
    }

    public void setDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        mDoubleTapListener = listener;
    }

    public void setmGestureDetector(GestureDetector gestureDetector) {
        mGestureDetector = gestureDetector;
    }

    /**
     * Called before the adapter's data changes: the zoomed page may be gone, so zoom mode ends.
     */
    public void dataChangeObserver() {
        mZoomEnable = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(ev);
        }
        // Cleared for every event, so a listener's claim blocks paging for that event only.
        mTakenByListener = false;
        // Exactly two pointers go to the double-tap listener; one, or three or more, go to
        // TouchListen.
        if (ev.getPointerCount() == 2) {
            if (mDoubleTapListener != null) {
                try {
                    mTakenByListener = mDoubleTapListener.onDoubleTap(ev);
                } catch (IllegalArgumentException e) {
                    // the listener read a pointer id as an index after a finger was lifted
                    mTakenByListener = true;
                }
            }
        } else if (mTouchListen != null) {
            mTakenByListener = mTouchListen.onTouchEvent(ev);
        }
        // The event always continues to the normal dispatch, so child pages still receive it; the
        // flags only change what the pager itself does with it.
        return super.dispatchTouchEvent(ev);
    }

    private boolean isPagingBlocked() {
        return !mSwipEnabled || mZoomEnable || mTakenByListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isPagingBlocked()) {
            // Not intercepting leaves the event with the child page.
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // multi-touch pointer index out of range in the support pager
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Blocked events are still consumed so the rest of the gesture keeps coming here.
        if (isPagingBlocked()) {
            return true;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return true;
        }
    }
}
