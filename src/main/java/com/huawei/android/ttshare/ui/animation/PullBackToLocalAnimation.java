/*
 * Grows a view from zero to full size while moving it down a fixed 400 pixels.
 */
package com.huawei.android.ttshare.ui.animation;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class PullBackToLocalAnimation extends Animation {

    private static final int DISTANCE = 400;
    private int centerX;
    private int centerY;

    public void setCenterPoint(int x, int y) {
        this.centerX = x;
        this.centerY = y;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final Matrix matrix = t.getMatrix();
        // The pivot is half the set center, so setCenterPoint(300, 600) gives (150, 300); at
        // interpolatedTime 0.5 the view is half size and 200 pixels down.
        matrix.postScale(interpolatedTime, interpolatedTime, (float) centerX / 2, (float) centerY / 2);
        matrix.postTranslate(0, DISTANCE * interpolatedTime);
    }

}
