/*
 * Turns an ImageView into a tap-driven on/off switch whose background shows its state. init reads
 * the width of the on image to limit where taps count. Each finger lift toggles the state and
 * swaps the background, and it calls the change listener when the new state differs from the last
 * recorded one. setIsOn sets all state fields directly and never notifies the listener, and
 * setEnabled only gates touch handling.
 */
package com.huawei.multiscreen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.huawei.mytimeapp.R;

public class SlidingSwitch extends ImageView implements View.OnTouchListener
{
    /**
     * Read only by onTouch; setEnabled changes this flag and leaves the View's own enabled state
     * as it is.
     */
    private boolean enabled = true;
    /**
     * Follows the shown state (taps and setIsOn). It decides whether the next tap turns the switch
     * on or off.
     */
    private boolean onSlip = false;
    /**
     * Width of the decoded on image in pixels; a tap counts only when its x is below twice this
     * value.
     */
    private int iconWidth;
    private int iconHeight;
    public boolean flag = false;
    public boolean mIsOn = false;// 是否为开
    /**上一次的开关按钮的状态*/
    private boolean mLastOnState = false;
    /**
     * May stay null, in which case onTouch changes state without notifying anyone.
     */
    private OnChangedListener changeListener;
    
    /**
     * <默认构造函数>
     */
    public SlidingSwitch(Context context)
    {
        super(context);
        init();
    }
    
    /**
     * <默认构造函数>
     */
    public SlidingSwitch(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
    
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }
    
    public void setIsOn (final boolean onState)
    {
        // Keeps onSlip, mIsOn and mLastOnState equal, so the next tap flips from this state and is
        // reported as a change.
        onSlip = onState;
        if (onState)
        {
            mIsOn = true;
            mLastOnState = true;
            this.setBackgroundResource(R.drawable.bg_on);
        }
        else
        {
            mIsOn = false;
            mLastOnState = false;
            this.setBackgroundResource(R.drawable.bg_off);
        }
        
    }
    
    
    @Override
    public void setEnabled(final boolean enable)
    {
        if (enable)
        {
            enabled = true;
        }
        else
        {
            enabled = false;
        }
    }
    
    /**
     * <获得当前开关状态>
     */
    public boolean getIsOn ()
    {
        return mIsOn;
    }
    
    /**
     * 上一次的开关状态
     * @return mLastOnState
     */
    public boolean getLastState ()
    {
    	return mLastOnState;
    }
    
    /**
     * <初始化加载控制按钮背景>
     */
    private void init()
    {
        // decodeResource returns null when the image cannot be decoded; no touch listener is then
        // attached and iconWidth stays 0, so taps never toggle the switch.
        Bitmap btnSlipOnPic = BitmapFactory.decodeResource(getResources(), R.drawable.bg_on);
        if (btnSlipOnPic != null)
        {
            iconWidth = btnSlipOnPic.getWidth();
            iconHeight = btnSlipOnPic.getHeight();
            this.setOnTouchListener(this);
            invalidate();
        }
    }
    
    /**
     * <触摸控制方法>
     * @param v
     * @param event
     * @return
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (enabled)
        {
            switch (event.getAction())
            {
                // Only the finger lift acts; down and move events are accepted with no change, so
                // dragging does not move the switch.
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    if (!onSlip)
                    {
                        // Example: with iconWidth 60, a lift at x 100 toggles the switch, while a
                        // lift at x 130 leaves the state unchanged, and because mIsOn still equals
                        // mLastOnState no listener call follows.
                        if (event.getX() < iconWidth * 2)
                        {
                            mIsOn = true;
                            this.setBackgroundResource(R.drawable.bg_on);
                            onSlip = true;
                        }
                    }
                    else
                    {
                        if (event.getX() < iconWidth * 2)
                        {
                            mIsOn = false;
                            this.setBackgroundResource(R.drawable.bg_off);
                            onSlip = false;
                        }
                    }
                    // Notifies only on a real change against the last recorded state; mLastOnState
                    // is then updated, so the next tap is compared against it.
                    if (changeListener != null && mLastOnState != mIsOn)// 状态改变通知事件
                    {
                        changeListener.onChanged(this, mIsOn);
                    }
                    mLastOnState = mIsOn;
                    invalidate();
                    break;
                default:
                    break;
            }
        }
        // Returning false while disabled leaves the event unconsumed, so the View's own touch
        // handling still receives it.
        return enabled;
    }
    
    /**
     * 功能描述：状态监听事件
     * 
     */
    public void setOnChangedListener(OnChangedListener l)
    {
        changeListener = l;
    }
    
    public interface OnChangedListener
    {
        void onChanged(View v, boolean checkState);
    }
}
