/*
 * Fades one view in or out with two animations loaded once in the constructor, and tracks whether
 * a fade is running and which direction was last asked for. smoothShow and smoothHide record the
 * direction and start the matching animation. Each listener sets the view visible when its
 * animation starts and clears the animation when it ends. Only the hide listener then applies the
 * end visibility that the caller passed in.
 */
package com.huawei.remote.client.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.huawei.remote.client.R;

public class FadeAnimation {
	private boolean mIsAnimating;
	
	/**
	 * Set when a fade is requested, not when it finishes, so isShown returns true while the
	 * fade-in is still running.
	 */
	private boolean mIsShowing;
	private Context mContext;
	private int mEndState;
	private View mView;
	public Animation mAnimShow;
	private Animation mAnimHide;
	public FadeAnimation(Context context, View view, int endState){
		mContext = context;
		mView = view;
		mEndState = endState;
		mIsAnimating = false;
		
		initialize();
	}
	
	private void initialize(){
		mAnimShow = AnimationUtils.loadAnimation(mContext, R.anim.remote_smooth_show);
		// Fill-after keeps the final alpha on the view until the end listener calls
		// clearAnimation.
		mAnimShow.setFillAfter(true);
		mAnimShow.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mIsAnimating = true;
				
				mView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mIsAnimating = false;

				mView.clearAnimation();
			}
		});
		
		mAnimHide = AnimationUtils.loadAnimation(mContext, R.anim.remote_smooth_hide);
		mAnimHide.setFillAfter(true);
		mAnimHide.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mIsAnimating = true;
				
				mView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mIsAnimating = false;
				
				// The constructor's end state, such as View.GONE or View.INVISIBLE, is applied
				// only after the fade-out completes; clearing the animation afterwards removes the
				// filled-after alpha.
				mView.setVisibility(mEndState); 
				mView.clearAnimation();
			}
		});
	}
	
	public boolean isAnimating(){
		return mIsAnimating;
	}
	
	public void smoothHide(){
		mIsShowing = false;
		mView.startAnimation(mAnimHide);
	}
	
	public void smoothShow(){
		mIsShowing = true;
		mView.startAnimation(mAnimShow);
	}
	
	public boolean isShown(){
		return mIsShowing;
	}
}
