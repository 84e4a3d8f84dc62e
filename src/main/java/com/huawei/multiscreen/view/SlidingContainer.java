/*
 * Puts a left view and a SlidingView holding the content views into one RelativeLayout, and
 * forwards tab, show and listener calls to that SlidingView. addViews adds the left view first, so
 * the SlidingView, added second, is drawn above it.
 */
package com.huawei.multiscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.multiscreen.bean.Constance;

public class SlidingContainer extends RelativeLayout {
	
	/**
	 * Field initializers run after the RelativeLayout constructor, so getContext() already returns
	 * the context here.
	 */
	private SlidingView mSlidingView = new SlidingView(getContext());
	
    public SlidingContainer(Context context) {
        super(context);
    }
    
    public SlidingContainer(Context context, final AttributeSet attributes) {
        super(context, attributes);
    }

    public SlidingContainer(Context context, final AttributeSet attributes, int defStyles) {
 	   super(context, attributes, defStyles);
    }
    
    public void addViews(View leftView, View[] contentView) {
        setLeftView(leftView);
        setContentView(contentView);
    }
    
    public void setLeftView(View view) {
        // COMPLEX_UNIT_PX returns the value unscaled, so the width is the value from
        // Constance.getiScreenWidth() truncated to int; for example, 720.0 gives 720 px.
        LayoutParams  layoutParams = new LayoutParams(
     		   (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 
     				  Constance.getiScreenWidth(), 
     				  getContext().getResources().getDisplayMetrics()),
     		   LayoutParams.MATCH_PARENT);
        
        addView(view, layoutParams );
        mSlidingView.setLeftView(view);
    }
    
    public void setContentView(View[] contentView) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The same unscaled conversion gives a left margin of -32 px, so the sliding layer starts
        // 32 px to the left of the container's edge.
        layoutParams.leftMargin = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 32,getContext().getResources().getDisplayMetrics());
        // Call this only once: it adds the same SlidingView each time, and ViewGroup.addView
        // throws if the child already has a parent.
        addView(mSlidingView, layoutParams);
        mSlidingView.setContentView(contentView);
        mSlidingView.invalidate();
    }
    
    public void showLeftView() {
    	mSlidingView.showLeftView();
    }
    
    public void showRightView() {
    	mSlidingView.showRightView();
    }
    
    public boolean getIsLeftShow() {
    	return mSlidingView.getIsmIsLeftShow();
    }
    
    /**
     * 切换妙播tab页
     */
    public void changeContentView(final int title) {
        mSlidingView.changeContentView(title);
    }
    
    /**
     * 设置当前tab
     */
    public void setCurrentTab(final int current) {
        mSlidingView.setCurrentTab(current);
    }
    
    public void setOnSlidingListener(SlidingView.OnSlidingListener slidingListener) {
       mSlidingView.setOnSlidingListener(slidingListener);
    }
    
    /**
     * 设置拖动监听
     * @param onDragListener
     */
    public void setOnDragListener(SlidingView.onDragListener onDragListener){
    	mSlidingView.setOnDragListener(onDragListener);
    }
    
}
