/*
 * Wraps ImageView so a caller can start an asynchronous load through the ImageLoad singleton and
 * keep a per-view flag for whether a load has completed. loadPhoto only hands the request on, and
 * nothing in this class sets the flag by itself.
 */
package com.huawei.android.ttshare.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.huawei.android.ttshare.magicbox.util.imageUtil.ImageLoad;

/**
 * ImageView that loads its photo through ImageLoad and remembers whether a load has finished.
 * The caller sets the view's tag to the url first, as ImageLoad drops results whose tag differs.
 */
public class PhotoImageView extends ImageView {

    /**
     * Starts false and changes only through setLoaded.
     */
    private boolean mLoaded;

    public PhotoImageView(Context context) {
        super(context);
    }

    public PhotoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts an asynchronous load of url, rotated by orientation degrees.
     */
    public void loadPhoto(String url, int orientation) {
        ImageLoad.getInstance(getContext()).refreshImageUI(this, url, orientation);
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void setLoaded(boolean loaded) {
        mLoaded = loaded;
    }
}
