/*
 * A ViewPager that stops intercepting touches while the HomeActivity reports a floating view,
 * letting the children get those gestures instead of paging. Every dispatched event is first
 * passed to an optional listener. An IllegalArgumentException thrown by the ViewPager's touch
 * handling is printed, and the event is then reported as handled.
 */
package com.huawei.android.ttshare.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.huawei.android.ttshare.ui.fragment.HomeActivity;

public class HandlerEventViewPager extends ViewPager {

    public interface OnDispatchTouchEventListner {

        void onDispatchTouchEvent(MotionEvent ev);
    }

    private OnDispatchTouchEventListner interceptTouchEventListner;

    Activity                            activity;

    public HandlerEventViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context is cast to Activity, so this view has to be inflated with an Activity
        // context or construction throws ClassCastException.
        this.activity = (Activity) context;
    }

    public void setOnInterceptTouchEventListner(OnDispatchTouchEventListner listner) {
        this.interceptTouchEventListner = listner;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        try {
            // Returning false while a floating view is shown lets the touches reach the children,
            // so a swipe does not change pages.
            if (this.activity instanceof HomeActivity && ((HomeActivity) this.activity).hasViewFloat()) {
                return false;
            }
            return super.onInterceptTouchEvent(arg0);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // The listener sees each event before normal dispatch, whether or not the pager
            // consumes it.
            if (interceptTouchEventListner != null) {
                interceptTouchEventListner.onDispatchTouchEvent(ev);
            }
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return true;
    }
}
