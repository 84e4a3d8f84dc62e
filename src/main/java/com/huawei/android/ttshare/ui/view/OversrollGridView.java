/*
 * A GridView that lets the content overscroll vertically up to a limit scaled by screen density,
 * then animates it back to rest with a Scroller over 500 ms. onScroll records the visible range,
 * and overScrollBy uses it to tell whether the grid is at its top or bottom. computeScroll steps
 * the animation while the scroll offset is nonzero, and a touch-down stops it. Because the view
 * registers itself as its own OnScrollListener, outside code gets scroll callbacks through
 * setOnScrollListner.
 */
package com.huawei.android.ttshare.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.Scroller;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class OversrollGridView extends GridView implements AbsListView.OnScrollListener {

    // 当前状态
    public enum State {
        RESET, OVERSCROLLING
    }

    public interface OnSmoothScrollFinishedListener {
        void onSmoothScrollFinished();
    }

    private State state;
    private static final int MAX_Y_OVERSCROLL_DISTANCE = 100;
    private Context          mContext;

    private int              mMaxYOverscrollDistance;
    private Scroller         mScroller;

    private OnScrollListner  mScrollListner;

    private int              mFirstVisibleItem    = 0;
    private int              mLastVisibleItem     = 0;
    private int              mTotalCountItem      = 0;

    public OversrollGridView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public OversrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public OversrollGridView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	mContext = context;
    	init();
    }

    public State getState() {
        return state;
    }

    private void init() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        float density = metrics.density;
        // Density is capped at 2, so a density of 3.0 gives a 200-pixel limit and 1.5 gives 150.
        if (density > 2.0f) {
            density = 2.0f;
        }
        mMaxYOverscrollDistance = (int) (density * MAX_Y_OVERSCROLL_DISTANCE);
        this.mScroller = new Scroller(this.getContext());
        // Calling setOnScrollListener from outside would replace this registration and stop the
        // visible-range tracking.
        setOnScrollListener(this);
    }

    /**
     * At the top (first visible item is 0) with a scroll offset of -80, a positive deltaY starts
     * an animation from -80 by +80 back to 0 and consumes the event. At the bottom, an offset of
     * 60 with a negative deltaY animates by -60. Fling-driven (non-touch) overscroll starts a
     * return toward 0 in either direction.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Spring back to the edge when overscrolled at the top or bottom
        if (mFirstVisibleItem == 0) {
            // While a return animation is still running, further overscroll at the edge is
            // consumed so it does not fight the animation.
            if (!mScroller.isFinished()) {
                return true;
            }
            if (deltaY > 0 && scrollY != 0) {
                mScroller.startScroll(0, scrollY, 0, Math.abs(scrollY), 500);
                return true;
            }
        } else if (mLastVisibleItem == mTotalCountItem) {
            if (!mScroller.isFinished()) {
                return true;
            }
            if (deltaY < 0 && scrollY != 0) {
                mScroller.startScroll(0, scrollY, 0, -Math.abs(scrollY), 500);
                return true;
            }
        }
        // Only starts the return when no animation is running, so each fling starts one animation.
        if (!isTouchEvent && this.getScrollY() > 0) {
            if (mScroller.isFinished()) {
                mScroller.startScroll(0, this.getScrollY(), 0, -Math.abs(getScrollY()), 500);
            }
        } else if (!isTouchEvent && this.getScrollY() < 0) {
            if (mScroller.isFinished()) {
                mScroller.startScroll(0, this.getScrollY(), 0, Math.abs(getScrollY()), 500);
            }
        }
        // The view's own density-scaled limit replaces the maxOverScrollY that the framework
        // passes in.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                mMaxYOverscrollDistance, isTouchEvent);
    }

    public void setOnScrollListner(OnScrollListner listner) {
        this.mScrollListner = listner;
    }

    @Override
    public void computeScroll() {
        // Animation frames apply only while offset is nonzero; once it reaches 0 the Scroller is
        // forced finished so overScrollBy stops consuming events.
        if (this.getScrollY() != 0) {
            if (mScroller.computeScrollOffset()) {
                int curX = mScroller.getCurrX();
                int curY = mScroller.getCurrY();

                this.scrollTo(curX, curY);
                this.postInvalidate();
                this.awakenScrollBars();
            }
        } else {
            mScroller.forceFinished(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A new finger-down stops any return animation so the user's drag takes over from the
        // current offset.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (this.mScrollListner != null) {
            mScrollListner.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (this.mScrollListner != null) {
            mScrollListner.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        this.mFirstVisibleItem = firstVisibleItem;
        // This is one past the last visible index, so it equals totalItemCount once the last cell
        // is on screen: first 10, visible 5, total 15 gives 15.
        this.mLastVisibleItem = firstVisibleItem + visibleItemCount;
        this.mTotalCountItem = totalItemCount;
    }

    public interface OnScrollListner {
        void onScrollStateChanged(AbsListView view, int scrollState);

        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }
}
