/*
 * A RelativeLayout that inflates a banner with an icon and a text, slides it in on show() and
 * slides it out by itself 4000 ms later. show() starts the slide-in animation and reschedules one
 * shared dismiss runnable, so calling it again while the banner is up restarts the countdown
 * instead of stacking dismissals. The two animation listeners drive visibility and the isShow
 * flag: the view is made visible when sliding in starts, isShow becomes true only when sliding in
 * ends, false as soon as sliding out starts, and the view is GONE once sliding out ends.
 */
package com.huawei.android.ttshare.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.ttshare.R;

public class TopAlertMessageRL extends RelativeLayout {

    /**
     * Milliseconds between a show() call and the start of the slide-out.
     */
    private static final int START_SLIDING_DELAY = 4000;
    private Context mContext;
    private ImageView mAlertImage;
    private TextView mAlertText;
    private Animation mSlideInAnimation;
    private Animation mSlideOutAnimation;
    private boolean isShow = false;

    /**
     * Always the same instance, so removeCallbacks in show() can cancel a dismissal already posted
     * on this view.
     */
    private Runnable mDismissRunner = new Runnable() {
        public void run() {
            startAnimation(mSlideOutAnimation);
        }
    };

    public TopAlertMessageRL(Context context) {
        super(context);
        initLayout(context);
    }

    public TopAlertMessageRL(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public TopAlertMessageRL(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    /**
     * Every constructor ends here: the banner is added with full width and wrapped height, then
     * child lookups run, which only works after addView because findViewById searches this view's
     * children.
     */
    private void initLayout(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View groupView = inflater.inflate(R.layout.top_alert_message_rl, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(groupView, layoutParams);
        initViews();
        bindEvents();
    }

    private void bindEvents() {
        mSlideInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.top_alert_message_slide_down_in);
        mSlideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // A height of 0 means the view has not been laid out yet; measure(0, 0) passes
                // UNSPECIFIED specs so it gets a measured size before it becomes visible.
                if (getHeight() == 0) {
                    measure(0, 0);
                }
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // isShow stays false for the whole slide-in and turns true only when the banner is
                // fully in.
                isShow = true;
            }
        });

        mSlideOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.top_alert_message_slide_down_out);
        mSlideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Cleared as soon as sliding out begins, not when it ends.
                isShow = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE rather than INVISIBLE, so the banner no longer takes layout space.
                setVisibility(View.GONE);
            }
        });
    }

    private void initViews() {
        mAlertImage = (ImageView)findViewById(R.id.alert_image);
        mAlertText = (TextView)findViewById(R.id.alert_text);
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * Takes drawable resource ids.
     */
    public void setAlertImage(int rId) {
        mAlertImage.setImageResource(rId);
    }

    public void setAlertText(int rId) {
        mAlertText.setText(rId);
    }

    public void setAlertText(String text) {
        mAlertText.setText(text);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Example: calling show() at 0 ms and again at 3000 ms removes the first dismissal, so the
     * slide-out starts at 7000 ms instead of 4000 ms.
     */
    public void show() {
        startAnimation(mSlideInAnimation);
        removeCallbacks(mDismissRunner);
        postDelayed(mDismissRunner, START_SLIDING_DELAY);
    }
}
