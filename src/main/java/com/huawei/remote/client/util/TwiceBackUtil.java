/*
 * Detects two back-key presses that come within a time window and reports each one to a listener.
 * Key events enter through listen(int, KeyEvent), which passes back-key downs to listen() and
 * resets the pending state on any other key down. listen() keeps the first-press flag and
 * timestamp and decides whether a press starts a new pair or completes one.
 */
package com.huawei.remote.client.util;

import android.view.KeyEvent;

public class TwiceBackUtil {
    
    private static final String TAG = "TwiceBackUtil";
    /**
     * Default window in milliseconds, compared against differences of System.currentTimeMillis().
     */
    private static final double TWICE_BACK_DURATION = 1800;
    
    private double mDuration = TWICE_BACK_DURATION;
    private double mFirstTime;
    private boolean mFirstBackDown = false;
    private OnTwiceBackListener mListener;
    
    /**
     * 双击back键监听器
     */
    public TwiceBackUtil(double duration,OnTwiceBackListener listener) {
        mDuration = duration;
        mListener = listener;
        // Backdates the first-press time by the default window, so no earlier press counts as
        // pending.
        mFirstTime = System.currentTimeMillis() - TWICE_BACK_DURATION;
    }
    
    public TwiceBackUtil(OnTwiceBackListener listener) {
        this(TWICE_BACK_DURATION, listener);
    }
    
    public void setTwiceBackListener(OnTwiceBackListener listener){
        mListener = listener;
    }
    
    public OnTwiceBackListener getTwiceBackListener(){
        return mListener;
    }

    public double getmDuration() {
        return mDuration;
    }

    public void setmDuration(double mDuration) {
        this.mDuration = mDuration;
    }

    public boolean listen(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is examined, so key-up events never change the state.
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            if(keyCode == KeyEvent.KEYCODE_BACK){
                return listen();
            }else{
                // Any other key pressed between two backs cancels the pair, so back, other key,
                // back is reported as two first presses.
                mFirstBackDown = false;
                mFirstTime = System.currentTimeMillis() - TWICE_BACK_DURATION;
            }
        }
        return false;
    }
    
    public boolean listen() {
       
        // With a window of 1800, a first press at t=0 and a second at t=1000 gives 1000 <= 1800
        // and fires onSecondDown. A second press at t=2000 gives 2000 > 1800, so it starts a new
        // pair and fires onFirstDown again.
        if(!mFirstBackDown || System.currentTimeMillis() - mFirstTime > mDuration){
            //第一个back键按下
            LogUtil.v(TAG, "first back key down");
            mFirstBackDown = true;
            mFirstTime = System.currentTimeMillis();
            if(mListener != null){
                mListener.onFirstDown();
            }
        }else if(System.currentTimeMillis() - mFirstTime <= mDuration){
            //第2个back键按下。在第一个按下后mDuration内
            LogUtil.v(TAG, "second back key down");
            if(mListener != null){
                mListener.onSecondDown();
            }
            // Clearing the flag means a third quick press starts a new pair instead of firing
            // onSecondDown again.
            mFirstBackDown = false;
            mFirstTime = System.currentTimeMillis() - TWICE_BACK_DURATION;
        }
        // Returns false on every path.
        return false;
    }
    public interface OnTwiceBackListener{
        public void onFirstDown();
        public void onSecondDown();
    }
}
