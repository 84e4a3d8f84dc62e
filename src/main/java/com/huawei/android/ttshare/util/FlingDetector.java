/*
 * Wraps a GestureDetector whose listener forwards single taps and mostly horizontal flings to a
 * SimpleOnFlingListener. detect must be given every touch event of the view. It records the view
 * in mView so the callbacks, which run inside onTouchEvent, can pass it on. One detector can serve
 * several views, since mView holds the view of the latest event.
 */
package com.huawei.android.ttshare.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports horizontal flings and single taps on a view. Fling directions: 3 = to the right,
 * 4 = to the left.
 */
public class FlingDetector {

    private static final int FLING_RIGHT = 3;

    private static final int FLING_LEFT = 4;

    private final GestureDetector mGestureDetector;

    private final SimpleOnFlingListener mListener;

    private View mView;

    public FlingDetector(Context context, SimpleOnFlingListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true makes detect report the down event as handled, so a touch handler
                // that returns that result keeps receiving the rest of the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                mListener.onTap(mView, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling whose start event is missing is dropped.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // Flings with at least as much vertical as horizontal travel are ignored, e.g. dx
                // 100 with dy 100 is not reported; velocity is never checked.
                if (Math.abs(dx) <= Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                // The sign of dx gives the direction, and a positive dx is a move to the right.
                mListener.onFling(mView, dx > 0 ? FLING_RIGHT : FLING_LEFT);
                return true;
            }
        });
    }

    /**
     * Feeds one touch event of view v; returns true when it completed a gesture.
     */
    public boolean detect(View v, MotionEvent event) {
        // Stored before onTouchEvent, because the callbacks read it during that call.
        mView = v;
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Empty callbacks; override the ones needed.
     */
    public static class SimpleOnFlingListener {

        public void onFling(View v, int direction) {
        }

        public void onTap(View v, float x, float y) {
        }
    }
}
