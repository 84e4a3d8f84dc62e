/*
 * Draws one drawable centred on a movable point inside this view, as an on-screen touch marker.
 * Callers set the drawable and an optional offset, then call showAt to move and reveal the marker
 * or hide to remove it. Both calls only record state and invalidate, and onDraw does the painting.
 * The marker size comes from the pointWidth and pointHeight attributes or, when those are absent,
 * from the drawable's intrinsic size, which is read during measurement.
 */
package com.huawei.remote.client.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.remote.client.R;
import com.huawei.remote.client.util.LogUtil;

public class TouchPoint extends View {

    private final static String TAG = "RemoteClient.TouchPoint";

    private Drawable mImageDrawable; 
    private Rect mDrawingRect;

    private int mPointX;
    private int mPointY;
    private int mPointWidth;
    private int mPointHeight;
    private boolean mIsShow;

    private PointF mPtOffset;

    
    public TouchPoint(Context context) {
        super(context);
        onCreate(context, null, 0);
    }

    public TouchPoint(Context context,  AttributeSet attrs) {
        super(context, attrs);
        onCreate(context, attrs, 0);
    }

    public TouchPoint(Context context,  AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreate(context, attrs, defStyle);
    }

    /**
     * Width and height start at -1 to mean unset, and onMeasure replaces -1 with the drawable's
     * intrinsic size. So when no attribute gives a size, the drawable must be set before the first
     * measure to decide it.
     */
    protected void onCreate (Context context, AttributeSet attrs, int defStyle) {
        mDrawingRect = new Rect();
        if (attrs == null) {
            mPointWidth = -1;
            mPointHeight = -1;
        } else {
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
                    R.styleable.TouchPoint, defStyle, 0);
            mPointWidth = styledAttrs.getDimensionPixelSize(R.styleable.TouchPoint_pointWidth, -1);
            mPointHeight = styledAttrs.getDimensionPixelSize(R.styleable.TouchPoint_pointHeight, -1);
            styledAttrs.recycle();
        }
    }
    
    public void setTouchDrawable(Drawable drawable) {
        mImageDrawable = drawable;
    }
    
    public void setTouchRegion(Rect r) {
    }
    
    /**
     * The offset is added to every later showAt position, not to a point already shown.
     */
    public void setOffset(float x, float y) {
        LogUtil.v(TAG, "offset: x: " + x + " y: " + y);
        mPtOffset = new PointF(x, y);
    }
    
    public void showAtLocationOfScreen(int x, int y) {
    }
    
    public void showAtLocationOfWindow(int x, int y) {
        
    }
    
    /**
     * The position is stored with the offset applied and cast to int, which truncates. For
     * example, showAt(100, 50) with offset (10.5, -3.7) stores (110, 46).
     */
    public void showAt(int x, int y) {
        if (mIsShow && x == mPointX && y == mPointY) {
            return;
        }
        mPointX = x;
        mPointY = y;
        
        if (mPtOffset != null) {
            mPointX = (int)(mPointX + mPtOffset.x);
            mPointY = (int)(mPointY + mPtOffset.y);
        }
        
        mIsShow = true;
        invalidate();
    }

    /**
     * Invalidates only when the marker goes from visible to hidden, so repeated calls cause no
     * redraw.
     */
    public void hide() {
        if (mIsShow) {
            mIsShow = false;
            invalidate();
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mPointWidth == -1 && mImageDrawable != null) {
            mPointWidth = mImageDrawable.getIntrinsicWidth();
        }
        if (mPointHeight == -1 && mImageDrawable != null) {
            mPointHeight = mImageDrawable.getIntrinsicHeight();
        }
    }
    
    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        getDrawingRect(mDrawingRect);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (mIsShow && mImageDrawable != null) {
            // Integer halving drops a pixel for an odd size: width 25 gives half 12 and bounds 24
            // wide. A size still at -1 halves to 0, which gives empty bounds.
            int halfWidth = mPointWidth / 2;
            int halfHeight = mPointHeight / 2;
            mImageDrawable.setBounds(mPointX - halfWidth, mPointY - halfHeight, mPointX + halfWidth, mPointY + halfHeight);
            mImageDrawable.draw(canvas);
        }
    }
}
