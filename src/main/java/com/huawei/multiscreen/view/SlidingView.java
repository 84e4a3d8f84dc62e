/*
 * Places all tab views at the same spot, shows only the current one, and shifts them all by
 * scrolling. A scroll of minus the width pushes the content off to the right and uncovers the left
 * list; a scroll of 0 covers the list again. mIsLeftShow and mDragging are the shared state, and
 * endSlide is the one place that settles both, applies the scroll, updates the list's visibility
 * and tells the listener. A user drag starts through checkDragStart, follows the finger in
 * onTouchEvent and ends in endSlide on release.
 */
package com.huawei.multiscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * The content panel that lies over the left menu list. It holds the six tab views and shows one;
 * showRightView slides it over the list, showLeftView slides it away to the right. Its negative
 * left margin is a strip left of the content, drawn as the panel's shadow. The user may drag the
 * content away by its left edge while the drag listener allows it.
 */
public class SlidingView extends ViewGroup
{
    /**
     * Told when a slide starts, while it moves and when it ends, also after programmatic calls.
     */
    public interface OnSlidingListener
    {
        void onSlidingStart(boolean isLeftShow);

        void onSliding();

        void onSlidingEnd(boolean isLeftShow, int currentTab);
    }

    /**
     * Decides whether the user may drag the panel now.
     */
    public interface onDragListener
    {
        boolean isCanDrag();
    }

    /** Width of the band at the content's left edge where a drag may start, in dp. */
    private static final int EDGE_DP = 32;

    private View mLeftView;

    /**
     * Starts empty so showTab can run before setContentView; a null entry keeps its index as a tab
     * number.
     */
    private View[] mContentViews = new View[0];

    /**
     * -1 matches no index, so no tab is visible until changeContentView picks one.
     */
    private int mCurrentTab = -1;

    /**
     * True while the content is pushed aside and the left list is uncovered; a drag can only start
     * while this is false.
     */
    private boolean mIsLeftShow = false;

    /**
     * Set when checkDragStart starts a drag, and cleared by endSlide or by a new ACTION_DOWN in
     * onInterceptTouchEvent; while it is set, onLayout leaves the scroll where the finger put it.
     */
    private boolean mDragging = false;

    /**
     * Where the current touch went down, in this view's coordinates; checkDragStart and the drag
     * offset measure from here.
     */
    private float mDownX;

    private float mDownY;

    /**
     * The platform's distance a finger must move before the move counts as a drag.
     */
    private final int mTouchSlop;

    /**
     * EDGE_DP converted to pixels, e.g. 48 at density 1.5.
     */
    private final int mEdgeWidth;

    /**
     * Drawn over the strip left of the content, transparent at its left side and darker toward the
     * content's edge.
     */
    private final GradientDrawable mShadow = new GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT, new int[] {0x00000000, 0x66000000});

    private OnSlidingListener mSlidingListener;

    private onDragListener mDragListener;

    public SlidingView(Context context)
    {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mEdgeWidth = (int) (EDGE_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setLeftView(View view)
    {
        // updateLeftView is applied to the new list at once, so the list is hidden right away when
        // the content covers it.
        mLeftView = view;
        updateLeftView();
    }

    /**
     * Takes the tab views, indexed by tab number; only the current tab is visible.
     */
    public void setContentView(View[] views)
    {
        // Clearing first lets this method be called again without adding the same views twice.
        removeAllViews();
        mContentViews = views == null ? new View[0] : views;
        for (View view : mContentViews)
        {
            if (view != null)
            {
                addView(view);
            }
        }
        // Example: views {a, null, c} with current tab 2 show c and hide a, and the null slot is
        // skipped.
        showTab();
    }

    /**
     * Shows the view of this tab and makes it current.
     */
    public void changeContentView(int tab)
    {
        // An index outside the array hides every tab.
        mCurrentTab = tab;
        showTab();
    }

    /**
     * Makes the tab current without switching the shown view.
     */
    public void setCurrentTab(int tab)
    {
        // Only onSlidingEnd and the next showTab, run by setContentView or changeContentView, see
        // this value.
        mCurrentTab = tab;
    }

    public void showLeftView()
    {
        slideTo(true);
    }

    public void showRightView()
    {
        slideTo(false);
    }

    public boolean getIsmIsLeftShow()
    {
        return mIsLeftShow;
    }

    public void setOnSlidingListener(OnSlidingListener listener)
    {
        mSlidingListener = listener;
    }

    public void setOnDragListener(onDragListener listener)
    {
        mDragListener = listener;
    }

    private void showTab()
    {
        for (int i = 0; i < mContentViews.length; i++)
        {
            if (mContentViews[i] != null)
            {
                mContentViews[i].setVisibility(i == mCurrentTab ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * The strip left of the content, as wide as the negative left margin.
     */
    private int getShadowWidth()
    {
        LayoutParams lp = getLayoutParams();
        if (lp instanceof MarginLayoutParams)
        {
            // Only margin layout params give a strip: a left margin of -20 gives 20, while a
            // margin of 0 or more gives 0.
            return Math.max(0, -((MarginLayoutParams) lp).leftMargin);
        }
        return 0;
    }

    /**
     * Completes at once: start and end are both told before this returns.
     */
    private void slideTo(boolean leftShow)
    {
        if (mSlidingListener != null)
        {
            // The listener hears the state from before the change, and endSlide then jumps
            // straight to the target with no animation.
            mSlidingListener.onSlidingStart(mIsLeftShow);
        }
        endSlide(leftShow);
    }

    private void endSlide(boolean leftShow)
    {
        // Cleared before updateLeftView so the list is hidden again when the content ends up
        // covering it.
        mDragging = false;
        mIsLeftShow = leftShow;
        // Minus the full width scrolls the children out to the right, and 0 lays them back over
        // the list.
        scrollTo(leftShow ? -getWidth() : 0, 0);
        updateLeftView();
        if (mSlidingListener != null)
        {
            // Called for user drags and programmatic slides alike, after the state is already
            // settled.
            mSlidingListener.onSlidingEnd(mIsLeftShow, mCurrentTab);
        }
    }

    /**
     * The left list is hidden only while the content covers it.
     */
    private void updateLeftView()
    {
        if (mLeftView != null)
        {
            // The list is visible during a drag so it shows behind the moving content; INVISIBLE
            // instead of GONE keeps its place in the layout.
            mLeftView.setVisibility(mIsLeftShow || mDragging ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Each child is as wide as this view minus the shadow strip: a width of 1080 with a -20
        // margin gives 1060.
        int childWidth = MeasureSpec.makeMeasureSpec(Math.max(0, width - getShadowWidth()),
                MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++)
        {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int shadow = getShadowWidth();
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            // Children start at x = shadow, which leaves 0 to shadow free for the shadow drawn in
            // dispatchDraw.
            child.layout(shadow, 0, shadow + child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        // A layout pass re-applies the settled scroll, which picks up a new width, but leaves a
        // drag in progress where the finger put it.
        if (!mDragging)
        {
            scrollTo(mIsLeftShow ? -getWidth() : 0, 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // The shadow is drawn after the children and in the same scrolled coordinates, so it moves
        // with the content.
        super.dispatchDraw(canvas);
        int shadow = getShadowWidth();
        if (shadow > 0)
        {
            mShadow.setBounds(0, 0, shadow, getHeight());
            mShadow.draw(canvas);
        }
    }

    private boolean canDrag()
    {
        // A drag can start only while the content covers the list; with no drag listener set, it
        // is always allowed.
        return !mIsLeftShow && (mDragListener == null || mDragListener.isCanDrag());
    }

    /**
     * Starts a drag when the finger, put down on the content's left edge band, has moved right
     * more than the touch slop and more across than down.
     */
    private boolean checkDragStart(MotionEvent ev)
    {
        float dx = ev.getX() - mDownX;
        float dy = Math.abs(ev.getY() - mDownY);
        // Example: a 20 px strip and a 48 px band accept downs left of x = 68, and with a slop of
        // 16, a move of dx 20 and dy 5 starts the drag.
        if (canDrag() && mDownX < getShadowWidth() + mEdgeWidth && dx > mTouchSlop && dx > dy)
        {
            mDragging = true;
            updateLeftView();
            if (mSlidingListener != null)
            {
                // Told once per drag: both callers test mDragging first, so this branch is not
                // reached again until the flag is cleared.
                mSlidingListener.onSlidingStart(mIsLeftShow);
            }
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                // Not taking the down lets the tab views handle ordinary touches; only a move that
                // qualifies as a drag is taken from them.
                return false;
            case MotionEvent.ACTION_MOVE:
                // Returning true cancels the child's touch and sends the rest of the gesture to
                // onTouchEvent.
                return mDragging || checkDragStart(ev);
            default:
                return mDragging;
        }
    }

    /**
     * While the content is shown it takes every touch the tab views leave, so none reaches the
     * list below it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Reached only for touches no tab view took; while the list is shown this returns
                // false, so the touch goes to the views below.
                return !mIsLeftShow;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || checkDragStart(ev))
                {
                    // The content follows the finger's distance right of the down point, held
                    // between 0 and the full width, so leftward moves keep it at 0.
                    int offset = (int) Math.max(0, ev.getX() - mDownX);
                    scrollTo(-Math.min(offset, getWidth()), 0);
                    if (mSlidingListener != null)
                    {
                        mSlidingListener.onSliding();
                    }
                }
                return !mIsLeftShow;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Example: with a width of 900, a release after 350 px goes on to the list because
                // 350 > 300, while a CANCEL always returns to the content.
                if (mDragging)
                {
                    // Past a third of the width the panel goes on to the left list, else back.
                    endSlide(ev.getActionMasked() == MotionEvent.ACTION_UP
                            && -getScrollX() > getWidth() / 3);
                }
                return !mIsLeftShow;
            default:
                return !mIsLeftShow;
        }
    }
}
