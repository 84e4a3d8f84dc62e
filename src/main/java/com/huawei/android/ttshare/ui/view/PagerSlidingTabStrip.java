/*
 * setViewPager makes the inner PageListener the pager's page listener and builds one tab view per
 * adapter page. PageListener stores the page position and offset, scrolls the strip, redraws it
 * and forwards each event to the delegate. onDraw uses that position and offset to slide the
 * indicator between two tabs, then draws the underline and the dividers. Colour and height setters
 * only redraw, while background, padding and layout setters reapply updateTabStyles to the
 * existing tabs.
 */
package com.huawei.android.ttshare.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.ttshare.R;

import java.util.Locale;

/**
 * A row of tabs, one per page of a ViewPager, with an indicator under the current page that
 * follows the swipe. Tabs show the adapter's page titles, or icons when the adapter is an
 * IconTabProvider that asks for them. Tapping a tab shows its page; two quick taps on the first
 * tab report a PhontosTabDoubleClick.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface IconTabProvider {
        int getPageIconResId(int position);

        boolean isShowPageIcon();
    }

    public interface PhontosTabDoubleClick {
        void onDoubleClick();
    }

    private final LinearLayout mTabsContainer;

    private final PageListener mPageListener = new PageListener();

    private ViewPager.OnPageChangeListener mDelegatePageListener;

    private PhontosTabDoubleClick mPhontosTabDoubleClick;

    /**
     * Uptime of the last first-tab tap that did not complete a double tap, reset to 0 once one
     * does, so a third tap starts a new pair.
     */
    private long mLastFirstTabClick;

    private ViewPager mPager;

    private int mTabCount;

    private int mCurrentPosition;

    /**
     * Fraction from 0 up to 1 of the way from mCurrentPosition to the next page, as reported by
     * onPageScrolled.
     */
    private float mCurrentPositionOffset;

    /**
     * Last horizontal scroll applied, kept so scrollToChild skips redundant scrollTo calls.
     */
    private int mLastScrollX;

    private final Paint mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mIndicatorColor;

    private int mUnderlineColor;

    private int mDividerColor;

    private int mIndicatorHeight;

    private int mUnderlineHeight;

    private int mDividerPadding;

    private int mTabPadding;

    /**
     * Distance in pixels kept to the left of the tab scrolled to, so the previous tab stays partly
     * visible.
     */
    private int mScrollOffset;

    private int mTabBackground;

    private boolean mShouldExpand;

    private boolean mTextAllCaps;

    private int mTabTextSize;

    /**
     * When null, tabs use the expand or wrap-content default; when set, it is copied onto every
     * tab.
     */
    private LinearLayout.LayoutParams mTabLayout;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The tab container is stretched to at least the strip's width, which the weighted layout
        // of mShouldExpand needs to share that width.
        setFillViewport(true);
        // Without this the view group would skip onDraw, and no indicator, underline or dividers
        // would be drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Defaults are given in dp and converted with the screen density: at density 2, the 8 dp
        // indicator is 16 px high.
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        mIndicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_indicatorColor, 0xFF666666);
        mUnderlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_underlineColor, 0x1A000000);
        mDividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_dividerColor, 0x1A000000);
        mIndicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_indicatorHeight,
                (int) (8 * density));
        mUnderlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_underlineHeight,
                (int) (2 * density));
        mDividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_dividerPadding,
                (int) (12 * density));
        mTabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabPaddingLeftRight,
                (int) (24 * density));
        mScrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_scrollOffset,
                (int) (52 * density));
        mTabBackground = a.getResourceId(R.styleable.PagerSlidingTabStrip_tabBackground, 0);
        mShouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_shouldExpand, false);
        mTextAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_textAllCaps, true);
        // The text-size default uses scaledDensity, so it follows the user's font scale as well as
        // the density.
        mTabTextSize = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabTextSize,
                (int) (12 * getResources().getDisplayMetrics().scaledDensity));
        a.recycle();
        // Divider lines are 1 dp wide.
        mDividerPaint.setStrokeWidth(density);
    }

    /**
     * Builds one tab per page and follows the pager's page changes.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // The adapter must be set before this call, because the tab count and titles come from it.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // This takes the pager's listener slot, so other code must register through
        // setOnPageChangeListener to still receive page events.
        pager.setOnPageChangeListener(mPageListener);
        // Clearing first means a repeated call rebuilds the tabs instead of appending to them.
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        mTabCount = adapter.getCount();
        for (int i = 0; i < mTabCount; i++) {
            addTab(i, adapter);
        }
        // The indicator starts under the pager's current page before any scroll event arrives.
        mCurrentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    /**
     * Receives the pager's page events, which the strip takes over in setViewPager.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    public void setPhontosTabDoubleClick(PhontosTabDoubleClick listener) {
        mPhontosTabDoubleClick = listener;
    }

    private void addTab(final int position, PagerAdapter adapter) {
        View tab;
        // Icons are used only when the adapter implements IconTabProvider and also asks for them;
        // otherwise a text tab is built.
        if (adapter instanceof IconTabProvider && ((IconTabProvider) adapter).isShowPageIcon()) {
            ImageButton button = new ImageButton(getContext());
            button.setImageResource(((IconTabProvider) adapter).getPageIconResId(position));
            tab = button;
        } else {
            TextView text = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(position);
            // A null title stays null; other titles are upper-cased in the default locale when
            // textAllCaps is on.
            if (title != null && mTextAllCaps) {
                title = title.toString().toUpperCase(Locale.getDefault());
            }
            text.setText(title);
            text.setGravity(Gravity.CENTER);
            text.setSingleLine();
            // The size is set in pixels because mTabTextSize was already converted from dp.
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabTextSize);
            tab = text;
        }
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap shows the page first; the double-tap check follows and only runs for
                // the first tab when a listener is set.
                mPager.setCurrentItem(position);
                if (position == 0 && mPhontosTabDoubleClick != null) {
                    long now = SystemClock.uptimeMillis();
                    // With taps at uptime 1000 and 1200, the 200 ms gap counts as a double tap
                    // when it is within the system double-tap timeout; otherwise the second tap
                    // becomes the new start.
                    if (now - mLastFirstTabClick <= android.view.ViewConfiguration.getDoubleTapTimeout()) {
                        mLastFirstTabClick = 0;
                        mPhontosTabDoubleClick.onDoubleClick();
                    } else {
                        mLastFirstTabClick = now;
                    }
                }
            }
        });
        // Tabs are inserted at their page index, so getChildAt(position) elsewhere always finds
        // the tab of that page.
        mTabsContainer.addView(tab, position);
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View tab = mTabsContainer.getChildAt(i);
            // An explicit layout has priority, then equal shares of the width, then each tab's own
            // width. Each tab gets its own copy, so no two tabs share one params object.
            if (mTabLayout != null) {
                tab.setLayoutParams(new LinearLayout.LayoutParams(mTabLayout));
            } else if (mShouldExpand) {
                // Width 0 with weight 1 splits the container's width equally among all tabs.
                tab.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
            } else {
                tab.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT));
            }
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            tab.setBackgroundResource(mTabBackground);
        }
    }

    private void scrollToChild(int position, int offset) {
        if (mTabCount == 0 || position >= mTabsContainer.getChildCount()) {
            return;
        }
        int newScrollX = mTabsContainer.getChildAt(position).getLeft() + offset;
        // The first tab at offset 0 scrolls to its own left edge, so the strip can rest at 0. Any
        // other target is pulled back by mScrollOffset: a tab at left 400 with offset 104 scrolls
        // to 296.
        if (position > 0 || offset > 0) {
            newScrollX -= mScrollOffset;
        }
        // Repeated scroll events for the same spot do not call scrollTo again.
        if (newScrollX != mLastScrollX) {
            mLastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn in the layout editor, with no tabs, or while the position is beyond the
        // tabs built.
        if (isInEditMode() || mTabCount == 0 || mCurrentPosition >= mTabsContainer.getChildCount()) {
            return;
        }
        int height = getHeight();
        View current = mTabsContainer.getChildAt(mCurrentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // Interpolation happens only mid-swipe and never past the last tab.
        if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabCount - 1) {
            View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
            // With offset 0.25, a current tab spanning 0 to 200 and the next spanning 200 to 400,
            // the indicator spans 50 to 250.
            left = mCurrentPositionOffset * next.getLeft() + (1f - mCurrentPositionOffset) * left;
            right = mCurrentPositionOffset * next.getRight() + (1f - mCurrentPositionOffset) * right;
        }
        mRectPaint.setColor(mIndicatorColor);
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mRectPaint);

        mRectPaint.setColor(mUnderlineColor);
        // The underline spans the whole tab container, not just the visible part of the strip.
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);

        mDividerPaint.setColor(mDividerColor);
        // Dividers sit at the right edge of every tab except the last, inset by mDividerPadding at
        // the top and bottom.
        for (int i = 0; i < mTabCount - 1; i++) {
            View tab = mTabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), mDividerPadding, tab.getRight(), height - mDividerPadding, mDividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            if (position < mTabsContainer.getChildCount()) {
                // The scroll offset is measured in tab widths, not page pixels: offset 0.5 on a
                // 200 px tab scrolls 100 px past that tab.
                scrollToChild(position, (int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
            }
            // Redraws the indicator at the new position and offset.
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When the swipe settles, the strip snaps to the current page's tab with no offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(mPager.getCurrentItem(), 0);
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only forwards the event; the indicator position is kept up to date by
            // onPageScrolled.
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }
    }

    public void setIndicatorColor(int indicatorColor) {
        mIndicatorColor = indicatorColor;
        // Colours and heights only affect onDraw, so a redraw is enough.
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        mIndicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public void setUnderlineColor(int underlineColor) {
        mUnderlineColor = underlineColor;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        mDividerColor = dividerColor;
        invalidate();
    }

    public void setTabBackground(int resId) {
        mTabBackground = resId;
        // Background, padding and layout belong to the tab views themselves, so they are reapplied
        // to every existing tab.
        updateTabStyles();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        mTabPadding = paddingPx;
        updateTabStyles();
    }

    /**
     * Layout used for every tab, in place of the wrap-content or expand default.
     */
    public void setTabLayout(LinearLayout.LayoutParams tabLayout) {
        mTabLayout = tabLayout;
        updateTabStyles();
    }
}
