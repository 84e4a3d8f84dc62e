/*
 * Custom slider that measures itself, draws itself and follows touches along one axis. onDraw and
 * trackTouch share the same geometry: a track inset by mThumbOffset at both ends, whose length
 * getTrackLength derives from the current view size, so the two must change together or the thumb
 * and the touch point drift apart. Touches call the private setProgress with fromUser true and
 * programmatic calls pass false. Both clamp to 0..mMax and notify the listener only when the value
 * actually changes. During a drag the listener sees onStartTrackingTouch, then progress changes,
 * then onStopTrackingTouch.
 */
package com.huawei.android.ttshare.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.ttshare.R;

/**
 * A seek bar drawn from its own attributes (R.styleable.SeekBar): orientation 0 runs left to
 * right, 1 bottom to top. progressDrawable gets level progress / max * 10000 (a clip drawable
 * fills up to the progress); thumb is drawn at the progress. Without drawables, plain bars and a
 * round thumb are painted.
 */
public class SeekBar extends View {

    /**
     * Callbacks for a drag: start on ACTION_DOWN, changes only when the clamped progress differs,
     * and stop on ACTION_UP or ACTION_CANCEL.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    private static final int VERTICAL = 1;

    /**
     * Any orientation value other than 1 counts as horizontal.
     */
    private final boolean mVertical;

    /**
     * At least 1, so the divisions by mMax in onDraw and the scaling in trackTouch never divide by
     * zero.
     */
    private final int mMax;

    /**
     * Kept within 0..mMax by the constructor and by setProgress.
     */
    private int mProgress;

    /**
     * Thickness of the track across the axis; half of it lies on each side of the centre line.
     */
    private final int mProgressHeight;

    private final Drawable mProgressDrawable;

    private final Drawable mThumb;

    private final int mThumbWidth;

    private final int mThumbHeight;

    /** Inset of the track at both ends, so the thumb stays inside the view. */
    private final int mThumbOffset;

    /**
     * Shared by both fallback paints; its colour is set again before each use.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnSeekBarChangeListener mListener;

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBar);
        mVertical = a.getInt(R.styleable.SeekBar_orientation, 0) == VERTICAL;
        mMax = Math.max(1, a.getInt(R.styleable.SeekBar_max, 100));
        // A progress attribute outside 0..max is clamped, e.g. 150 with max 100 gives 100.
        mProgress = Math.min(Math.max(0, a.getInt(R.styleable.SeekBar_progress, 0)), mMax);
        mProgressHeight = a.getDimensionPixelSize(R.styleable.SeekBar_progressHeight, (int) (4 * density));
        mProgressDrawable = a.getDrawable(R.styleable.SeekBar_progressDrawable);
        mThumb = a.getDrawable(R.styleable.SeekBar_thumb);
        int thumbDefault = (int) (20 * density);
        // The attribute wins; otherwise the drawable's intrinsic size is used, or 20 dp when there
        // is no drawable or it reports no size.
        mThumbWidth = a.getDimensionPixelSize(R.styleable.SeekBar_thumbWidth,
                mThumb != null && mThumb.getIntrinsicWidth() > 0 ? mThumb.getIntrinsicWidth() : thumbDefault);
        mThumbHeight = a.getDimensionPixelSize(R.styleable.SeekBar_thumbHeight,
                mThumb != null && mThumb.getIntrinsicHeight() > 0 ? mThumb.getIntrinsicHeight() : thumbDefault);
        // The default inset is half the thumb along the axis, e.g. a 20 px wide horizontal thumb
        // gives 10, so at progress 0 the thumb's left edge meets the padding.
        mThumbOffset = a.getDimensionPixelSize(R.styleable.SeekBar_thumbOffset,
                (mVertical ? mThumbHeight : mThumbWidth) / 2);
        // All values are copied into fields before the TypedArray is recycled, since it must not
        // be read afterwards.
        a.recycle();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * Returning early on an unchanged value keeps a drag that stays on one step from redrawing or
     * firing repeated onProgressChanged calls.
     */
    private void setProgress(int progress, boolean fromUser) {
        progress = Math.min(Math.max(0, progress), mMax);
        if (progress == mProgress) {
            return;
        }
        mProgress = progress;
        invalidate();
        if (mListener != null) {
            mListener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Across the axis the view takes the larger of track and thumb so the thumb is not
        // clipped; along the axis it takes whatever the parent offers.
        int thickness = Math.max(mProgressHeight, mVertical ? mThumbWidth : mThumbHeight);
        if (mVertical) {
            setMeasuredDimension(resolveSize(thickness + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        } else {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                    resolveSize(thickness + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        }
    }

    /** Length of the track in pixels. */
    private int getTrackLength() {
        int size = mVertical ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
        // The content length less the inset at each end, e.g. width 200, no padding and offset 10
        // give 180; a view too small for that gives 0.
        return Math.max(0, size - 2 * mThumbOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int length = getTrackLength();
        // Long math keeps length * progress from overflowing, e.g. length 180, progress 50 and max
        // 100 give pos 90.
        int pos = (int) ((long) length * mProgress / mMax);
        int start;
        int center;
        if (mVertical) {
            // Vertical tracks start at the bottom, so progress grows upward and positions are
            // subtracted from start.
            start = getHeight() - getPaddingBottom() - mThumbOffset;
            center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        } else {
            start = getPaddingLeft() + mThumbOffset;
            center = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        }
        int half = mProgressHeight / 2;
        if (mProgressDrawable != null) {
            if (mVertical) {
                mProgressDrawable.setBounds(center - half, start - length, center + half, start);
            } else {
                mProgressDrawable.setBounds(start, center - half, start + length, center + half);
            }
            // Drawable levels run 0..10000, so progress 50 of 100 gives 5000, and a clip drawable
            // then shows half its extent.
            mProgressDrawable.setLevel((int) (10000L * mProgress / mMax));
            mProgressDrawable.draw(canvas);
        } else {
            // Without a drawable the full track is painted gray, and the part up to pos is painted
            // white over it.
            mPaint.setColor(Color.GRAY);
            drawBar(canvas, start, length, center, half);
            mPaint.setColor(Color.WHITE);
            drawBar(canvas, start, pos, center, half);
        }
        // The thumb centre sits at pos along the track and on the centre line across it.
        int tx = mVertical ? center : start + pos;
        int ty = mVertical ? start - pos : center;
        if (mThumb != null) {
            // Right and bottom are the left and top edges plus the full size, so an odd size does
            // not lose a pixel to two halvings.
            mThumb.setBounds(tx - mThumbWidth / 2, ty - mThumbHeight / 2,
                    tx - mThumbWidth / 2 + mThumbWidth, ty - mThumbHeight / 2 + mThumbHeight);
            mThumb.draw(canvas);
        } else {
            mPaint.setColor(Color.WHITE);
            // The fallback thumb is a circle whose diameter is the smaller thumb side.
            canvas.drawCircle(tx, ty, Math.min(mThumbWidth, mThumbHeight) / 2f, mPaint);
        }
    }

    private void drawBar(Canvas canvas, int start, int length, int center, int half) {
        if (mVertical) {
            canvas.drawRect(center - half, start - length, center + half, start, mPaint);
        } else {
            canvas.drawRect(start, center - half, start + length, center + half, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled view returns false, so the touch goes to the parent.
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            setPressed(true);
            if (getParent() != null) {
                // Keeps a scrolling parent from taking over the drag once it has started.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (mListener != null) {
                mListener.onStartTrackingTouch(this);
            }
            // A tap moves the thumb straight to the touch point.
            trackTouch(event);
            break;
        case MotionEvent.ACTION_MOVE:
            trackTouch(event);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // The final position is applied before onStopTrackingTouch, so the listener reads the
            // settled progress.
            trackTouch(event);
            setPressed(false);
            if (mListener != null) {
                mListener.onStopTrackingTouch(this);
            }
            break;
        default:
            break;
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    private void trackTouch(MotionEvent event) {
        int length = getTrackLength();
        // With no track there is no scale to map the touch onto, and the division below would
        // fail.
        if (length <= 0) {
            return;
        }
        // Distance from the start of the track; on a vertical bar it is measured up from the
        // bottom inset. Points beyond either end give values outside the range, which setProgress
        // clamps.
        float offset = mVertical ? getHeight() - getPaddingBottom() - mThumbOffset - event.getY()
                : event.getX() - getPaddingLeft() - mThumbOffset;
        // Rounded to the nearest step, e.g. an offset of 91 on a 180 px track with max 100 gives
        // 50.56, which becomes 51.
        setProgress(Math.round(offset * mMax / length), true);
    }
}
